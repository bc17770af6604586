/*
 * A Robolectric test that runs a real JmDNS responder on this machine's LAN address and checks
 * that JmdnsAPI, started for the same service type, reports it through its listener. The shadowed
 * WifiManager is given a connection whose address is that LAN address. After stopping discovery,
 * the test waits for the shadowed multicast lock count to reach zero. tearDown stops both sides,
 * even when an assertion fails.
 */
package com.belderix.jmdns;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JmdnsAPITest {

	private static final String TYPE = "_easylink._tcp.local.";
	private JmDNS device;
	private JmdnsAPI api;

	@After
	public void tearDown() throws Exception {
		if (api != null) {
			api.stopMdnsService();
		}
		if (device != null) {
			device.close();
		}
	}

	/** An IPv4 address of this machine on an interface that can multicast, or null. */
	private static InetAddress lanAddress() throws Exception {
		// Returns the first IPv4 address of the first interface that is up, not loopback and able
		// to multicast; the test fails with a message when there is none.
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (nif.isUp() && !nif.isLoopback() && nif.supportsMulticast()) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						return address;
					}
				}
			}
		}
		return null;
	}

	@Test
	public void findsTheDeviceAnnouncedOnThisMachine() throws Exception {
		InetAddress lan = lanAddress();
		assertTrue("no interface that can multicast", lan != null);
		// 手机在这台机器的网络上
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(lan);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// 配网模式的设备
		device = JmDNS.create(lan);
		Map<String, String> txt = new HashMap<String, String>();
		txt.put("MAC", "C8:93:46:00:00:01");
		device.registerService(ServiceInfo.create(TYPE, "EMW3162(000001)", 8000, 0, 0, txt));

		final JSONArray[] found = new JSONArray[1];
		api = new JmdnsAPI(RuntimeEnvironment.getApplication());
		api.startMdnsService(TYPE, new JmdnsListener() {
			public void onJmdnsFind(JSONArray deviceArray) {
				synchronized (found) {
					// Keeps only the first non-empty result; later callbacks are ignored.
					if (deviceArray.length() > 0 && found[0] == null) {
						found[0] = deviceArray;
						found.notifyAll();
					}
				}
			}
		});
		synchronized (found) {
			long end = System.currentTimeMillis() + 30000;
			// Waits in 500 ms slices, so the 30 s deadline is checked again after every wakeup,
			// including spurious ones.
			while (found[0] == null && System.currentTimeMillis() < end) {
				found.wait(500);
			}
		}
		assertTrue("nothing found", found[0] != null);
		assertEquals(1, found[0].length());
		JSONObject first = found[0].getJSONObject(0);
		assertEquals("EMW3162(000001)", first.getString("deviceName"));
		// Expected to match the MAC entry of the TXT record registered above.
		assertEquals("C8:93:46:00:00:01", first.getString("deviceMac"));
		assertEquals(lan.getHostAddress(), first.getString("deviceIP"));
		// The port is expected as text, not as a number.
		assertEquals("8000", first.getString("devicePort"));
		// 停止后组播锁全部释放
		api.stopMdnsService();
		WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Polls for up to 10 s instead of checking once, which allows the locks to be released
		// after stopMdnsService returns.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(wifiManager).getActiveLockCount() > 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
		}
		assertEquals(0, shadowOf(wifiManager).getActiveLockCount());
	}
}
