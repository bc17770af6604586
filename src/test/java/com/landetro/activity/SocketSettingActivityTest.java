package com.landetro.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		server.insert("configs", "devid", "SK00000000000001", "intervals", "60", "data", timers);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocketSettingActivity.class).putExtra("eId", "SK00000000000001")
				.putExtra("eType", "4");
		SocketSettingActivity screen = Robolectric.buildActivity(SocketSettingActivity.class, intent).setup().get();
		// Android hands the sticky CONNECTIVITY_CHANGE to a new receiver through the main looper, after
		// onCreate; Robolectric would call it inside registerReceiver, so it is sent here
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		FakeServer.settle();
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
		server.hold("QryConfigParameter", left);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocketSettingActivity.class).putExtra("eId", "SK00000000000001").putExtra("eType", "4");
		ActivityController<SocketSettingActivity> controller = Robolectric.buildActivity(SocketSettingActivity.class, intent).setup();
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		controller.pause().stop().destroy();
		assertFalse(loading.isShowing());
		left.countDown();
		FakeServer.settle();
	}
}
