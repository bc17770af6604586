/*
 * Follows an environment controller through three screens: adding it, entering Wi-Fi details and
 * waiting for it to connect. setUp gives the shadow WifiManager a connection named HomeWifi, which
 * the Wi-Fi screen fills in, and opens the add screen. The main test submits an alias and city,
 * checks the stored row and broadcast, and types a password. It then checks what EasyLinkAPI is
 * sending and waits for the connecting screen to see the device online, handing result 103 back by
 * hand through each screen. The other tests refuse the city hint as input and check that leaving
 * the connecting screen stops sending and polling.
 */
package com.landetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.belderix.easylink.EasyLinkAPI;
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
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddTemGatewayActivityTest {

	private FakeServer server;
	private AddTemGatewayActivity screen;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		server.insert("users", "userid", "7", "account", "tester");
		server.insert("groups", "gid", "1", "name", "客厅", "userid", "7");
		// 手机连着的 Wi-Fi
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("HomeWifi");
		// The connection info set on the shadow WifiManager is what the network-setting screen
		// reads for its SSID field.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTemGatewayActivity.class)
				.putExtra("equipmentTypeNumAdd", "0006").putExtra("equipmentId", "EC00000000000001").putExtra("eGroupName", "客厅")
				.putExtra("userId", "7").putExtra("eGroupNum", "1").putExtra("equipmentType", "环境控制器")
				.putStringArrayListExtra("listEquipmentNames", new ArrayList<String>());
		screen = Robolectric.buildActivity(AddTemGatewayActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void controllerIsAddedWithItsCityAndBroughtOntoTheWifi() {
		((EditText) screen.findViewById(R.id.et_equipment_other_name)).setText("客厅控制器");
		((EditText) screen.findViewById(R.id.et_equipment_city)).setText("上海");
		screen.findViewById(R.id.tv_submit).performClick();
		FakeServer.settle();
		Map<String, Object> controller = server.find("devices", "devid", "EC00000000000001");
		assertEquals("上海", controller.get("city"));
		assertEquals("6", controller.get("devtype"));
		// A successful add sends a broadcast with the receiver action, as the sensor screen does.
		assertEquals("com.pb.itisforlife.receiver", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		// The network-setting screen is started only after the add succeeded and the server was
		// settled.
		Activity netSetting = FakeServer.next();
		assertEquals("HomeWifi", ((EditText) netSetting.findViewById(R.id.edit_wifi_name)).getText().toString());
		((EditText) netSetting.findViewById(R.id.edit_wifi_password)).setText("secret88");
		netSetting.findViewById(R.id.tv_next).performClick();
		Activity connecting = FakeServer.next();
		// EasyLinkAPI.sendingSsid and sendingKey hold the network name and password being sent to
		// the device; both are null again once sending stops.
		assertEquals("HomeWifi", EasyLinkAPI.sendingSsid);
		assertEquals("secret88", EasyLinkAPI.sendingKey);

		// 设备收到后连上网络,服务器看到它在线
		assertEquals("0", controller.get("online"));
		// The new row starts with online "0"; removing that key is what the connecting screen's
		// polling then takes as the device being on the network.
		controller.remove("online");
		AddGateActivityTest.untilFinishing(connecting);
		// The connecting screen finishes with 103, and each screen before it passes the same 103
		// on to its caller when given the result.
		assertEquals(103, shadowOf(connecting).getResultCode());
		assertNull(EasyLinkAPI.sendingSsid);
		shadowOf(netSetting).receiveResult(connecting.getIntent(), 103, null);
		assertEquals(103, shadowOf(netSetting).getResultCode());
		shadowOf(screen).receiveResult(netSetting.getIntent(), 103, null);
		assertTrue(screen.isFinishing());
		assertEquals(103, shadowOf(screen).getResultCode());
	}

	@Test
	public void theCityHintCountsAsNoCity() {
		((EditText) screen.findViewById(R.id.et_equipment_other_name)).setText("客厅控制器");
		((EditText) screen.findViewById(R.id.et_equipment_city)).setText("请输入(北京,上海等)");
		screen.findViewById(R.id.tv_submit).performClick();
		assertEquals("请输入设备别名或城市名", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void backOnTheConnectingScreenStopsSendingAndPolling() throws Exception {
		server.insert("devices", "devid", "EC00000000000001", "devtype", "6", "devgroup", "1", "name", "x", "userid", "7");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GageawayNetConnecttingActivity.class).putExtra("ssid", "HomeWifi")
				.putExtra("password", "secret88").putExtra("userId", "7").putExtra("equipmentId", "EC00000000000001");
		GageawayNetConnecttingActivity connecting = Robolectric.buildActivity(GageawayNetConnecttingActivity.class, intent).setup().get();
		// 没经过finish就被销毁的页面(如旋转屏幕)也不再轮询
		Robolectric.buildActivity(GageawayNetConnecttingActivity.class, intent).setup().pause().stop().destroy();
		connecting.findViewById(R.id.ib_back_net_setting).performClick();
		assertTrue(connecting.isFinishing());
		assertNull(EasyLinkAPI.sendingSsid);
		// 第一次查询本该在 6 秒后
		for (long t = System.currentTimeMillis() + 7000; System.currentTimeMillis() < t;) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertFalse(server.requests.toString().contains("AppNet"));
	}
}
