/*
 * Screen for adding a device to a group once a gateway is picked from the user's gateways. On
 * entry it loads those gateways and lets the user choose one and name the device, then registers
 * both through a chain of POST requests. initData fills the parallel alias and devid lists and the
 * popup, and gatewayPosition, set by onItemClick, indexes both lists in later requests. Submit
 * checks the gateway with type "0000", then either registers it via switchFirstAddEquipmentCode
 * and switchCode or skips that on 50009, then checks and registers the device via
 * switchFirstAddEquipmentLastCode and switchAddEquipmentCode. One loading dialog stays up across
 * the chain, and each branch that ends it dismisses the dialog and re-enables submit.
 */
package com.landetro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.landetro.myequipment.bean.GatewayOnly;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.spinner.AbstractSpinerAdapter;
import com.landetro.myequipment.spinner.SpinerPopWindow;
import com.landetro.myequipment.util.JsonUtil;
import com.landetro.myequipment.util.LogUtil;
import com.brareza.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddEquipmentNoGateActivity extends Activity implements View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener {
	private ImageButton ib_back_equipment;
	private TextView tv_equipment_type;
	private TextView tv_equipment_id;
	private TextView tv_equipment_group;
	private TextView tv_equipment_gate_select;
	private TextView tv_submit;
	private EditText et_equipment_other_name;
	private HttpUtils httpUtils;
	/**
	 * Extra "equipmentTypeNum" kept as its raw text; it is sent as the device type in the device
	 * requests and compared with "0007" and "0002" before the broadcast, so its exact digits
	 * matter.
	 */
	private String equipmentType;
	/**
	 * The same extra parsed as an int, used only to choose the display label in
	 * switchEquipmentType.
	 */
	private int equipmentTypeNum;
	private String equipmentId;
	private String userId;
	private String eGroupName;
	private String eGroupNum;
	
	private Context context;
	private String equipmentOtherName;
	/**
	 * Replaced by a new dialog on every showDialogLoadingData call, and every callback dismisses
	 * whichever is current, so that method must run before any request whose callback touches it.
	 */
	private AlertDialog dialogRefresh;
	private AnimationDrawable animationDrawable;
	private SpinerPopWindow mSpinerPopWindow;
	private ImageButton bt_dropodown;
	/**
	 * Parallel lists built from one gateway response: index i of aliasList names the gateway whose
	 * id sits at index i of devidList.
	 */
	private List<String> aliasList;
	private List<String> devidList;
	/**
	 * Index of the chosen gateway in both lists; it stays 0 when there is only one gateway and is
	 * set by onItemClick otherwise.
	 */
	private int gatewayPosition = 0;
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread; it
	 * toasts msg.obj with the application context, so the text still shows after the activity
	 * finishes, and it skips null or empty text.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String text=(String) msg.obj;
			if(!("".equals(text)) && text != null){
				
				Toast.makeText(getApplication(), (String)msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
	private ArrayList<String> listEquipmentNames;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_equipment_no_gate);
		// Added to the app-wide activity list; finish and onDestroy remove it again.
		App.getInstance().getAllActivity().add(this);
		//状态栏透明
		if (Build.VERSION.SDK_INT >=19){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		//初始化xutils
		httpUtils=new HttpUtils();
		//初始化控件
		initView();
		//初始化数据
		initData();
	}
	private void initView(){
		ib_back_equipment=(ImageButton) findViewById(R.id.ib_back_equipment);
		tv_equipment_type=(TextView) findViewById(R.id.tv_equipment_type);
		tv_equipment_id=(TextView) findViewById(R.id.tv_equipment_id);
		tv_equipment_group=(TextView) findViewById(R.id.tv_equipment_group);
		tv_equipment_gate_select=(TextView) findViewById(R.id.tv_equipment_gate_select);
		tv_submit=(TextView) findViewById(R.id.tv_submit);
		et_equipment_other_name=(EditText) findViewById(R.id.et_equipment_other_name);
		bt_dropodown=(ImageButton) findViewById(R.id.bt_dropdown);
		//监听软键盘输入，限制输入个数
		et_equipment_other_name.addTextChangedListener(new TextWatcher() {
			private int selectionEnd;
			private int cou;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cou=before+count;
				
				String editable = et_equipment_other_name.getText().toString();  
		        String str = App.getInstance().stringFilter(editable);  
		        if(!editable.equals(str)){  
		        	et_equipment_other_name.setText(str);  
		        } 
		        et_equipment_other_name.setSelection(et_equipment_other_name.length()); 
		        cou = et_equipment_other_name.length();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Cuts everything past the eighth character: typing a ninth character gives cou 9,
				// the cursor sits at 9, and delete(8, 9) removes that character.
				if(cou>8){
				/* 记录光标 */
                selectionEnd = et_equipment_other_name.getSelectionEnd();
                s.delete(8,selectionEnd);
				}
			}
		});
		                     
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_bar);  
        TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);  
		// Paddings scale with the status bar height so the bar clears the translucent status bar;
		// a height of 60 gives the back button 20, 90, 20, 20 and the title 20, 80, 20, 20.
		int statusBarHeight = App.getInstance().getStatusBarHeight(this);  
        ib_back_equipment.setPadding(statusBarHeight / 3, statusBarHeight * 3 / 2, statusBarHeight / 3, statusBarHeight / 3);
		tv_activity_title.setPadding(statusBarHeight / 3, statusBarHeight * 4/3, statusBarHeight / 3, statusBarHeight / 3);

	}
	private void initData(){
		context=getApplication();
		Intent intent=getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must hold equipmentTypeNum and userId, which are read through toString and
		// throw if missing; a value such as "0007" gives equipmentType "0007" and equipmentTypeNum
		// 7.
		equipmentType = bundle.get("equipmentTypeNum").toString();
		listEquipmentNames = bundle.getStringArrayList("listEquipmentNames");
		equipmentTypeNum = Integer.parseInt(bundle.get("equipmentTypeNum").toString());
		tv_equipment_type.setText(switchEquipmentType(equipmentTypeNum));
		equipmentId = (String) bundle.getCharSequence("equipmentId");
		tv_equipment_id.setText(equipmentId);
		
		eGroupName = (String) bundle.get("eGroupName");
		tv_equipment_group.setText(eGroupName);
		userId = bundle.get("userId").toString();
		eGroupNum = bundle.getString("eGroupNum");
		LogUtil.e(this, userId+"==========");
		
		// Only a starting value; onClick reads the field again, trimmed, when submit is pressed.
		equipmentOtherName = et_equipment_other_name.getText().toString();
		
		
		ib_back_equipment.setOnClickListener(this);
		tv_equipment_gate_select.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		
		//进入页面加载网络请求数据，如果只有一个网关则直接显示
		showDialogLoadingData();
		// The dialog is already showing, so every callback below can dismiss it; userId goes into
		// the URL as text here but is parsed to an int for the add requests.
		String selectAllGatewayUrl = Url.selectAllGateway(userId);
		httpUtils.send(HttpRequest.HttpMethod.POST, selectAllGatewayUrl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(AddEquipmentNoGateActivity.this, "网络连接失败,请稍候重试", Toast.LENGTH_SHORT).show();
				if(dialogRefresh.isShowing()){
					dialogRefresh.dismiss();
					animationDrawable.stop();
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// An empty body or "{}" counts as a server error: the dropdown is disabled and no
				// gateway lists or popup are built.
				if(TextUtils.isEmpty(arg0.result) || "{}".equals(arg0.result)){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AddEquipmentNoGateActivity.this, "服务器出错,请稍后添加", Toast.LENGTH_SHORT).show();
							bt_dropodown.setClickable(false);
							if(dialogRefresh.isShowing()){
								dialogRefresh.dismiss();
								animationDrawable.stop();
							}
						}
					});
				}else{
					if(dialogRefresh.isShowing()){
						dialogRefresh.dismiss();
						animationDrawable.stop();
					}
					//解析独立的网关信息
					HashMap<String, Object> selectAllGatewayMap = JsonUtil.parseJsonToMap(arg0.result);
					// errcode is turned into text by concatenation, so a numeric 0 and a string
					// "0" both match; any other code builds no lists and no popup.
					String errCode = ""+selectAllGatewayMap.get("errcode");
					if("0".equals(errCode)){
						GatewayOnly gatewayOnly = JsonUtil.parseJsonToBean(arg0.result, GatewayOnly.class);
						List<GatewayOnly.Gateway> data = gatewayOnly.getData();
						aliasList = new ArrayList<String>();
						devidList = new ArrayList<String>();
						// With at least one gateway the lists are filled in response order, and
						// the UI thread then either shows the single gateway directly or leaves
						// the choice to the popup.
						if(data.size() > 0){
							bt_dropodown.setClickable(true);
							for (GatewayOnly.Gateway gateway : data) {
								String alias = gateway.getAlias();//网关别名
								String devid = gateway.getDevid();//网关唯一码
								aliasList.add(alias);
								devidList.add(devid);

							}
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LogUtil.e(AddEquipmentNoGateActivity.this, aliasList.size()+"88888888");
									LogUtil.e(AddEquipmentNoGateActivity.this, aliasList.get(gatewayPosition)+"88888888");
									// Exactly one gateway: its alias at index 0 is shown, the text
									// stops responding to clicks and the dropdown is hidden, so
									// submit uses index 0.
									if(aliasList.size() == 1){
										tv_equipment_gate_select.setText(aliasList.get(gatewayPosition));
										tv_equipment_gate_select.setClickable(false);
										bt_dropodown.setVisibility(View.GONE);
									}
									setupViews();  //初始化下拉菜单控件
								}
							});
						}else{
							// No gateways: the dropdown is disabled and no popup is created, so
							// showSpinWindow returns early on later clicks.
							bt_dropodown.setClickable(false);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(AddEquipmentNoGateActivity.this, "没有查询到网关,请添加网关", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
			}
		});
		//点击下拉菜单，弹出PopWindow
		bt_dropodown.setOnClickListener(this);
		
	}
	
	//设备类型编号转为显示名称
	private String switchEquipmentType(int equipmentTypeNum) {
		// Maps the numeric type to a display label: 2, 3, 4 and 7 each have their own, and any
		// other number gets the unrecognised label.
		String str;
		switch (equipmentTypeNum) {
		case 2:
			str = "环境控制器";
			break;
		case 3:
			str = "环境遥控器";
			break;
		case 4:
			str = "智能插座";
			break;
		case 7:
			str = "环境传感器";
			break;

		default:
			str = "不能识别";
			break;
		}
		return str;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back_equipment:
			// Back returns 101 to the caller, the same code used after a finished or failed add.
			setResult(101);
			finish();
			break;
		case R.id.tv_equipment_gate_select:
			showSpinWindow();
			break;
		case R.id.tv_submit:
			// Both inputs are read trimmed, so names made only of spaces fail the checks below.
			equipmentOtherName = et_equipment_other_name.getText().toString().trim();
			String gateName = tv_equipment_gate_select.getText().toString().trim();
			if(TextUtils.isEmpty(equipmentOtherName)){
				Toast.makeText(context, "设备别名不能为空", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(gateName)){
				Toast.makeText(context, "请选择网关", Toast.LENGTH_SHORT).show();
			}else{
				// Submit stays disabled until some branch of the request chain ends and re-enables
				// it, which stops a second chain from starting.
				tv_submit.setClickable(false);
				showDialogLoadingData();
				//添加设备请求，需要先第一次添加，再添加过去
				addEquipmentNoGateway();
			}
			break;
			//点击spinner下拉框也弹出菜单
		case R.id.bt_dropdown:
			showSpinWindow();
			break;
		default:
			break;
		}
	}
	private void addEquipmentNoGateway(){
		// First step for the chosen gateway: its own id with type "0000"; userId must parse as an
		// int or this throws before any request is sent.
		String firstAddEquipmentUrl = Url.firstAddEquipment(eGroupNum, "0000", devidList.get(gatewayPosition), Integer.parseInt(userId));
		httpUtils.send(HttpRequest.HttpMethod.POST, firstAddEquipmentUrl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(AddEquipmentNoGateActivity.this, "网络连接失败,请稍候重试", Toast.LENGTH_SHORT).show();
				if(dialogRefresh.isShowing()){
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
							Toast.makeText(AddEquipmentNoGateActivity.this, "服务器出错,请稍后重试", Toast.LENGTH_SHORT).show();
							if(dialogRefresh.isShowing()){
								dialogRefresh.dismiss();
								animationDrawable.stop();
							}
						}
					});
				}else{
					final HashMap<String, Object> firstAddEquipmentMap = JsonUtil.parseJsonToMap(arg0.result);
					// errcode must be present and numeric; the code and the whole map go on to
					// switchFirstAddEquipmentCode, which needs the map for the 50008 message.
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
	}
	protected void switchFirstAddEquipmentCode(int firstAddEquipmentCode,HashMap<String, Object> firstAddEquipmentMap) {
		// 0: register the chosen gateway under its alias with Url.addGate; switchCode then decides
		// whether the chain continues.
		if(firstAddEquipmentCode == 0){
			//添加网关
			String addGateUrl = Url.addGate(userId, aliasList.get(gatewayPosition), eGroupNum, "0000", devidList.get(gatewayPosition), null);
			httpUtils.send(HttpRequest.HttpMethod.POST, addGateUrl, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(AddEquipmentNoGateActivity.this, "网络连接失败,请稍后重试", Toast.LENGTH_SHORT).show();
					if(dialogRefresh.isShowing()){
						dialogRefresh.dismiss();
						animationDrawable.stop();
					}
					tv_submit.setClickable(true);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if(TextUtils.isEmpty(arg0.result) || "{}".equals(arg0.result)){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tv_submit.setClickable(true);
								Toast.makeText(AddEquipmentNoGateActivity.this, "服务器出错,请稍后重试", Toast.LENGTH_SHORT).show();
								if(dialogRefresh.isShowing()){
									dialogRefresh.dismiss();
									animationDrawable.stop();
								}
							}
						});
					}else{
						HashMap<String, Object> addGateMap = JsonUtil.parseJsonToMap(arg0.result);
						String addGateCode=(String) addGateMap.get("errcode");
						int addCode = Integer.parseInt(addGateCode);
						switchCode(addCode);
					}
				}
			});
					
			
		}else if(firstAddEquipmentCode ==  50008){
			// With more than two entries the map is read for an account value, which is named in
			// the message; otherwise a generic message shows.
			if(firstAddEquipmentMap.size()>2){
				String addedUserName = firstAddEquipmentMap.get("account").toString();
				Toast.makeText(AddEquipmentNoGateActivity.this, "用户"+addedUserName+"已添加此设备", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(AddEquipmentNoGateActivity.this, "已添加此设备", Toast.LENGTH_SHORT).show();
			}
			tv_submit.setClickable(true);
		}else if(firstAddEquipmentCode == 50009){
			Toast.makeText(AddEquipmentNoGateActivity.this, "正在添加设备", Toast.LENGTH_SHORT).show();
			String firstAddEquipmentUrl = Url.firstAddEquipment(eGroupNum, equipmentType, equipmentId, Integer.parseInt(userId));
			httpUtils.send(HttpRequest.HttpMethod.POST, firstAddEquipmentUrl, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					tv_submit.setClickable(true);
					Toast.makeText(AddEquipmentNoGateActivity.this, "网络连接失败,请稍后重试", Toast.LENGTH_SHORT).show();
					if(dialogRefresh.isShowing()){
						dialogRefresh.dismiss();
						animationDrawable.stop();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if(TextUtils.isEmpty(arg0.result)){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_submit.setClickable(true);
								Toast.makeText(AddEquipmentNoGateActivity.this, "服务器出错,请稍后重试", Toast.LENGTH_SHORT).show();
								if(dialogRefresh.isShowing()){
									dialogRefresh.dismiss();
									animationDrawable.stop();
								}
							}
						});
					}else{
						final HashMap<String, Object> firstAddEquipmentMap = JsonUtil.parseJsonToMap(arg0.result);
						final int firstAddEquipmentCode = Integer.parseInt(firstAddEquipmentMap.get("errcode").toString());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switchFirstAddEquipmentLastCode(firstAddEquipmentCode,firstAddEquipmentMap);
							}
						});
					}
				}
			});
		}else{
			Toast.makeText(AddEquipmentNoGateActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
		}
		// 不能添加时关闭加载框,提交按钮可再点
		if(firstAddEquipmentCode != 0 && firstAddEquipmentCode != 50009){
			// Codes 0 and 50009 still have a request in flight and keep the dialog; 50008 and any
			// other code end the chain here.
			tv_submit.setClickable(true);
			if(dialogRefresh.isShowing()){
				dialogRefresh.dismiss();
				animationDrawable.stop();
			}
		}
	}
	/**
	 * This handles the result of registering the gateway. 0 moves on to the device's own first
	 * check. -1, 50017 and 50019 show a message and close with result 101. Other codes only close
	 * the loading dialog.
	 */
	protected void switchCode(final int addCode) {
		// Each error branch posts its text to handler and finishes at once; the toast still
		// appears because handler uses the application context.
		Message msg = Message.obtain();
		switch (addCode) {
		case 0:
			//网关添加成功后第一次添加设备
			String firstAddEquipmentUrl = Url.firstAddEquipment(eGroupNum, equipmentType, equipmentId, Integer.parseInt(userId));
			// Gateway registered: the device itself is checked next, as in the 50009 path, and the
			// result goes to switchFirstAddEquipmentLastCode.
			httpUtils.send(HttpRequest.HttpMethod.POST, firstAddEquipmentUrl, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(AddEquipmentNoGateActivity.this,"网络连接失败,请稍后重试",Toast.LENGTH_SHORT).show();
					if(dialogRefresh.isShowing()){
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
								Toast.makeText(AddEquipmentNoGateActivity.this, "服务器出错,请稍后重试", Toast.LENGTH_SHORT).show();
								if(dialogRefresh.isShowing()){
									dialogRefresh.dismiss();
									animationDrawable.stop();
								}
							}
						});
					}
					else{
						final HashMap<String, Object> firstAddEquipmentMap = JsonUtil.parseJsonToMap(arg0.result);
						final int firstAddEquipmentCode = Integer.parseInt(firstAddEquipmentMap.get("errcode").toString());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switchFirstAddEquipmentLastCode(firstAddEquipmentCode,firstAddEquipmentMap);
							}
						});
					}
				}
			});
			break;
		case -1:
			msg.obj = "系统繁忙";
			handler.sendMessage(msg);
			setResult(101);
			finish();
			break;
		case 50017:
			msg.obj = "网络异常";
			handler.sendMessage(msg);
			setResult(101);
			finish();
			break;
		case 50019:
			msg.obj = "添加失败";
			handler.sendMessage(msg);
			setResult(101);
			finish();
			break;
		default:
			break;
		}
		// 除了接着添加设备,都关闭加载框
		if(addCode != 0){
			tv_submit.setClickable(true);
			if(dialogRefresh.isShowing()){
				dialogRefresh.dismiss();
				animationDrawable.stop();
			}
		}
	}
	
	/**
	 * Last step of the chain, handling the result of registering the device: 0 returns 101 and
	 * finishes, broadcasting first for the "0007" and "0002" types; -1, 50017 and 50019 act as in
	 * switchCode.
	 */
	private void switchAddEquipmentCode(int addCode) {
		Message msg = Message.obtain();
		switch (addCode) {
		case 0:
			setResult(101);
			//添加控制器或传感器后发送广播
			 if("0007".equals(equipmentType) || "0002".equals(equipmentType)){
				 // Reached only when the type text is exactly "0007" or "0002"; the broadcast
				 // carries just its action and no extras.
				 Intent intentBroad = new Intent();
				 //自定义的动作
				 intentBroad.setAction("com.pb.itisforlife.receiver");
				 sendBroadcast(intentBroad);
			 }
			finish();
			break;
		case -1:
			msg.obj = "系统繁忙";
			handler.sendMessage(msg);
			setResult(101);
			finish();
			break;
		case 50017:
			msg.obj = "网络异常";
			handler.sendMessage(msg);
			setResult(101);
			finish();
			break;
		case 50019:
			msg.obj = "添加失败";
			handler.sendMessage(msg);
			setResult(101);
			finish();
			break;
		default:
			break;
		}
		// Runs for every code, including 0 and the error codes that already called finish, so the
		// dialog is closed either way; unknown codes only close it and re-enable submit.
		tv_submit.setClickable(true);
		if(dialogRefresh.isShowing()){
			dialogRefresh.dismiss();
			animationDrawable.stop();
		}
	}
	
	/**
	 * Handles the device's first check, reached from switchCode after the gateway is registered or
	 * directly from the 50009 branch.
	 */
	private void switchFirstAddEquipmentLastCode(
			int firstAddEquipmentCode,
			HashMap<String, Object> firstAddEquipmentMap) {
		if(firstAddEquipmentCode == 0){
			// The device goes through the same addGate endpoint, with the trimmed alias the user
			// typed, the type text and the device id from the extras.
			String addEquipmentUrl = Url.addGate(userId, equipmentOtherName, eGroupNum, equipmentType, equipmentId, null);
			httpUtils.send(HttpRequest.HttpMethod.POST, addEquipmentUrl, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(AddEquipmentNoGateActivity.this,"网路连接失败,请稍候重试",Toast.LENGTH_SHORT).show();
					if(dialogRefresh.isShowing()){
						dialogRefresh.dismiss();
						animationDrawable.stop();
					}
					tv_submit.setClickable(true);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if(TextUtils.isEmpty(arg0.result) || "{}".equals(arg0.result)){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_submit.setClickable(true);
								Toast.makeText(AddEquipmentNoGateActivity.this, "服务器出错,请稍后重试", Toast.LENGTH_SHORT).show();
								if(dialogRefresh.isShowing()){
									dialogRefresh.dismiss();
									animationDrawable.stop();
								}
							}
						});
					} else{
						HashMap<String, Object> addEquipmentMap = JsonUtil.parseJsonToMap(arg0.result);
						String addEquipmentCode=addEquipmentMap.get("errcode").toString();
						int addCode = Integer.parseInt(addEquipmentCode);
						switchAddEquipmentCode(addCode);
					}
				}
			});
		}
		else if(firstAddEquipmentCode ==  50008){
			if(firstAddEquipmentMap.size()>2){
				String addedUserName = firstAddEquipmentMap.get("account").toString();
				Toast.makeText(AddEquipmentNoGateActivity.this, "用户"+addedUserName+"已添加此设备", Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(AddEquipmentNoGateActivity.this, "已添加此设备", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(AddEquipmentNoGateActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
		}
		// Only code 0 leaves a request running; 50008 and any other code end the chain here.
		if(firstAddEquipmentCode != 0){
			tv_submit.setClickable(true);
			if(dialogRefresh.isShowing()){
				dialogRefresh.dismiss();
				animationDrawable.stop();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A scan result is split into its last four characters, the type number, and everything
		// before them, the id; a 10-character code gives a 6-character id. Both go to
		// AddGateActivity with request code 107.
		if(resultCode == CaptureActivity.RESULT_SCAN){
			Bundle extras = data.getExtras();
			String equipmentCode = extras.getString("code");
			int length = equipmentCode.length();
			String equipmentTypeNumAdd = equipmentCode.substring(length-4);
			Integer.parseInt(equipmentCode.substring(length-1).toString());
			String equipmentId = equipmentCode.substring(0, length-4);
			Intent intent = new Intent(AddEquipmentNoGateActivity.this,AddGateActivity.class);
			intent.putExtra("equipmentType", "网关");
			intent.putExtra("equipmentTypeNumAdd", equipmentTypeNumAdd);
			intent.putExtra("equipmentId", equipmentId);
			intent.putExtra("eGroupName", eGroupName);
			intent.putExtra("userId", userId);
			intent.putExtra("eGroupNum", eGroupNum);
			startActivityForResult(intent,107);
		}else if(resultCode == 101){
			setResult(101);
			finish();
		}
	}
	//下拉菜单初始化
	private void setupViews(){
		
		// Built from the filled aliasList; choices come back through onItemClick.
		mSpinerPopWindow = new SpinerPopWindow(context);
		mSpinerPopWindow.refreshData(aliasList,0);
		mSpinerPopWindow.setItemListener(this);

	}
	//显示选中的网关
	private void showSelectedGateway(int pos) {
		// Out-of-range positions leave the shown text as it was.
		if (pos >= 0 && pos < aliasList.size()){
			String value = aliasList.get(pos);
			//点击下拉菜单赋值
			tv_equipment_gate_select.setText(value);
		}
	}
	private void showSpinWindow(){
		Log.e("", "showSpinWindow");
		// 网关列表尚未加载时没有下拉菜单
		if (mSpinerPopWindow == null) {
			return;
		}
		// Gives the popup the width of the gate text view and opens it below that view.
		mSpinerPopWindow.setWidth(tv_equipment_gate_select.getWidth());
		mSpinerPopWindow.showAsDropDown(tv_equipment_gate_select);
	}
	protected void showDialogLoadingData() {
		// Each call builds a new dialog and overwrites dialogRefresh and animationDrawable;
		// touching outside does not close it, so it stays until a callback dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
		dialogRefresh = builder.create();
		dialogRefresh.setCanceledOnTouchOutside(false);
		View dialogContentView = LayoutInflater.from(this).inflate(
				R.layout.rotate_image_view, null);
		ImageView imageView = (ImageView) dialogContentView
				.findViewById(R.id.dialog_rotate_drawable);
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
		// The dialog is shown before its window size and content view are set; the size is then
		// set to wrap the spinning image.
		dialogRefresh.show();
		WindowManager m = dialogRefresh.getWindow().getWindowManager();
		m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogRefresh.getWindow().getAttributes();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogRefresh.getWindow().setAttributes(p);
		dialogRefresh.setContentView(dialogContentView);
		// The animation starts last, once its view is in the dialog.
		animationDrawable.start();
	}
	@Override
	public void onItemClick(int pos) {
		showSelectedGateway(pos);
		// The position is stored even if showSelectedGateway rejected it; later requests read both
		// lists at this index.
		gatewayPosition = pos;
	}
	@Override
	public void finish() {
		// Removing here and in onDestroy takes the activity out of the registry whichever way it
		// ends.
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}
	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}
}
