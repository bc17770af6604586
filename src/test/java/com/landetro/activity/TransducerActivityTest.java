/*
 * Robolectric tests for TransducerActivity. setUp seeds a FakeServer with one "configs" row for
 * TS00000000000001, holding a mode and lower and upper temperature and humidity limits. open
 * builds the screen with the eId and eType extras and settles the server so the loaded values are
 * on screen. The tests check the shown values, the busy toast for a device with no row, and that
 * leaving before the answer arrives closes the loading dialog.
 */
package com.landetro.activity;

import android.app.Dialog;
import android.content.Intent;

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

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TransducerActivityTest {

	private FakeServer server;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		server.insert("configs", "devid", "TS00000000000001", "hot_cold_mode", "1",
				"tmp_down_val", "18", "tmp_up_val", "26", "hum_down_val", "40", "hum_up_val", "60");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * eType is passed as the string "7", not an int. The server is settled before returning, so
	 * the caller sees the screen after its load.
	 */
	private static TransducerActivity open(String eId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransducerActivity.class).putExtra("eId", eId).putExtra("eType", "7");
		TransducerActivity screen = Robolectric.buildActivity(TransducerActivity.class, intent).setup().get();
		FakeServer.settle();
		return screen;
	}

	@Test
	public void showsTheSensorsModeAndLimits() {
		// containsAll ignores order and any other texts, so this shows only that the five values
		// appear somewhere; hot_cold_mode "1" is expected to read 制热.
		assertTrue(FakeServer.texts(open("TS00000000000001")).containsAll(Arrays.asList("制热", "18", "26", "40", "60")));
	}

	@Test
	public void unknownSensorIsReportedBusy() {
		// TS00000000000009 has no "configs" row, and the test expects that lookup to end in the
		// busy toast.
		open("TS00000000000009");
		assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingBeforeTheAnswerClosesTheLoadingDialog() {
		final CountDownLatch left = new CountDownLatch(1);
		server.hold("QryConfigParameter", left);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransducerActivity.class).putExtra("eId", "TS00000000000001").putExtra("eType", "7");
		// setup() without settle leaves the held request pending, so the latest dialog is still
		// the loading one.
		ActivityController<TransducerActivity> controller = Robolectric.buildActivity(TransducerActivity.class, intent).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		controller.pause().stop().destroy();
		assertFalse(loading.isShowing());
		left.countDown();
		FakeServer.settle();
	}
}
