/*
 * Robolectric tests for the personal center tab of HomePageActivity. They cover the account and
 * masked phone, the alarm switch that sends SetAlert and reverts on refusal or network failure,
 * the rows that start other screens, and a phone change that survives recreate. They also cover
 * leaving while GetCycleAndAlert is slow, and logout. setUp seeds user 7 with mgjsz "3", writes
 * the login into the "itisforlife" preferences, sets the App account, sends a sticky connectivity
 * broadcast, builds home and opens the tab. alarm is looked up only after the tab has been opened.
 */
package com.pb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.landetro.activity.ChangeUserPassword;
import com.landetro.activity.ChangeUserPhonenum;
import com.landetro.activity.MyEquipmentsActivity;
import com.landetro.activity.UpdateAppSoftwareActivity;
import com.landetro.myequipment.helper.Url;
import com.pb.itisforlife.HomePageActivity;
import com.pb.itisforlife.LogInActivity;
import com.pb.itisforlife.R;
import com.pb.itisforlife.SampleCirclesDefault;
import com.pb.itisforlife.application.App;
import com.pb.server.FakeServer;
import com.pb.view.MyToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTabFragmentTest {

	private FakeServer server;
	private HomePageActivity home;
	private SharedPreferences pre;
	private MyToggleButton alarm;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		// mgjsz "3" is the starting alarm state: the first tap sends m=0 and stores "0", and the
		// next sends m=3.
		server.insert("users", "userid", "7", "account", "tester", "mobile", "13912345678", "mgjsz", "3");
		pre = RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
		pre.edit().putString("userid", "7").putString("account", "tester").putString("password", "x").putString("gesture", "0124")
				.putString("mobile", "13912345678").commit();
		App.getInstance().setAccount("tester");
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		FakeServer.settle();
		home.findViewById(R.id.home_page_text_personal_center).performClick();
		FakeServer.settle();
		alarm = (MyToggleButton) home.findViewById(R.id.toggle_warning_no);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads from the application's shadow, so starts from any context are seen. If nothing was
	 * started, getComponent is called on null and throws.
	 */
	private String started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	/** Taps the alarm switch and gives the SetAlert request it sent: m=0 if it showed on, m=3 if off. */
	private String tapAlarm() {
		alarm.performClick();
		FakeServer.settle();
		// Settling first makes sure the tap's request is logged; the newest entry is taken, so
		// each tap must send exactly one request.
		return server.requests.get(server.requests.size() - 1);
	}

	@Test
	public void showsTheAccountTheMaskedPhoneAndTheAlarmSwitch() {
		assertEquals("tester", ((TextView) home.findViewById(R.id.tv_username)).getText().toString());
		// Masking keeps the first 3 and last 4 digits: 13912345678 becomes 139****5678.
		assertEquals("139****5678", ((TextView) home.findViewById(R.id.bind_phonenum)).getText().toString());
		assertEquals("SetAlert?{u=7, m=0}", tapAlarm());
		assertEquals("0", server.find("users", "userid", "7").get("mgjsz"));
		assertEquals("SetAlert?{u=7, m=3}", tapAlarm());
	}

	@Test
	public void theAlarmSwitchRevertsWhenRefusedOrUnreachable() {
		// Changing the row's userid to "8" leaves no user 7 on the server, and under that row the
		// test expects SetAlert to end in the busy toast.
		server.find("users", "userid", "7").put("userid", "8");
		assertEquals("SetAlert?{u=7, m=0}", tapAlarm());
		assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
		String address = Url.SERVER;
		// Port 1 on loopback is expected to refuse connections, which gives the network-failure
		// toast; the address is put back before the next tap.
		Url.SERVER = "127.0.0.1:1";
		tapAlarm();
		assertEquals("网络连接失败,请稍候重试", ShadowToast.getTextOfLatestToast());
		Url.SERVER = address;
		// m=0 again shows that both failed taps left the switch in its starting state.
		assertEquals("SetAlert?{u=7, m=0}", tapAlarm());
	}

	@Test
	public void theRowsOpenTheirScreens() {
		home.findViewById(R.id.rl_equipment_control).performClick();
		assertEquals(MyEquipmentsActivity.class.getName(), started());
		home.findViewById(R.id.rl_change_password).performClick();
		assertEquals(ChangeUserPassword.class.getName(), started());
		home.findViewById(R.id.rl_change_phonenum).performClick();
		assertEquals(ChangeUserPhonenum.class.getName(), started());
		home.findViewById(R.id.rl_update_software).performClick();
		assertEquals(UpdateAppSoftwareActivity.class.getName(), started());
		home.findViewById(R.id.rl_new_guide).performClick();
		Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SampleCirclesDefault.class.getName(), guide.getComponent().getClassName());
		// getIntExtra falls back to 0 when the extra is missing, so 1 proves the guide was asked
		// for mode 1.
		assertEquals(1, guide.getIntExtra("mode", 0));
	}

	@Test
	public void aNewPhoneReachesAHomeScreenBuiltAgain() {
		ActivityController<HomePageActivity> again = Robolectric.buildActivity(HomePageActivity.class).setup();
		FakeServer.settle();
		again.get().findViewById(R.id.home_page_text_personal_center).performClick();
		FakeServer.settle();
		again.get().findViewById(R.id.rl_change_phonenum).performClick();
		ShadowActivity.IntentForResult started = shadowOf(again.get()).getNextStartedActivityForResult();
		// recreate swaps the activity instance between the start and the result. The new number is
		// written to preferences before code 105 is delivered to the new instance, so the tab
		// shows 139****0003.
		again.recreate();
		FakeServer.settle();
		pre.edit().putString("mobile", "13900000003").commit();
		shadowOf(again.get()).receiveResult(started.intent, 105, null);
		again.get().findViewById(R.id.home_page_text_personal_center).performClick();
		FakeServer.settle();
		assertEquals("139****0003", ((TextView) again.get().findViewById(R.id.bind_phonenum)).getText().toString());
	}

	@Test
	public void leavingBeforeTheAlarmStateArrives() {
		// This handler answers only after 300 ms, so the reply comes after the activity below has
		// been destroyed.
		server.add("GetCycleAndAlert", new FakeServer.Function() {
			public Object answer(FakeServer s, java.util.Map<String, String> q) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				return FakeServer.ok("mgjsz", "3");
			}
		});
		ActivityController<HomePageActivity> other = Robolectric.buildActivity(HomePageActivity.class).setup();
		FakeServer.settle();
		other.get().findViewById(R.id.home_page_text_personal_center).performClick();
		// Idling the looper lets the tab send its request; the screen is destroyed before the slow
		// answer. The check only proves the request went out with u=7 and that the late answer
		// raised nothing.
		shadowOf(Looper.getMainLooper()).idle();
		other.pause().stop().destroy();
		FakeServer.settle();
		assertTrue(server.requests.contains("GetCycleAndAlert?{u=7}"));
	}

	@Test
	public void logoutFinishesEveryScreenClearsTheLoginAndOpensTheLogin() {
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		// Adding a plain Activity to App's list makes logout prove that it finishes screens other
		// than home.
		App.getInstance().getAllActivity().add(other);
		home.findViewById(R.id.tv_exit_user).performClick();
		assertTrue(home.isFinishing());
		assertTrue(other.isFinishing());
		assertNull(pre.getString("account", null));
		assertNull(pre.getString("password", null));
		assertNull(pre.getString("userid", null));
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LogInActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is started with whereFrom "restart".
		assertEquals("restart", login.getStringExtra("whereFrom"));
	}
}
