/*
 * Collects an alias for a gate device whose type, id and group arrive as intent extras, then
 * either hands off to a network-setup screen or registers the gate directly. onCreate runs
 * initView before initData, because initData writes into the views initView looks up and attaches
 * listeners to them. The next button starts GateNetSettingActivity; when that screen returns
 * result 106, this one returns 101 and closes. The other button posts the gate on a background
 * thread, and switchCode maps the server's errcode on the UI thread.
 */
package com.landetro.activity;

import android.app.Activity;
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

import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;
import com.landetro.myequipment.helper.HttpHelper;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;
import com.landetro.myequipment.util.LogUtil;

import java.util.HashMap;

/**
 * 添加小门的Activity
 */
public class AddGateActivity extends Activity implements View.OnClickListener{
	
	private ImageButton ib_back_equipment;
	private TextView tv_equipment_type;
	private TextView tv_equipment_id;
	private TextView tv_equipment_group;
	private TextView tv_next;
	private TextView tv_last;
	private Bundle bundle;
	private EditText et_equipment_other_name;
	private String equipmentId;
	private String equipmentType;
	private String eGroupName;
	private String eGroupNum;
	private String equipmentOtherName;
	private String userId;
	private String equipmentTypeNumAdd;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_add_gate);
		// Registered here and removed again in finish and onDestroy, so the application-wide list
		// holds this activity only while it is alive.
		App.getInstance().getAllActivity().add(this);
		
		// FLAG_TRANSLUCENT_STATUS exists from API 19. With it the layout draws under the status
		// bar, which is why initView pads the header by the status bar height.
		if(Build.VERSION.SDK_INT>=19){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		initView();
		initData();
	}

	private void initView(){
		
		ib_back_equipment = (ImageButton) findViewById(R.id.ib_back_equipment);
		tv_equipment_type = (TextView) findViewById(R.id.tv_equipment_type);
		tv_equipment_id = (TextView) findViewById(R.id.tv_equipment_id);
		tv_equipment_group = (TextView) findViewById(R.id.tv_equipment_group);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_last = (TextView) findViewById(R.id.tv_last);
		et_equipment_other_name = (EditText) findViewById(R.id.et_equipment_other_name);
		
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		int statusBarHeight = App.getInstance().getStatusBarHeight(this);
		// Padding scales with the status bar height. For a 60 px bar the back button gets 20 px on
		// the sides and bottom and 90 px on top, and the title gets 80 px on top.
		ib_back_equipment.setPadding(statusBarHeight/3, statusBarHeight*3/2, statusBarHeight/3, statusBarHeight/3);
		tv_activity_title.setPadding(statusBarHeight/3, statusBarHeight*4/3,statusBarHeight/3, statusBarHeight/3);
	}
	private void initData(){
		Intent intent = getIntent();
		// Assumes the launching intent carries extras. With none, bundle is null and the first get
		// below throws.
		bundle = intent.getExtras();
		
		equipmentType = (String) bundle.get("equipmentType");
		tv_equipment_type.setText(equipmentType);
		
		equipmentId = (String) bundle.get("equipmentId");
		tv_equipment_id.setText(equipmentId);
		
		eGroupName = (String) bundle.get("eGroupName");
		tv_equipment_group.setText(eGroupName);
		
		userId = bundle.getString("userId");
		eGroupNum = bundle.getString("eGroupNum");
		equipmentTypeNumAdd = bundle.getString("equipmentTypeNumAdd");
		LogUtil.e(this, userId);
		
		ib_back_equipment.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		tv_last.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		// Read before the switch so that both the next branch and the direct-add branch validate
		// the same alias; the back button ignores it.
		equipmentOtherName = et_equipment_other_name.getText().toString();
		switch (v.getId()) {
		
		case R.id.ib_back_equipment:
			
			finish();
			break;
			
		case R.id.tv_next:
			if(TextUtils.isEmpty(equipmentOtherName)){
				
				Toast.makeText(this, "请输入设备别名", Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			Intent intent = new  Intent(AddGateActivity.this,GateNetSettingActivity.class);
			intent.putExtra("equipmentTypeNumAdd", equipmentTypeNumAdd);//添加类别
			intent.putExtra("equipmentId", equipmentId);
			intent.putExtra("userId", userId);//用户id
			intent.putExtra("eGroupNum", eGroupNum);
			intent.putExtra("equipmentOtherName", equipmentOtherName);//设备的别名
			// Request code 105 is not checked in onActivityResult; only the returned result code
			// matters there.
			startActivityForResult(intent, 105);
			break;
			
		case R.id.tv_last:
			
			if(TextUtils.isEmpty(equipmentOtherName)){
				Toast.makeText(this, "请输入设备别名", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The HTTP post blocks, so it runs off the main thread. The fields it reads were set
			// in initData and onClick before the thread starts.
			new Thread(){
				
				@Override
				public void run() {
					
					String addGateResult = addGate(userId, equipmentOtherName, eGroupNum, equipmentTypeNumAdd, equipmentId);
					final int addCode = JsonUtil.parseErrcode(addGateResult);
					// 结果处理会弹出Toast，需回到主线程
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							switchCode(addCode);
						}
					});
				}
			}.start();
			break;
		default:
			break;
		}

	}

	/**
	 * Code 0 returns result 101 to the caller and closes. -1, 50017 and 50019 each show a message,
	 * and any other code is ignored, leaving the screen open.
	 */
	protected void switchCode(int addCode) {
		
		switch (addCode) {
	
		
		case 0://添加成功
			setResult(101);
			finish();

			break;

		case -1://系统繁忙
			Toast.makeText(this, "系统繁忙", Toast.LENGTH_SHORT).show();
			break;	
		
		case 50017://网络异常
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			break;
			
		case 50019://添加失败
			Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();

			break;
		}
	}
	
	/**
	 * 添加小门的方法
	 */
	private String addGate(String userId , String equipmentOtherName ,String eGroupNum,String equipmentType,String equipmentId ){
		
		// The city is a fixed literal here, while AddTemGatewayActivity passes the user-entered
		// city. The equipmentType parameter receives equipmentTypeNumAdd from onClick.
		String addGateUrl   = Url.addGate(userId, equipmentOtherName, eGroupNum, equipmentType, equipmentId,"北京");
		String addGateResult = HttpHelper.post(addGateUrl);
		
		return addGateResult;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 106 from the network setup screen is forwarded as 101, the same code a successful
		// direct add returns, so the caller sees one success code.
		if (resultCode == 106) {
			setResult(101);
			finish();
		}
		
	}
	
	@Override
	public void finish() {
		
		// Removing in both finish and onDestroy covers an activity that is destroyed without
		// finish having been called.
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}
}
