/*
 * Tests HomePageActivity under Robolectric against a FakeServer seeded with one user, two cities,
 * one mode, one room and one environment device, then read back what the home tab shows and
 * starts. Each test seeds or changes server rows, calls open() to build the activity and wait for
 * its server answers, and checks views, requests or started intents. The located city comes from
 * the static LocationClient.mockCity, so tearDown clears it. Private fragments are reached by
 * reflection, and started() consumes the next started intent.
 */
package com.pb.itisforlife;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.landetro.activity.ModelAddActivity;
import com.landetro.myequipment.bean.DeviceMode;
import com.pb.fragment.HometTabFragment;
import com.pb.server.FakeServer;
import com.pb.utils.Constants;
import com.pb.view.MyImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

	private FakeServer server;
	private HomePageActivity home;

	@Before
	public void setUp() throws Exception {
		// The server must be started before the inserts, because every row is written into the
		// running instance.
		server = new FakeServer().start();
		server.insert("users", "userid", "7", "account", "tester", "mobile", "13800000000", "city", "深圳");
		server.insert("cities", "name", "深圳", "tmp", "26", "hum", "70", "pm25", "40", "update", "2026-12-16 10:00:00");
		server.insert("cities", "name", "广州", "tmp", "28", "hum", "75", "pm25", "55", "update", "2026-12-16 10:00:00");
		// Mode 5 bounds temperature to 18–28, humidity to 30–70, PM to 75 and VOC to 3. Device
		// d1's readings of 23.46, 45.4, 35.6 and 0.7 fall inside all of them, which is why the
		// default expected advice is the comfortable one.
		server.insert("models", "model_id", "5", "model_name", "居家", "color", "#F56C6C", "userid", "7", "tmp_up_val", "28",
				"tmp_down_val", "18", "hum_up_val", "70", "hum_down_val", "30", "pm_val", "75", "voc_val", "3", "hot_cold_mode", "0");
		server.insert("groups", "gid", "11", "name", "客厅", "userid", "7", "mid", "5");
		// Tests treat devtype 2 as the environment device that makes a room. Readings are shown
		// rounded: 23.46 gives "23.5", 45.4 gives "45", 35.6 gives "36" and 0.7 gives "1".
		server.insert("devices", "devid", "d1", "devtype", "2", "devgroup", "11", "val_tmp", "23.46", "val_hum", "45.4", "val_pm", "35.6", "val_voc", "0.7");
		// The stored userid matches the seeded user, so the requests carry u=7, as the
		// CityEnvParam assertion later shows.
		RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE).edit().putString("userid", "7").commit();
		// A sticky broadcast is also delivered to any receiver that registers for connectivity
		// changes after it was sent.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@After
	public void tearDown() {
		// mockCity is static and would otherwise leak into the next test's location.
		LocationClient.mockCity = null;
		server.stop();
	}

	private void open() {
		// setup() takes the activity through create, start, resume and visible, and settle then
		// waits for the server answers this triggers.
		home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		FakeServer.settle();
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The room names on the pager's pages, left to right. */
	private List<String> rooms() {
		// Pages are sorted by their left edge because the ViewPager's child order need not match
		// the on-screen order.
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_page_tab_home_vPager);
		List<MyImageView> pages = new ArrayList<MyImageView>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pages.add(page(i));
		}
		java.util.Collections.sort(pages, new java.util.Comparator<MyImageView>() {
			public int compare(MyImageView a, MyImageView b) {
				return a.getLeft() - b.getLeft();
			}
		});
		List<String> names = new ArrayList<String>();
		for (MyImageView page : pages) {
			names.add(page.getText());
		}
		return names;
	}

	/** The room picture of the pager's i-th child (the fragment's view is wrapped in a frame). */
	private MyImageView page(int i) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_page_tab_home_vPager);
		// Each pager child is a frame whose first child is the room picture.
		return (MyImageView) ((android.view.ViewGroup) pager.getChildAt(i)).getChildAt(0);
	}

	private Fragment fragment(String name) throws Exception {
		// The fields are private, so they are read by reflection; a fragment that was never
		// created reads as null.
		java.lang.reflect.Field field = HomePageActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return (Fragment) field.get(home);
	}

	private Intent started() {
		// getNextStartedActivity removes the intent it returns and returns null when nothing was
		// started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void homeShowsTheRoomItsReadingsTheCityTheModeAndTheAdvice() throws Exception {
		// The located name carries a suffix that the city label and the stored city are expected
		// to drop.
		LocationClient.mockCity = "广州市";
		open();
		assertEquals("[客厅]", rooms().toString());
		assertEquals("23.5", text(R.id.home_page_tab_home_wendu_num));
		assertEquals("45", text(R.id.home_page_tab_home_shidu_num));
		assertEquals("36", text(R.id.home_page_tab_home_pm_num));
		assertEquals("1", text(R.id.home_page_tab_home_voc_num));
		// Before a location arrives, the city readings come from the user's stored city row: 26,
		// 70 and 40.
		assertEquals("26°C", text(R.id.home_tab_home_text_city_wendu));
		assertEquals("70%", text(R.id.home_tab_home_text_city_shidu));
		assertEquals("40", text(R.id.home_tab_home_text_city_pm));
		assertEquals("居家", text(R.id.home_page_tab_home_mode));
		assertEquals("室内环境舒适，放松休息一下吧", text(R.id.home_page_tab_home_warn));
		// A location result without an address must leave the shown city unchanged.
		HometTabFragment tab = (HometTabFragment) fragment("home_fragment");
		// 没有地址的定位结果没有城市
		tab.myListener.onReceiveLocation(new BDLocation());
		// 定位到的城市
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Idling one second lets the delayed location result arrive, and settle then waits for the
		// city data request it sends.
		FakeServer.settle();
		assertEquals("广州户外", text(R.id.home_page_tab_home_city));
		assertEquals("28°C", text(R.id.home_tab_home_text_city_wendu));
		// The located city is written back to the user's row on the server.
		assertEquals("广州", server.find("users", "userid", "7").get("city"));
		// Once a city has been found, the location client must be stopped.
		assertFalse(tab.locationClient.isStarted());
	}

	@Test
	public void anEmptyLowerLimitIsNoLimit() {
		// Both lower bounds become empty strings. If an empty string were read as a failing limit,
		// the readings of 23.46 and 45.4 would produce a warning instead of the comfortable
		// advice.
		server.find("models", "model_id", "5").put("hum_down_val", "");
		server.find("models", "model_id", "5").put("tmp_down_val", "");
		open();
		assertEquals("室内环境舒适，放松休息一下吧", text(R.id.home_page_tab_home_warn));
	}

	@Test
	public void aRefusedReadingEndsTheLoadingAndTheCityIsLocated() throws Exception {
		// Every device reading request now answers with error code -1, so the loading dialog must
		// still be dismissed.
		server.add("QryApplicationData", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				return FakeServer.error("-1", "busy");
			}
		});
		LocationClient.mockCity = "广州市";
		open();
		// The fragment's loading dialog is private and is read by reflection.
		java.lang.reflect.Field dialog = HometTabFragment.class.getDeclaredField("dialog");
		dialog.setAccessible(true);
		assertFalse(((AlertDialog) dialog.get(fragment("home_fragment"))).isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		FakeServer.settle();
		assertEquals("广州户外", text(R.id.home_page_tab_home_city));
	}

	@Test
	public void aLocatedCityWithoutDataKeepsTheFirstRoomsAdvice() {
		// A second room uses mode 4, which has no owner and no bounds, and its device has no
		// readings. The located city has no row, so its request returns no data.
		server.insert("groups", "gid", "12", "name", "卧室", "userid", "7", "mid", "4");
		server.insert("devices", "devid", "d2", "devtype", "2", "devgroup", "12");
		server.insert("models", "model_id", "4", "model_name", "无模式", "userid", "");
		LocationClient.mockCity = "香港特别行政区";
		open();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		FakeServer.settle();
		assertEquals("香港户外", text(R.id.home_page_tab_home_city));
		// Requests are logged as name, then "?", then the query map.
		assertTrue(server.requests.contains("CityEnvParam?{n=香港, u=7}"));
		assertEquals("室内环境舒适，放松休息一下吧", text(R.id.home_page_tab_home_warn));
		assertEquals("居家", text(R.id.home_page_tab_home_mode));
	}

	@Test
	public void withoutAnEnvironmentDeviceHomeShowsTheNothingPage() throws Exception {
		// Only a devtype 0 device is left, so no room qualifies and the home fragment is never
		// created.
		server.table("devices").clear();
		server.insert("devices", "devid", "g1", "devtype", "0", "devgroup", "11");
		open();
		assertTrue(fragment("nothing_fragment").isVisible());
		assertNull(fragment("home_fragment"));
	}

	@Test
	public void aHumiditySensorMakesARoomOnlyWithoutAnEnvironmentSensorAndHasNoPmChart() {
		// Room 11 already has environment device d1, so h1 adds no room. Room 12 has only h2
		// (devtype 7) and s1 (devtype 4), so h2 makes it a room.
		server.insert("devices", "devid", "h1", "devtype", "7", "devgroup", "11");
		server.insert("groups", "gid", "12", "name", "卧室", "userid", "7", "mid", "5");
		server.insert("devices", "devid", "h2", "devtype", "7", "devgroup", "12", "val_tmp", "20", "val_hum", "60");
		server.insert("devices", "devid", "s1", "devtype", "4", "devgroup", "12");
		open();
		assertEquals("[客厅, 卧室]", rooms().toString());
		home.findViewById(R.id.home_page_tab_home_rightarrow).performClick();
		FakeServer.settle();
		// Humidity 60 comes from h2.
		assertEquals("60", text(R.id.home_page_tab_home_shidu_num));
		// A room without a PM reading starts no chart and shows a notice instead; after three
		// seconds the notice must be closed again.
		home.findViewById(R.id.home_page_home_tab_line_pm).performClick();
		assertNull(started());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void arrowsChangeTheRoomAndThePollRefreshesItsReadings() throws Exception {
		server.insert("groups", "gid", "12", "name", "卧室", "userid", "7", "mid", "5");
		// 19.04 is shown as "19.0", and PM 80 as "80".
		server.insert("devices", "devid", "d2", "devtype", "2", "devgroup", "12", "val_tmp", "19.04", "val_hum", "50", "val_pm", "80", "val_voc", "2");
		open();
		// On the first page the left arrow is selected, marking the left end; after moving right,
		// only the right arrow is.
		assertTrue(home.findViewById(R.id.home_page_tab_home_leftarrow).isSelected());
		home.findViewById(R.id.home_page_tab_home_rightarrow).performClick();
		FakeServer.settle();
		assertEquals("19.0", text(R.id.home_page_tab_home_wendu_num));
		assertEquals("80", text(R.id.home_page_tab_home_pm_num));
		assertTrue(home.findViewById(R.id.home_page_tab_home_rightarrow).isSelected());
		assertFalse(home.findViewById(R.id.home_page_tab_home_leftarrow).isSelected());
		// The reading is changed on the server and the poll task is run directly instead of
		// waiting for its timer. 12.2 must show as "12", and the request must target d2, the
		// current room's device.
		server.find("devices", "devid", "d2").put("val_pm", "12.2");
		((HometTabFragment) fragment("home_fragment")).getDeviceDateTask.run();
		FakeServer.settle();
		assertEquals("12", text(R.id.home_page_tab_home_pm_num));
		assertTrue(server.requests.contains("QryApplicationData?{d=d2}"));
		home.findViewById(R.id.home_page_tab_home_leftarrow).performClick();
		FakeServer.settle();
		assertEquals("23.5", text(R.id.home_page_tab_home_wendu_num));
	}

	@Test
	public void aRoomOpensItsLinkageChartAndModeScreens() {
		open();
		// Clicking a room picture opens the linkage chooser. The temperature entry starts
		// AirConditionActivity with the group id as gname and the reading key as whereFrom.
		page(0).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		chooser.findViewById(R.id.linkage_dialog_wendu).performClick();
		Intent intent = started();
		assertEquals(AirConditionActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("11", intent.getStringExtra("gname"));
		assertEquals("val_tmp", intent.getStringExtra("whereFrom"));
		assertEquals("d1", intent.getStringExtra("deviceId"));
		assertEquals("2", intent.getStringExtra("deviceType"));
		chooser.findViewById(R.id.linkage_dialog_voc).performClick();
		intent = started();
		assertEquals(WedDeviceActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("val_voc", intent.getStringExtra("whereFrom"));
		assertEquals("d1", intent.getStringExtra("deviceId"));

		// The chart row passes whereFrom as an int, 0 for temperature, together with the shown
		// reading.
		home.findViewById(R.id.home_page_home_tab_line_wendu).performClick();
		intent = started();
		assertEquals(LineChartActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("whereFrom", -1));
		assertEquals("23.5", intent.getStringExtra("data"));
		assertEquals("d1", intent.getStringExtra("deviceId"));

		// The mode label opens ModelAddActivity with a DeviceMode that carries the current device
		// and mode ids.
		home.findViewById(R.id.home_page_tab_home_mode).performClick();
		intent = started();
		assertEquals(ModelAddActivity.class.getName(), intent.getComponent().getClassName());
		DeviceMode mode = (DeviceMode) intent.getExtras().getSerializable("data");
		assertEquals("d1", mode.getDevid());
		assertEquals("5", mode.getMid());
	}

	@Test
	public void theDeviceChangedBroadcastReloadsTheRooms() {
		open();
		// The server's rooms and devices are replaced after the first load, so the broadcast must
		// make the activity load them again.
		server.table("devices").clear();
		server.insert("groups", "gid", "12", "name", "卧室", "userid", "7", "mid", "5");
		server.insert("groups", "gid", "13", "name", "书房", "userid", "7", "mid", "5");
		server.insert("devices", "devid", "d2", "devtype", "2", "devgroup", "12", "val_tmp", "19.04");
		server.insert("devices", "devid", "d3", "devtype", "2", "devgroup", "13", "val_tmp", "17");
		home.sendBroadcast(new Intent("com.pb.itisforlife.receiver"));
		FakeServer.settle();
		assertEquals("[卧室, 书房]", rooms().toString());
		assertEquals("19.0", text(R.id.home_page_tab_home_wendu_num));
		page(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.linkage_dialog_shidu).performClick();
		// The linkage must use the new first room's device d2, not the d1 from before the reload.
		assertEquals("d2", started().getStringExtra("deviceId"));
	}

	@Test
	public void aFailedReloadKeepsTheRooms() throws Exception {
		open();
		String address = Constants.SERVER;
		// An unreachable port makes the reload fail with the network error toast while the old
		// rooms stay.
		Constants.SERVER = "127.0.0.1:1";
		home.sendBroadcast(new Intent("com.pb.itisforlife.receiver"));
		FakeServer.settle();
		assertEquals("网络访问失败,请检查你的网络", ShadowToast.getTextOfLatestToast());
		assertEquals("[客厅]", rooms().toString());
		assertTrue(fragment("home_fragment").isVisible());
		assertNull(fragment("nothing_fragment"));
		// 不是JSON的回答和没有设备数组的回答
		Constants.SERVER = address;
		// One answer that is not JSON and one successful answer without a device array must both
		// keep the current rooms.
		for (final String body : new String[] { "<html>502 Bad Gateway</html>", "{\"errcode\":\"0\",\"errmsg\":\"success\"}" }) {
			server.add("GetModelType", new FakeServer.Function() {
				public Object answer(FakeServer s, Map<String, String> q) {
					return body;
				}
			});
			home.sendBroadcast(new Intent("com.pb.itisforlife.receiver"));
			FakeServer.settle();
			assertEquals("[客厅]", rooms().toString());
		}
	}
}
