/*
 * Registers a gateway in two server calls. firstAddEquipment checks whether someone has already
 * added the device, and only when it answers errcode 0 does addGate send the alias and the
 * user-entered city. The submit button is disabled and a spinning loading dialog is shown for the
 * exchange, and the failure, error and result paths re-enable the button and dismiss the dialog.
 * On a successful add, switchCode broadcasts a refresh action and opens GateawayNetSettingActivity
 * with request code 109, whose result 103 is passed back to this screen's caller. Back, cancel and
 * any key press set result 101.
 */
package com.landetro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加网关的Activity
 */

public class AddTemGatewayActivity extends Activity implements View.OnClickListener{

	
	private ImageButton ib_back_equipment;
	private TextView tv_equipment_type;
	private TextView tv_equipment_id;
	private TextView tv_equipment_group;
	private TextView tv_cancel;
	private TextView tv_submit;
	private EditText et_equipment_other_name;
	private EditText et_equipment_city;
	private String userId;
	private String equipmentType;
	private String equipmentId;
	private String eGroupName;
	private String eGroupNum;
	private String equipmentOtherName;
	private String equipmentCity;
	private Bundle bundle;
	private HttpUtils httpUtils;
	private String equipmentTypeNumAdd;
	private AlertDialog dialogRefresh;
	private AnimationDrawable animationDrawable;
	private ArrayList<String> listEquipmentNames;
	
	/**
	 * Toasts the string in msg.obj through the application context, so error messages posted just
	 * before finish() still show after this activity is gone. Null or empty text is skipped.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
				String text = (String) msg.obj;
				if(!"".equals(text)&&text!=null){
				Toast.makeText(getApplication(), (String) msg.obj, Toast.LENGTH_SHORT).show();
		      	}
		    }
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_add_tem_gateway);
		App.getInstance().getAllActivity().add(this);
		if(Build.VERSION.SDK_INT>=19){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		httpUtils = new HttpUtils();
		initView();
		initData();
	}

	private void initView(){
		
		ib_back_equipment = (ImageButton) findViewById(R.id.ib_back_equipment);
		tv_equipment_type = (TextView) findViewById(R.id.tv_equipment_type);
		tv_equipment_id = (TextView) findViewById(R.id.tv_equipment_id);
		tv_equipment_group = (TextView) findViewById(R.id.tv_equipment_group);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		et_equipment_other_name = (EditText) findViewById(R.id.et_equipment_other_name);
		et_equipment_city = (EditText) findViewById(R.id.et_equipment_city);
		
		//弹出软键盘
		et_equipment_other_name.setFocusable(true);
		if(et_equipment_other_name.isFocused()){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		//过滤别名中的字符，并限制长度不超过8
        et_equipment_other_name.addTextChangedListener(new TextWatcher() {
            // cou holds the alias length seen after the last filter pass; afterTextChanged uses it
            // to cut the text to 8 characters.
            private int cou = 0;
            int selectionEnd = 0;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cou=before+count;
                String editable=et_equipment_other_name.getText().toString();
                String str = App.getInstance().stringFilter(editable);
                if(!editable.equals(str)){
                    // setText fires this watcher again for the filtered text and resets the
                    // cursor, so the next line puts the cursor back at the end.
                    et_equipment_other_name.setText(str);
                }
                et_equipment_other_name.setSelection(et_equipment_other_name.length());
                cou=et_equipment_other_name.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Since the cursor is kept at the end, selectionEnd equals the length. Typing a
                // ninth character after 'abcdefgh' gives delete(8, 9), leaving the first 8. That
                // deletion fires onTextChanged again and sets cou to 8, so no further cut happens.
                if(cou>8){
                    selectionEnd = et_equipment_other_name.getSelectionEnd();
                    s.delete(8, selectionEnd);
                }
            }
        });
		
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		int statusBarHeight = App.getInstance().getStatusBarHeight(this);
		ib_back_equipment.setPadding(statusBarHeight/3, statusBarHeight*3/2, statusBarHeight/3, statusBarHeight/3);
		tv_activity_title.setPadding(statusBarHeight/3, statusBarHeight*4/3,statusBarHeight/3, statusBarHeight/3);
	}
	private void initData(){
		Intent intent = getIntent();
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
		listEquipmentNames = bundle.getStringArrayList("listEquipmentNames");
		
		ib_back_equipment.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		equipmentOtherName = et_equipment_other_name.getText().toString();
		equipmentCity = et_equipment_city.getText().toString();
		switch (v.getId()) {
		
		case R.id.ib_back_equipment:
			
			// Back and cancel both return 101 to the caller, as onKeyDown does for hardware keys.
			setResult(101);
			finish();
			break;
			
		case R.id.tv_submit:
			
			// A city equal to the literal prompt text counts as missing.
			if(TextUtils.isEmpty(equipmentOtherName)||TextUtils.isEmpty(equipmentCity)||"请输入(北京,上海等)".equals(equipmentCity)){
				
				Toast.makeText(this, "请输入设备别名或城市名", Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			// Stays disabled until a response path below turns it back on, so a second tap cannot
			// start another pair of requests while this one is in flight.
			tv_submit.setClickable(false);
			showDialogLoadingData();
			// userId must parse as an int; otherwise parseInt throws before the request is sent.
			String firstAddEquipmentUrl = Url.firstAddEquipment(eGroupNum, equipmentTypeNumAdd, equipmentId,Integer.parseInt(userId));
			httpUtils.send(HttpRequest.HttpMethod.POST, firstAddEquipmentUrl, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					
					Toast.makeText(AddTemGatewayActivity.this, "网络连接失败,请稍候重试", Toast.LENGTH_SHORT).show();
					// dialogRefresh is set by this point, because showDialogLoadingData ran before
					// the request was sent.
					if(dialogRefresh.isShowing())
					{
						dialogRefresh.dismiss();
						animationDrawable.stop();
					}
					tv_submit.setClickable(true);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					
					if(TextUtils.isEmpty(arg0.result)){
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tv_submit.setClickable(true);
								Toast.makeText(AddTemGatewayActivity.this, "服务器出错,请稍后重试", Toast.LENGTH_SHORT).show();
								if(dialogRefresh.isShowing())
								{
									dialogRefresh.dismiss();
									animationDrawable.stop();
								}
							}
						});
					}else{
						
						final  HashMap<String, Object> firstAddEquipmentMap = JsonUtil.parseJsonToMap(arg0.result);
						// The whole map is passed on as well, because switchFirstAddEquipmentCode
						// reads the account entry for code 50008.
						final int firstAddEquipmentCode = Integer.parseInt(firstAddEquipmentMap.get("errcode").toString());
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								switchFirstAddEquipmentCode(firstAddEquipmentCode,firstAddEquipmentMap);
							}
						});
					}
					
					
				}
			});
			
			break;
			
		case R.id.tv_cancel:
			
			setResult(101);
			finish();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Runs on the UI thread with the first call's result. Code 0 means nobody has added the device
	 * yet and starts the addGate request. The dialog stays up and the button stays disabled until
	 * switchCode or a failure callback clears them. 50008 names the existing owner when one is
	 * available, and any other code is reported as a server error.
	 */
	protected void switchFirstAddEquipmentCode(int firstAddEquipmentCode,HashMap<String, Object> firstAddEquipmentMap) {
		
		if(firstAddEquipmentCode==0){//当设备还没有别人添加过时
			Toast.makeText(AddTemGatewayActivity.this, "正在添加设备,请稍候", Toast.LENGTH_SHORT).show();
			// Uses the alias and city captured when submit was tapped, not the current contents of
			// the fields.
			String addGateUrl   = Url.addGate(userId, equipmentOtherName, eGroupNum, equipmentTypeNumAdd, equipmentId,equipmentCity);
			httpUtils.send(HttpRequest.HttpMethod.POST, addGateUrl, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {

					Toast.makeText(AddTemGatewayActivity.this, "网络连接失败,请稍候重试", Toast.LENGTH_SHORT).show();
					if(dialogRefresh.isShowing())
					{
						dialogRefresh.dismiss();
						animationDrawable.stop();
					}
					tv_submit.setClickable(true);
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					
					// An empty body or an empty JSON object gets the alias prompt toast and
					// re-enables submit without leaving the screen.
					if(TextUtils.isEmpty(arg0.result)||"{}".equals(arg0.result)){
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tv_submit.setClickable(true);
								Toast.makeText(AddTemGatewayActivity.this, "请输入设备别名", Toast.LENGTH_SHORT).show();
								if(dialogRefresh.isShowing())
								{
									dialogRefresh.dismiss();
									animationDrawable.stop();
								}
							}
						});
					}else{
						
						HashMap<String, Object> map = JsonUtil.parseJsonToMap(arg0.result);
						String addGateCode   = (String) map.get("errcode");
						int addCode = Integer.parseInt(addGateCode);
						switchCode(addCode);
					}
					
				}
			});
			
		}else if(firstAddEquipmentCode==50008){//当设备已经有别人添加过时
			
			// More than two entries is taken to mean the response carries an account name;
			// otherwise the generic message is shown.
			if(firstAddEquipmentMap.size()>2){
				
		    	String addedUserName = firstAddEquipmentMap.get("account").toString();
				Toast.makeText(AddTemGatewayActivity.this, "用户"+addedUserName+"已添加此设备", Toast.LENGTH_SHORT).show();
				
			}else{
				Toast.makeText(AddTemGatewayActivity.this, "已添加此设备", Toast.LENGTH_SHORT).show();
			}
				
			
			tv_submit.setClickable(true);
			if(dialogRefresh.isShowing())
			{
				dialogRefresh.dismiss();
				animationDrawable.stop();
			}
			
		}else{//服务器出错
			tv_submit.setClickable(true);
			Toast.makeText(AddTemGatewayActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
			if(dialogRefresh.isShowing())
			{
				dialogRefresh.dismiss();
				animationDrawable.stop();
			}
		}
		
	}

	/**
	 * Handles the addGate errcode. Code 0 broadcasts the receiver action so listeners can refresh,
	 * then opens the gateway network setup with request code 109. -1, 50017 and 50019 queue a
	 * message on handler and finish with no explicit result. Every code, including unknown ones
	 * that leave the screen open, falls through to re-enabling submit and closing the dialog.
	 */
	protected void switchCode(int addCode) {
		
		Message msg = Message.obtain();
		switch (addCode) {

		case 0:// 添加成功

			Intent intentBroad=new Intent();
			intentBroad.setAction("com.pb.itisforlife.receiver");
			sendBroadcast(intentBroad);
			
			Intent intent1 = new Intent(this,GateawayNetSettingActivity.class);
			intent1.putExtra("userId", userId);
			intent1.putExtra("equipmentId", equipmentId);
			startActivityForResult(intent1,109);
			
			break;

		case -1:// 系统繁忙

			msg.obj = "系统繁忙";
			handler.sendMessage(msg);
			finish();
		
			break;

		case 50017:// 网络异常

			msg.obj = "网络异常";
			handler.sendMessage(msg);
			finish();
			break;

		case 50019:// 添加失败

			msg.obj = "添加失败";
			handler.sendMessage(msg);
			finish();

			break;
		}
		tv_submit.setClickable(true);
		if(dialogRefresh.isShowing())
		{
			dialogRefresh.dismiss();
			animationDrawable.stop();
		}	
	}
	protected void showDialogLoadingData() {

		// A new dialog and AnimationDrawable are created on each submit, replacing the fields that
		// the callbacks dismiss and stop.
		AlertDialog.Builder builder = new AlertDialog.Builder(AddTemGatewayActivity.this, R.style.dialog);
		dialogRefresh = builder.create();
		dialogRefresh.setCanceledOnTouchOutside(false);
		View dialogContentView = LayoutInflater.from(AddTemGatewayActivity.this).inflate(R.layout.rotate_image_view, null);
		ImageView imageView = (ImageView) dialogContentView.findViewById(R.id.dialog_rotate_drawable);
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
		
		dialogRefresh.show();
		WindowManager m = dialogRefresh.getWindow().getWindowManager();
		m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dialogRefresh.getWindow().getAttributes(); // 获取对话框当前的参值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogRefresh.getWindow().setAttributes(p); // 设置生效
		// setContentView comes after show() because an AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier. The window size is also set after
		// show() so that it applies to the created window.
		dialogRefresh.setContentView(dialogContentView);
		animationDrawable.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 103 from the gateway network setup screen is passed on to this screen's caller;
		// any other result leaves this screen open.
		if (resultCode == 103) {
			setResult(103);
			finish();
		}
	}
	
	@Override
	public void finish() {
		
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}
	@Override
	protected void onDestroy() {
		
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets 101 for every key, not only back, before the default handling, which finishes the
		// activity when back is pressed.
		setResult(101);
		return super.onKeyDown(keyCode, event);
	}
}
