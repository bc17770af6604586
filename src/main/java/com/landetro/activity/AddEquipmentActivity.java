/*
 * Lets the user register a device under a project: the launching Intent supplies the device
 * number, type codes, project and user ID, which initData displays and keeps in fields. On start
 * it asks the server for the user's connected gateway and shows that gateway's alias. Submitting
 * sends two POST requests in sequence. First a check request runs, and its errcode picks a branch
 * in switchFirstAddEquipmentCode. Only when that errcode is 0 does the add request follow, and
 * switchCode handles its errcode. A loading dialog and a disabled submit button cover the whole
 * chain until a reply or a network failure ends it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;
import com.landetro.myequipment.helper.HttpHelper;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;
import com.landetro.myequipment.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 添加设备界面
 * 
 */
public class AddEquipmentActivity extends Activity implements OnClickListener {

	// 用户的ID
	private String userId;
	// 设备号
	private String equipmentId;
	// 设备别名
	private String equipmentOtherName;

	// 工程的编号
	private String eGroupNum;
	// 设备类型 硬件
	private String equipmentTypeNumAdd;
	// 网关别名
	private String gateOtherName;
	/**
	 * Created in onCreate and shared by the gateway query and both submit requests.
	 */
	private HttpUtils httpUtils;

	private ImageButton ib_back_equipment;
	private EditText et_equipment_other_name;
	private TextView tv_equipment_type;
	private TextView tv_equipment_id;
	private TextView tv_equipment_group;
	private TextView tv_equipment_gate;
	private TextView tv_submit;
	
	// 加载数据等待
	private AlertDialog dialogRefresh;

	// 加载中显示
	private AnimationDrawable animationDrawable;
	
	/**
	 * Shows msg.obj as a String in a short toast. switchCode queues its failure texts here and
	 * calls finish() right after, so the toast appears when the queued message is handled.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Toast.makeText(AddEquipmentActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
		};
	};
	// 工程的名称
	private String eGroupName;
	// 已有的设备名称列表
	private ArrayList<String> listEquipmentNames;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_equipment);
		App.getInstance().getAllActivity().add(this);
		//半透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
	    }
		// Must exist before initData runs, because initData sends the gateway query through it.
		httpUtils = new HttpUtils();
		initView();
		initData();
	}

	private void initView() {
		
		ib_back_equipment = (ImageButton) findViewById(R.id.ib_back_equipment);
		tv_equipment_type = (TextView) findViewById(R.id.tv_equipment_type);
		tv_equipment_id = (TextView) findViewById(R.id.tv_equipment_id);
		tv_equipment_group = (TextView) findViewById(R.id.tv_equipment_group);
		tv_equipment_gate = (TextView) findViewById(R.id.tv_equipment_gate);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		et_equipment_other_name = (EditText) findViewById(R.id.et_equipment_other_name);
		// Keeps the device alias filtered by App.stringFilter and no longer than 8 characters.
		et_equipment_other_name.addTextChangedListener(new TextWatcher() {
			private int cou = 0;
			int selectionEnd = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				cou = before + count;
				String editable = et_equipment_other_name.getText().toString();
				// setText fires this watcher again, so it is only called when the filter actually
				// changed the text.
				String str = App.getInstance().stringFilter(editable);
				if(!editable.equals(str)){
					et_equipment_other_name.setText(str);
				}
				et_equipment_other_name.setSelection(et_equipment_other_name.length());
				// cou ends up as the filtered length, which afterTextChanged tests against the
				// limit.
				cou = et_equipment_other_name.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The cursor was just moved to the end, so deleting from index 8 to the selection
				// end cuts the text back. For example, a 10-character entry becomes delete(8, 10),
				// leaving its first 8 characters.
				if (cou > 8) {
					selectionEnd = et_equipment_other_name.getSelectionEnd();
					s.delete(8, selectionEnd);
				}
			}
		});
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title=(TextView)findViewById(R.id.tv_activity_title);
		// The translucent status bar lets content draw beneath it, so the bar's controls are
		// padded by its height h. With h = 60, the back button gets top 90 and sides 20, and the
		// title gets top 80.
		int statusBarHeight = App.getInstance().getStatusBarHeight(this);
		ib_back_equipment.setPadding(statusBarHeight/3, statusBarHeight*3/2, statusBarHeight/3, statusBarHeight/3);
		tv_activity_title.setPadding(statusBarHeight/3, statusBarHeight*4/3, statusBarHeight/3, statusBarHeight/3);
	}

	/**
	 * Expects the extras equipmentTypeNumAdd, equipmentType (an integer string), equipmentId and
	 * userId to be present, since each is read with toString() or parseInt. eGroupName and
	 * eGroupNum are read without conversion.
	 */
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		equipmentTypeNumAdd = bundle.get("equipmentTypeNumAdd").toString();
		listEquipmentNames= bundle.getStringArrayList("listEquipmentNames");
		// 设备类型
		int equipmentTypeNum = Integer.parseInt(bundle
				.get("equipmentType").toString());
		// 设备号
		equipmentId = bundle.get("equipmentId").toString();
		tv_equipment_type.setText(switchEquipmentType(equipmentTypeNum));
		tv_equipment_id.setText(equipmentId);

		// 工程名称
		eGroupName = (String) bundle.get("eGroupName");
		tv_equipment_group.setText(eGroupName);

		// 用户ID
		userId = bundle.get("userId").toString();

		eGroupNum = bundle.getString("eGroupNum");

		// 查询连接的网关
		String connectedGateUrl = Url.selectUserConnectionGate(userId);
		LogUtil.e("连接", connectedGateUrl);
		// The gateway alias only fills its field once this asynchronous reply arrives, so the
		// screen can be used before it is shown.
		httpUtils.send(HttpMethod.POST, connectedGateUrl,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AddEquipmentActivity.this, "网络连接失败,请稍候重试", Toast.LENGTH_SHORT).show();
						LogUtil.e("连接", arg0.getExceptionCode() + "");
						LogUtil.e("连接", arg0.getMessage().toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (TextUtils.isEmpty(arg0.result)
								|| "{}".equals(arg0.result)) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(AddEquipmentActivity.this,
											"服务器出错,关联网关失败",
											Toast.LENGTH_SHORT).show();
								}
							});
						}else {
							try {
								LogUtil.e("查询网关结果", arg0.result);
								// The reply is expected to be a JSON array whose first element is
								// an object carrying errcode and, on success, gwalias.
								String gateResult = new JSONArray(arg0.result).get(0).toString();
								HashMap<String, Object> connectedGateMap = JsonUtil.parseJsonToMap(gateResult);
								String gateCode = (String) connectedGateMap.get("errcode");
								LogUtil.e(AddEquipmentActivity.this, gateCode+"__----______");
								int codeLinkde = Integer.parseInt(gateCode);
								// errcode 0 shows the gateway alias and -1 shows a busy toast. Any
								// other code leaves the gateway field untouched.
								switch (codeLinkde) {
								case -1:
									Toast.makeText(AddEquipmentActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
									break;
								case 0:
									gateOtherName = connectedGateMap.get("gwalias").toString();
									LogUtil.e(AddEquipmentActivity.this, gateOtherName + "__----______");
									runOnUiThread(new Runnable()  {
										@Override
										public void run() {
											// 连接网关
											tv_equipment_gate.setText(gateOtherName);
										}
									});
									break;

								default:
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
		// 为布局添加点击事件
		ib_back_equipment.setOnClickListener(this);
		// Both clickable views route to onClick, which tells them apart by view ID.
		tv_submit.setOnClickListener(this);
	}

	/**
	 * 查询用户连接的网关
	 * 
	 * @param userId
	 *            : 用户ID
	 * @return ：返回查询的结果
	 */
	private String selectUserConnectionGate(String userId) {
		// 查询连接的网关
		String url = Url.selectUserConnectionGate(userId);
		String result = HttpHelper.post(url);
		return result;
	}

	/**
	 * 判断是那种传感器
	 * 
	 * @param num
	 * @return
	 */
	private String switchEquipmentType(int num) {
		String equipmentStr = null;
		LogUtil.e(this, "11111111" + num);
		// Maps the numeric type to a display label, for example 4 gives the smart-socket label.
		// Values other than 2, 3, 4 or 7 give the unrecognized label.
		switch (num) {
		case 2:
			equipmentStr = "环境控制器";
			break;
		case 3:
			equipmentStr = "环境遥控器";
			break;
		case 4:
			equipmentStr = "智能插座";
			break;
		case 7:
			equipmentStr = "环境传感器";
			break;
		default:
			equipmentStr = "不能识别";
			break;
		}
		return equipmentStr;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back_equipment:
			// Returns the same result code, 101, that a successful add sets in switchCode.
			setResult(resultCode);
			finish();
			break;
		case R.id.tv_submit:
			equipmentOtherName = et_equipment_other_name.getText().toString();
			// An empty alias stops here, before any dialog or request is started.
			if (TextUtils.isEmpty(equipmentOtherName)) {
				Toast.makeText(AddEquipmentActivity.this, "设备别名不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				showDialogLoadingData();
				// Disabled so a second tap cannot start a parallel chain. Each failure path below
				// re-enables it and dismisses the dialog.
				tv_submit.setClickable(false);
				// userId must be a numeric string here because it is passed as an int.
				String firstAdd = Url.firstAddEquipment(eGroupNum,equipmentTypeNumAdd,equipmentId,Integer.parseInt(userId));
				httpUtils.send(HttpMethod.POST, firstAdd, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AddEquipmentActivity.this, "网络连接失败,请稍候重试", Toast.LENGTH_SHORT).show();
						if(dialogRefresh.isShowing()){
							dialogRefresh.dismiss();
							animationDrawable.stop();
						}
						tv_submit.setClickable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (TextUtils.isEmpty(arg0.result)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tv_submit.setClickable(true);
									Toast.makeText(AddEquipmentActivity.this,
											"服务器出错,请稍后重试", Toast.LENGTH_SHORT)
											.show();
								}
							});
							if(dialogRefresh.isShowing()){
								dialogRefresh.dismiss();
								animationDrawable.stop();
							}
						}else {
							// The parsed map travels with the code to the UI thread so the 50008
							// branch can read the account name from it.
							final HashMap<String, Object> firstAddMap = JsonUtil.parseJsonToMap(arg0.result);
							String firstCodeStr = firstAddMap.get("errcode").toString();
							final int firstAddCode = Integer.parseInt(firstCodeStr);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									switchFirstAddEquipmentCode(firstAddCode,firstAddMap);
								}
							});
						}
					}
				});
			}

			break;
		}
	}
	/**
	 * Result code passed to setResult both on back and after a successful add.
	 */
	private int resultCode = 101;
	/**
	 * Handles the check reply. Code 0 sends the add request and leaves the dialog open until that
	 * reply arrives. Code 50008 reports the device as already added, and any other code shows a
	 * server-error toast.
	 */
	protected void switchFirstAddEquipmentCode(int firstAddCode,
			HashMap<String, Object> firstAddMap) {
		switch (firstAddCode) {
		case 0:
			String addUrl = Url.addGate(userId, equipmentOtherName, eGroupNum,
					equipmentTypeNumAdd, equipmentId, null);
			LogUtil.e("直接添加设备", addUrl);
			httpUtils.send(HttpMethod.POST, addUrl,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(AddEquipmentActivity.this,
									"网络连接失败,请稍候重试", Toast.LENGTH_SHORT).show();
							if(dialogRefresh.isShowing()){
								dialogRefresh.dismiss();
								animationDrawable.stop();
							}
							tv_submit.setClickable(true);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (TextUtils.isEmpty(arg0.result) || "{}".equals(arg0.result)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										tv_submit.setClickable(true);
										Toast.makeText(AddEquipmentActivity.this,
												"服务器出错,请稍候重试",
												Toast.LENGTH_SHORT).show();
									}
								});
								if(dialogRefresh.isShowing()){
									dialogRefresh.dismiss();
									animationDrawable.stop();
								}
							} else {
								HashMap<String, Object> addMap = JsonUtil.parseJsonToMap(arg0.result);
								String addCodeStr = addMap.get("errcode").toString();
								int addCode = Integer.parseInt(addCodeStr);
								switchCode(addCode);
							}
						}
					});
			break;
		case 50008:
			// The account name is read and shown only when the reply holds more than two entries.
			// Otherwise a generic already-added message is used.
			if (firstAddMap.size() > 2) {
				String name = firstAddMap.get("account").toString();
				Toast.makeText(AddEquipmentActivity.this, "用户" + name + "已添加此设备", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AddEquipmentActivity.this, "已添加此设备", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			Toast.makeText(AddEquipmentActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
			break;
		}
		// 不能添加时关闭加载框,提交按钮可再点
		if (firstAddCode != 0) {
			tv_submit.setClickable(true);
			if(dialogRefresh.isShowing()){
				dialogRefresh.dismiss();
				animationDrawable.stop();
			}
		}
	}

	/**
	 * Handles the add reply. Code 0 reports success to the caller and closes the screen. Codes
	 * 50019, 50017 and -1 queue a toast and close it. Any other code keeps the screen open so the
	 * user can resubmit.
	 */
	private void switchCode(int addcode) {
		Message msg = Message.obtain();
		switch (addcode) {
		case 0:
			setResult(resultCode);
			// Only device type codes "0007" and "0002" trigger the broadcast.
			if ("0007".equals(equipmentTypeNumAdd) || "0002".equals(equipmentTypeNumAdd)) {
				// 添加成功后发送广播
				Intent intentBroad = new Intent();
				intentBroad.setAction("com.pb.itisforlife.receiver");
				sendBroadcast(intentBroad);
			}
			finish();
			break;
		case 50019:
			msg.obj = "添加失败,请重试";
			handler.sendMessage(msg);
			finish();
			break;
		case 50017:
			msg.obj = "网络异常,请稍后添加";
			handler.sendMessage(msg);
			finish();
			break;
		case -1:
			msg.obj = "系统繁忙,请稍后添加";
			handler.sendMessage(msg);
			finish();
			break;
		}
		// Runs after every case, including unlisted codes, so the button and dialog are always
		// reset.
		tv_submit.setClickable(true);
		if(dialogRefresh.isShowing()){
			dialogRefresh.dismiss();
			animationDrawable.stop();
		}
	}
	/**
	 * Builds a fresh dialog on each submit and stores it and its animation in fields, which every
	 * completion path uses to dismiss it.
	 */
	protected void showDialogLoadingData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
		dialogRefresh = builder.create();
		dialogRefresh.setCanceledOnTouchOutside(false);
		View dialogContentView = LayoutInflater.from(this).inflate(
				R.layout.rotate_image_view, null);
		ImageView roImageView = (ImageView) dialogContentView
				.findViewById(R.id.dialog_rotate_drawable);
		animationDrawable = (AnimationDrawable) roImageView.getDrawable();
		dialogRefresh.show();
		WindowManager m = dialogRefresh.getWindow().getWindowManager();
		m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogRefresh.getWindow()
				.getAttributes();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The wrap-content size is applied only after show(), once the dialog window exists.
		dialogRefresh.getWindow().setAttributes(p);
		// The content view is set after show() so it replaces the layout AlertDialog installs when
		// shown. The animation is started only after that.
		dialogRefresh.setContentView(dialogContentView);
		animationDrawable.start();
	}

	/**
	 * Removes this screen from App's activity list both here and in onDestroy, so the entry is
	 * dropped whichever way the screen ends.
	 */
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
}
