/*
 * Exercises the screen that adds a sensor without a gateway of its own, against a FakeServer
 * seeded with two users, two rooms owned by user 7 and one gateway in room 1. Each test opens the
 * screen through open(), which builds the launching intent and settles the traffic the screen
 * starts. It then drives the alias field and submit button through submit(), and reads back server
 * tables, toasts, the result code and sent broadcasts. The server is started fresh before and
 * stopped after every test, so rows a test inserts never reach another.
 */
package com.landetro.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pb.itisforlife.R;
import com.pb.server.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddEquipmentNoGateActivityTest {

	/**
	 * Recreated for every test; tests insert extra rows before calling open() so that the screen's
	 * first gateway query already sees them.
	 */
	private FakeServer server;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		server.insert("users", "userid", "7", "account", "tester");
		server.insert("users", "userid", "8", "account", "neighbour");
		server.insert("groups", "gid", "1", "name", "客厅", "userid", "7");
		server.insert("groups", "gid", "2", "name", "卧室", "userid", "7");
		// The only gateway sits in room 1 while the sensor is added to room 2; the first test
		// depends on that gateway being moved into room 2.
		server.insert("devices", "devid", "GW00000000000001", "devtype", "0", "devgroup", "1", "name", "客厅网关", "userid", "7");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 服务器答 50010 后 MyEquipmentsActivity 打开本页的样子:userId 是 int */
	private AddEquipmentNoGateActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEquipmentNoGateActivity.class)
				.putExtra("equipmentTypeNum", "0007").putExtra("equipmentId", "TS00000000000001").putExtra("eGroupName", "卧室")
				.putExtra("eGroupNum", "2").putExtra("userId", 7).putStringArrayListExtra("listEquipmentNames", new ArrayList<String>());
		AddEquipmentNoGateActivity screen = Robolectric.buildActivity(AddEquipmentNoGateActivity.class, intent).setup().get();
		// Settling after setup lets the requests sent while the screen starts complete before any
		// assertion reads the gateway label or dropdown.
		FakeServer.settle();
		return screen;
	}

	private void submit(AddEquipmentNoGateActivity screen, String alias) {
		((EditText) screen.findViewById(R.id.et_equipment_other_name)).setText(alias);
		screen.findViewById(R.id.tv_submit).performClick();
		// Settling after the click lets the submit request and its reply be handled before the
		// caller inspects the server or the screen.
		FakeServer.settle();
	}

	/**
	 * With exactly one gateway, the label is filled in and made unclickable, so the user cannot
	 * open a dropdown.
	 */
	@Test
	public void theOnlyGatewayIsTakenIntoTheRoomWithTheSensor() {
		AddEquipmentNoGateActivity screen = open();
		TextView gate = (TextView) screen.findViewById(R.id.tv_equipment_gate_select);
		assertEquals("客厅网关", gate.getText().toString());
		assertFalse(gate.isClickable());
		submit(screen, "卧室传感器");
		// Room 2 ends with two devices, the new sensor and the gateway moved from room 1, and the
		// first of them has the gateway's devtype 0.
		assertEquals(2, server.findAll("devices", "devgroup", "2").size());
		assertEquals("0", server.findAll("devices", "devgroup", "2").get(0).get("devtype"));
		assertEquals("卧室传感器", server.find("devices", "devid", "TS00000000000001").get("name"));
		// After a successful add the screen closes with result 101 and sends a broadcast with the
		// receiver action.
		assertEquals(101, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		assertEquals("com.pb.itisforlife.receiver", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	/**
	 * A second gateway makes the dropdown hold two items; clicking position 1 picks the one
	 * inserted here, closes the popup and puts its name in the label.
	 */
	@Test
	public void aGatewayIsPickedFromTheDropDown() {
		server.insert("devices", "devid", "GW00000000000002", "devtype", "0", "devgroup", "1", "name", "书房网关", "userid", "7");
		AddEquipmentNoGateActivity screen = open();
		screen.findViewById(R.id.bt_dropdown).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_spiner);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("书房网关", ((TextView) screen.findViewById(R.id.tv_equipment_gate_select)).getText().toString());
		submit(screen, "卧室传感器");
		// Only the chosen gateway is moved, so the first device in room 2 is the one picked, not
		// the seeded one.
		assertEquals("GW00000000000002", server.findAll("devices", "devgroup", "2").get(0).get("devid"));
	}

	/**
	 * Clearing the devices table leaves no gateway to choose.
	 */
	@Test
	public void withoutGatewaysNothingCanBeSubmitted() {
		server.table("devices").clear();
		AddEquipmentNoGateActivity screen = open();
		assertEquals("没有查询到网关,请添加网关", ShadowToast.getTextOfLatestToast());
		submit(screen, "卧室传感器");
		assertEquals("请选择网关", ShadowToast.getTextOfLatestToast());
		// The single request is the gateway query made on opening; the refused submit sends
		// nothing.
		assertEquals(1, server.requests.size());
	}

	/**
	 * User 8 already owns the sensor id, so the add is refused with a toast that names that user's
	 * account.
	 */
	@Test
	public void sensorAddedByAnotherUserIsNamedAndSubmitWorksAgain() {
		server.insert("devices", "devid", "TS00000000000001", "devtype", "7", "devgroup", "9", "name", "x", "userid", "8");
		AddEquipmentNoGateActivity screen = open();
		submit(screen, "卧室传感器");
		assertEquals("用户neighbour已添加此设备", ShadowToast.getTextOfLatestToast());
		// After the refusal the progress dialog is closed, the submit button is clickable again
		// and the screen stays open for a retry.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(screen.findViewById(R.id.tv_submit).isClickable());
		assertFalse(screen.isFinishing());
	}
}
