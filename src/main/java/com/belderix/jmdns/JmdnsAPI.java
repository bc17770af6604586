package com.belderix.jmdns;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belderix.utils.EasyLinkTXTRecordUtil;

import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JmdnsAPI {
	public final static String TAG = "EasylinkAPI";
	private final Context mContext;
	private boolean isStarted = false;
	private JmDNS jmdns = null;
	public InetAddress intf = null;
	private android.net.wifi.WifiManager wm = null;
	private WifiManager.MulticastLock lock = null;
	private SampleListener sl = null;
	private ServiceInfo sInfo = null;
	private String arraytmp = "";
	String mFindDeviceJsonString;
	private JSONArray array;
	JmdnsListener mdnsListener;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            application Context
	 */
	public JmdnsAPI(Context context) {
		this.mContext = context;
	}

	/**
	 * 启动 mdns
	 * 
	 * @param serviceInfo
	 *            要搜索的服务类型
	 * @param mJmdnsListener
	 *            搜索结果回调
	 */
	public void startMdnsService(final String serviceInfo,
			final JmdnsListener mJmdnsListener) {
		// The search thread runs while this flag is true; stopMdnsService only clears it, so a
		// running round still finishes its 3 s sleep. The thread then releases the multicast lock
		// and closes JmDNS.
		isStarted = true;
		array = new JSONArray();
		mdnsListener = mJmdnsListener;
		// 在新线程中完成搜索
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// The first passes only set up intf, then jmdns. Searching starts once both
					// are non-null. Any exception ends the whole thread.
					while (isStarted) {
						if (intf == null || jmdns == null) {
							if (intf == null) {
								intf = getLocalIpAddress();
							}
							if (jmdns == null) {
								jmdns = JmDNS.create(intf);
							}
						} else {
							startDeviceSearch(serviceInfo, mJmdnsListener);
							
							Thread.sleep(3000);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 搜索结束后释放组播锁,关闭 JmDNS(连同它的监听、套接字和线程)
					if (lock != null && lock.isHeld()) {
						lock.release();
					}
					lock = null;
					if (jmdns != null) {
						try {
							jmdns.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						jmdns = null;
					}
					sl = null;
				}
			}
		});
		thread.start();
	}

	/**
	 * 获取本地IP地址
	 */
	public InetAddress getLocalIpAddress() throws Exception {
		WifiInfo wifiinfo;

		if (wm == null) {
			wm = (android.net.wifi.WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
		}
		wifiinfo = wm.getConnectionInfo();

		int intaddr = wifiinfo.getIpAddress();
		byte[] byteaddr = new byte[] { (byte) (intaddr & 0xff),
				(byte) (intaddr >> 8 & 0xff), (byte) (intaddr >> 16 & 0xff),
				(byte) (intaddr >> 24 & 0xff) };
		// A 4-byte array always yields an IPv4 address.
		return InetAddress.getByAddress(byteaddr);

	}

	/**
	 * Device Search 完成mdns search
	 */
	private void startDeviceSearch(String serviceInfo,
			JmdnsListener mJmdnsListener) {
		try {
			if (wm == null)
				wm = (android.net.wifi.WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
			// One lock is taken for the whole search and released when the search thread ends.
			if (lock == null) {
				lock = wm.createMulticastLock("mylock");
				lock.setReferenceCounted(true);
				lock.acquire();
			}

			// The previous round's listener is removed and a new one registered each round; JmDNS
			// reports the services it already knows to the new listener. Results arrive
			// asynchronously, so the list reported next holds devices found since the previous round.
			if (sl != null) {
				jmdns.removeServiceListener(serviceInfo, sl);
			}
			sl = new SampleListener(serviceInfo, mJmdnsListener);
			jmdns.addServiceListener(serviceInfo, sl);
			// Reports what has collected so far. The list and the dedupe string are then reset, so
			// each report starts empty.
			mdnsListener.onJmdnsFind(array);
			array = new JSONArray();
			arraytmp = "";
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public void stopMdnsService() {
		isStarted = false;
	}

	/*
	 * 服务监听回调类
	 */
	class SampleListener implements ServiceListener, ServiceTypeListener {
		String serviceInfo;

		public SampleListener(String serviceInfo, JmdnsListener mJmdnsListener) {
			this.serviceInfo = serviceInfo;

		}

		@Override
		public void serviceAdded(ServiceEvent ev) {
			// Uses the service type given at construction, not the type carried by the event.
			sInfo = jmdns.getServiceInfo(serviceInfo, ev.getName());

			if (sInfo != null) {
				String macbind = EasyLinkTXTRecordUtil
						.setBinding("" + sInfo.getTextString());
				EasyLinkTXTRecordUtil.setProtocol(""
						+ sInfo.getTextString());
				String ipString = EasyLinkTXTRecordUtil.setDeviceIP(""
						+ sInfo.getAddress());
				String macString = EasyLinkTXTRecordUtil.setDeviceMac(""
						+ sInfo.getTextString());
				// 值经过转义，防止设备名等破坏 JSON 结构
				mFindDeviceJsonString = "{\"deviceName\":"
						+ JSONObject.quote(String.valueOf(sInfo.getName()))
						+ ",\"deviceMac\":" + JSONObject.quote(String.valueOf(macString))
						+ ",\"deviceIP\":" + JSONObject.quote(String.valueOf(ipString))
						+ ",\"deviceMacbind\":" + JSONObject.quote(String.valueOf(macbind))
						+ ",\"devicePort\":\"" + sInfo.getPort() + "\"}";
				try {
					// Dedupe is a substring match on comma-joined MACs. A MAC contained in an
					// earlier entry counts as already seen. An empty macString matches at index 0,
					// so it is never added.
					if (-1 == arraytmp.indexOf(macString)) {
						array.put(new JSONObject(mFindDeviceJsonString));
						arraytmp += macString + ",";
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

		}

		@Override
		public void serviceRemoved(ServiceEvent ev) {

		}

		@Override
		public void serviceResolved(ServiceEvent ev) {

		}

		@Override
		public void serviceTypeAdded(ServiceEvent ev) {

		}
		public void subTypeForServiceTypeAdded(ServiceEvent ev) {
		}

	}
}
