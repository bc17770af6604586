/*
 * Follows a WeChat sign-in with an unbound openId from LogInActivity through its dialog to the
 * bind or register screen. FakeServer holds account tester (user 7, gesture 0124, no openid).
 * choose sets UMShareAPI.openId, taps the WeChat image, picks a dialog button and clears the
 * recorded requests, so each test's request indexes count from the chosen screen. Tests check the
 * effects of CenterBind, SetGesture, Getcode and WXregister on the users table, the saved
 * preferences and the last started screen.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import static com.pb.itisforlife.AccountRegisterTest.set;
import static com.pb.itisforlife.UnlockGesturePasswordActivityTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat sign-in of an openId no account has yet: bind it to an account (WeiXinBindActivity) or register (WeiXinRegisterActivity). */
@RunWith(RobolectricTestRunner.class)
public class WeiXinSignInTest {

	private FakeServer server;
	private Activity register;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		server.insert("users", "userid", "7", "account", "tester", "p", Encryption.encode("abc123"), "mobile", "13800000000", "gesture", "0124", "openid", "");
	}

	@After
	public void tearDown() throws Exception {
		// Only the register test sets register; its screen's timer is stopped through
		// AccountRegisterTest before the server stops.
		if (register != null) {
			AccountRegisterTest.stopTimer(register);
		}
		server.stop();
		// openId is a static field, so it is reset to keep the next test from seeing wx-new.
		UMShareAPI.openId = null;
	}

	/** Signs in with WeChat on the login screen and picks the dialog's button for an unbound openId. */
	private Activity choose(int button) {
		UMShareAPI.openId = "wx-new";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogInActivity.class).putExtra("whereFrom", "load").putExtra("errorMessage", "0");
		Robolectric.buildActivity(LogInActivity.class, intent).setup().get().findViewById(R.id.log_in_image_weixin).performClick();
		FakeServer.settle();
		// The positive button leads to the bind screen and the negative to WeiXinRegisterActivity,
		// as the tests' checks show.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the requests made while signing in leaves only those of the chosen screen.
		server.requests.clear();
		return FakeServer.next();
	}

	private void bind(Activity bind, String account, String password) {
		set(bind, R.id.weiixin_bind_edit_account, account);
		set(bind, R.id.weiixin_bind_edit_password, password);
		bind.findViewById(R.id.weiixin_bind_line_bind).performClick();
		FakeServer.settle();
	}

	@Test
	public void bindToAnAccountWithAGestureOpensTheHomePage() throws Exception {
		Activity bind = choose(AlertDialog.BUTTON_POSITIVE);
		bind(bind, "tester", "abc123");
		// CenterBind is the second request from the bind screen, with p=1 to bind wx-new to the
		// typed account.
		assertEquals("CenterBind?{u=tester, o=wx-new, p=1}", server.requests.get(1));
		assertEquals("wx-new", server.find("users", "userid", "7").get("openid"));
		assertEquals(HomePageActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		// stored in the form the automatic login sends
		SharedPreferences pre = bind.getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
		// The password is kept as Encryption.encode of the typed one, URL-encoded, the same form
		// autoLogin stores.
		assertEquals(URLEncoder.encode(Encryption.encode("abc123"), "utf-8"), pre.getString("password", null));
	}

	@Test
	public void bindToAnAccountWithoutGestureSetsOne() {
		// find returns the stored row itself, so put changes the server's copy.
		server.find("users", "userid", "7").put("gesture", "");
		Activity bind = choose(AlertDialog.BUTTON_POSITIVE);
		bind(bind, "tester", "abc123");
		Activity create = FakeServer.next();
		// An account without a gesture gets one made before the home page, with whereFrom
		// only_register_gesture.
		assertEquals("only_register_gesture", create.getIntent().getStringExtra("whereFrom"));
		draw(create, R.id.gesturepwd_create_lockview, 6, 3, 0, 1);
		draw(create, R.id.gesturepwd_create_lockview, 6, 3, 0, 1);
		FakeServer.settle();
		// SetGesture is the last request and carries the user id, not the account name.
		assertEquals("SetGesture?{u=7, g=6301}", server.requests.get(server.requests.size() - 1));
		assertEquals("6301", server.find("users", "userid", "7").get("gesture"));
		assertEquals(HomePageActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bindIsRefusedForAWrongPasswordOrAnAccountBoundElsewhere() {
		Activity bind = choose(AlertDialog.BUTTON_POSITIVE);
		// A wrong password stops after one request, so nothing is bound.
		bind(bind, "tester", "abc124");
		assertEquals("账号或密码不正确，登录失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.requests.size());
		// Then the right password is refused because the account is already bound to wx-old, which
		// it keeps; neither refusal starts a screen.
		server.find("users", "userid", "7").put("openid", "wx-old");
		bind(bind, "tester", "abc123");
		assertEquals("此账户已绑定其他授权微信帐号", ShadowToast.getTextOfLatestToast());
		assertEquals("wx-old", server.find("users", "userid", "7").get("openid"));
		assertNull(shadowOf(bind).getNextStartedActivity());
	}

	@Test
	public void registerANewAccountForTheOpenId() throws Exception {
		register = choose(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(register instanceof WeiXinRegisterActivity);
		set(register, R.id.weixin_register_edit_account, "13900000002");
		register.findViewById(R.id.weixin_register_line_sendcode).performClick();
		FakeServer.settle();
		// p=1 asks for a code for a new number; the server refuses it if the mobile is already
		// taken.
		assertEquals("Getcode?{m=13900000002, p=1}", server.requests.get(0));
		set(register, R.id.weixin_register_edit_email, "wx+1@example.com");
		set(register, R.id.weixin_register_edit_code, (String) server.find("codes", "mobile", "13900000002").get("code"));
		register.findViewById(R.id.weixin_register_line_next).performClick();
		FakeServer.settle();
		Activity create = FakeServer.next();
		assertEquals("weixin", create.getIntent().getStringExtra("whereFrom"));
		// After both strokes WXregister makes the account, so the new user's row holds gesture
		// 01258.
		draw(create, R.id.gesturepwd_create_lockview, 0, 1, 2, 5, 8);
		draw(create, R.id.gesturepwd_create_lockview, 0, 1, 2, 5, 8);
		FakeServer.settle();
		Map<String, Object> user = server.find("users", "openid", "wx-new");
		assertEquals("13900000002", user.get("mobile"));
		assertEquals("01258", user.get("gesture"));
		assertEquals("wx+1@example.com", user.get("email"));
		SharedPreferences pre = create.getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
		// The account name is the mobile number and the password is made by the server; the app
		// stores it URL-encoded, so decoding gives the row's p back.
		assertEquals(user.get("account"), pre.getString("account", null));
		assertEquals(user.get("p"), URLDecoder.decode(pre.getString("password", null), "utf-8"));
		assertEquals(HomePageActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
	}
}
