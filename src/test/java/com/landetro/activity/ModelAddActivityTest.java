/*
 * Robolectric tests for the mode sheet that the home screen opens from a room's mode picture. seed
 * writes preset modes, a room with a chosen mode, a device, an own timed mode and a humidity link
 * into the FakeServer. openList then goes through HomePageActivity to reach the sheet. Tests check
 * the rows, choosing a mode and the cases where that is refused, the add button's extras, and the
 * gestures that close the sheet. seed, openList, row and text are static so other suites can reuse
 * them.
 */
package com.landetro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pb.itisforlife.HomePageActivity;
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

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModelAddActivityTest {

	private FakeServer server;

	/**
	 * The four preset modes; user 7 owns room 3 (mode 1 chosen) with environment device D1, an own mode
	 * 5 and a humidity link.
	 */
	static void seed(FakeServer server) {
		// The screens read the logged-in user from the itisforlife preferences, so userid 7 is
		// written before any screen opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE).edit().putString("userid", "7").commit();
		// Each preset row holds model_id, name, upper temperature, lower temperature and voc_val,
		// in that order.
		String[][] presets = { { "1", "春季", "", "", "1" }, { "2", "夏季", "28", "24", "1" }, { "3", "冬季", "22", "18", "0" }, { "4", "无", "", "", "" } };
		for (String[] p : presets) {
			// Presets are inserted with userid left empty, while mode 5 below carries userid 7.
			server.insert("models", "model_id", p[0], "model_name", p[1], "color", "", "userid", "", "tmp_up_val", p[2], "tmp_down_val", p[3],
					"hum_up_val", "", "hum_down_val", "", "pm_val", "", "voc_val", p[4], "hot_cold_mode", "");
		}
		// Room 3 belongs to user 7, and its mid of 1 is the mode currently chosen; tests read mid
		// back to see whether a selection reached the server.
		server.insert("groups", "gid", "3", "name", "客厅", "userid", "7", "mid", "1");
		server.insert("devices", "devid", "D1", "devtype", "2", "devgroup", "3");
		Map<String, Object> mode = server.insert("models", "model_id", "5", "userid", "7", "model_name", "睡眠", "color", "#4CCDFF",
				"tmp_up_val", "27", "tmp_down_val", "20", "hum_up_val", "60", "hum_down_val", "30", "pm_val", "90", "voc_val", "2", "hot_cold_mode", "1");
		// Attaches four time slots to mode 5 under "time"; each slot gives on and off times as
		// four digits, a task flag and a seven-character weekday mask of 0s and 1s.
		mode.put("time", Arrays.asList(slot("0800", "0930", "1", "1000001"), slot("1200", "1300", "0", "0111110"),
				slot("0000", "2359", "0", "1111111"), slot("0000", "2359", "1", "0000000")));
		// The only linkage is a humidity one on D1, which is why the add screen later receives
		// humLinkInfo "1" and tmpLinkInfo "0".
		server.insert("linkages", "devid", "D1", "param", "val_hum", "linkage_way", "1", "linkage_flag", "S9", "last_status", "0", "switch", "1");
	}

	private static Map<String, Object> slot(String on, String off, String task, String weekday) {
		return FakeServer.row("on_time", on, "off_time", off, "is_task_on", task, "weekday", weekday);
	}

	/** Opens the mode sheet as a user does, from the mode picture of the first room on the home screen, and waits for both loads. */
	static ModelAddActivity openList() {
		// Sent sticky so the home screen's receiver still gets it when it registers during setup.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		FakeServer.settle();
		// The first room's mode picture starts ModelAddActivity; FakeServer.next() yields that
		// started activity, and the second settle waits for the sheet's own loads.
		home.findViewById(R.id.home_page_tab_home_mode).performClick();
		ModelAddActivity list = (ModelAddActivity) FakeServer.next();
		FakeServer.settle();
		return list;
	}

	static View row(Activity list, int position) {
		// Builds the row through the adapter with no recycled view, so it works whether or not the
		// ListView has laid out its children.
		ListView lv = (ListView) list.findViewById(R.id.lv);
		return lv.getAdapter().getView(position, null, lv);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		seed(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listShowsPresetAndOwnModesAndPassesTheLinks() {
		ModelAddActivity list = openList();
		// Four presets plus the user's own mode 5 make five rows.
		assertEquals(5, ((ListView) list.findViewById(R.id.lv)).getAdapter().getCount());
		View summer = row(list, 1);
		// The title adds 模式 to the name, and temperature shows lower then upper, so 24 and 28
		// become 温度:24℃-28℃; preset rows keep their setting button invisible.
		assertEquals("夏季模式", text(summer, R.id.tv_model_title));
		assertEquals("温度:24℃-28℃", text(summer, R.id.tv_model_tempreture));
		assertEquals(View.INVISIBLE, summer.findViewById(R.id.tv_model_setting).getVisibility());
		// 加载中网络又变了两次: 加载完后没有加载框留下
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		FakeServer.settle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		View own = row(list, 4);
		// The own mode's row shows its name in the image label, shows voc_val 2 as VOC:差 and makes
		// its setting button visible.
		assertEquals("睡眠", text(own, R.id.tv_model_iamge));
		assertEquals("VOC:差", text(own, R.id.tv_model_voc));
		assertEquals(View.VISIBLE, own.findViewById(R.id.tv_model_setting).getVisibility());
		// The add button passes the room's link flags and its chosen mode to the next screen as
		// string extras.
		list.findViewById(R.id.tv_add_model).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals("1", add.getStringExtra("humLinkInfo"));
		assertEquals("0", add.getStringExtra("tmpLinkInfo"));
		assertEquals("1", add.getStringExtra("mid"));
	}

	@Test
	public void tapOnAModeChoosesItAndMakesHomeReload() {
		ModelAddActivity list = openList();
		ListView lv = (ListView) list.findViewById(R.id.lv);
		// Row 1 is the summer preset with model_id 2; choosing it changes the room's mid from 1 to
		// 2, closes the sheet and ends with a broadcast for the home screen's receiver.
		lv.performItemClick(row(list, 1), 1, 1);
		FakeServer.settle();
		assertEquals("2", server.find("groups", "gid", "3").get("mid"));
		assertTrue(list.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.pb.itisforlife.receiver", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void offlineDeviceKeepsTheSheetOpen() {
		// With D1 marked offline, choosing row 2 gives the network error toast and leaves mid at 1
		// and the sheet open.
		server.find("devices", "devid", "D1").put("online", "0");
		ModelAddActivity list = openList();
		((ListView) list.findViewById(R.id.lv)).performItemClick(row(list, 2), 2, 2);
		FakeServer.settle();
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertEquals("1", server.find("groups", "gid", "3").get("mid"));
		assertFalse(list.isFinishing());
	}

	@Test
	public void followedRoomMayNotBeChanged() {
		// 用户 7 邀请了用户 9,用户 9 的首页有客厅
		server.insert("cares", "gid", "3", "userid", "9");
		// User 9 reaches room 3 only through the cares row, so both choosing a mode and adding one
		// are refused and nothing is sent.
		RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE).edit().putString("userid", "9").commit();
		ModelAddActivity list = openList();
		((ListView) list.findViewById(R.id.lv)).performItemClick(row(list, 1), 1, 1);
		assertEquals("关注组,没有操作权限!", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.tv_add_model).performClick();
		// A refused add starts no activity at all.
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		FakeServer.settle();
		// Checked after settling, so a request sent late would still show up in the log.
		assertFalse(server.requests.toString().contains("UserSelectModel"));
		assertEquals("1", server.find("groups", "gid", "3").get("mid"));
	}

	@Test
	public void closeButtonCloses() {
		ModelAddActivity list = openList();
		list.findViewById(R.id.ib_close).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void verticalSwipeClosesButAHorizontalOneDoesNot() {
		ModelAddActivity list = openList();
		// 只点一下不关闭
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point make a tap, not a swipe, so the sheet must stay open.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		assertFalse(list.isFinishing());
		// Starting from (100,100), a 200-pixel move along x keeps the sheet open, while the same
		// distance along y closes it.
		swipe(list, 300, 100);
		assertFalse(list.isFinishing());
		swipe(list, 100, 300);
		assertTrue(list.isFinishing());
	}

	private static void swipe(Activity list, float toX, float toY) {
		// All three events share one down time so they form a single gesture, spaced 50 ms apart.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void backTappedTwiceClosesOnce() {
		ModelAddActivity list = openList();
		list.findViewById(R.id.ib_back_equipment).performClick();
		list.findViewById(R.id.ib_back_equipment).performClick();
		assertTrue(list.isFinishing());
	}
}
