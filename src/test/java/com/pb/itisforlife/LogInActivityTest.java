/*
 * Tests LogInActivity, opened as if from the load screen, against a FakeServer user who has an
 * encoded password, a gesture and a bound WeChat openid. logIn fills both fields, taps the login
 * row and waits for the answer. WeChat sign-in reads the static UMShareAPI.openId, which tearDown
 * clears.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.pb.server.FakeServer;
import com.pb.utils.Encryption;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

	private FakeServer server;
	private LogInActivity login;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		// The openid binds this account to a WeChat identity, so signing in with "wx-7" logs in as
		// tester.
		server.insert("users", "userid", "7", "account", "tester", "p", Encryption.encode("abc123"), "mobile", "13800000000",
				"gesture", "0124", "openid", "wx-7");
		// The activity reads whereFrom and errorMessage from its intent; "0" is passed with
		// whereFrom "load".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogInActivity.class).putExtra("whereFrom", "load").putExtra("errorMessage", "0");
		login = Robolectric.buildActivity(LogInActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		// openId is static and must not carry over to another test.
		UMShareAPI.openId = null;
	}

	private void logIn(String account, String password) {
		((EditText) login.findViewById(R.id.log_in_edit_account)).setText(account);
		((EditText) login.findViewById(R.id.log_in_edit_password)).setText(password);
		login.findViewById(R.id.log_in_line_log).performClick();
		// Settle waits for the login answer before any assertion runs.
		FakeServer.settle();
	}

	@Test
	public void goodPasswordOpensTheGestureScreenAndStoresTheLogin() throws Exception {
		logIn("tester", "abc123");
		assertTrue(FakeServer.next() instanceof UnlockGesturePasswordActivity);
		SharedPreferences pre = login.getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
		assertEquals("tester", pre.getString("account", null));
		// The password is stored URL-encoded after Encryption.encode, the form LoadActivity sends
		// on a later start.
		assertEquals(URLEncoder.encode(Encryption.encode("abc123"), "utf-8"), pre.getString("password", null));
		assertEquals("7", pre.getString("userid", null));
	}

	@Test
	public void wrongPasswordShowsTheServersError() {
		logIn("tester", "abc124");
		assertEquals("账号或密码不正确，登录失败", ((TextView) login.findViewById(R.id.log_in_text_error)).getText().toString());
		// A refused login starts no activity.
		assertNull(FakeServer.next());
	}

	@Test
	public void emptyFieldIsRefused() {
		logIn("tester", "");
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		// An empty field is refused before any request is sent.
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void weiXinSignInOfABoundAccountLogsIn() {
		// Sign-in returns this openId; because it matches user 7, the account logs in without a
		// password.
		UMShareAPI.openId = "wx-7";
		login.findViewById(R.id.log_in_image_weixin).performClick();
		FakeServer.settle();
		assertTrue(FakeServer.next() instanceof UnlockGesturePasswordActivity);
		assertEquals("tester", login.getSharedPreferences("itisforlife", Context.MODE_PRIVATE).getString("account", null));
	}

	@Test
	public void weiXinSignInOfANewOpenIdOffersBindOrRegister() {
		UMShareAPI.openId = "wx-new";
		login.findViewById(R.id.log_in_image_weixin).performClick();
		FakeServer.settle();
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// For an unknown openid, the dialog's positive button opens the bind screen and passes the
		// openid on to it.
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		FakeServer.settle();
		Activity bind = FakeServer.next();
		assertTrue(bind instanceof WeiXinBindActivity);
		assertEquals("wx-new", bind.getIntent().getStringExtra("openId"));
	}
}
