/*
 * Drives the login screen's register and forgot-password links end to end against a FakeServer
 * that is started fresh for each test and seeded with one known user. Each test checks the
 * requests the screens send, the rows the server ends up holding, the toasts shown and the screen
 * started next. The helpers chain the way a user acts: verification clicks a login link and takes
 * the screen it starts, sendCode fills in the phone and asks for an SMS code, and next submits a
 * code. Every click that reaches the server is followed by FakeServer.settle, so replies land
 * before anything is asserted.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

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

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.Map;

import static com.pb.itisforlife.UnlockGesturePasswordActivityTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration by phone and password recovery, both from the login screen through VerrificationCodeActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

	private FakeServer server;
	/** Screens whose countdown Timer runs (the app never cancels it): stopped after each test. */
	private final List<Activity> timed = new ArrayList<Activity>();

	@Before
	public void setUp() throws Exception {
		// The seeded user (userid 7, account tester, mobile 13800000000, gesture 0124) is what the
		// registered-phone, taken-name and recovery tests collide with or recover.
		server = new FakeServer().start();
		server.insert("users", "userid", "7", "account", "tester", "p", Encryption.encode("abc123"), "mobile", "13800000000", "gesture", "0124");
	}

	@After
	public void tearDown() throws Exception {
		// Timers are cancelled first and the server is stopped last.
		for (Activity activity : timed) {
			stopTimer(activity);
		}
		server.stop();
	}

	/** Cancels the screen's countdown Timer, whose ticks would otherwise reach the next test. */
	public static void stopTimer(Activity activity) throws Exception {
		// getDeclaredField only finds a field declared on the activity's own class, so a screen
		// without a field named timer throws NoSuchFieldException and fails the test.
		Field field = activity.getClass().getDeclaredField("timer");
		field.setAccessible(true);
		Timer timer = (Timer) field.get(activity);
		// The timer is null when the countdown never started, for example when no code was sent.
		if (timer != null) {
			timer.cancel();
		}
	}

	/** The login screen's link (log_in_text_register or log_in_text_forget) opens the phone check. */
	private Activity verification(int link) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogInActivity.class).putExtra("whereFrom", "load").putExtra("errorMessage", "0");
		// setup() runs the login screen through create, start and resume, so the link is live when
		// it is clicked.
		Robolectric.buildActivity(LogInActivity.class, intent).setup().get().findViewById(link).performClick();
		// The tests use FakeServer.next as the screen the click just started; it returns null when
		// no screen started.
		return FakeServer.next();
	}

	static void set(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Enters the number, asks for the SMS code and returns the code the server sent (null if none). */
	private String sendCode(Activity code, String mobile) {
		set(code, R.id.verrification_edit_account, mobile);
		code.findViewById(R.id.verrification_line_sendcode).performClick();
		FakeServer.settle();
		// The screen is recorded even when no code was sent, because stopTimer tolerates a null
		// timer.
		timed.add(code);
		// The code is read from the server's codes table, so the test never sees the SMS itself;
		// with no row, for example for an already registered phone, the result is null.
		Map<String, Object> row = server.find("codes", "mobile", mobile);
		return row == null ? null : (String) row.get("code");
	}

	private void next(Activity code, String sms) {
		set(code, R.id.verrification_edit_code, sms);
		code.findViewById(R.id.verrification_line_next).performClick();
		FakeServer.settle();
	}

	@Test
	public void registerByPhoneCreatesTheAccountWithItsGesture() throws Exception {
		Activity code = verification(R.id.log_in_text_register);
		// The code the server stored is passed straight to next, so the correct code is entered.
		next(code, sendCode(code, "13900000001"));
		// p=1 marks the register path; the recovery path sends p=0 for the same request.
		assertEquals("Getcode?{m=13900000001, p=1}", server.requests.get(0));
		Activity setting = FakeServer.next();
		assertTrue(setting instanceof SettingPasswordActivity);
		set(setting, R.id.password_edit_account, "newuser");
		// Moving focus into the account field and then out of it is what triggers the name check,
		// so the last request, not the first, is the AjaxChkAcco one.
		setting.findViewById(R.id.password_edit_account).requestFocus();
		setting.findViewById(R.id.password_edit_email).requestFocus();
		FakeServer.settle();
		assertEquals("AjaxChkAcco?{u=newuser}", server.requests.get(server.requests.size() - 1));
		set(setting, R.id.password_edit_email, "new+1@example.com");
		set(setting, R.id.password_edit_password, "secret1");
		set(setting, R.id.password_edit_password2, "secret1");
		((CheckBox) setting.findViewById(R.id.password_checkbox)).setChecked(true);
		setting.findViewById(R.id.password_line_next).performClick();
		Activity create = FakeServer.next();
		// The whereFrom extra records that the gesture screen was reached from the
		// password-setting screen.
		assertEquals("setting", create.getIntent().getStringExtra("whereFrom"));
		// Drawing the same four points twice confirms the gesture; points 0, 4, 8 and 5 end up
		// stored as "0485".
		draw(create, R.id.gesturepwd_create_lockview, 0, 4, 8, 5);
		draw(create, R.id.gesturepwd_create_lockview, 0, 4, 8, 5);
		FakeServer.settle();
		// After settle, one server row combines the phone from the code step, the name, email and
		// password from the setting screen, and the gesture.
		Map<String, Object> user = server.find("users", "account", "newuser");
		assertEquals("13900000001", user.get("mobile"));
		assertEquals("new+1@example.com", user.get("email"));
		assertEquals(Encryption.encode("secret1"), user.get("p"));
		assertEquals("0485", user.get("gesture"));
		SharedPreferences pre = create.getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
		assertEquals("0485", pre.getString("gesture", null));
		// The saved password is the URL-encoded (UTF-8) form of Encryption.encode("secret1"), not
		// the raw text.
		assertEquals(URLEncoder.encode(Encryption.encode("secret1"), "utf-8"), pre.getString("password", null));
		assertEquals(user.get("userid"), pre.getString("userid", null));
		assertEquals(HomePageActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void codeIsCheckedForFormatThenByTheServer() {
		Activity code = verification(R.id.log_in_text_register);
		String sms = sendCode(code, "13900000001");
		// "12345" has five digits and is refused on the phone: the request count stays at the
		// single Getcode.
		next(code, "12345");
		assertEquals("验证码格式不对", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.requests.size());
		// A six-digit code that surely differs from the real one: 000001 if the server happened to
		// send 000000, otherwise 000000.
		next(code, sms.equals("000000") ? "000001" : "000000");
		assertEquals("验证码不匹配", ShadowToast.getTextOfLatestToast());
		assertNull(FakeServer.next());
	}

	@Test
	public void registeredPhoneGetsNoCode() {
		Activity code = verification(R.id.log_in_text_register);
		// The seeded mobile is already registered, so the server stores no code and the send
		// button stays usable.
		assertNull(sendCode(code, "13800000000"));
		assertEquals("该手机号已注册，请直接登录！", ShadowToast.getTextOfLatestToast());
		assertTrue(code.findViewById(R.id.verrification_line_sendcode).isClickable());
	}

	@Test
	public void takenAccountNameStopsTheNextStep() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingPasswordActivity.class).putExtra("mobile", "13900000001");
		// The setting screen is built directly with a mobile extra, skipping the code step.
		Activity setting = Robolectric.buildActivity(SettingPasswordActivity.class, intent).setup().get();
		set(setting, R.id.password_edit_account, "newuser");
		setting.findViewById(R.id.password_edit_account).requestFocus();
		setting.findViewById(R.id.password_edit_email).requestFocus();
		FakeServer.settle();
		set(setting, R.id.password_edit_account, "tester");
		setting.findViewById(R.id.password_edit_account).requestFocus();
		setting.findViewById(R.id.password_edit_email).requestFocus();
		FakeServer.settle();
		assertEquals("用户账号已注册，请尝试其他用户名！", ShadowToast.getTextOfLatestToast());
		set(setting, R.id.password_edit_email, "new@example.com");
		set(setting, R.id.password_edit_password, "secret1");
		set(setting, R.id.password_edit_password2, "secret2");
		((CheckBox) setting.findViewById(R.id.password_checkbox)).setChecked(true);
		// The password mismatch is caught on the phone, so its toast shows without a settle.
		setting.findViewById(R.id.password_line_next).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		set(setting, R.id.password_edit_password2, "secret1");
		// With matching passwords, Next checks the name again, and the server still refuses
		// tester, so no screen starts.
		setting.findViewById(R.id.password_line_next).performClick();
		FakeServer.settle();
		assertEquals("用户账号已注册，请尝试其他用户名！", ShadowToast.getTextOfLatestToast());
		assertNull(FakeServer.next());
	}

	@Test
	public void nextChecksTheNameStillInItsField() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingPasswordActivity.class).putExtra("mobile", "13900000001");
		Activity setting = Robolectric.buildActivity(SettingPasswordActivity.class, intent).setup().get();
		set(setting, R.id.password_edit_email, "new@example.com");
		set(setting, R.id.password_edit_password, "secret1");
		set(setting, R.id.password_edit_password2, "secret1");
		((CheckBox) setting.findViewById(R.id.password_checkbox)).setChecked(true);
		// Focus enters the account field before the text is set and never leaves it, so no
		// focus-change check runs; Next alone must send AjaxChkAcco.
		setting.findViewById(R.id.password_edit_account).requestFocus();
		set(setting, R.id.password_edit_account, "newuser");
		setting.findViewById(R.id.password_line_next).performClick();
		FakeServer.settle();
		assertEquals("AjaxChkAcco?{u=newuser}", server.requests.get(0));
		// The second click passes the check that the first click settled.
		setting.findViewById(R.id.password_line_next).performClick();
		assertTrue(FakeServer.next() instanceof CreateGesturePasswordActivity);
	}

	@Test
	public void gestureMustBeLongEnoughAndDrawnTwiceAlike() {
		// The gesture screen is built directly for existing user 7 with whereFrom
		// "only_register_gesture".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGesturePasswordActivity.class)
				.putExtra("whereFrom", "only_register_gesture").putExtra("userId", "7");
		Activity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class, intent).setup().get();
		draw(create, R.id.gesturepwd_create_lockview, 0, 1, 2);
		// Text index 1 of the screen's texts is where the hint appears: three points are below the
		// four-point minimum.
		assertEquals("至少连接4个点，请重试", FakeServer.texts(create).get(1));
		draw(create, R.id.gesturepwd_create_lockview, 0, 1, 2, 5);
		// Two patterns that differ only in their last point count as a mismatch.
		draw(create, R.id.gesturepwd_create_lockview, 0, 1, 2, 4);
		assertEquals("两次绘制不一致，请重新绘制", FakeServer.texts(create).get(1));
		// Neither refusal reaches the server.
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void recoverPasswordSendsANewOneBySms() {
		Activity code = verification(R.id.log_in_text_forget);
		next(code, sendCode(code, "13800000000"));
		assertEquals("Getcode?{m=13800000000, p=0}", server.requests.get(0));
		// The recovery request carries the mobile and the verification code as v=; its exact code
		// is not compared.
		assertTrue(server.requests.get(1).startsWith("GetPwd?{m=13800000000, v="));
		Activity find = FakeServer.next();
		assertTrue(find instanceof FindPasswordActivity);
		// The new password the server sent by SMS is kept in its sms table, and the user's p
		// column now holds its encoding.
		String password = (String) server.find("sms", "mobile", "13800000000").get("password");
		assertEquals(Encryption.encode(password), server.find("users", "userid", "7").get("p"));
		find.findViewById(R.id.find_password_line_complete).performClick();
		assertTrue(find.isFinishing());
	}

	@Test
	public void recoverPasswordOfAnUnknownPhone() {
		Activity code = verification(R.id.log_in_text_forget);
		// An unknown number on the recovery path gets no code and a toast instead.
		assertNull(sendCode(code, "13900000009"));
		assertEquals("手机号不存在", ShadowToast.getTextOfLatestToast());
	}
}
