/*
 * Exercises the automatic infrared-learning screen reached from the pairing-failed screen, with E1
 * and transponder IR1 in g1 and two air-conditioner brands seeded. openAndPickABrand starts
 * AutoLearnActivity from the intent the fail screen fired, waits for the brand list and selects
 * the second brand. Tapping the centre image starts or stops learning; its level reads 0 idle, 1
 * running, 2 stopped and 3 done, as the tests assert. progress() samples the drawn ring, which
 * advances a third per 5 s step of looper time. Native graphics mode makes drawing produce real
 * pixels for those samples.
 */
package com.pb.itisforlife;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pb.server.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoLearnActivityTest {

	private FakeServer server;
	private ActivityController<AutoLearnActivity> controller;
	private AutoLearnActivity learn;

	@Before
	public void setUp() throws Exception {
		// the spinner selects as Android does: after layout, with the selected row's view
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		server = new FakeServer().start();
		server.insert("devices", "devid", "E1", "devtype", "2", "devgroup", "g1", "name", "客厅环境");
		server.insert("devices", "devid", "IR1", "devtype", "3", "devgroup", "g1", "name", "红外转发器");
		server.insert("airbrands", "devbrand", "格力", "number", "4");
		server.insert("airbrands", "devbrand", "美的", "number", "3");
	}

	@After
	public void tearDown() {
		server.stop();
		// The property is system-wide, so it is cleared for later test classes.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** As the pairing-failed screen's "自动学习" opens it, then picks 美的. */
	private void openAndPickABrand() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnFailActivity.class).putExtra("deviceId", "E1").putExtra("whereFrom", "val_tmp");
		// The service is hosted before the fail screen is built, so its bind connects.
		AirConditionActivityTest.hostHttpService();
		LearnFailActivity fail = Robolectric.buildActivity(LearnFailActivity.class, intent).setup().get();
		fail.findViewById(R.id.linkage_fail_text_auto_learn).performClick();
		// The fail screen's started intent is reused, so the learning screen gets the extras the
		// fail screen passed on.
		controller = Robolectric.buildActivity(AutoLearnActivity.class, shadowOf(fail).getNextStartedActivity()).setup();
		learn = controller.get();
		FakeServer.settle();
		// The pause lets the spinner lay out and fill with the two brands.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Spinner spinner = (Spinner) learn.findViewById(R.id.auto_learn_infrared_spinner);
		assertEquals(2, spinner.getCount());
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("美的", ((TextView) learn.findViewById(R.id.auto_learn_textview_spinner)).getText().toString());
	}

	private int level() {
		return ((ImageView) learn.findViewById(R.id.auto_learn_image_center)).getDrawable().getLevel();
	}

	/** The progress the ring shows, in percent: of 100 points around it, clockwise from the top, those drawn in its colour. */
	private int progress() {
		View bar = learn.findViewById(R.id.auto_learn_progressbar);
		// The bar is measured and laid out at a fixed 150 by 150 px because it is drawn outside
		// any window.
		bar.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 150, 150);
		Bitmap drawn = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(drawn));
		int shown = 0;
		for (int i = 0; i < 100; i++) {
			// Point i sits at (i + 0.5) × 3.6 degrees on a radius of 65 around (75, 75); for
			// example i = 0 gives 1.8 degrees and pixel (77, 10).
			double angle = Math.toRadians((i + 0.5) * 3.6);
			if (drawn.getPixel((int) (75 + 65 * Math.sin(angle)), (int) (75 - 65 * Math.cos(angle))) == 0xFF2FB3E8) {
				shown++;
			}
		}
		return shown;
	}

	private void tapCentre() {
		learn.findViewById(R.id.auto_learn_image_center).performClick();
		FakeServer.settle();
	}

	@Test
	public void learningTheChosenBrandRunsItsStepsToTheEnd() {
		openAndPickABrand();
		tapCentre();
		// Request 0 loaded the brands; learning sends the picked brand's name.
		assertEquals("AutoMach?{d=E1, n=美的}", server.requests.get(1));
		assertEquals(1, level());
		// Each 5 s step adds a third: 33, then 66, then 100, and the level becomes 3.
		assertEquals(33, progress());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(66, progress());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(100, progress());
		assertEquals(3, level());
	}

	@Test
	public void tappingAgainStopsTheLearning() {
		openAndPickABrand();
		tapCentre();
		tapCentre();
		// Stopping sends StopAutoMach, and the progress stays at 33 through 30 s more.
		assertEquals("StopAutoMach?{s=1, d=E1}", server.requests.get(2));
		assertEquals(2, level());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(33, progress());
		assertEquals(2, level());
	}

	@Test
	public void stoppingJustBeforeTheLastStepKeepsItStopped() {
		openAndPickABrand();
		tapCentre();
		// Six seconds allows exactly one tick, to 66, before the stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		tapCentre();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(66, progress());
		assertEquals(2, level());
	}

	@Test
	public void aSecondTapBeforeTheAnswerRunsOneProgress() {
		openAndPickABrand();
		// The first tap is not settled, so the second tap comes before the answer; only one
		// progress run follows, reaching 66 after 5 s while still running.
		learn.findViewById(R.id.auto_learn_image_center).performClick();
		tapCentre();
		assertEquals(33, progress());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(66, progress());
		assertEquals(1, level());
	}

	@Test
	public void withoutATransponderNothingStarts() {
		// Moving IR1 to g2 leaves the group without a transponder.
		server.find("devices", "devid", "IR1").put("devgroup", "g2");
		openAndPickABrand();
		tapCentre();
		assertEquals("同组无红外转发器", ShadowToast.getTextOfLatestToast());
		assertEquals(0, level());
	}

	@Test
	public void closingTheScreenEndsTheProgressTicks() {
		openAndPickABrand();
		tapCentre();
		// After destroy, 30 s of looper time brings no further ticks.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(33, progress());
		assertTrue(learn.isDestroyed());
	}
}
