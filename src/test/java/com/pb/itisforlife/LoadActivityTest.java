package com.pb.itisforlife;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.pb.server.FakeServer;
import com.pb.utils.Encryption;
import com.pb.view.CirclePageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

	private FakeServer server;
	private SharedPreferences pre;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		server.insert("users", "userid", "7", "account", "tester", "p", Encryption.encode("abc123"), "mobile", "13800000000", "gesture", "0124");
		pre = RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void firstStartShowsTheGuideThenTheLogin() {
		Robolectric.buildActivity(LoadActivity.class).setup();
		assertEquals("true", pre.getString("welcomed", null));
		Activity guide = FakeServer.next();
		assertTrue(guide instanceof SampleCirclesDefault);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		CirclePageIndicator indicator = (CirclePageIndicator) guide.findViewById(R.id.indicator);
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, indicator.getCurrentPage());
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.guide_text_start).performClick();
		assertTrue(FakeServer.next() instanceof LogInActivity);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void storedLoginLogsInAfterTwoSeconds() throws Exception {
		pre.edit().putString("welcomed", "true").putString("account", "tester")
				.putString("password", URLEncoder.encode(Encryption.encode("abc123"), "utf-8")).commit();
		Robolectric.buildActivity(LoadActivity.class).setup();
		assertEquals(0, server.requests.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		FakeServer.settle();
		assertTrue(FakeServer.next() instanceof UnlockGesturePasswordActivity);
		assertEquals("7", pre.getString("userid", null));
		assertEquals("0124", pre.getString("gesture", null));
	}

	@Test
	public void refusedStoredLoginOpensTheLoginWithTheError() {
		pre.edit().putString("welcomed", "true").putString("account", "tester").putString("password", "wrong").commit();
		Robolectric.buildActivity(LoadActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		FakeServer.settle();
		Activity login = FakeServer.next();
		assertEquals("账号或密码不正确", ((TextView) login.findViewById(R.id.log_in_text_error)).getText().toString());
	}
}
