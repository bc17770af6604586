/*
 * Tests the password-change screen against a user whose p column holds Encryption.encode of the
 * password. setUp stores a mobile number on App and a saved password under "password" in the
 * itisforlife preferences. submit() fills the old, new and repeated fields, clicks submit and
 * settles. Tests check that a success updates the stored hash, clears the saved password and
 * closes after a delay, that a wrong old password or a reply without errmsg is reported, and that
 * local checks send nothing.
 */
package com.landetro.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;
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

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeUserPasswordTest {

	private FakeServer server;
	private Activity change;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		server.insert("users", "userid", "7", "account", "tester", "p", Encryption.encode("abc123"), "mobile", "13800000000", "gesture", "0124");
		App.getInstance().setMobile("13800000000");
		// A saved password is put in first so that the test can see the success path remove it.
		RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE).edit().putString("password", "stored").commit();
		change = Robolectric.buildActivity(ChangeUserPassword.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void submit(String old, String password, String again) {
		((EditText) change.findViewById(R.id.edit_old_password)).setText(old);
		((EditText) change.findViewById(R.id.edit_new_password)).setText(password);
		((EditText) change.findViewById(R.id.edit_submit_password)).setText(again);
		change.findViewById(R.id.tv_submit).performClick();
		FakeServer.settle();
	}

	@Test
	public void newPasswordIsSetAndTheStoredLoginCleared() {
		submit("abc123", "xyz789", "xyz789");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Encryption.encode("xyz789"), server.find("users", "userid", "7").get("p"));
		// On success the saved login password is removed from the preferences.
		assertNull(change.getSharedPreferences("itisforlife", Context.MODE_PRIVATE).getString("password", null));
		assertFalse(change.isFinishing());
		// The screen stays open after success and closes only once the looper clock has moved on 3
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(change.isFinishing());
	}

	@Test
	public void wrongOldPasswordIsRefused() {
		submit("abc124", "xyz789", "xyz789");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(Encryption.encode("abc123"), server.find("users", "userid", "7").get("p"));
		// a reply without errmsg
		server.add("UpdatePwd", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				return FakeServer.row("errcode", "-1");
			}
		});
		submit("abc123", "xyz789", "xyz789");
		assertEquals("系统出错,请稍候重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mismatchAndBadFormatSendNothing() {
		// Different repeats are refused before the format check; "xyz", three characters, fails
		// the format check; neither case reaches the server.
		submit("abc123", "xyz789", "xyz788");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		submit("abc123", "xyz", "xyz");
		assertEquals("密码格式不对", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests.isEmpty());
	}
}
