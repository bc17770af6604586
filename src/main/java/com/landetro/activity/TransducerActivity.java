/*
 * Shows a transducer device's settings: heating or cooling mode and the lower and upper limits for
 * temperature and humidity. onCreate builds the views, then initData posts once to the parameters
 * URL for the eId and eType extras while a spinning loading dialog is shown. The reply is parsed
 * into a map and copied into the five text views. The activity is added to the application's
 * activity list in onCreate, removed in finish and removed again in onDestroy.
 */
package com.landetro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;
import com.landetro.myequipment.util.LogUtil;

import java.util.HashMap;

public class TransducerActivity extends Activity {
	private TextView tv_cold_or_hot;
	private TextView tv_tem_down;
	private TextView tv_hum_up;
	private TextView tv_hum_down;
	private TextView tv_tem_up;
	private ImageButton ib_back_room;
	private AnimationDrawable animationDrawable;
	private AlertDialog dialogRefresh;
	private HttpUtils httpUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_transducer);
		App.getInstance().getAllActivity().add(this);
		// 透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		httpUtils = new HttpUtils();
		initView();
		// initView must run first, because the reply handler writes into the text views it looks
		// up and initData attaches a listener to ib_back_room.
		initData();
	}

	// 初始化控件
	private void initView() {
		ib_back_room = (ImageButton) findViewById(R.id.ib_back_room);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		// With a status bar 72 px high, integer division gives the back button padding 24, 108,
		// 24, 24 and the title padding 24, 96, 24, 24.
		int statusBarHeight = App.getInstance()
				.getStatusBarHeight(this);
		// 根据状态栏高度设置Padding
			ib_back_room.setPadding(statusBarHeight / 3,
					statusBarHeight * 3/2, statusBarHeight / 3,
					statusBarHeight / 3);
			tv_activity_title.setPadding(statusBarHeight / 3, statusBarHeight * 4
					/ 3, statusBarHeight / 3, statusBarHeight / 3);
		// 制冷还是制热
		tv_cold_or_hot = (TextView) findViewById(R.id.tv_cold_or_hot);
		// 温度下限
		tv_tem_down = (TextView) findViewById(R.id.tv_tem_down);
		// 温度上限
		tv_tem_up = (TextView) findViewById(R.id.tv_tem_up);
		// 湿度下限
		tv_hum_down = (TextView) findViewById(R.id.tv_hum_down);
		// 湿度上限
		tv_hum_up = (TextView) findViewById(R.id.tv_hum_up);
	}

	// 请求数据并设置
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must hold eId and eType extras; if one is missing, get returns null
		// and toString throws.
		final String eId = bundle.get("eId").toString();
		String eType = bundle.get("eType").toString();
		showDialogLoadingData();
		String requestTransducerParametorsUrl = Url
				.requestEquipmentParametors(eType, eId);
		httpUtils.send(HttpRequest.HttpMethod.POST, requestTransducerParametorsUrl,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(TransducerActivity.this, "网络连接失败,请稍候重试",
								Toast.LENGTH_SHORT).show();
						if (dialogRefresh.isShowing()) {
							dialogRefresh.dismiss();
							animationDrawable.stop();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.e("获取设备参数结果",responseInfo.result);
						// The dialog is closed before the body is checked, so a null result
						// returns quietly with the dialog already gone.
						if (dialogRefresh.isShowing()) {
							dialogRefresh.dismiss();
							animationDrawable.stop();
						}
						if (responseInfo.result == null) {
							return;
						}
						final HashMap<String, Object> transducerParametorMap = JsonUtil
								.parseJsonToMap(responseInfo.result);
						// Only an errcode that equals the string "0" fills the views. Any other
						// value, including a missing key, shows the busy toast.
						if ("0".equals(transducerParametorMap.get("errcode"))) {
							runOnUiThread((new Runnable() {
								@Override
								public void run() {
									String hotColdMode = transducerParametorMap.get("hot_cold_mode")
											.toString();
									String model;
									// hot_cold_mode "0" shows cooling (制冷), "1" shows heating
									// (制热), and anything else shows 无. The key must exist, because
									// toString is called on its value.
									switch (hotColdMode) {
									case "0":
										model = "制冷";
										break;
									case "1":
										model = "制热";
										break;
									default:
										model = "无";
										break;
									}
									tv_cold_or_hot.setText(model);
									// Each limit is shown as the parsed value's toString, so all
									// four limit keys must be present in the reply.
									tv_tem_down.setText(transducerParametorMap
											.get("tmp_down_val").toString());
									tv_tem_up.setText(transducerParametorMap
											.get("tmp_up_val").toString());
									tv_hum_down.setText(transducerParametorMap
											.get("hum_down_val").toString());
									tv_hum_up.setText(transducerParametorMap
											.get("hum_up_val").toString());
								}
							}));
						} else {
							Toast.makeText(TransducerActivity.this, "系统繁忙",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		ib_back_room.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Creates a fresh loading dialog in the dialog style and sets the rotate_image_view layout
	 * after show, so the alert's own layout does not replace it. It then starts the frame
	 * animation that the response handlers stop.
	 */
	private void showDialogLoadingData() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				TransducerActivity.this,R.style.dialog);
		dialogRefresh = builder.create();
		View dialogContentView = LayoutInflater.from(this).inflate(
				R.layout.rotate_image_view, null);
		ImageView imageView = (ImageView) dialogContentView
				.findViewById(R.id.dialog_rotate_drawable);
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
		dialogRefresh.setContentView(dialogContentView);
		animationDrawable.start();
	}

	@Override
	public void onDestroy() {
		// Removal from the list is repeated here for an activity destroyed without finish.
		// dialogRefresh was created by initData during onCreate, so it is used below without a
		// null check.
		App.getInstance().getAllActivity().remove(this);
		// 请求还没回来时关闭加载框,窗口不随页面泄漏
		if (dialogRefresh.isShowing()) {
			dialogRefresh.dismiss();
			animationDrawable.stop();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}
}
