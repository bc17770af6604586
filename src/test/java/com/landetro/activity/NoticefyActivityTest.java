/*
 * Robolectric test that a JPush message opens NoticefyActivity with the message text and sets an
 * unread mark on the home screen's message tab, which is gone after the message tab has been
 * visited. setUp starts a fresh FakeServer and stores userid "7" in the "itisforlife" preferences
 * before any activity is built. tearDown stops the server, so no test sees another's data.
 */
package com.landetro.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.pb.itisforlife.HomePageActivity;
import com.pb.itisforlife.R;
import com.pb.server.FakeServer;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticefyActivityTest {

	private FakeServer server;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		// commit() writes synchronously, so the userid is already stored when the test builds
		// HomePageActivity.
		RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE).edit().putString("userid", "7").commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads the level of the top drawable (index 1 of left, top, right, bottom) of the message tab
	 * label; the test expects 0 with nothing unread and 2 after a push.
	 */
	private static int badge(HomePageActivity home) {
		return ((TextView) home.findViewById(R.id.home_page_text_message)).getCompoundDrawables()[1].getLevel();
	}

	@Test
	public void pushedMessageOpensTheNoticeAndMarksTheMessageTabUnread() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		FakeServer.settle();
		assertEquals(0, badge(home));

		JPushInterface.receiveMessage(RuntimeEnvironment.getApplication(), "客厅温度过高");
		// Running the queued main-looper tasks first lets the work posted by the push reach the
		// screen before FakeServer.next() and the badge are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Activity notice = FakeServer.next();
		assertTrue(notice instanceof NoticefyActivity);
		assertEquals("客厅温度过高", ((TextView) notice.findViewById(R.id.tv_notice)).getText().toString());
		assertEquals(2, badge(home));

		// 看过消息页后未读标记不再出现
		home.findViewById(R.id.home_page_text_message).performClick();
		// The mark is read with the home tab selected again, so 0 here shows that visiting the
		// message tab cleared it.
		home.findViewById(R.id.home_page_text_home).performClick();
		assertEquals(0, badge(home));
	}
}
