/*
 * Shows one device's name, type label and id, and lets the user rename it, remove it, or open a
 * settings screen chosen by its type. The launching intent's extras are read only in initData,
 * which NetworkChangeReceiver (registered in onCreate) calls whenever a connectivity broadcast
 * reports an available network. Rename and remove each send a POST through the shared HttpUtils
 * and branch on the integer "errcode" in the JSON reply. The activity adds itself to the App-wide
 * activity list and removes itself, and unregisters its receiver, in finish and onDestroy.
 */
package com.landetro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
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
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;
import com.landetro.myequipment.util.LogUtil;

import java.util.ArrayList;
import java.util.Map;

public class MyEquipmentDetilsActivity extends Activity implements
		OnClickListener {
	private RelativeLayout rl_equipment_name;
	private TextView equipment_name;
	private ImageButton ib_back_room;
	private ImageButton ib_equipment_name;
	private ImageButton ib_equipment_setting;
	private RelativeLayout rl_hongwai;
	private TextView equipment_type;
	private TextView equipment_id;
	/**
	 * eId and equipmentId are both read from the same "eId" extra. eId goes into the rename,
	 * remove and settings requests, while equipmentId is shown on screen and sent to the gateway
	 * network screen.
	 */
	private String eId;
	private String eGroupNum;
	private int userId;
	private RelativeLayout rl_net;
	private TextView ib_equipment_remove;
	private String equipmentId;
	private RelativeLayout rl_equipment_version;
	private ImageButton ib_equipment_version;
	private AlertDialog dialogRefresh;
	private ImageButton ib_gate_net_setting;
	private AnimationDrawable animationDrawable;
	private int eTypeNum;
	private HttpUtils httpUtils;
	private String removeEquipmentData;
	/**
	 * Group ids compared with eGroupNum; when the list holds the device's group, rename and remove
	 * are not offered.
	 */
	private ArrayList<String> listOtherGroups;
	private ArrayList<String> listEquipmentNames;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_equipment_detils);
		App.getInstance().getAllActivity().add(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// This receiver is the only caller of initData, so the labels and most click listeners are
		// set only after a connectivity broadcast reports an available network.
		intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		changeReceiver = new NetworkChangeReceiver();
		registerReceiver(changeReceiver, intentFilter);
		// One HttpUtils instance serves both the rename and the remove requests.
		httpUtils = new HttpUtils();
		initView();
	}

	private void initView() {
		rl_equipment_name = (RelativeLayout) findViewById(R.id.rl_equipment_name);
		rl_net = (RelativeLayout) findViewById(R.id.rl_net);
		rl_hongwai = (RelativeLayout) findViewById(R.id.rl_hongwai);
		ib_back_room = (ImageButton) findViewById(R.id.ib_back_room);
		ib_equipment_name = (ImageButton) findViewById(R.id.ib_equipment_name);
		ib_equipment_setting = (ImageButton) findViewById(R.id.ib_equipment_setting);
		ib_gate_net_setting = (ImageButton) findViewById(R.id.ib_gate_net_setting);
		equipment_name = (TextView) findViewById(R.id.equipment_name);
		equipment_type = (TextView) findViewById(R.id.equipment_type);
		equipment_id = (TextView) findViewById(R.id.equipment_id);
		ib_equipment_remove = (TextView) findViewById(R.id.ib_equipment_remove);
		
		RelativeLayout rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		int statusBarHeight = App.getInstance().getStatusBarHeight(this);
		// Padding is in whole pixels using integer division. With a 72 px status bar the back
		// button gets 24 left, 108 top, 24 right and 24 bottom, and the title gets 96 on top.
		ib_back_room.setPadding(statusBarHeight / 3, statusBarHeight * 3 / 2, statusBarHeight / 3, statusBarHeight / 3);
		tv_activity_title.setPadding(statusBarHeight / 3, statusBarHeight * 4 / 3, statusBarHeight / 3, statusBarHeight / 3);
	}

	private void initData() {
		// 接收点击单个设备传过来的数据
		Intent intent = getIntent();
		// The bundle is kept in a field. "userId" must hold an Integer, the other extras Strings,
		// and "eType" must parse as a decimal int.
		bundle = intent.getExtras();
		eGroupNum = (String) bundle.get("eGroupNum");// 设备组ID
		userId = (Integer) bundle.get("userId");
		eId = (String) bundle.get("eId");// 设备Id
		listOtherGroups = bundle.getStringArrayList("list");
		listEquipmentNames = bundle.getStringArrayList("listEquipmentNames");
		String eOldName = (String) bundle.get("eName");

		equipment_name.setText(eOldName);
		String eType = (String) bundle.get("eType");// 设备类型
		// eTypeNum drives the type label, which rows are shown, which settings screen opens, and
		// whether removal sends a broadcast.
		eTypeNum = Integer.parseInt(eType);
		String eTypeUse = switchEquipmentType(eTypeNum);
		equipment_type.setText(eTypeUse);
		equipmentId = (String) bundle.get("eId");
		equipment_id.setText(equipmentId);
		LogUtil.e("设备类型编号", eTypeNum + "==========");
		// The network row is only ever made visible, for type 0; no path here hides it again.
		if (eTypeNum == 0) {
			rl_net.setVisibility(View.VISIBLE);
		}
		if (eTypeNum == 3) {
			rl_hongwai.setVisibility(View.GONE);
		}
		// In another user's room the remove and rename controls are hidden. A null list throws here.
		if (listOtherGroups.contains(eGroupNum)) {
			ib_equipment_remove.setVisibility(View.GONE);
			ib_equipment_name.setVisibility(View.INVISIBLE);
		} else {
			ib_equipment_remove.setVisibility(View.VISIBLE);
			ib_equipment_name.setVisibility(View.VISIBLE);
		}
		// Each later broadcast reassigns these same listeners and resets the labels from the
		// extras again.
		ib_back_room.setOnClickListener(this);
		rl_equipment_name.setOnClickListener(this);
		rl_hongwai.setOnClickListener(this);
		ib_equipment_remove.setOnClickListener(this);
		rl_net.setOnClickListener(this);
	}

	/**
	 * Only codes 0, 2, 3, 4 and 7 have their own label; any other code, such as 1 or 5, returns
	 * the default label.
	 */
	private String switchEquipmentType(int eTypeNum) {
		String equipmentType = "";
		switch (eTypeNum) {
		case 0:
			equipmentType = "网关";
			break;
		case 2:
			equipmentType = "环境控制器";
			break;
		case 3:
			equipmentType = "环境遥控器";
			break;
		case 4:
			equipmentType = "智能插座";
			break;
		case 7:
			equipmentType = "环境传感器";
			break;
		default:
			equipmentType = "不能识别";
			break;
		}
		return equipmentType;
	}

	/**
	 * Sent back to the caller by the back button, any key press and a successful removal. The
	 * resultCode parameter of onActivityResult shadows this field.
	 */
	private int resultCode = 101;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back_room:
			setResult(resultCode);
			finish();
			break;
		case R.id.rl_equipment_name:
			LogUtil.e("关注组的集合长度", listOtherGroups.size() + "-----------");
			LogUtil.e("关注组的集合长度", listOtherGroups + "-----------");
			// The rename dialog opens once, and only for a device in the user's own room.
			if (!listOtherGroups.contains(eGroupNum)) {
				showDialogRepalceEquipmentName();
			}
			break;

		case R.id.rl_hongwai:
			switchEquipmentSetting(eTypeNum);
			break;
		// Started for result with request code 109; the reply is handled in onActivityResult.
		case R.id.rl_net: 
			Intent netIntent = new Intent(MyEquipmentDetilsActivity.this,GateawayNetSettingActivity.class);
			netIntent.putExtra("userId", userId);
			netIntent.putExtra("equipmentId", equipmentId);
			startActivityForResult(netIntent, 109);
			break;
		case R.id.ib_equipment_remove:
			showDialogRemoveEquipment();
			break;
		default:
			break;
		}
	}

	/**
	 * The target screen gets eId and the type code as a String. Only types 2, 4, 7 and 0 open a
	 * screen, so for type 3 or an unknown code the click does nothing.
	 */
	private void switchEquipmentSetting(int eTypeNum) {
		Intent intent = new Intent();
		intent.putExtra("eId", eId);
		intent.putExtra("eType", eTypeNum + "");
		switch (eTypeNum) {
		case 2:
			intent.setClass(this, EnvironmentSettingActivity.class);
			startActivity(intent);
			break;
		case 4:
			intent.setClass(this, SocketSettingActivity.class);
			startActivity(intent);
			break;
		case 7:
			intent.setClass(this, TransducerActivity.class);
			startActivity(intent);
			break;
		case 0:
			intent.setClass(this, GateSettingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private Bundle bundle;

	@SuppressLint("InflateParams")
	private void showDialogRemoveEquipment() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The custom view is attached only after show(). AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		final AlertDialog dialog = builder.create();
		View view = View.inflate(this, R.layout.dialog_delete_room, null);
		TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		TextView bt_submit = (TextView) view.findViewById(R.id.bt_submit);
		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
		tv_delete.setText("确认要删除设备吗?");
		tv_delete.setTextColor(Color.BLACK);
		bt_submit.setTextColor(Color.BLACK);
		bt_cancel.setTextColor(Color.RED);
		dialog.show();
		WindowManager m = dialog.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The dialog is 80% of the display width, for example 864 px on a 1080 px display, and its
		// height wraps the content.
		p.width = (int) (d.getWidth() * 0.8);
		dialog.getWindow().setAttributes(p);
		dialog.setContentView(view);
		bt_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MyEquipmentDetilsActivity.this, "正在删除设备,请稍候", Toast.LENGTH_SHORT)
						.show();
				// The request carries userId, the device's group id and eId.
				String removeEquipmentUrl = Url.removeEquipment(userId,
						eGroupNum, eId);
				httpUtils.send(HttpMethod.POST, removeEquipmentUrl,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Toast.makeText(MyEquipmentDetilsActivity.this,
										"网络连接失败,请稍后重试", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								removeEquipmentData = responseInfo.result;
								// An empty body or an empty JSON object counts as a server error,
								// and the screen stays open.
								if ((TextUtils.isEmpty(removeEquipmentData))
										|| ("{}".equals(removeEquipmentData))) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													MyEquipmentDetilsActivity.this,
													"服务器出错,请稍后重试", Toast.LENGTH_SHORT).show();
										}
									});
								} else {
									Map<String, String> mapRemove = JsonUtil
											.parseJsonToMap(removeEquipmentData);
									// errcode 0 means the device was removed; any other value
									// shows the failure toast and keeps the screen.
									int code = Integer.parseInt(mapRemove
											.get("errcode"));
									switch (code) {
									case 0:
										setResult(resultCode);
										// Only types 2 and 7 send this broadcast. The result is
										// set before finish() so the caller receives 101.
										if (eTypeNum == 2
												|| eTypeNum == 7) {
											Intent intent = new Intent();
											intent.setAction("com.pb.itisforlife.receiver");   
											sendBroadcast(intent);  
										}
										finish();
										break;
									default:
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												Toast.makeText(
														MyEquipmentDetilsActivity.this,
														"系统繁忙,设备删除失败", Toast.LENGTH_SHORT)
														.show();
											}
										});
										break;
									}
								}
							}
						});
				// The confirm dialog closes as soon as the request is sent, without waiting for
				// the reply.
				dialog.dismiss();
			}
		});
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@SuppressLint("InflateParams")
	private void showDialogRepalceEquipmentName() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View view = View.inflate(this, R.layout.dialog_replace_room_name, null);
		TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		TextView bt_submit_r = (TextView) view.findViewById(R.id.bt_submit);
		TextView bt_cancel_r = (TextView) view.findViewById(R.id.bt_cancel);
		TextView tv_invite_people = (TextView) view.findViewById(R.id.tv_invite_people);
		final EditText et_roomname = (EditText) view.findViewById(R.id.et_roomname);
		// Filters each edit through App.stringFilter, keeps the cursor at the end, and caps the
		// text at 8 characters.
		et_roomname.addTextChangedListener(new TextWatcher() {
		    private int cou ;
		    int selectionEnd = 0;
		    
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				cou = before + count;
				String editable = et_roomname.getText().toString();
				String str = App.getInstance().stringFilter(editable);
				if(!editable.equals(str)){
					// setText re-enters this watcher; on the second pass the text already equals
					// its filtered form, so it is not set again.
					et_roomname.setText(str);
				}
				et_roomname.setSelection(et_roomname.length());
				// cou ends up holding the filtered length, which afterTextChanged compares with 8.
				cou = et_roomname.length();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Since the cursor sits at the end, this cuts everything past index 8. Typing a
				// 9th character gives length 9, and delete(8, 9) leaves the first 8.
				if (cou > 8) {
					  selectionEnd = et_roomname.getSelectionEnd();
				s.delete(8, selectionEnd);
				}
			}
		});
		tv_delete.setTextColor(Color.BLACK);
		bt_submit_r.setTextColor(Color.BLACK);
		bt_cancel_r.setTextColor(Color.RED);
		tv_invite_people.setTextColor(Color.BLACK);
		tv_delete.setText("修改设备名称");
		tv_invite_people.setText("设备名称");
		// A placeholder input view set before show() keeps AlertDialog from flagging its window as
		// not needing the soft keyboard, so the EditText in the content set later can bring up the
		// keyboard.
		dialog.setView(new EditText(this));
		dialog.show();
		WindowManager m = dialog.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.8);
		dialog.getWindow().setAttributes(p);
		dialog.setContentView(view);
		bt_submit_r.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String newName = et_roomname.getText().toString();
				// An empty name only shows a toast and leaves the dialog open for another try.
				if (TextUtils.isEmpty(newName)) {
					Toast.makeText(MyEquipmentDetilsActivity.this, "设备别名不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					dialog.dismiss();
					// The spinner must be created before the request, because both callbacks use
					// the dialogRefresh and animationDrawable fields it assigns.
					showDialogRemove();
					LogUtil.e(MyEquipmentDetilsActivity.this, eId
							+ "*********" + newName);
					String replaceEquipmentOtherNameUrl = Url
							.replaceEquipmentOtherName(userId, eId, newName);
					httpUtils.send(HttpMethod.POST,
							replaceEquipmentOtherNameUrl,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									Toast.makeText(
											MyEquipmentDetilsActivity.this,
											"连接网络失败,请稍后重试", Toast.LENGTH_SHORT).show();
									// The spinner is dismissed only if still showing, so a dialog
									// that is already closed is left alone.
									if (dialogRefresh.isShowing()) {
										dialogRefresh.dismiss();
										animationDrawable.stop();
									}
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									if (dialogRefresh.isShowing()) {
										dialogRefresh.dismiss();
										animationDrawable.stop();
									}
									if (TextUtils.isEmpty(responseInfo.result)) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												Toast.makeText(
														MyEquipmentDetilsActivity.this,
														"服务器出错,请稍后重试", Toast.LENGTH_SHORT)
														.show();
											}
										});
									} else {
										String errCode = JsonUtil
												.parseJsonToMap(
														responseInfo.result)
												.get("errcode").toString();
										int code = Integer.parseInt(errCode);
										// Code 0 updates the label and broadcasts, -1 shows a busy
										// toast, and any other code does nothing visible. The
										// label changes only on success.
										switch (code) {
										case 0:
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													equipment_name
															.setText(newName);
													Toast.makeText(
															MyEquipmentDetilsActivity.this,
															"修改设备名成功", Toast.LENGTH_SHORT).show();
												}
											});
											Intent intent = new Intent();
											intent.setAction("com.pb.itisforlife.receiver");   
											sendBroadcast(intent);  
											break;
										case -1:
											Toast.makeText(
													MyEquipmentDetilsActivity.this,
													"系统繁忙", Toast.LENGTH_SHORT).show();
											break;
										default:
											break;
										}
									}
								}
							});
				}
			}
		});
		bt_cancel_r.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds a progress dialog from the rotate_image_view layout that an outside touch cannot
	 * close. Each call replaces the shared dialogRefresh and animationDrawable fields.
	 */
	protected void showDialogRemove() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.dialog);
		dialogRefresh = builder.create();
		dialogRefresh.setCanceledOnTouchOutside(false);
		View dialogContentView = LayoutInflater.from(this).inflate(
				R.layout.rotate_image_view, null);
		ImageView imageView = (ImageView) dialogContentView
				.findViewById(R.id.dialog_rotate_drawable);
		// The cast needs the image's drawable in that layout to be an AnimationDrawable; the
		// animation starts only after the dialog is shown and its content set.
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
		dialogRefresh.show();
		dialogRefresh.setCanceledOnTouchOutside(false);
		WindowManager m = dialogRefresh.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogRefresh.getWindow()
				.getAttributes();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogRefresh.getWindow().setAttributes(p);
		dialogRefresh.setContentView(dialogContentView);
		animationDrawable.start();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not request code 109. Any child that returns 103 makes
		// this screen pass 103 up to its own caller and close.
		if (resultCode == 103) {
			setResult(103);
			finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key, not only Back, before the default handling, which finishes the
		// activity on Back.
		setResult(resultCode);
		return super.onKeyDown(keyCode, event);
	}

	IntentFilter intentFilter = null;
	NetworkChangeReceiver changeReceiver = null;

	@Override
	public void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
		// finish() normally unregisters already and clears the field.
		try {
			// Any exception from unregistering is swallowed, so teardown continues.
			if (null != changeReceiver) {
				unregisterReceiver(changeReceiver);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void finish() {
		App.getInstance().getAllActivity().remove(this);
		// Setting the field to null after unregistering makes the check in onDestroy skip a second
		// unregister.
		if (changeReceiver != null) {
			unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
		super.finish();
	}

	// 广播接收器
	class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent arg1) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// With a usable network the screen is refilled from the intent extras; otherwise only
			// a toast is shown and the fields stay as they were.
			if (networkInfo != null && networkInfo.isAvailable()) {
				initData();
			} else {
				Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
