/*
 * Stand-in for Umeng's WeChat sign-in, which needs the WeChat app: it signs in only when a run or a
 * test has set the openId it hands back, and otherwise reports the sign-in as cancelled.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

	/** The openId that the next sign-in hands back; null: no sign-in. */
	public static String openId;

	/**
	 * Returns a new instance on every call, unlike Umeng's get, which hands back one shared
	 * instance.
	 */
	public static UMShareAPI get(Context context) {
		return new UMShareAPI();
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final String id = openId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (id == null) {
					listener.onCancel(platform, 0);
				} else {
					Map<String, String> data = new HashMap<String, String>();
					data.put("openid", id);
					listener.onComplete(platform, 0, data);
				}
			}
		});
	}
}
