/*
 * Covers the two exits of the gateway-adding screen: tv_last adds the gateway directly and
 * finishes with 101, while tv_next opens a network-setting screen that adds it and reports 106
 * back. setUp seeds a user and a room, opens the screen for one gateway id and types an alias in
 * advance. Two tests first point the static Url.SERVER at an unreachable address to check that a
 * failed call leaves the screen usable, then restore it and retry. untilFinishing is static so
 * that AddTemGatewayActivityTest can reuse it.
 */
package com.landetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.landetro.myequipment.helper.Url;
import com.pb.itisforlife.R;
import com.pb.server.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddGateActivityTest {

	private FakeServer server;
	/**
	 * Built in setUp with the alias already typed, so most tests only click; tests about the alias
	 * overwrite it.
	 */
	private AddGateActivity screen;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		server.insert("users", "userid", "7", "account", "tester");
		server.insert("groups", "gid", "1", "name", "客厅", "userid", "7");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddGateActivity.class)
				.putExtra("equipmentTypeNumAdd", "0000").putExtra("equipmentId", "GW00000000000001").putExtra("eGroupName", "客厅")
				.putExtra("userId", "7").putExtra("eGroupNum", "1").putExtra("equipmentType", "网关")
				.putStringArrayListExtra("listEquipmentNames", new ArrayList<String>());
		screen = Robolectric.buildActivity(AddGateActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.et_equipment_other_name)).setText("客厅网关");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the main looper until the screen finishes. */
	static void untilFinishing(final Activity activity) {
		// FakeServer.until rechecks this callable while the looper runs, so the wait ends as soon
		// as the screen calls finish.
		FakeServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void laterAddsTheGatewayAtOnce() {
		// 连不上服务器:提示系统繁忙,页面留着可以再试
		String address = Url.SERVER;
		// Port 1 on the loopback address makes the call fail, and the screen shows its busy toast
		// without closing.
		Url.SERVER = "127.0.0.1:1";
		screen.findViewById(R.id.tv_last).performClick();
		FakeServer.untilToast("系统繁忙");
		// The address is restored before the retry, so the second click reaches the fake server.
		Url.SERVER = address;
		screen.findViewById(R.id.tv_last).performClick();
		untilFinishing(screen);
		Map<String, Object> gateway = server.find("devices", "devid", "GW00000000000001");
		assertEquals("客厅网关", gateway.get("name"));
		assertEquals("0", gateway.get("devtype"));
		// Adding through tv_last stores the city 北京, while the network-setting path stores an
		// empty city.
		assertEquals("北京", gateway.get("city"));
		assertEquals(101, shadowOf(screen).getResultCode());
	}

	@Test
	public void anAliasWithSpacesAndAmpersandIsKeptWhole() {
		((EditText) screen.findViewById(R.id.et_equipment_other_name)).setText("客厅 & 书房");
		screen.findViewById(R.id.tv_last).performClick();
		untilFinishing(screen);
		assertEquals("客厅 & 书房", server.find("devices", "devid", "GW00000000000001").get("name"));
	}

	@Test
	public void nextPageAddsTheGatewayAndBothClose() {
		screen.findViewById(R.id.tv_next).performClick();
		Activity netSetting = FakeServer.next();
		// 连不上服务器:提示系统繁忙,页面留着可以再试
		String address = Url.SERVER;
		Url.SERVER = "127.0.0.1:1";
		netSetting.findViewById(R.id.tv_last).performClick();
		FakeServer.untilToast("系统繁忙");
		Url.SERVER = address;
		netSetting.findViewById(R.id.tv_last).performClick();
		untilFinishing(netSetting);
		assertEquals("", server.find("devices", "devid", "GW00000000000001").get("city"));
		assertEquals(106, shadowOf(netSetting).getResultCode());
		// Results are handed from one screen to the other by hand, as onActivityResult would
		// receive them.
		shadowOf(screen).receiveResult(netSetting.getIntent(), 106, null);
		assertTrue(screen.isFinishing());
		assertEquals(101, shadowOf(screen).getResultCode());
	}

	@Test
	public void anEmptyAliasIsRefused() {
		((EditText) screen.findViewById(R.id.et_equipment_other_name)).setText("");
		screen.findViewById(R.id.tv_last).performClick();
		screen.findViewById(R.id.tv_next).performClick();
		assertEquals("请输入设备别名", ShadowToast.getTextOfLatestToast());
		// next() returning null shows that no screen was started, and the empty request log shows
		// that nothing was sent.
		assertNull(FakeServer.next());
		assertTrue(server.requests.isEmpty());
	}
}
