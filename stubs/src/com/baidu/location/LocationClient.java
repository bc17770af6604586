// Stand-in for the Baidu Location SDK (com.baidu.location.LocationClient), which no Maven registry
// serves. Only the members the app calls. There is no real positioning: after start() it reports,
// on the main thread, a location whose city is the public static field mockCity. While mockCity
// is null (the default) nothing is reported, as when no fix is found. Like the SDK it reports again
// every scanSpan ms (scanSpan >= 1000), until stop() or no listener is registered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/**
	 * 替身定位得到的城市(如"深圳市"),运行或测试时设置;null 表示定位不到
	 */
	public static String mockCity = null;

	/** 第一次回调前的延时(毫秒) */
	private static final int FIRST_DELAY = 1000;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable reportTask = new Runnable() {
		@Override
		public void run() {
			if (!started || listeners.isEmpty()) {
				return;
			}
			String city = mockCity;
			if (city != null) {
				// 不需要地址时SDK不给城市
				BDLocation location = new BDLocation(option.isNeedAddress ? city : null);
				List<BDLocationListener> copy = new ArrayList<BDLocationListener>(listeners);
				for (BDLocationListener l : copy) {
					l.onReceiveLocation(location);
				}
			}
			if (started && !listeners.isEmpty() && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * The context is ignored; the SDK uses it to reach the phone's location services.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(reportTask);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.postDelayed(reportTask, FIRST_DELAY);
	}
}
