/*
 * Robolectric tests for the device details screen, reached from the equipment overview. setUp
 * seeds the server with MyEquipmentsActivityTest.seed and opens the overview. Each test taps a
 * cell or the gateway button, and details() builds the screen from the intent the overview started
 * for a result. Tests then follow renaming, device settings, the gateway network flow and removal,
 * handing result codes back to the overview with the stored intent and checking that it reloads.
 */
package com.landetro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pb.itisforlife.R;
import com.pb.server.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.landetro.activity.MyEquipmentsActivityTest.clickCell;
import static com.landetro.activity.MyEquipmentsActivityTest.grid;
import static com.landetro.activity.MyEquipmentsActivityTest.layout;
import static com.landetro.activity.MyEquipmentsActivityTest.online;
import static com.landetro.activity.MyEquipmentsActivityTest.open;
import static com.landetro.activity.MyEquipmentsActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyEquipmentDetilsActivityTest {

	private FakeServer server;
	/**
	 * The overview opened in setUp; detail screens are started from it, and their results are
	 * handed back to it.
	 */
	private MyEquipmentsActivity mea;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		MyEquipmentsActivityTest.seed(server);
		mea = open();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The last for-result start taken from the overview, kept so a test can return a result to the
	 * overview with that same intent.
	 */
	private ShadowActivity.IntentForResult started;

	/** Opens the details screen the overview started, as MyEquipmentsActivityTest.open() does. */
	private MyEquipmentDetilsActivity details(int requestCode) {
		// Takes the overview's pending start and checks its request code: device cells use 101 and
		// the gateway button uses 111.
		started = shadowOf(mea).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		MyEquipmentDetilsActivity details = Robolectric.buildActivity(MyEquipmentDetilsActivity.class, started.intent).setup().get();
		// A connectivity broadcast after setup, then settle and layout, so the details query has
		// answered and the views are laid out.
		online();
		FakeServer.settle();
		layout();
		return details;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void deviceCellShowsItsDetailsAndRenamesIt() {
		clickCell(mea, 0, 0);
		MyEquipmentDetilsActivity details = details(101);
		// Cell 0 of the first room is the socket; its name, type label and id come from its device
		// row, and the network row stays hidden for it.
		assertEquals("插座", text(details, R.id.equipment_name));
		assertEquals("智能插座", text(details, R.id.equipment_type));
		assertEquals("SK00000000000001", text(details, R.id.equipment_id));
		assertEquals(View.GONE, details.findViewById(R.id.rl_net).getVisibility());
		details.findViewById(R.id.rl_hongwai).performClick();
		Intent setting = shadowOf(details).getNextStartedActivity();
		assertEquals(SocketSettingActivity.class.getName(), setting.getComponent().getClassName());
		// The socket settings screen receives eType "4" and the device id as string extras.
		assertEquals("4", setting.getStringExtra("eType"));
		assertEquals("SK00000000000001", setting.getStringExtra("eId"));

		details.findViewById(R.id.rl_equipment_name).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) dialog.findViewById(R.id.et_roomname);
		// The name field filters its input: '#' is dropped and the text is cut to eight
		// characters, so 客厅的#智能插座12 becomes 客厅的智能插座1.
		name.setText("客厅的#智能插座12");
		assertEquals("客厅的智能插座1", name.getText().toString());
		dialog.findViewById(R.id.bt_submit).performClick();
		FakeServer.settle();
		assertEquals("客厅的智能插座1", server.find("devices", "devid", "SK00000000000001").get("name"));
		assertEquals("客厅的智能插座1", text(details, R.id.equipment_name));
		assertEquals("修改设备名成功", ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.ib_back_room).performClick();
		assertTrue(details.isFinishing());
		// Back finishes with result code 101, the same code that makes the overview reload in the
		// removal test.
		assertEquals(101, shadowOf(details).getResultCode());
	}

	@Test
	public void gatewayButtonOpensTheGatewayAndItsNetworkSetting() {
		row(mea, 0).findViewById(R.id.ib_gataway).performClick();
		MyEquipmentDetilsActivity details = details(111);
		assertEquals("网关", text(details, R.id.equipment_type));
		assertEquals("GW00000000000001", text(details, R.id.equipment_id));
		// Only the gateway shows the network row; it starts GateawayNetSettingActivity for request
		// 109, with userId as an int and the gateway id as a string.
		assertEquals(View.VISIBLE, details.findViewById(R.id.rl_net).getVisibility());
		details.findViewById(R.id.rl_net).performClick();
		ShadowActivity.IntentForResult net = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(GateawayNetSettingActivity.class.getName(), net.intent.getComponent().getClassName());
		assertEquals(109, net.requestCode);
		assertEquals(7, net.intent.getIntExtra("userId", -1));
		assertEquals("GW00000000000001", net.intent.getStringExtra("equipmentId"));
		// 网关配网成功:详情页把103带回总览,总览重新加载并提示
		shadowOf(details).receiveResult(net.intent, 103, null);
		assertTrue(details.isFinishing());
		assertEquals(103, shadowOf(details).getResultCode());
		shadowOf(mea).receiveResult(started.intent, 103, null);
		FakeServer.settle();
		assertEquals("网关网络设置成功,网关已上线", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_notice_info)).getText().toString());
	}

	@Test
	public void removedDeviceLeavesTheRoomAndTheOverviewReloads() {
		clickCell(mea, 0, 0);
		MyEquipmentDetilsActivity details = details(101);
		details.findViewById(R.id.ib_equipment_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_submit).performClick();
		FakeServer.settle();
		// Confirming removal deletes the device row on the server and finishes details with 101.
		assertNull(server.find("devices", "devid", "SK00000000000001"));
		assertTrue(details.isFinishing());
		assertEquals(101, shadowOf(details).getResultCode());
		// 再按返回不能因为重复注销广播而崩溃
		details.findViewById(R.id.ib_back_room).performClick();
		shadowOf(mea).receiveResult(started.intent, 101, null);
		FakeServer.settle();
		layout();
		// After the reload the first room holds only the sensor and the add cell, so two items.
		assertEquals(2, grid(mea, 0).getAdapter().getCount());
	}

	@Test
	public void deviceInASharedRoomCannotBeRenamedOrRemoved() {
		// Adds a second room of user 8 shared with user 7, and a socket of user 8 in 卧室 (group
		// 13), which user 7 already follows; the refresh brings it into the overview.
		server.insert("groups", "gid", "14", "name", "厨房", "userid", "8");
		server.insert("cares", "gid", "14", "userid", "7");
		server.insert("devices", "devid", "SK00000000000013", "devtype", "4", "devgroup", "13", "name", "妈妈的插座", "userid", "8");
		mea.findViewById(R.id.ib_refresh).performClick();
		FakeServer.settle();
		layout();
		clickCell(mea, 2, 0);
		// Row 2 is 卧室; its socket's details screen hides removal, hides the name pen and ignores
		// taps on the name.
		MyEquipmentDetilsActivity shared = details(101);
		assertEquals(View.GONE, shared.findViewById(R.id.ib_equipment_remove).getVisibility());
		assertEquals(View.INVISIBLE, shared.findViewById(R.id.ib_equipment_name).getVisibility());
		// Comparing the count of shown dialogs before and after the tap proves that no dialog
		// opened.
		int dialogs = ShadowDialog.getShownDialogs().size();
		shared.findViewById(R.id.rl_equipment_name).performClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// 自己房间的设备:改名对话框只开一个
		clickCell(mea, 0, 0);
		MyEquipmentDetilsActivity own = details(101);
		assertEquals(View.VISIBLE, own.findViewById(R.id.ib_equipment_remove).getVisibility());
		dialogs = ShadowDialog.getShownDialogs().size();
		own.findViewById(R.id.rl_equipment_name).performClick();
		// For the user's own socket the same tap opens exactly one dialog.
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
	}
}
