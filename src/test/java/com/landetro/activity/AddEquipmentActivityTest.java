/*
 * Robolectric tests for AddEquipmentActivity against a FakeServer seeded with two users, a room
 * owned by user 7 and a gateway in that room. setUp opens the screen with the extras the scanning
 * screen passes for a new socket. Each test then drives the alias box and the submit button and
 * checks the stored rows, the toasts and the activity's result. FakeServer.settle runs after the
 * screen opens and after each submit, before anything is asserted.
 */
package com.landetro.activity;

import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddEquipmentActivityTest {

	private FakeServer server;
	private AddEquipmentActivity screen;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		server.insert("users", "userid", "7", "account", "tester");
		server.insert("users", "userid", "8", "account", "neighbour");
		// Room 1 belongs to user 7, which matches the userId and eGroupNum extras.
		server.insert("groups", "gid", "1", "name", "客厅", "userid", "7");
		// A type 0 device in room 1; the first test expects its name in the gateway field.
		server.insert("devices", "devid", "GW00000000000001", "devtype", "0", "devgroup", "1", "name", "客厅网关", "userid", "7");
		// 与 MyEquipmentsActivity 扫码后放入的 extras 相同
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEquipmentActivity.class)
				.putExtra("equipmentTypeNumAdd", "0004").putExtra("equipmentId", "SK00000000000001")
				.putExtra("eGroupName", "客厅").putExtra("userId", "7").putExtra("eGroupNum", "1")
				.putExtra("equipmentType", 4).putStringArrayListExtra("listEquipmentNames", new ArrayList<String>());
		screen = Robolectric.buildActivity(AddEquipmentActivity.class, intent).setup().get();
		FakeServer.settle();
	}

	@After
	public void tearDown() {
		// Stopped after every test, and setUp builds a new server, so each test starts with only
		// the seeded rows.
		server.stop();
	}

	private void submit(String alias) {
		((EditText) screen.findViewById(R.id.et_equipment_other_name)).setText(alias);
		screen.findViewById(R.id.tv_submit).performClick();
		FakeServer.settle();
	}

	@Test
	public void addsTheSocketToTheRoomAndAsksForAReload() {
		assertEquals("客厅网关", ((TextView) screen.findViewById(R.id.tv_equipment_gate)).getText().toString());
		assertEquals("智能插座", ((TextView) screen.findViewById(R.id.tv_equipment_type)).getText().toString());
		submit("床头插座");
		Map<String, Object> socket = server.find("devices", "devid", "SK00000000000001");
		assertEquals("床头插座", socket.get("name"));
		assertEquals("1", socket.get("devgroup"));
		assertEquals("4", socket.get("devtype"));
		// 没有城市时不再发出 "null"
		assertEquals("", socket.get("city"));
		assertTrue(screen.isFinishing());
		assertEquals(101, shadowOf(screen).getResultCode());
	}

	@Test
	public void aliasIsFilteredToEightCharactersAndAnEmptyOneIsRefused() {
		EditText alias = (EditText) screen.findViewById(R.id.et_equipment_other_name);
		alias.setText("a b-c!d1234567");
		// Characters other than letters and digits are dropped and the rest is cut to eight: the
		// input keeps "abcd1234567" and then becomes "abcd1234".
		assertEquals("abcd1234", alias.getText().toString());
		submit("");
		assertEquals("设备别名不能为空", ShadowToast.getTextOfLatestToast());
		// Exactly one request in total is expected, so the refused empty alias must send nothing.
		assertEquals(1, server.requests.size());
	}

	@Test
	public void deviceOfAnotherUserIsNamedAndSubmitWorksAgain() {
		// The socket id already belongs to user 8, so the submit should be refused with that
		// user's account named in the toast.
		server.insert("devices", "devid", "SK00000000000001", "devtype", "4", "devgroup", "9", "name", "x", "userid", "8");
		submit("床头插座");
		assertEquals("用户neighbour已添加此设备", ShadowToast.getTextOfLatestToast());
		// The refusal must also close the dialog and make submit clickable again, so the user can
		// try once more.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(screen.findViewById(R.id.tv_submit).isClickable());
		assertFalse(screen.isFinishing());
	}
}
