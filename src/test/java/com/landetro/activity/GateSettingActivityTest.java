/*
 * Robolectric tests for the gateway settings screen, opened with eType "0" through
 * EnvironmentSettingActivityTest.openSettings against a FakeServer seeded with one gateway's
 * configs row. Tests check that the loaded parameters are shown and that an alarm number can be
 * saved through its dialog. They also cover the failure paths for an unknown gateway, an empty
 * number and an unreachable server. A last test checks that the loading dialog closes when the
 * screen is destroyed while a request is still pending.
 */
package com.landetro.activity;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.landetro.myequipment.helper.Url;
import com.pb.itisforlife.R;
import com.pb.server.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static com.landetro.activity.EnvironmentSettingActivityTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GateSettingActivityTest {

	private FakeServer server;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		// Only this gateway id has a configs row; tests that open another id get no row and take
		// the failure path.
		server.insert("configs", "devid", "GW00000000000001", "ip", "192.168.1.10", "port", "8080", "domain", "gw.example.net",
				"intervals", "30", "mobile1", "13800000001", "mobile2", "13800000002");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** MyEquipmentDetilsActivity 的设置行打开本页的样子 */
	private GateSettingActivity open(String eId) {
		// The shared helper has already sent the connectivity broadcast; settling waits for the
		// load it triggers.
		GateSettingActivity screen = openSettings(GateSettingActivity.class, eId, "0").get();
		FakeServer.settle();
		return screen;
	}

	/**
	 * Taps a mobile-number row, types into the dialog it opens and submits; the dialog is returned
	 * so callers can check whether it stayed open.
	 */
	private static Dialog enterMobile(GateSettingActivity screen, int row, String mobile) {
		screen.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_roomname)).setText(mobile);
		dialog.findViewById(R.id.bt_submit).performClick();
		return dialog;
	}

	@Test
	public void showsTheGatewaysParametersAndSetsAnAlarmNumber() {
		final GateSettingActivity screen = open("GW00000000000001");
		// FakeServer.texts gathers the texts shown on the screen; every seeded parameter must be
		// among them, with the interval shown as "30s".
		assertTrue(FakeServer.texts(screen).containsAll(Arrays.asList("192.168.1.10", "8080", "gw.example.net", "30s", "13800000001",
				"13800000002")));
		enterMobile(screen, R.id.rl_mobile3, "13900000003");
		// The test polls until the third number's row shows the new value instead of asserting
		// right after the click.
		FakeServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return "13900000003".equals(((TextView) screen.findViewById(R.id.tv_mobile3)).getText().toString());
			}
		});
		// The saved value must also reach the server's configs row for this gateway, under
		// mobile3.
		assertEquals("13900000003", server.find("configs", "devid", "GW00000000000001").get("mobile3"));
		// 连不上服务器:提示系统繁忙,不崩溃
		Url.SERVER = "127.0.0.1:1";
		enterMobile(screen, R.id.rl_mobile4, "13900000004");
		FakeServer.untilToast("系统繁忙");
	}

	@Test
	public void busyServerAndEmptyNumberAreReported() {
		GateSettingActivity screen = open("GW00000000000009");
		// The id ending in 9 has no configs row, so opening it shows this longer busy message,
		// unlike the environment screen's shorter one.
		assertEquals("系统繁忙,请稍后重试", ShadowToast.getTextOfLatestToast());
		// An empty number is refused on the device: a toast appears, the dialog stays open and no
		// SetConfigParameter request reaches the log.
		Dialog dialog = enterMobile(screen, R.id.rl_mobile2, "");
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(server.requests.toString().contains("SetConfigParameter"));
		// 返回键点两次只关闭一次
		screen.findViewById(R.id.ib_back_room).performClick();
		screen.findViewById(R.id.ib_back_room).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void leavingBeforeTheAnswerClosesTheLoadingDialog() {
		final CountDownLatch left = new CountDownLatch(1);
		// Holds the config query on the latch, so its answer cannot arrive until the test counts
		// down after the screen is gone.
		server.hold("QryConfigParameter", left);
		ActivityController<GateSettingActivity> controller = openSettings(GateSettingActivity.class, "GW00000000000001", "0");
		// At this point the latest dialog is the loading dialog shown while the held query is
		// pending.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Destroying the screen must dismiss the loading dialog itself; the held answer is
		// released only afterwards and settled so it is processed within the test.
		controller.pause().stop().destroy();
		assertFalse(loading.isShowing());
		left.countDown();
		FakeServer.settle();
	}
}
