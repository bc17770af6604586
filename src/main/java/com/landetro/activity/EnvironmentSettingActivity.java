/*
 * Shows the stored settings and current readings of one piece of equipment, identified by the eId
 * and eType extras. onCreate registers NetworkChangeReceiver for connectivity broadcasts. Each
 * broadcast that finds an available network calls initData, which opens a loading dialog that
 * cannot be cancelled and posts to the parameters URL. The success callback parses the JSON reply
 * into a map, copies nine values into String fields and writes them to the text views on the UI
 * thread, and every branch of both callbacks closes the dialog. finish unregisters the receiver so
 * later broadcasts start no new loads.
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
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;

import java.util.HashMap;

public class EnvironmentSettingActivity extends Activity {

	private HttpUtils httpUtils; // xUtils联网
	private TextView tv_recall_date;// 查看回调数据间隔
	private TextView tv_pm_alarm;// 查看PM2.5报警
	private TextView tv_voc_alarm;// 查看voc报警
	private TextView tv_tempretrue_show_up;// 查看温度上限
	private TextView tv_tempretrue_show_down;// 查看温度下限
	private TextView tv_humidity_show_up;// 查看湿度上限
	private TextView tv_humidity_show_down;// 查看湿度下限
	private TextView tv_pm_show_num;// 查看pm2.5数值
	private TextView tv_voc_show_num;// 查看voc数值
	/**
	 * These nine strings hold the raw values from the last successful reply. The success callback
	 * writes them before posting the Runnable that reads them, so a newer reply overwrites them.
	 */
	private String intervals; // 回调数据间隔码值
	private String lmt_pm;// pm2.5报警阈值
	private String lmt_voc;// 查看voc报警阈值
	private String tmp_up_val; // 温度最大值
	private String tmp_down_val;// 温度最小值
	private String hum_up_val;// 湿度最大值
	private String hum_down_val;// 湿度最小值
	private String pm_val;// pm2.5数值
	private String voc_val;// voc数值
	private ImageButton ib_back_room;
	private AnimationDrawable animationDrawable;
	/**
	 * showDialogLoadingData assigns this before the request is sent, so the callbacks in initData
	 * can read it directly. animationDrawable is stopped each time the dialog is dismissed.
	 */
	private AlertDialog dialogRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if content has
		// already been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// app没有title
		setContentView(R.layout.activity_environment_setting);
		App.getInstance().getAllActivity().add(this);
		// On API 19 and up the status bar is translucent and the layout draws beneath it, which is
		// why initView pads the title bar by the status-bar height.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		httpUtils = new HttpUtils(); // xUtils联网
		// The receiver is the only caller of initData, so data loads only after a connectivity
		// broadcast reports an available network.
		intentFilter = new IntentFilter();//意图过滤器
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		changeReceiver = new NetworkChangeReceiver();//广播接收者
		registerReceiver(changeReceiver,intentFilter);//注册广播接收者
		initView();
	}

	private void initView() {
		ib_back_room = (ImageButton) findViewById(R.id.ib_back_room);
		tv_recall_date = (TextView) findViewById(R.id.tv_recall_date);
		tv_pm_alarm = (TextView) findViewById(R.id.tv_pm_alarm);
		tv_voc_alarm = (TextView) findViewById(R.id.tv_voc_alarm);
		tv_tempretrue_show_up = (TextView) findViewById(R.id.tv_tempretrue_show_up);
		tv_tempretrue_show_down = (TextView) findViewById(R.id.tv_tempretrue_show_down);
		tv_humidity_show_up = (TextView) findViewById(R.id.tv_humidity_show_up);
		tv_humidity_show_down = (TextView) findViewById(R.id.tv_humidity_show_down);
		tv_pm_show_num = (TextView) findViewById(R.id.tv_pm_show_num);
		tv_voc_show_num = (TextView) findViewById(R.id.tv_voc_show_num);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		int statusBarHeight = App.getInstance().getStatusBarHeight(this);
		// The padding scales with the status bar. For example, a height of 60 gives the back
		// button 20 on the left, right and bottom and 90 on top, and gives the title a top padding
		// of 80.
		ib_back_room.setPadding(statusBarHeight / 3, statusBarHeight * 3 / 2, statusBarHeight / 3, statusBarHeight / 3);
		tv_activity_title.setPadding(statusBarHeight/3, statusBarHeight*4/3, statusBarHeight/3, statusBarHeight/3);
	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
				
		// Both extras must be present, because Bundle.get returns null for a missing key and
		// toString then throws.
		String eId = bundle.get("eId").toString();
		String eType = bundle.get("eType").toString();
		showDialogLoadingData();
		
		
		// 请求网络
		String requestEquipmentParametorsUrl = Url.requestEquipmentParametors(eType,eId);
		httpUtils.send(HttpRequest.HttpMethod.POST,requestEquipmentParametorsUrl, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(EnvironmentSettingActivity.this, "网络连接失败,请稍候重试", Toast.LENGTH_SHORT).show();
				if (dialogRefresh.isShowing()) {
					dialogRefresh.dismiss();
					animationDrawable.stop();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An empty body or an empty JSON object counts as a server error, and errcode is
				// never read in that case.
				if(TextUtils.isEmpty(responseInfo.result) || "{}".equals(responseInfo.result)){
					Toast.makeText(EnvironmentSettingActivity.this, "服务器出错,请稍候重试", Toast.LENGTH_SHORT).show();
					if (dialogRefresh.isShowing()) {
						dialogRefresh.dismiss();
						animationDrawable.stop();
					}
				}else{
					HashMap<String, Object> requestParametorsMap = JsonUtil.parseJsonToMap(responseInfo.result);
					// errcode is read as a String, so the comparisons below match the text "0" and
					// "50017".
					String code = (String) requestParametorsMap.get("errcode");
					// The reply must hold errcode plus at least two more entries. A map with
					// errcode "0" and only one other key fails this test and falls through to the
					// 系统繁忙 branch.
					if("0".equals(code) && requestParametorsMap.size()>2){
						//data有数据
						hum_down_val = requestParametorsMap.get("hum_down_val").toString();
						hum_up_val = requestParametorsMap.get("hum_up_val").toString();
						intervals = requestParametorsMap.get("intervals").toString();
						lmt_pm = requestParametorsMap.get("lmt_pm").toString();
						lmt_voc = requestParametorsMap.get("lmt_voc").toString();
						pm_val = requestParametorsMap.get("pm_val").toString();
						tmp_down_val = requestParametorsMap.get("tmp_down_val").toString();
						tmp_up_val = requestParametorsMap.get("tmp_up_val").toString();
						voc_val = requestParametorsMap.get("voc_val").toString();
								
						// The fields are set before this Runnable is posted, and it copies them
						// into the views on the UI thread.
						runOnUiThread(new Runnable() {				
							@Override
							public void run() {
								// The interval is shown in seconds; for example, intervals "30"
								// displays as "30s".
								tv_recall_date.setText(intervals +"s");
								tv_pm_alarm.setText(lmt_pm);
								tv_voc_alarm.setText(lmt_voc);
								tv_tempretrue_show_up.setText(tmp_up_val);
								tv_tempretrue_show_down.setText(tmp_down_val);
								tv_humidity_show_up.setText(hum_up_val);
								tv_humidity_show_down.setText(hum_down_val);
								tv_pm_show_num.setText(pm_val);
								tv_voc_show_num.setText(voc_val);
							}
						});
						//更新布局结束了
						//关闭Dialog
						if(dialogRefresh.isShowing()){
							dialogRefresh.dismiss();
							animationDrawable.stop();
						}
					}else  if("50017".equals(code)){
						if(dialogRefresh.isShowing()){
							dialogRefresh.dismiss();
							animationDrawable.stop();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(EnvironmentSettingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
							}
						});
					}else{
						if(dialogRefresh.isShowing()){
							dialogRefresh.dismiss();
							animationDrawable.stop();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(EnvironmentSettingActivity.this,"系统繁忙", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		});

		// The back button gets its listener here, so it is set only once initData has run. Each
		// later load sets it again.
		ib_back_room.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 显示正在加载数据的dialog效果
	 */
	private void showDialogLoadingData(){
		// A dialog still open from an earlier load is closed first.
		if (dialogRefresh != null) {
			dialogRefresh.dismiss();
			animationDrawable.stop();
		}
		// Each load builds a new dialog with the R.style.dialog theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.dialog);
		dialogRefresh = builder.create();
		View  dialogContentView  = LayoutInflater.from(this).inflate(R.layout.rotate_image_view, null);
		ImageView iv_dialog = (ImageView) dialogContentView.findViewById(R.id.dialog_rotate_drawable);
		 // The cast requires the ImageView in rotate_image_view to hold an AnimationDrawable.
		 animationDrawable = (AnimationDrawable) iv_dialog.getDrawable();
		// setContentView is called after show, so the inflated spinner view replaces the layout
		// the AlertDialog installs when it is first shown.
		dialogRefresh.show();
		// The dialog cannot be cancelled with the back key. Only the request callbacks above, or
		// the next load, dismiss it and stop the animation.
		dialogRefresh.setCancelable(false);
		WindowManager manager = dialogRefresh.getWindow().getWindowManager();
		manager.getDefaultDisplay();
		WindowManager.LayoutParams params = dialogRefresh.getWindow().getAttributes();
		// Wrap-content sizing makes the dialog window only as large as the spinner view.
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogRefresh.getWindow().setAttributes(params);
		dialogRefresh.setContentView(dialogContentView);
		animationDrawable.start();
		
	}
	
	
	
	//网络连接变化的广播接收者
	class NetworkChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The received intent is not inspected; the state comes from ConnectivityManager.
			// Every broadcast with an available network therefore starts a fresh request and
			// dialog, and showDialogLoadingData closes any previous dialog.
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();//判断网络是否连接
			if(networkInfo != null && networkInfo.isAvailable()){
				initData();
			}else{
				//网络未连接
				Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Both fields are set in onCreate. finish sets changeReceiver back to null after unregistering
	 * it.
	 */
	IntentFilter intentFilter = null;
	NetworkChangeReceiver changeReceiver = null;
	@Override
	public void onDestroy() {
		// The activity is removed from the App registry both here and in finish, so an activity
		// destroyed without finish is also dropped.
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
		// Unregistering a receiver that finish already removed throws, and the empty catch keeps
		// onDestroy from failing in that case.
		try{
			unregisterReceiver(changeReceiver);
		}catch (Exception e){
			
		}
	}
	
	@Override
	public void finish() {
		App.getInstance().getAllActivity().remove(this);	
		super.finish();
		// Unregistering here stops connectivity changes from starting new requests once the
		// activity is closing; a second finish() finds it gone. onDestroy tolerates that too.
		if (changeReceiver != null) {
			unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
	}

}
