/*
 * Robolectric tests for the message tab of HomePageActivity, which lists warnings (DevAlert) and
 * control logs (Log) in two XListViews. setUp seeds user 7, two rooms with one device each, one
 * old and one current-day alert and a current-day log. It stores the login, sends a sticky
 * connectivity broadcast, builds home and opens the message tab, settling the server after each
 * step. The helpers read rows through the data adapter beneath the XListView's header and footer
 * and flatten a row's visible texts. The tests compare those texts, the exact request strings the
 * server logged, paging and taps on warnings.
 */
package com.pb.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.landetro.myequipment.xlistview.XListView;
import com.pb.itisforlife.HomePageActivity;
import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;
import com.pb.server.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTabFragmentTest {

	private FakeServer server;
	private HomePageActivity home;
	/**
	 * Uses the same yyyy-MM-dd form as the seeded timestamps, so alert 2 and the log fall on the
	 * current day and get the 今天 header instead of a MM-dd one like 03-01.
	 */
	private String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		server.insert("users", "userid", "7", "account", "tester", "mobile", "13800000000");
		server.insert("groups", "gid", "11", "name", "客厅", "userid", "7");
		server.insert("groups", "gid", "12", "name", "卧室", "userid", "7");
		server.insert("devices", "devid", "d1", "devtype", "2", "devgroup", "11", "val_tmp", "20");
		server.insert("devices", "devid", "d2", "devtype", "2", "devgroup", "12", "val_tmp", "25");
		server.insert("alerts", "id", "1", "userid", "7", "mtime", "2026-03-01 08:00:00", "name", "客厅", "alias", "烟感", "item_name", "电量低", "flag", "0", "groupid", "11");
		// Alert 2 has flag "1" and group 12. The tap test expects only tapping this row, not alert
		// 1 with flag "0", to switch to the home tab on room 12.
		server.insert("alerts", "id", "2", "userid", "7", "mtime", today + " 09:30:00", "name", "卧室", "alias", "窗磁", "item_name", "被打开", "flag", "1", "groupid", "12");
		server.insert("logs", "id", "1", "account", "tester", "create_date", today + " 10:00:00", "create_by", "tester", "description", "打开了空调");
		RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE).edit().putString("userid", "7").commit();
		App.getInstance().setAccount("tester");
		// Being sticky, the broadcast is also delivered to receivers registered later, so it is
		// already there when the home screen is built.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		FakeServer.settle();
		home.findViewById(R.id.home_page_text_message).performClick();
		FakeServer.settle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private XListView list(int id) {
		return (XListView) home.findViewById(id);
	}

	private ListAdapter rows(XListView list) {
		// XListView wraps its adapter in a HeaderViewListAdapter, so positions here count data
		// rows only, while list positions also count the header row.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The texts of a row as shown, the day header first when it shows. */
	private String row(XListView list, int position) {
		// Passing a null convertView builds a fresh view, so the texts come only from the
		// adapter's binding of this position.
		View row = rows(list).getView(position, null, list);
		StringBuilder text = new StringBuilder();
		// Views are read in this fixed order, and missing or hidden ones are skipped. A
		// current-day warning therefore reads "今天|09:30:00|…|", and an older row shows its MM-dd
		// date instead.
		for (int id : new int[] { R.id.tv_warning_date, R.id.tv_control_date, R.id.tv_warning_time, R.id.tv_control_time, R.id.tv_warning_desc, R.id.tv_control_desc }) {
			TextView view = (TextView) row.findViewById(id);
			if (view != null && view.getVisibility() == View.VISIBLE) {
				text.append(view.getText()).append('|');
			}
		}
		return text.toString();
	}

	@Test
	public void theTabListsWarningsAndControlMessagesWithDayHeaders() {
		XListView warnings = list(R.id.xListView_warning_message);
		assertEquals(2, rows(warnings).getCount());
		assertEquals("今天|09:30:00|卧室的“窗磁”被打开|", row(warnings, 0));
		assertEquals("03-01|客厅的“烟感”电量低|08:00:00|", row(warnings, 1));
		XListView controls = list(R.id.xListView_control_message);
		assertEquals("今天|10:00:00|tester打开了空调|", row(controls, 0));
		// The first load asks for page 0 of 20 rows with f=0 and empty d and i; the strings must
		// match the server's log exactly, including key order.
		assertTrue(server.requests.contains("DevAlert?{d=, i=, u=7, f=0, r=20, p=0}"));
		assertTrue(server.requests.contains("Log?{n=tester, f=0, r=20, p=0, i=}"));
	}

	@Test
	public void pullingDownRefreshesAndTheFooterLoadsMore() {
		// Adds 30 alerts with ids 10 to 39, two per day because of i / 2; for example i=10 and 11
		// both fall on 2026-02-05. With the two from setUp there are 32 alerts.
		for (int i = 10; i < 40; i++) {
			server.insert("alerts", "id", "" + i, "userid", "7", "mtime", String.format("2026-02-%02d 12:00:00", i / 2), "name", "客厅", "alias", "烟感", "item_name", "告警" + i, "flag", "0", "groupid", "11");
		}
		XListView warnings = list(R.id.xListView_warning_message);
		long now = SystemClock.uptimeMillis();
		// A down, a 190-pixel move and an up with one timestamp act as a pull-down. idleFor then
		// runs the list's delayed work before the server settles.
		warnings.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		warnings.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 200, 0));
		warnings.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		FakeServer.settle();
		// After the refresh the list holds one page, the 20 rows set by r=20.
		assertEquals(20, rows(warnings).getCount());
		HeaderViewListAdapter all = (HeaderViewListAdapter) warnings.getAdapter();
		// The last position of the wrapping adapter is the footer, and clicking it asks for the
		// next page.
		all.getView(all.getCount() - 1, null, warnings).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		FakeServer.settle();
		// 32 = 20 from the first page plus the 12 remaining alerts; the follow-up request is
		// logged with f=1 and p=1.
		assertEquals(32, rows(warnings).getCount());
		assertTrue(server.requests.contains("DevAlert?{d=, i=23, u=7, f=1, r=20, p=1}"));
	}

	@Test
	public void tappingARedWarningShowsItsRoomOnHome() {
		XListView warnings = list(R.id.xListView_warning_message);
		// Because of the header, list position 2 is data row 1 (alert 1, flag "0") and position 1
		// is data row 0 (alert 2, flag "1").
		warnings.performItemClick(null, 2, rows(warnings).getItemId(1));
		assertFalse(home.findViewById(R.id.home_page_text_home).isSelected());
		warnings.performItemClick(null, 1, rows(warnings).getItemId(0));
		FakeServer.settle();
		assertTrue(home.findViewById(R.id.home_page_text_home).isSelected());
		// Page 1 and the reading 25.0 belong to group 12, whose device d2 has val_tmp "25".
		assertEquals(1, ((ViewPager) home.findViewById(R.id.home_page_tab_home_vPager)).getCurrentItem());
		assertEquals("25.0", ((TextView) home.findViewById(R.id.home_page_tab_home_wendu_num)).getText().toString());
	}

	@Test
	public void aRedWarningWithoutEnvironmentDevicesShowsTheEmptyHome() {
		// With the device table cleared, a new home screen loads; tapping the flag "1" warning
		// must still select the home tab even though no room page can show.
		server.table("devices").clear();
		home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		FakeServer.settle();
		home.findViewById(R.id.home_page_text_message).performClick();
		FakeServer.settle();
		XListView warnings = list(R.id.xListView_warning_message);
		warnings.performItemClick(null, 1, rows(warnings).getItemId(0));
		assertTrue(home.findViewById(R.id.home_page_text_home).isSelected());
	}
}
