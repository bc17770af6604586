/*
 * Drives the gesture unlock and gesture creation screens against FakeServer, reaching them as the
 * app does. autoLogin stores an account in the itisforlife preferences, starts LoadActivity and
 * returns the intent of the screen it chose, which each test then builds. draw turns a list of
 * cell numbers into one touch stroke on a LockPatternView and is shared with WeiXinSignInTest.
 * Lockout timing is checked by advancing the main looper's clock, not by waiting.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pb.lock.LockPatternView;
import com.pb.server.FakeServer;
import com.pb.utils.Encryption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnlockGesturePasswordActivityTest {

	private FakeServer server;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Draws the cells (row * 3 + column) on the pattern view with one finger stroke. */
	static void draw(Activity activity, int viewId, int... cells) {
		LockPatternView view = (LockPatternView) activity.findViewById(viewId);
		long t = SystemClock.uptimeMillis();
		// Each cell is a third of the view each way and is touched at its centre, so cell 4 (row
		// 1, column 1) is hit at 1.5w, 1.5h.
		float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
		// The loop sends cells.length + 1 events: DOWN on the first cell, MOVE on each following
		// one, and a final UP on the last cell, which Math.min clamps the index to; an empty cells
		// array throws, since index -1 is read.
		for (int i = 0; i <= cells.length; i++) {
			int c = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (c % 3 + 0.5f) * w, (c / 3 + 0.5f) * h, 0));
		}
		// Idling runs what the view and activity posted to the main looper, so the stroke's result
		// is in place when draw returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** LoadActivity's automatic login of a stored account whose server gesture is given; returns the next screen. */
	private Intent autoLogin(String gesture) throws Exception {
		// The stored password is Encryption.encode of the plain one, which is what Login compares.
		server.insert("users", "userid", "7", "account", "tester", "p", Encryption.encode("abc123"), "mobile", "13800000000", "gesture", gesture);
		// The preferences hold the account and the encoded password, URL-encoded, the form in
		// which LoadActivity logs in by itself.
		RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE).edit().putString("welcomed", "true")
				.putString("account", "tester").putString("password", URLEncoder.encode(Encryption.encode("abc123"), "utf-8")).commit();
		Robolectric.buildActivity(LoadActivity.class).setup();
		// LoadActivity's delayed work runs only when the looper is advanced; after two seconds the
		// login reply is settled and the started screen read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		FakeServer.settle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private Activity unlockScreen() throws Exception {
		// Server gesture 0124 is the stroke 0, 1, 2, 4 that the unlock tests draw as correct.
		return Robolectric.buildActivity(UnlockGesturePasswordActivity.class, autoLogin("0124")).setup().get();
	}

	@Test
	public void storedPatternOpensTheHomePage() throws Exception {
		Activity unlock = unlockScreen();
		draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 1, 2, 4);
		assertEquals(HomePageActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
		assertTrue(unlock.isFinishing());
	}

	@Test
	public void fiveWrongPatternsLockOutForThirtySecondsShortOnesAreNotCounted() throws Exception {
		Activity unlock = unlockScreen();
		TextView head = (TextView) unlock.findViewById(R.id.gesturepwd_unlock_text);
		LockPatternView view = (LockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview);
		// A three-cell stroke is refused as too short and not counted: after it and four wrong
		// strokes one try remains, so five wrong strokes are allowed.
		draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 1, 2);
		assertEquals("输入长度不够，请重试", ShadowToast.getTextOfLatestToast());
		for (int i = 1; i <= 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 3, 6, 7);
		}
		assertEquals("密码错误，还可以再输入1次", head.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 3, 6, 7);
		assertEquals("您已5次输错密码，请30秒后再试", ShadowToast.getTextOfLatestToast());
		// Three seconds into the lockout the view is disabled and the header counts down; after 30
		// more seconds the view works again and the right stroke opens the home page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(view.isEnabled());
		assertTrue(head.getText().toString().endsWith("秒后重试"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(view.isEnabled());
		draw(unlock, R.id.gesturepwd_unlock_lockview, 0, 1, 2, 4);
		assertEquals(HomePageActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgotOpensTheLogin() throws Exception {
		Activity unlock = unlockScreen();
		unlock.findViewById(R.id.gesturepwd_unlock_forget).performClick();
		Activity login = FakeServer.next();
		// The login screen is told it came from the gesture page, with errorMessage 1.
		assertEquals("1", login.getIntent().getStringExtra("errorMessage"));
		assertEquals("gesture", login.getIntent().getStringExtra("whereFrom"));
		assertTrue(unlock.isFinishing());
	}

	@Test
	public void automaticLoginWithoutAServerGestureAsksForOne() throws Exception {
		// An empty server gesture sends the automatic login to gesture creation instead of the
		// unlock screen.
		Intent intent = autoLogin("");
		assertEquals(CreateGesturePasswordActivity.class.getName(), intent.getComponent().getClassName());
		Activity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class, intent).setup().get();
		// The pattern is drawn twice, to enter and to confirm it; then both the server row and the
		// local preferences hold 2467.
		draw(create, R.id.gesturepwd_create_lockview, 2, 4, 6, 7);
		draw(create, R.id.gesturepwd_create_lockview, 2, 4, 6, 7);
		FakeServer.settle();
		assertEquals("2467", server.find("users", "userid", "7").get("gesture"));
		assertEquals("2467", create.getSharedPreferences("itisforlife", Context.MODE_PRIVATE).getString("gesture", null));
		assertEquals(HomePageActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
	}
}
