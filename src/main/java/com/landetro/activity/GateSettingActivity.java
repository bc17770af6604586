/*
 * Shows and edits a gateway's settings: connection IP, port, domain, reporting interval and up to
 * four alarm phone numbers. onCreate registers a connectivity receiver. Each broadcast that
 * reports an available network runs initData, which reads eId and eType from the launch extras,
 * shows a spinning loading dialog, POSTs for the parameters and fills the text views from the
 * parsed reply. The row click listeners are attached in initData, so the rows react only after
 * such a broadcast has arrived. Tapping the second, third or fourth number row opens an input
 * dialog; its submit posts the new number on a worker thread and updates the matching row when the
 * returned error code is 0. The receiver is unregistered in finish, with onDestroy as a fallback.
 */
package com.landetro.activity;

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
import android.text.TextUtils;
import android.view.Display;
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
import com.landetro.myequipment.helper.HttpHelper;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;
import com.landetro.myequipment.util.LogUtil;

import java.util.HashMap;

public class GateSettingActivity extends Activity implements View.OnClickListener {

	/**
	 * Clickable rows for the four alarm numbers; their listeners are set in initData, not in
	 * initView.
	 */
	private RelativeLayout rl_mobile1;
	private RelativeLayout rl_mobile2;
	private RelativeLayout rl_mobile3;
	private RelativeLayout rl_mobile4;

	private ImageButton ib_mobile1;
	private ImageButton ib_mobile2;
	private ImageButton ib_mobile3;
	private ImageButton ib_mobile4;
	private TextView tv_mobile1;
	private TextView tv_mobile2;
	private TextView tv_mobile3;
	private TextView tv_mobile4;
	private TextView tv_connection_ip;
	private TextView tv_connection_port;
	private TextView tv_connection_domain_name;
	private TextView tv_stop_time;
	/**
	 * Numbers as received from the parameter request; a key missing from the reply leaves the
	 * field null.
	 */
	private String mobile1;
	private String mobile2;
	private String mobile3;
	private String mobile4;
	private ImageButton ib_back_room;
	private HttpUtils httpUtils;
	/**
	 * Gateway id and type, taken from the launch extras in initData and reused by every settings
	 * request.
	 */
	private String eId;
	private String eType;
	private String ip;
	private String port;
	private String domain;
	/**
	 * Reporting interval from the reply with an "s" appended, e.g. 30 becomes "30s".
	 */
	private String intervals;
	/**
	 * Spinner animation and its dialog, both replaced on every showDialogLoadingData call; each
	 * dismiss in this class also stops the animation.
	 */
	private AnimationDrawable animationDrawable;
	private AlertDialog dialogRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gate_setting);
		// 将此activity添加到集合中,以便关闭
		App.getInstance().getAllActivity().add(this);

		// 4.4及以上设置状态栏透明
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// 网络状态的广播接收者
		intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// The receiver's reaction to this action is the only caller of initData, so the parameters
		// load only when a connectivity broadcast arrives.
		changeReceiver = new NetworkChangeReceiver();
		registerReceiver(changeReceiver, intentFilter);

		// One HttpUtils instance serves every parameter request made by initData.
		httpUtils = new HttpUtils();
		// initData is not called here; loading waits for the receiver.
		initView();

	}

	private void initView() {
		ib_back_room = (ImageButton) findViewById(R.id.ib_back_room);
		ib_mobile1 = (ImageButton) findViewById(R.id.ib_mobile1);
		ib_mobile2 = (ImageButton) findViewById(R.id.ib_mobile2);
		ib_mobile3 = (ImageButton) findViewById(R.id.ib_mobile3);
		ib_mobile4 = (ImageButton) findViewById(R.id.ib_mobile4);
		rl_mobile1 = (RelativeLayout) findViewById(R.id.rl_mobile1);
		rl_mobile2 = (RelativeLayout) findViewById(R.id.rl_mobile2);
		rl_mobile3 = (RelativeLayout) findViewById(R.id.rl_mobile3);
		rl_mobile4 = (RelativeLayout) findViewById(R.id.rl_mobile4);
		tv_mobile1 = (TextView) findViewById(R.id.tv_mobile1);
		tv_mobile2 = (TextView) findViewById(R.id.tv_mobile2);
		tv_mobile3 = (TextView) findViewById(R.id.tv_mobile3);
		tv_mobile4 = (TextView) findViewById(R.id.tv_mobile4);
		tv_connection_ip = (TextView) findViewById(R.id.tv_connection_ip);
		tv_connection_port = (TextView) findViewById(R.id.tv_connection_port);
		tv_connection_domain_name = (TextView) findViewById(R.id.tv_connection_domain_name);
		tv_stop_time = (TextView) findViewById(R.id.tv_stop_time);

		// 获取到不同设备的状态栏高度,进行适配
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		// For a status bar height of 60 px, the back button gets 20 px side and bottom padding and
		// 90 px top padding, and the title gets 80 px top padding, which keeps both below the
		// translucent status bar.
		int statusBarHeight = App.getInstance().getStatusBarHeight(
				GateSettingActivity.this);
		// 设置两个部件的topPadding即可
		ib_back_room.setPadding(statusBarHeight / 3, statusBarHeight * 3 / 2,
				statusBarHeight / 3, statusBarHeight / 3);
		tv_activity_title.setPadding(statusBarHeight / 3, statusBarHeight * 4
				/ 3, statusBarHeight / 3, statusBarHeight / 3);

	}

	/**
	 * Runs on each available-network broadcast, so it can run several times; every run builds a
	 * new loading dialog, issues a new request and sets the same listeners again.
	 */
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Both extras must be present, because toString on a missing one throws.
		eId = bundle.get("eId").toString();
		eType = bundle.get("eType").toString();

		// 请求网关参数
		showDialogLoadingData();
		// Builds the same URL as requestGateParametors, but the request is sent asynchronously
		// through xUtils.
		String requestGateParametorsUrl = Url.requestEquipmentParametors(eType,
				eId);
		httpUtils.send(HttpRequest.HttpMethod.POST, requestGateParametorsUrl,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(GateSettingActivity.this, "网络连接失败,请稍候重试", Toast.LENGTH_SHORT)
								.show();
						// Every outcome dismisses the dialog only if it is still showing, since
						// the user may already have cancelled it.
						if (dialogRefresh.isShowing()) {
							dialogRefresh.dismiss();
							animationDrawable.stop();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// An empty body or an empty JSON object counts as a server error and ends
						// handling here.
						if (TextUtils.isEmpty(responseInfo.result)
								|| "{}".equals(responseInfo.result)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(GateSettingActivity.this,
											"服务器出错,请稍候重试", Toast.LENGTH_SHORT).show();
								}
							});
							if (dialogRefresh.isShowing()) {
								dialogRefresh.dismiss();
								animationDrawable.stop();
							}
							return;
						}

						HashMap<String, Object> gateParametorMap = JsonUtil
								.parseJsonToMap(responseInfo.result);
						// The errmsg string picks the branch; any value other than the three
						// handled leaves the loading dialog open and the views unchanged.
						String errMsg = gateParametorMap.get("errmsg")
								.toString();
						switch (errMsg) {
						case "success":
							ip = gateParametorMap.get("ip").toString();
							port = gateParametorMap.get("port").toString();
							domain = gateParametorMap.get("domain").toString();
							intervals = gateParametorMap.get("intervals")
									.toString() + "s";
							mobile1 = (String) gateParametorMap.get("mobile1");
							mobile2 = (String) gateParametorMap.get("mobile2");
							mobile3 = (String) gateParametorMap.get("mobile3");
							mobile4 = (String) gateParametorMap.get("mobile4");
							// The view updates are posted through runOnUiThread, so they reach the
							// main thread whichever thread the callback runs on.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tv_connection_ip.setText(ip);
									tv_connection_port.setText(port);
									tv_connection_domain_name.setText(domain);
									tv_stop_time.setText(intervals);
									tv_mobile1.setText(mobile1);
									tv_mobile2.setText(mobile2);
									tv_mobile3.setText(mobile3);
									tv_mobile4.setText(mobile4);
								}
							});
							if (dialogRefresh.isShowing()) {
								dialogRefresh.dismiss();
								animationDrawable.stop();
							}
							break;
						case "system busy":
							if (dialogRefresh.isShowing()) {
								dialogRefresh.dismiss();
								animationDrawable.stop();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(GateSettingActivity.this,
											"系统繁忙,请稍后重试", Toast.LENGTH_SHORT).show();
								}
							});
							break;
						case "network error":
							if (dialogRefresh.isShowing()) {
								dialogRefresh.dismiss();
								animationDrawable.stop();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(GateSettingActivity.this,
											"网络错误,请稍后重试", Toast.LENGTH_SHORT).show();
								}
							});
							break;
						}

					}

				});

		// The listeners are attached right after the request is sent, not after its reply arrives.
		ib_back_room.setOnClickListener(this);
		rl_mobile1.setOnClickListener(this);
		rl_mobile2.setOnClickListener(this);
		rl_mobile3.setOnClickListener(this);
		rl_mobile4.setOnClickListener(this);

	}

	/**
	 * Both are created in onCreate; finish sets changeReceiver to null after unregistering it.
	 */
	IntentFilter intentFilter = null;
	NetworkChangeReceiver changeReceiver = null;

	// 显示正在加载网络的提示框
	private void showDialogLoadingData() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		dialogRefresh = builder.create();
		View dialogContentView = LayoutInflater.from(this).inflate(
				R.layout.rotate_image_view, null);
		ImageView imageView = (ImageView) dialogContentView
				.findViewById(R.id.dialog_rotate_drawable);
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
		dialogRefresh.show();
		// The dialog is cancelable, so back or an outside tap can close it before the reply; this
		// is why the reply handlers check isShowing.
		dialogRefresh.setCancelable(true);
		// 获取对话框显示的宽高
		WindowManager m = dialogRefresh.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogRefresh.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
		p.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度自适应
		dialogRefresh.getWindow().setAttributes(p); // 设置生效
		// 设置自定义布局
		dialogRefresh.setContentView(dialogContentView);
		// The animation starts only once the content view is set, and it is stopped wherever the
		// dialog is dismissed.
		animationDrawable.start();
	}

	/**
	 * Blocking counterpart of the request in initData: it builds the same URL and returns the raw
	 * response string from HttpHelper.post.
	 */
	protected String requestGateParametors(String eType, String eId) {
		String requestGateParametorsUrl = Url.requestEquipmentParametors(eType,
				eId);
		String requestGateParametorsResult = HttpHelper
				.post(requestGateParametorsUrl);
		return requestGateParametorsResult;
	}

	@Override
	public void onClick(View v) {
		// Only the back button and rows two to four have cases; the key passed on names the number
		// slot that both the server request and the view update target.
		switch (v.getId()) {
		case R.id.ib_back_room:
			finish();
			break;
		case R.id.rl_mobile2:
			showDialogSetMobile("mobile2");
			break;
		case R.id.rl_mobile3:
			showDialogSetMobile("mobile3");
			break;
		case R.id.rl_mobile4:
			showDialogSetMobile("mobile4");
			break;
		}
	}

	// 弹出设置告警手机号的对话框,设置成功后更新mobileNum对应的手机号显示
	private void showDialogSetMobile(final String mobileNum) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		final AlertDialog dialog = builder.create();
		// The layout is a rename dialog; its title and label are rewritten below for phone entry.
		View view = View.inflate(this, R.layout.dialog_replace_room_name, null);

		TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		final TextView bt_submit_r = (TextView) view
				.findViewById(R.id.bt_submit);
		final TextView bt_cancel_r = (TextView) view
				.findViewById(R.id.bt_cancel);
		final TextView tv_invite_people = (TextView) view
				.findViewById(R.id.tv_invite_people);
		final EditText et_roomname = (EditText) view
				.findViewById(R.id.et_roomname);

		// 设置颜色
		tv_delete.setTextColor(Color.BLACK);
		bt_submit_r.setTextColor(Color.BLACK);
		bt_cancel_r.setTextColor(Color.RED);
		tv_invite_people.setTextColor(Color.BLACK);
		tv_delete.setText("请输入告警手机号");
		tv_invite_people.setText("手机号码");
		dialog.setView(new EditText(this));
		dialog.show();
		WindowManager m = dialog.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
		// Width is 80% of the display, e.g. 864 px on a 1080 px wide screen, while the height
		// wraps the content.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		dialog.getWindow().setAttributes(p); // 设置生效
		// 设置自定义布局
		dialog.setContentView(view);
		bt_submit_r.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is sent untrimmed; only an empty field is rejected, and the dialog
				// then stays open for another try.
				final String mobile = et_roomname.getText().toString();
				if (TextUtils.isEmpty(mobile)) {
					Toast.makeText(GateSettingActivity.this, "手机号不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					// The POST runs on a new thread because HttpHelper.post returns the response
					// directly to the caller.
					new Thread() {
						public void run() {
							LogUtil.e(GateSettingActivity.this,
									"" + eId + "*********" + mobile);
							String setGateMobileResult = setGateMobile(eType,
									eId, mobileNum, mobile);
							// Only errcode 0 updates a view; -1 and 50017 show a toast, and any
							// other code shows nothing.
							final int code = JsonUtil.parseErrcode(setGateMobileResult);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									switch (code) {
									case 0:
										// mobileNum selects the TextView; it is the same key that
										// was sent to the server.
										switch (mobileNum) {
										case "mobile1":
											tv_mobile1.setText(mobile);
											break;
										case "mobile2":
											tv_mobile2.setText(mobile);
											break;
										case "mobile3":
											tv_mobile3.setText(mobile);
											break;
										case "mobile4":
											tv_mobile4.setText(mobile);
											break;
										}
										break;
									case -1:
										Toast.makeText(GateSettingActivity.this,
												"系统繁忙", Toast.LENGTH_SHORT).show();
										break;
									case 50017:
										Toast.makeText(GateSettingActivity.this,
												"网络异常", Toast.LENGTH_SHORT).show();
										break;
									}
								}
							});
							// The dialog closes after the request whatever code came back.
							dialog.dismiss();
						};
					}.start();
				}

			}
		});
		bt_cancel_r.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Posts the new number for slot mobileNum and returns the raw response for
	 * JsonUtil.parseErrcode.
	 */
	private String setGateMobile(String eType, String eId, String mobileNum,
			String mobile) {
		String setGateMobileUrl = Url.setGateMobile(eType, eId, mobileNum,
				mobile);
		String setGateMobileResult = HttpHelper.post(setGateMobileUrl);
		return setGateMobileResult;
	}

	@Override
	public void onDestroy() {

		// Removal also happens in finish; this one covers destruction without finish.
		App.getInstance().getAllActivity().remove(this);
		// 请求还没回来时关闭加载框,窗口不随页面泄漏
		if (dialogRefresh != null && dialogRefresh.isShowing()) {
			// dialogRefresh and animationDrawable are assigned together in showDialogLoadingData,
			// so a non-null dialog comes with its animation.
			dialogRefresh.dismiss();
			animationDrawable.stop();
		}
		super.onDestroy();
		// finish() already unregisters the receiver and clears the field (the null then passed
		// here throws and is swallowed); without finish, this is the only unregistration.
		try {
			unregisterReceiver(changeReceiver);
		} catch (Exception e) {
		}
	}

	// 网络状态广播接收者
	class NetworkChangeReceiver extends BroadcastReceiver {
		/**
		 * Reads the active network from the system service rather than from the intent; an
		 * available network triggers a full reload through initData.
		 */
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
	public void finish() {
		// 统计activity数目
		App.getInstance().getAllActivity().remove(this);
		// Unregisters as the activity finishes, once: a second finish finds the field cleared.
		super.finish();
		// 广播接收者关闭
		if (changeReceiver != null) {
			unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
	}
}
