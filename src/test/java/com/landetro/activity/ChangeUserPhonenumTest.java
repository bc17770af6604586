/*
 * Tests the phone-number change screen. setUp seeds a user and leaves the login state in App and
 * in the itisforlife preferences. The first test starts from HomePageActivity's personal centre,
 * which shows the number masked, builds the change screen from the intent the home page started,
 * and requests a code. It submits the code read from the codes table, checks the request, stored
 * mobile and App, then hands result 105 back so the masked label changes. Other tests cover a
 * missing or wrong code, replies without errmsg and a number already taken; tearDown stops the
 * screen's timer through AccountRegisterTest.stopTimer.
 */
package com.landetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pb.itisforlife.AccountRegisterTest;
import com.pb.itisforlife.HomePageActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeUserPhonenumTest {

	private FakeServer server;
	private Activity change;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		server.insert("users", "userid", "7", "account", "tester", "p", Encryption.encode("abc123"), "mobile", "13800000000", "gesture", "0124");
		// the state a login leaves
		App.getInstance().setMobile("13800000000");
		App.getInstance().setAccount("tester");
		RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE).edit()
				.putString("userid", "7").putString("mobile", "13800000000").commit();
	}

	@After
	public void tearDown() throws Exception {
		// The change screen is built inside each test, so it is null when a test fails before
		// building it.
		if (change != null) {
			AccountRegisterTest.stopTimer(change);
		}
		server.stop();
	}

	private void submit(String mobile, String code) {
		((EditText) change.findViewById(R.id.edit_phonenum)).setText(mobile);
		((EditText) change.findViewById(R.id.edit_commit_num)).setText(code);
		change.findViewById(R.id.tv_submit).performClick();
		FakeServer.settle();
	}

	@Test
	public void newPhoneIsStoredAndShownOnTheSettingsTab() {
		// A sticky broadcast is still delivered to a receiver the home page registers later, while
		// it is being created.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		FakeServer.settle();
		home.findViewById(R.id.home_page_text_personal_center).performClick();
		FakeServer.settle();
		TextView shown = (TextView) home.findViewById(R.id.bind_phonenum);
		// The middle four digits are masked: 13800000000 is shown as 138****0000.
		assertEquals("138****0000", shown.getText().toString());
		home.findViewById(R.id.rl_change_phonenum).performClick();
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		// Building the screen from the intent the home page started gives it the same extras, and
		// the same intent is later handed back with the result.
		change = Robolectric.buildActivity(ChangeUserPhonenum.class, started.intent).setup().get();
		((EditText) change.findViewById(R.id.edit_phonenum)).setText("13900000003");
		change.findViewById(R.id.tv_search_commit_num).performClick();
		FakeServer.settle();
		assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
		// The code is read from the server's codes table, so the test always submits the one just
		// issued.
		submit("13900000003", (String) server.find("codes", "mobile", "13900000003").get("code"));
		// The request names the old mobile as u, the code as v and the new mobile as m.
		assertEquals("UpdatePhone?{u=13800000000, v=" + server.find("codes", "mobile", "13900000003").get("code") + ", m=13900000003}",
				server.requests.get(server.requests.size() - 1));
		assertEquals("13900000003", server.find("users", "userid", "7").get("mobile"));
		assertEquals("13900000003", App.getInstance().getMobile());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(change.isFinishing());
		// After about 3 seconds the screen closes with 105; given that result, the home page shows
		// the new number masked as 139****0003.
		assertEquals(105, shadowOf(change).getResultCode());
		shadowOf(home).receiveResult(started.intent, 105, null);
		assertEquals("139****0003", shown.getText().toString());
	}

	@Test
	public void wrongOrMissingCodeIsRefused() {
		change = Robolectric.buildActivity(ChangeUserPhonenum.class).setup().get();
		// Before any code was requested for this number, the submit is refused as an expired code.
		submit("13900000003", "123456");
		assertEquals("验证码已失效", ShadowToast.getTextOfLatestToast());
		((EditText) change.findViewById(R.id.edit_phonenum)).setText("13900000003");
		change.findViewById(R.id.tv_search_commit_num).performClick();
		FakeServer.settle();
		String code = (String) server.find("codes", "mobile", "13900000003").get("code");
		// A code that differs from the issued one is always chosen, so the mismatch case is
		// reached.
		submit("13900000003", code.equals("000000") ? "000001" : "000000");
		assertEquals("验证码不匹配", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000000", server.find("users", "userid", "7").get("mobile"));
		assertTrue(!change.isFinishing());
		// replies without errmsg
		FakeServer.Function noErrmsg = new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				return FakeServer.row("errcode", "-1");
			}
		};
		server.add("Getcode", noErrmsg);
		server.add("UpdatePhone", noErrmsg);
		change.findViewById(R.id.tv_search_commit_num).performClick();
		FakeServer.settle();
		submit("13900000003", code);
		assertEquals("服务器出错,请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void takenPhoneGetsNoCode() {
		server.insert("users", "userid", "8", "account", "other", "p", "x", "mobile", "13900000003");
		change = Robolectric.buildActivity(ChangeUserPhonenum.class).setup().get();
		((EditText) change.findViewById(R.id.edit_phonenum)).setText("13900000003");
		change.findViewById(R.id.tv_search_commit_num).performClick();
		FakeServer.settle();
		assertEquals("该手机号已存在,请稍候重试", ShadowToast.getTextOfLatestToast());
	}
}
