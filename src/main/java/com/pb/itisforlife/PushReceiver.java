/*
 * Acts only on JPush custom-message broadcasts. It rebroadcasts the message extras under
 * HomePageActivity's action so an open home page can show unread, then starts NoticefyActivity
 * with the same extras.
 */
package com.pb.itisforlife;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.landetro.activity.NoticefyActivity;

/**
 * 接收极光推送的自定义消息:通知首页显示未读,并弹出消息
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			Intent received = new Intent(HomePageActivity.NOTICEFY_RECEIVED_ACTION);
			received.putExtras(bundle);
			context.sendBroadcast(received);

			Intent notice = new Intent(context, NoticefyActivity.class);
			notice.putExtras(bundle);
			// NEW_TASK is required because a receiver's context is not an activity.
			notice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notice);
		}
	}
}
