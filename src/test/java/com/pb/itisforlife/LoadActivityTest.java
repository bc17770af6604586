/*
 * Tests LoadActivity's start-up paths: the first-run guide that leads to login, and a stored login
 * sent after a two-second delay, which can succeed, be refused or fail on the network. The seeded
 * user has an encoded password and a gesture. FakeServer.next returns the next started activity as
 * a live instance.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pb.server.FakeServer;
import com.pb.utils.Encryption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadActivityTest {

	private FakeServer server;
	private SharedPreferences pre;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		// The server keeps the password in Encryption.encode form.
		server.insert("users", "userid", "7", "account", "tester", "p", Encryption.encode("abc123"), "mobile", "13800000000", "gesture", "0124");
		pre = RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The dot that the indicator, drawn at 200 x 40 px, fills: the page it shows. */
	private static int filledDot(View indicator, int pages) {
		// Dots are expected 40 px apart and centred at x 100. With 3 pages they are at x 60, 100
		// and 140, all on y 20. The first non-transparent one is the filled dot, and -1 means none
		// was drawn.
		indicator.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		indicator.layout(0, 0, 200, 40);
		Bitmap drawn = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(drawn));
		for (int i = 0; i < pages; i++) {
			if (drawn.getPixel(100 - (pages - 1) * 20 + i * 40, 20) != 0) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void firstStartShowsTheGuideThenTheLogin() {
		Robolectric.buildActivity(LoadActivity.class).setup();
		// The welcomed flag is stored on the first start, so later starts skip the guide.
		assertEquals("true", pre.getString("welcomed", null));
		Activity guide = FakeServer.next();
		assertTrue(guide instanceof SampleCirclesDefault);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, filledDot(guide.findViewById(R.id.indicator), pager.getAdapter().getCount()));
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The start text on the last guide page opens the login and closes the guide.
		guide.findViewById(R.id.guide_text_start).performClick();
		assertTrue(FakeServer.next() instanceof LogInActivity);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void storedLoginLogsInAfterTwoSeconds() throws Exception {
		pre.edit().putString("welcomed", "true").putString("account", "tester")
				.putString("password", URLEncoder.encode(Encryption.encode("abc123"), "utf-8")).commit();
		Robolectric.buildActivity(LoadActivity.class).setup();
		// No login request is sent before the two-second delay.
		assertEquals(0, server.requests.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		FakeServer.settle();
		assertTrue(FakeServer.next() instanceof UnlockGesturePasswordActivity);
		// The user id and gesture come from the server's login answer and are saved to
		// preferences.
		assertEquals("7", pre.getString("userid", null));
		assertEquals("0124", pre.getString("gesture", null));
	}

	@Test
	public void refusedStoredLoginOpensTheLoginWithTheError() {
		// A wrong stored password must open the login screen showing the server's refusal text.
		pre.edit().putString("welcomed", "true").putString("account", "tester").putString("password", "wrong").commit();
		Robolectric.buildActivity(LoadActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		FakeServer.settle();
		Activity login = FakeServer.next();
		assertEquals("账号或密码不正确", ((TextView) login.findViewById(R.id.log_in_text_error)).getText().toString());
	}

	@Test
	public void storedLoginWithoutTheServerOpensTheLogin() {
		pre.edit().putString("welcomed", "true").putString("account", "tester").putString("password", "stored").commit();
		Robolectric.buildActivity(LoadActivity.class).setup();
		// The server is stopped after setup but before the delay ends, so the delayed login hits
		// no server and the network error is shown.
		server.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		FakeServer.settle();
		Activity login = FakeServer.next();
		assertEquals("网络访问失败,请检查你的网络", ((TextView) login.findViewById(R.id.log_in_text_error)).getText().toString());
	}
}
