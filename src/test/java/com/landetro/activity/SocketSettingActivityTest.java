/*
 * Robolectric tests for SocketSettingActivity against a fresh FakeServer. The first test seeds a
 * "configs" row with an interval and two timers and checks the texts on screen. The second holds
 * the QryConfigParameter answer so the screen can be left while its loading dialog still shows.
 * openSettings, shared with EnvironmentSettingActivityTest, builds the screen for a device id and
 * type.
 */
package com.landetro.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.pb.itisforlife.R;
import com.pb.server.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static com.landetro.activity.EnvironmentSettingActivityTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SocketSettingActivityTest {

	private FakeServer server;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(SocketSettingActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheIntervalAndTheTimersWithTheirDays() {
		// 下标 0 是周日,6 是周一
		List<Map<String, Object>> timers = Arrays.asList(FakeServer.row("no", "1", "weekday", "0100011", "on_time", "0830", "off_time", "2200"),
				FakeServer.row("no", "3", "weekday", "1000000", "on_time", "0700", "off_time", "0715"));
		// Trace of the weekday mask: "0100011" has 1s at indexes 1, 5 and 6, which show as 一,二,六,
		// and "1000000" shows as 日. Timer "no" values 1 and 3 pick the tv_*_time1 and tv_*_time3
		// views, and "0830" is shown as 08:30.
		server.insert("configs", "devid", "SK00000000000001", "intervals", "60", "data", timers);
		SocketSettingActivity screen = openSettings(SocketSettingActivity.class, "SK00000000000001", "4").get();
		FakeServer.settle();
		// The stored interval "60" is shown with an "s" suffix.
		assertEquals("60s", text(screen, R.id.tv_recall_date));
		assertEquals("一,二,六08:30", text(screen, R.id.tv_on_time1));
		assertEquals("一,二,六22:00", text(screen, R.id.tv_off_time1));
		assertEquals("日07:00", text(screen, R.id.tv_on_time3));
		assertEquals("日07:15", text(screen, R.id.tv_off_time3));
		// 返回键点两次只关闭一次
		screen.findViewById(R.id.ib_back_room).performClick();
		screen.findViewById(R.id.ib_back_room).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void leavingBeforeTheAnswerClosesTheLoadingDialog() {
		final CountDownLatch left = new CountDownLatch(1);
		// The latch is counted down only after the screen is destroyed, so the held
		// QryConfigParameter answer cannot reach the screen while it is alive.
		server.hold("QryConfigParameter", left);
		ActivityController<SocketSettingActivity> controller = openSettings(SocketSettingActivity.class, "SK00000000000001", "4");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The screen goes through pause, stop and destroy with the request still pending, which
		// checks that it closes its own loading dialog on the way out.
		controller.pause().stop().destroy();
		assertFalse(loading.isShowing());
		left.countDown();
		// settle lets the late answer run after destroy; the test passes only if that raises
		// nothing.
		FakeServer.settle();
	}
}
