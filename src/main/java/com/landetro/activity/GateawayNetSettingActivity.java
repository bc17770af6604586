/*
 * First step of gateway Wi-Fi setup: pre-fills the phone's current SSID through
 * EasyLinkWifiManager and collects the password. On Next, it launches
 * GageawayNetConnecttingActivity for a result, passing the SSID, password, user id and equipment
 * id. When that activity returns result code 103, this one returns 103 to its own caller and
 * closes. The instance stays in the App activity list from onCreate until finish or onDestroy
 * removes it.
 */
package com.landetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belderix.wifiman.EasyLinkWifiManager;
import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;
import com.landetro.myequipment.util.LogUtil;

public class GateawayNetSettingActivity extends Activity  {

	private EditText edit_wifi_name,edit_wifi_password;
	private TextView tv_next,tv_notice;
	/**
	 * Set to this activity in initData and handed to EasyLinkWifiManager.
	 */
	private Context ctx=null;
	private EasyLinkWifiManager mWifiManager=null;
	private String password;
	private String ssid;
	private ImageButton ib_back_equipment;
	/**
	 * Ids from the launch extras, kept as strings; appending "" turns a missing extra into the
	 * text "null".
	 */
	private String userId;
	private String equipmentId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gateaway_net_setting);
		// 将此activity添加到集合中,以便关闭
		App.getInstance().getAllActivity().add(this);

		//4.4及以上设置状态栏透明
		if(Build.VERSION.SDK_INT>=19){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		initView();
		// initView must run first, because initData writes to the views it looks up.
		initData();
	}

	private void initView() {
		ib_back_equipment = (ImageButton) findViewById(R.id.ib_back_equipment);
		edit_wifi_name = (EditText) findViewById(R.id.edit_wifi_name);
		edit_wifi_password = (EditText) findViewById(R.id.edit_wifi_password);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		
		//获取到不同设备的状态栏高度,进行适配
		RelativeLayout layout=(RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title =(TextView) findViewById(R.id.tv_activity_title);
		// E.g. a 60 px status bar gives the back button 90 px and the title 80 px of top padding.
		int statusBarHeight=App.getInstance().getStatusBarHeight(GateawayNetSettingActivity.this);
		//设置两个部件的topPadding即可
		ib_back_equipment.setPadding(statusBarHeight/3, statusBarHeight*3/2,statusBarHeight/3, statusBarHeight/3);
		tv_activity_title.setPadding(statusBarHeight/3, statusBarHeight*4/3,statusBarHeight/3, statusBarHeight/3);
		
	}
	
	@Override
	public void finish() {
		//统计activity数目
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}

	private void initData() {
		tv_notice.setText("请连续快按电源键两次,此时将听到“正在开启您的专属家庭智能网络”的提示音.");
		ctx=this;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		userId=bundle.get("userId")+"";
		equipmentId=bundle.get("equipmentId")+"";
		mWifiManager =new EasyLinkWifiManager(ctx);
		edit_wifi_name.setText(mWifiManager.getCurrentSSID());
		tv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(GateawayNetSettingActivity.this,GageawayNetConnecttingActivity.class);
				// Both values are trimmed, so whitespace-only input counts as empty and is
				// rejected.
				ssid = edit_wifi_name.getText().toString().trim();
				password = edit_wifi_password.getText().toString().trim();
				
				if (TextUtils.isEmpty(ssid)||TextUtils.isEmpty(password)) {
					Toast.makeText(getApplication(), "ssid和password不能为空", Toast.LENGTH_SHORT).show();
				}else {
					intent.putExtra("ssid", ssid);
					intent.putExtra("password", password);
					intent.putExtra("userId", userId);
					intent.putExtra("equipmentId", equipmentId);
					LogUtil.e("开启连接的页面", "开启了___________");
					// onActivityResult does not check request code 110; only the result code
					// matters.
					startActivityForResult(intent,110);
				}

			}
		});
		ib_back_equipment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 103 is passed back unchanged, so the caller sees the same completion code, and
		// then this screen closes.
		if (resultCode == 103) {
			setResult(103);
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		// Removed here as well as in finish, which covers destruction that skips finish.
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}
	

}
