/*
 * Robolectric tests for the environment settings screen, opened the way the device details screen
 * opens it, through the shared openSettings helper with eType "2". Each test seeds or leaves out a
 * configs row in a FakeServer that is started before it and stopped after it. It waits with
 * FakeServer.settle, then reads TextViews, dialogs, toasts and the server's request log.
 * GateSettingActivityTest also uses openSettings, so both suites share its extras and broadcast
 * order.
 */
package com.landetro.activity;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentSettingActivityTest {

	/**
	 * Started fresh before each test and stopped after it, so table rows and the request log never
	 * carry over between tests.
	 */
	private FakeServer server;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Opens a device's settings screen (this one, the gateway's or the socket's) with the extras the
	 * device details screen puts. The screen registers its receiver before its views exist: Android
	 * hands the sticky connectivity broadcast over after onCreate, while Robolectric would call the
	 * receiver inside registerReceiver, so it is sent once the screen is up.
	 */
	static <T extends Activity> ActivityController<T> openSettings(Class<T> screen, String eId, String eType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("eId", eId).putExtra("eType", eType);
		// setup() runs the screen through create, start, resume and visible, so its receiver is
		// already registered when the broadcast follows.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast and runs whatever it posts before the
		// controller is handed back.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private EnvironmentSettingActivity open(String devid) {
		// Settling after the helper returns lets the config query finish before any test reads the
		// views.
		EnvironmentSettingActivity settings = openSettings(EnvironmentSettingActivity.class, devid, "2").get();
		FakeServer.settle();
		return settings;
	}

	/**
	 * Reads a TextView's current text as a String, so assertions compare plain values.
	 */
	private static String text(EnvironmentSettingActivity settings, int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	@Test
	public void sensorSettingsAreShown() {
		server.insert("configs", "devid", "E1", "intervals", "30", "lmt_pm", "150", "lmt_voc", "2", "tmp_up_val", "28", "tmp_down_val", "18",
				"hum_up_val", "70", "hum_down_val", "35", "pm_val", "75", "voc_val", "1");
		EnvironmentSettingActivity settings = open("E1");
		// The stored interval "30" is shown with an "s" suffix, while the alarm and threshold
		// values appear exactly as stored.
		assertEquals("30s", text(settings, R.id.tv_recall_date));
		assertEquals("150", text(settings, R.id.tv_pm_alarm));
		assertEquals("28", text(settings, R.id.tv_tempretrue_show_up));
		assertEquals("35", text(settings, R.id.tv_humidity_show_down));
		assertEquals("1", text(settings, R.id.tv_voc_show_num));
		// The request log keeps the query name with its parameters, so the first entry shows that
		// type 2 and the device id were sent.
		assertEquals("QryConfigParameter?{t=2, d=E1}", server.requests.get(0));
		// 加载中网络又变了两次: 加载完后没有挡住屏幕的加载框
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		FakeServer.settle();
		// Every dialog shown so far must now be hidden, so the repeated network changes left no
		// loading dialog open.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		// 返回键点两次只关闭一次
		settings.findViewById(R.id.ib_back_room).performClick();
		settings.findViewById(R.id.ib_back_room).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void unknownDeviceSaysBusy() {
		// No configs row exists for E9, so the load fails and the latest toast must be the short
		// busy message.
		open("E9");
		assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
	}
}
