/*
 * Stand-in for the JPush push SDK, which needs its push service: nothing is pushed by itself here.
 * setAlias answers at once through the callback, on the main looper. A run or test hands a custom
 * message in with receiveMessage, which broadcasts it to the app as the SDK does on arrival.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Always reports code 0 with the alias passed in, while the real JPush SDK reports the push
	 * service's result, failure codes included.
	 */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.gotResult(0, alias, null);
			}
		});
	}

	/** A custom message arrived from the push service: broadcast to the app's own receiver. */
	public static void receiveMessage(Context context, String message) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
