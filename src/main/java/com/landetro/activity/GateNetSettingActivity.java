/*
 * Lets the user confirm adding a gateway whose details arrive as extras. Tapping tv_last starts a
 * thread that calls addGate, which builds the add URL, posts it through HttpHelper and returns the
 * reply for errcode parsing. switchCode then runs on the UI thread: 0 sets result 106 and
 * finishes, -1, 50017 and 50019 show toasts, and any other code does nothing.
 */
package com.landetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;
import com.landetro.myequipment.helper.HttpHelper;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;

public class GateNetSettingActivity extends Activity {

	private TextView tv_now;
	private TextView tv_last;
	private String equipmentId;
	private String userId; 
	private String eGroupNum;
	private String equipmentTypeNumAdd;
	private String equipmentOtherName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gate_net_setting);
		App.getInstance().getAllActivity().add(this);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		tv_now = (TextView) findViewById(R.id.tv_now);
		tv_last = (TextView) findViewById(R.id.tv_last);
		RelativeLayout rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
		int statusBarHeight = App.getInstance().getStatusBarHeight(this);
		// The status bar is translucent on API 19 and up, so the bar is pushed down by exactly its
		// height.
		rl_bar.setPadding(0, statusBarHeight, 0, 0);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// equipmentId is cast from get, while the other extras use getString, which returns null
		// when a key is missing or holds another type.
		equipmentId = (String) bundle.get("equipmentId");
		userId = bundle.getString("userId");
		eGroupNum = bundle.getString("eGroupNum");
		equipmentTypeNumAdd = bundle.getString("equipmentTypeNumAdd");
		equipmentOtherName = bundle.getString("equipmentOtherName");
		tv_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new thread and a new request; nothing stops repeated taps from
				// sending duplicates.
				new Thread(){
					public void run() {
						//执行加网关
						String addGateResult = addGate(userId , equipmentOtherName, eGroupNum, 
								equipmentTypeNumAdd ,equipmentId);
						
						// The errcode is parsed on the worker thread and kept in a final local so
						// the UI Runnable can capture it.
						final int addCode = JsonUtil.parseErrcode(addGateResult);
						// Toast需要在主线程显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switchCode(addCode);
							}
						});
					};
				}.start();
				
			}
		});
	}
	/**
	 * This must run on the UI thread because it shows toasts and may finish the activity.
	 */
	protected void switchCode(int addCode) {
		switch (addCode) {
		case -1:
			//系统繁忙
			Toast.makeText(GateNetSettingActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
			break;
		case 0:
			//添加成功
			setResult(106);
			finish();
			break;
		case 50017:
			//网络异常
			Toast.makeText(GateNetSettingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			break;
		case 50019:
			//添加失败
			Toast.makeText(GateNetSettingActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	private String addGate(String userId, String equipmentOtherName, String eGroupNum, String equipmentType,
			String equipmentId) {
		//添加网关,绑定分组
		String addGateUrl = Url.addGate(userId , equipmentOtherName, eGroupNum, 
				equipmentType ,equipmentId, null );
		// HttpHelper.post blocks until it returns the raw reply text, so addGate is called only
		// from the worker thread.
		String addGateResult = HttpHelper.post(addGateUrl);
		return addGateResult;
	}
	@Override
	public void finish() {
		// The activity is removed from the App registry both here and in onDestroy, so either path
		// drops it.
		App.getInstance().getAllActivity().remove(this);	
		super.finish();
	}
	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}

	

}
