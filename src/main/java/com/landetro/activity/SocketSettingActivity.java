/*
 * Shows one device's parameters: the report interval and four numbered on and off time slots, each
 * with its weekdays. Loading is driven by connectivity broadcasts rather than by onCreate. The
 * receiver registered in onCreate calls initData each time a broadcast reports an available
 * network. initData posts to the server, shows a spinning loading dialog and fills the views from
 * the parsed reply. The receiver is unregistered in finish, or in onDestroy when finish was not
 * called, and the activity stays in the application's activity list from onCreate until finish or
 * onDestroy.
 */
package com.landetro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;
import com.landetro.myequipment.bean.TimeOnOrLock;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;

import java.util.List;

public class SocketSettingActivity extends Activity{
	private ImageButton ib_back_room;
	private AnimationDrawable animationDrawable;
	private AlertDialog dialogRefresh;
	private TextView tv_recall_date;
	private HttpUtils httpUtils;
	private TextView tv_on_time1;
	private TextView tv_on_time2;
	private TextView tv_on_time3;
	private TextView tv_on_time4;
	private TextView tv_off_time1;
	private TextView tv_off_time2;
	private TextView tv_off_time3;
	private TextView tv_off_time4;
	/**
	 * Holds the last report interval received, as the raw string that is shown with an "s" suffix.
	 */
	private String intervals;
	IntentFilter intentFilter = null;
	NetworkChangeReceiver changeReceiver = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_socket_setting);
		App.getInstance().getAllActivity().add(this);
		// 透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		httpUtils = new HttpUtils();
		// CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state
		// right away and initData runs once without waiting for a change. Each later connectivity
		// change fetches again. The delivery is dispatched on the main thread after onCreate
		// returns, so initView below has already run when initData uses the views.
		intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		changeReceiver = new NetworkChangeReceiver();
		// 网络可用时由广播接收器加载数据
		registerReceiver(changeReceiver, intentFilter);
		initView();
	}

	private void initView() {
		// 回退按钮
		ib_back_room = (ImageButton) findViewById(R.id.ib_back_room);
		// 回访间隔
		tv_recall_date = (TextView) findViewById(R.id.tv_recall_date);
		tv_on_time1 = (TextView) findViewById(R.id.tv_on_time1);
		tv_on_time2 = (TextView) findViewById(R.id.tv_on_time2);
		tv_on_time3 = (TextView) findViewById(R.id.tv_on_time3);
		tv_on_time4 = (TextView) findViewById(R.id.tv_on_time4);

		tv_off_time1 = (TextView) findViewById(R.id.tv_off_time1);
		tv_off_time2 = (TextView) findViewById(R.id.tv_off_time2);
		tv_off_time3 = (TextView) findViewById(R.id.tv_off_time3);
		tv_off_time4 = (TextView) findViewById(R.id.tv_off_time4);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_bar);
		// 标题
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		// Uses integer arithmetic: with a status bar 72 px high, the back button gets padding 24,
		// 108, 24, 24 and the title gets 24, 96, 24, 24, which pushes both below the translucent
		// status bar.
		int statusBarHeight = App.getInstance().getStatusBarHeight(this);
		// 根据状态栏高度设置Padding
		ib_back_room.setPadding(statusBarHeight / 3,
				statusBarHeight * 3 / 2, statusBarHeight / 3,
				statusBarHeight / 3);
		tv_activity_title.setPadding(statusBarHeight / 3, statusBarHeight * 4
				/ 3, statusBarHeight / 3, statusBarHeight / 3);
	}

	/**
	 * Besides loading, this attaches the back listener, so the back button gets its listener only
	 * after a network-available broadcast has run initData, and the listener is set again on each
	 * later run.
	 */
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The intent must carry eId and eType extras. Both are turned into strings and passed to
		// Url.requestEquipmentParametors to build the POST address.
		final String eId = bundle.get("eId").toString();
		String eType = bundle.get("eType").toString();
		// Each call creates a new loading dialog and replaces dialogRefresh and animationDrawable,
		// so every repeated connectivity broadcast shows a dialog of its own.
		showDialogLoadingData();
		String requestEquipmentParametorsUrl = Url
				.requestEquipmentParametors(eType, eId);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				requestEquipmentParametorsUrl,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialogRefresh.isShowing()) {
							dialogRefresh.dismiss();
							animationDrawable.stop();
						}
						Toast.makeText(SocketSettingActivity.this,
								"网络连接失败,请稍候重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// An empty body or an empty JSON object counts as a server error, and the
						// method stops here before parsing.
						if (TextUtils.isEmpty(responseInfo.result)
								|| "{}".equals(responseInfo.result)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (dialogRefresh.isShowing()) {
										dialogRefresh.dismiss();
										animationDrawable.stop();
									}
									Toast.makeText(
											SocketSettingActivity.this,
											"服务器出错,请稍候重试",
											Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
						final TimeOnOrLock timeOnOrLock = JsonUtil
								.parseJsonToBean(responseInfo.result,
										TimeOnOrLock.class);
						String code = timeOnOrLock.getErrcode();
						// Only errcode "0" fills the views. "50017" and every other code just
						// close the dialog and show a toast.
						if ("0".equals(code)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									intervals = timeOnOrLock.getIntervals();
									tv_recall_date.setText(intervals + "s");
									List<TimeOnOrLock.TimeResult> data = timeOnOrLock
											.getData();
									// Each entry's no field picks one of four rows. Numbers other
									// than "1" to "4" are ignored, and a later entry with the same
									// number overwrites an earlier one.
									for (TimeOnOrLock.TimeResult timeResult : data) {
										String weekday = timeResult
												.getWeekday();
										String on_time = timeResult.getOn_time();
										String off_time = timeResult
												.getOff_time();
										String no = timeResult.getNo();
										switch (no) {
										case "1":
											// The hour is taken from the first two characters of
											// each time, so on_time "0830" with weekday "0100011"
											// shows as "一,二,六08:30". Both times must therefore be
											// at least two characters long.
											tv_on_time1.setText(findWeekdays(weekday)
													+ on_time.substring(0, 2)
													+ ":"
													+ on_time.substring(2));
											tv_off_time1.setText(findWeekdays(weekday)
													+ off_time.substring(0, 2)
													+ ":"
													+ off_time.substring(2));
											break;
										case "2":
											tv_on_time2.setText(findWeekdays(weekday)
													+ on_time.substring(0, 2)
													+ ":"
													+ on_time.substring(2));
											tv_off_time2.setText(findWeekdays(weekday)
													+ off_time.substring(0, 2)
													+ ":"
													+ off_time.substring(2));
											break;
										case "3":
											tv_on_time3.setText(findWeekdays(weekday)
													+ on_time.substring(0, 2)
													+ ":"
													+ on_time.substring(2));
											tv_off_time3.setText(findWeekdays(weekday)
													+ off_time.substring(0, 2)
													+ ":"
													+ off_time.substring(2));
											break;
										case "4":
											tv_on_time4.setText(findWeekdays(weekday)
													+ on_time.substring(0, 2)
													+ ":"
													+ on_time.substring(2));
											tv_off_time4.setText(findWeekdays(weekday)
													+ off_time.substring(0, 2)
													+ ":"
													+ off_time.substring(2));
											break;

										default:
											break;
										}
									}
								}
							});
							if (dialogRefresh.isShowing()) {
								dialogRefresh.dismiss();
								animationDrawable.stop();
							}
						} else if ("50017".equals(code)) {
							if (dialogRefresh.isShowing()) {
								dialogRefresh.dismiss();
								animationDrawable.stop();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(SocketSettingActivity.this,
											"网络异常", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							if (dialogRefresh.isShowing()) {
								dialogRefresh.dismiss();
								animationDrawable.stop();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(SocketSettingActivity.this,
											"系统繁忙", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
		// 返回
		ib_back_room.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	/**
	 * Builds and shows a fresh loading dialog whose only content is the rotate_image_view layout,
	 * then starts its frame animation. The caller must later dismiss dialogRefresh and stop
	 * animationDrawable.
	 */
	private void showDialogLoadingData() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dialogRefresh = builder.create();
		View dialogContentView = LayoutInflater.from(this).inflate(
				R.layout.rotate_image_view, null);
		ImageView imageView = (ImageView) dialogContentView
				.findViewById(R.id.dialog_rotate_drawable);
		// The image in that layout must be an AnimationDrawable, otherwise this cast throws.
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
		dialogRefresh.show();
		dialogRefresh.setCancelable(true);
		WindowManager m = dialogRefresh.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dialogRefresh.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度设置
		p.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度设置
		dialogRefresh.getWindow().setAttributes(p); // 设置生效
		// The custom view is set after show, because an AlertDialog installs its own layout when
		// it is first shown, and that layout would replace content set earlier.
		dialogRefresh.setContentView(dialogContentView);
		animationDrawable.start();
	}
	
	/**
	 * weekday holds flags from Sunday (index 0) to Monday (index 6), where "1" marks a day. It
	 * must be at least six characters long. Monday is set only when everything from index 6 on is
	 * exactly "1". Days are listed Monday first, so "0100011" gives "一,二,六".
	 */
	protected String findWeekdays(String weekday) {
		String result;
		//日，六，五，四，三，二，一
		String monday = "";
		String tuesday = "";
		String wednesday = "";
		String thursDay = "";
		String friday = "";
		String saturday = "";
		String sunday = "";
		if ("1".equals(weekday.substring(0, 1))) {
			sunday = "日,";
		}
		if ("1".equals(weekday.substring(1, 2))) {
			saturday = "六,";
		}
		if ("1".equals(weekday.substring(2, 3))) {
			friday = "五,";
		}
		if ("1".equals(weekday.substring(3, 4))) {
			thursDay = "四,";
		}
		if ("1".equals(weekday.substring(4, 5))) {
			wednesday = "三,";
		}
		if ("1".equals(weekday.substring(5, 6))) {
			tuesday = "二,";
		}
		if ("1".equals(weekday.substring(6))) {
			monday = "一,";
		}
		result = monday + tuesday + wednesday + thursDay + friday + saturday
				+ sunday;
		String resultReturn;
		// When no day is flagged, as with "0000000", the empty string is returned. Otherwise the
		// trailing comma is cut off.
		if (TextUtils.isEmpty(result)) {
			resultReturn =result;
		} else {
			resultReturn = result.substring(0, result.length() - 1);
		}
		return resultReturn;
	}
	
	/**
	 * Checks the active network on every connectivity broadcast. An available network triggers a
	 * full reload through initData; otherwise a toast is shown and the views keep their current
	 * text.
	 */
	class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				initData();
			} else {
				Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onDestroy() {
		// The null check below covers an activity that never received a network-available
		// broadcast, in which case initData never ran and no dialog was created.
		App.getInstance().getAllActivity().remove(this);
		// 请求还没回来时关闭加载框,窗口不随页面泄漏
		if (dialogRefresh != null && dialogRefresh.isShowing()) {
			dialogRefresh.dismiss();
			animationDrawable.stop();
		}
		super.onDestroy();
		// finish has already unregistered the receiver and cleared the field. When the activity
		// is destroyed without finish, this is the only unregistration.
		try{
			if (changeReceiver != null) {
				unregisterReceiver(changeReceiver);
			}	
		}catch(Exception e){
		}
	}

	@Override
	public void finish() {
		App.getInstance().getAllActivity().remove(this);
		// Setting the field to null keeps onDestroy from unregistering a second time, which would
		// throw IllegalArgumentException.
		if (changeReceiver != null) {
			unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
		super.finish();
	}
}
