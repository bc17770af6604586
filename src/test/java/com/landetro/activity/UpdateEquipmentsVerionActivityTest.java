/*
 * Robolectric tests for the device firmware update flow. MyEquipmentsActivity is opened and seeded
 * through MyEquipmentsActivityTest's helpers and shows an update icon; tapping it starts
 * UpdateEquipmentsVerionActivity for result with request code 110. The one-key update there
 * changes the FakeServer device rows and finishes with result 101. waiting() edits rows before
 * open() so the first load sees them. mea and started carry the overview and its started intent
 * from openUpdates into the result callback.
 */
package com.landetro.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.landetro.activity.MyEquipmentsActivityTest.layout;
import static com.landetro.activity.MyEquipmentsActivityTest.online;
import static com.landetro.activity.MyEquipmentsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateEquipmentsVerionActivityTest {

	private FakeServer server;
	private MyEquipmentsActivity mea;
	/**
	 * Kept so the same intent can be handed back through receiveResult once the update screen has
	 * finished.
	 */
	private ShadowActivity.IntentForResult started;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		MyEquipmentsActivityTest.seed(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Edits the seeded row for devid directly: update flag, current soft version, fixed hard and
	 * zigbee versions "H1" and "Z1", and the version to update to. The tests call it before open()
	 * so the overview's first load reads these values.
	 */
	private void waiting(String devid, String flag, String soft, String next) {
		Map<String, Object> device = server.find("devices", "devid", devid);
		device.put("update_flag", flag);
		device.put("soft_ver", soft);
		device.put("hard_ver", "H1");
		device.put("zigbber_ver", "Z1");
		device.put("new_ver", next);
	}

	/**
	 * Returns the resource id the icon's drawable was inflated from, so it can be compared with
	 * R.drawable.update_on or update_no.
	 */
	private int updateIcon() {
		return shadowOf(((ImageView) mea.findViewById(R.id.ib_update)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the update icon of 我的设备 and opens the screen it starts. */
	private UpdateEquipmentsVerionActivity openUpdates() {
		mea.findViewById(R.id.ib_update).performClick();
		started = shadowOf(mea).getNextStartedActivityForResult();
		assertEquals(110, started.requestCode);
		// The update screen is built from the very intent the overview started. online(), settle
		// and layout() then run in that order before the list is read.
		UpdateEquipmentsVerionActivity update = Robolectric.buildActivity(UpdateEquipmentsVerionActivity.class, started.intent).setup().get();
		online();
		FakeServer.settle();
		layout();
		return update;
	}

	@Test
	public void oneKeyUpdateUpdatesEveryWaitingDeviceAndCloses() {
		waiting("SK00000000000001", "1", "1.0", "1.1");
		waiting("TS00000000000001", "2", "2.0", "2.1");
		mea = open();
		assertEquals(R.drawable.update_on, updateIcon());
		UpdateEquipmentsVerionActivity update = openUpdates();
		ListView list = (ListView) update.findViewById(R.id.lv_update_equipment);
		// With two devices waiting the list holds 3 rows; the first row carries the soft version
		// 1.0 set for SK00000000000001 and the zigbee version Z1.
		assertEquals(3, list.getCount());
		View first = list.getChildAt(0);
		assertEquals("4", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("1.0", ((TextView) first.findViewById(R.id.tv_soft)).getText().toString());
		assertEquals("Z1", ((TextView) first.findViewById(R.id.tv_zig)).getText().toString());

		// One tap is expected to show the success toast, finish with 101, raise SK00000000000001's
		// soft_ver to its new_ver 1.1 and drop TS00000000000001's update_flag.
		update.findViewById(R.id.tv_onekey_update).performClick();
		FakeServer.settle();
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		assertTrue(update.isFinishing());
		assertEquals(101, shadowOf(update).getResultCode());
		assertEquals("1.1", server.find("devices", "devid", "SK00000000000001").get("soft_ver"));
		assertNull(server.find("devices", "devid", "TS00000000000001").get("update_flag"));
		// 返回总览后重新加载,图标变回"无更新"
		shadowOf(mea).receiveResult(started.intent, 101, null);
		FakeServer.settle();
		assertEquals(R.drawable.update_no, updateIcon());
	}

	@Test
	public void refusedUpdateSaysBusyAndStays() {
		waiting("SK00000000000001", "1", "1.0", "1.1");
		mea = open();
		UpdateEquipmentsVerionActivity update = openUpdates();
		// The flag is changed to "9" after the update list has loaded; under that row the test
		// expects the busy toast and the screen to stay open.
		server.find("devices", "devid", "SK00000000000001").put("update_flag", "9");
		update.findViewById(R.id.tv_onekey_update).performClick();
		FakeServer.settle();
		assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
		assertFalse(update.isFinishing());
	}

	@Test
	public void withNothingToUpdateTheIconSaysAllAreNew() {
		mea = open();
		mea.findViewById(R.id.ib_update).performClick();
		// With no device waiting, the tap starts nothing and only a dialog reports that every
		// device is current.
		assertNull(shadowOf(mea).getNextStartedActivity());
		assertEquals("设备都是最新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_notice_info)).getText().toString());
	}
}
