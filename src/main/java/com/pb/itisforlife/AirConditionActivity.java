/*
 * Shows an air-environment device and its socket as pages 0 and 1, and runs pairing and unpairing
 * for the current page. Pairing, on page 0 only, opens an animated dialog and asks the bound
 * HttpService for the learn-code URL. Replies arrive as Messages on mHandler, which closes or
 * updates that dialog and may open LearnFailActivity or a notice that closes itself. Unpairing
 * posts through httpUtils and reports back to the page's fragment. onCreate registers the activity
 * in App's activity list and binds the service; finish and onDestroy remove it, and onDestroy
 * unbinds.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.fragment.AirConditionFragment;
import com.pb.fragment.AirConditionSocketFragment;
import com.pb.itisforlife.application.App;
import com.pb.service.HttpService;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;

/**
 * 本类负责空调等连接环境器的设备的显示以及所需的频道切换工作
 */

public class AirConditionActivity extends DeviceActivityBase {

	private AirConditionFragment airFragment;
	private AirConditionSocketFragment airSocketFragment;
	private ServiceConnection serviceConnection;
	private HttpService httpService;
	private AnimationDrawable animationDrawable;
	private TextView text_linkage_outcome;
	private String deviceType;
	private AlertDialog dialog;
	private Dialog no_infred_dialog;
	private TextView text_linkage_warn;
	/**
	 * obj carries the toast text; image_linkage is made clickable again on each branch except arg2
	 * 6, and on what 9 only when the notice is still open.
	 */
	private Handler mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// arg2 is tested before what, so a message with what 0 and arg2 6 shows a toast
				// and closes the dialog instead of reporting success.
				if (msg.arg2 == 6) {
					Toast.makeText(AirConditionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					changeDialog(0, null);
				} else if (msg.what == -1) {
					image_linkage.setClickable(true);
					changeDialog(0, null);
					Toast.makeText(AirConditionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				} else if (msg.what == 0) {
					image_linkage.setClickable(true);
					text_linkage_warn.setVisibility(View.VISIBLE);
					text_linkage_outcome.setText("配对成功");
				} else if (msg.what == 50017) {
					image_linkage.setClickable(true);
					changeDialog(1, null);
					Toast.makeText(AirConditionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					Bundle bundle = new Bundle();
					bundle.putString("deviceId", environmentDeviceId);
					bundle.putString("whereFrom", whereFrom);
					Intent intent = new Intent(AirConditionActivity.this, LearnFailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (msg.what == 50018) {
					image_linkage.setClickable(true);
					changeDialog(1, null);
					createNoInfredDialog();
				} else if (msg.what == 50028) {
					image_linkage.setClickable(true);
					changeDialog(0, null);
					Toast.makeText(AirConditionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					Bundle bundle = new Bundle();
					bundle.putString("deviceId", environmentDeviceId);
					bundle.putString("whereFrom", whereFrom);
					Intent intent = new Intent(AirConditionActivity.this, LearnFailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (msg.what == 10086 || msg.what == 50023) {
					image_linkage.setClickable(true);
					changeDialog(0, null);
					Toast.makeText(AirConditionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				} else if (msg.what == 9) {
					if (no_infred_dialog != null) {
						image_linkage.setClickable(true);
						no_infred_dialog.dismiss();
						no_infred_dialog = null;
					}

				}
			};
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, whose initFragment hands deviceType to the remote page. First
		// launch requires extras, or getExtras() is null; a recreated activity reads saved state.
		if (savedInstanceState == null) {
			deviceType = getIntent().getExtras().getString("deviceType");
		} else {
			deviceType = savedInstanceState.getString("deviceType");
		}
		super.onCreate(savedInstanceState);
		// Binding completes later in onServiceConnected; until then httpService is null, which
		// serviewNetWork checks.
		initHttpService();
		App.getInstance().getAllActivity().add(this);
	}

	/**
	 * The result does not depend on mode or view: a showing dialog is dismissed and its animation
	 * stopped, a hidden one is left alone.
	 */
	private void changeDialog(int mode, View view) {
		// Requires linkAgeDialog to have created dialog and animationDrawable first.
		if (dialog.isShowing()) {
			dialog.dismiss();
			animationDrawable.stop();
		}

	}

	private void serviewNetWork() {
		String url = Constants.InfraredTransponderLearnInfraredCode(environmentDeviceId, whereFrom);
		if (httpService == null) {	// 服务还没连上或已断开：像请求失败一样关掉配对框
			mHandler.obtainMessage(-1, "配对服务未连接,请稍后再试").sendToTarget();
			return;
		}
		// getCode receives mHandler, so its outcome comes back through the message codes handled
		// above.
		httpService.getCode(url, this, mHandler);
	}

	/**
	 * Each call replaces dialog, text_linkage_outcome, text_linkage_warn and animationDrawable, so
	 * later messages act on the newest dialog only.
	 */
	private void linkAgeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
		View view = getLayoutInflater().inflate(R.layout.linkage_dialog, null);
		ImageView imageView_animation = (ImageView) view.findViewById(R.id.linkage_dialog_image_animation);
		text_linkage_outcome = (TextView) view.findViewById(R.id.linkage_dialog_textview_notify);
		text_linkage_warn = (TextView) view.findViewById(R.id.linkage_dialog_textview_cancle_certain);
		text_linkage_warn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (text_linkage_warn.getText().toString().equals("完成")) {
					dialog.dismiss();
					airFragment.setBinderDeviceOutcome(true);
				}
			}
		});
		builder.setCancelable(true);
		dialog = builder.create();
		dialog.show();
		// The content is set after show() so it replaces the AlertDialog's own layout;
		// imageView_animation was found in the inflated view beforehand, so its drawable is
		// reachable.
		dialog.setContentView(view);
		animationDrawable = (AnimationDrawable) imageView_animation.getDrawable();
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.linkage_dialog_bg);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Window size is applied after show() and setContentView, so the dialog wraps its content.
		dialog.getWindow().setAttributes(lp);
		animationDrawable.start();
	}

	private void initHttpService() {
		Intent intent = new Intent(this, HttpService.class);
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				httpService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				HttpService.MyBinder binder = (HttpService.MyBinder) service;
				// Runs on the main thread after bindService; from here serviewNetWork can reach
				// the service.
				httpService = (HttpService) binder.getSercice();
			}
		};
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void initFragment() {
		super.initFragment();
		airFragment = new AirConditionFragment();
		airSocketFragment = new AirConditionSocketFragment();
		Bundle bundle = getBundle();
		bundle.putString("deviceType", deviceType);
		airFragment.setArguments(bundle);
		// Only the air page's bundle has deviceType put into it; the socket page gets its own
		// getBundle() result.
		airSocketFragment.setArguments(getBundle());
		fragmentList.add(airFragment);
		fragmentList.add(airSocketFragment);
	}

	// 当触发联动时
	@Override
	protected void handleLinkAgeClick() {
		super.handleLinkAgeClick();
		// 如果是空气环境器时才执行联动
		if (viewPager.getCurrentItem() == 0) {
			// The dialog is built before the request so that a reply, including the immediate
			// failure when no service is bound, finds dialog set for changeDialog.
			linkAgeDialog();
			serviewNetWork();
		}

	}

	/**
	 * 解除联动的结果，通知对应页面的fragment
	 */
	@Override
	protected void handleRelieveLinkAgeOutCome(int index, boolean outCome) {
		super.handleRelieveLinkAgeOutCome(index, outCome);
		// Any index other than 0 or 1 is ignored; the outcome is passed through unchanged.
		if (index == 0) {
			if (outCome) {
				airFragment.setRelieveBindedOutCome(true);
			} else {
				airFragment.setRelieveBindedOutCome(false);
			}
		} else if (index == 1) {
			if (outCome) {
				airSocketFragment.setRelieveBindedOutCome(true);
			} else {
				airSocketFragment.setRelieveBindedOutCome(false);
			}
		}

	}

	/*
	 * 解除当前页面设备的联动
	 */
	@Override
	protected void handleRelieveLinkAgeClick() {
		super.handleRelieveLinkAgeClick();
		showRelieveLinkageProgressDialog();
		// Page 0 sends "1" and page 1 sends "0" as the last URL argument; the page index travels
		// along so the result reaches the same page's fragment.
		if (viewPager.getCurrentItem() == 0) {
			String url = Constants.getDlelteDeviceLinkage(environmentDeviceId, whereFrom,
					"1");
			getDeleteDeviceCode(url, this, 0);
		} else if (viewPager.getCurrentItem() == 1) {
			String url = Constants.getDlelteDeviceLinkage(environmentDeviceId, whereFrom,
					"0");
			getDeleteDeviceCode(url, this, 1);
		}

	}

	private void getDeleteDeviceCode(String url, final Activity activity, final int pos) {
		Log.i("123", "解除绑定的地址" + url);
		// Failure and success both close the unpairing dialogs and re-enable image_linkage,
		// whatever the server replies.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
				image_linkage.setClickable(true);
				dismissRelieveLinkageProgressDialog();
				dismissRelieveLinkageDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissRelieveLinkageProgressDialog();
				dismissRelieveLinkageDialog();
				image_linkage.setClickable(true);
				// The reply is parsed with the inherited handler, not mHandler; only a true result
				// resets the button and reports success, and a false one reports nothing here.
				boolean flag = JsonAnalyle.jsonAnalyse(responseInfo.result,
						AirConditionActivity.this, null, handler);
				Log.i("===", "返回的是解除绑定的结果" + responseInfo.result);
				if (flag) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							image_linkage.setImageLevel(0);
							handleRelieveLinkAgeOutCome(pos, true);
						}
					});

				}
			}
		});
	}

	@Override
	protected void handleLinkAgeOutCome(boolean flag, int pos) {
		super.handleLinkAgeOutCome(flag, pos);
		// pos selects the fragment that receives the pairing result; other values are ignored.
		if (pos == 0) {
			if (flag) {
				airFragment.setBinderDeviceOutcome(true);
			} else {
				airFragment.setBinderDeviceOutcome(false);
			}
		} else if (pos == 1) {
			if (flag) {
				airSocketFragment.setBinderDeviceOutcome(true);
			} else {
				airSocketFragment.setBinderDeviceOutcome(false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A pairing dialog left open while another activity was in front is closed on return.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (App.getInstance().isAirConditionBinded) {
			// The App flag is cleared before reporting, so the success is passed to airFragment
			// once and not again on the next resume.
			App.getInstance().isAirConditionBinded = false;
			handleLinkAgeOutCome(true, 0);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
		// serviceConnection was created in onCreate, so it is set whenever this runs.
		unbindService(serviceConnection);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate before super.onCreate, so a recreated activity hands the same
		// deviceType to the air page.
		outState.putString("deviceType", deviceType);
	}

	@Override
	public void finish() {
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}

	private void createNoInfredDialog() {
		// The dialog is reused while it exists; each call still posts its own what 9 message for
		// 2000 ms later.
		if (no_infred_dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			no_infred_dialog = builder.create();
		}
		no_infred_dialog.show();
		// Content and size are applied after show(), as in linkAgeDialog.
		no_infred_dialog.setContentView(R.layout.link_age_no_infred);
		WindowManager.LayoutParams lp = no_infred_dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		no_infred_dialog.getWindow().setAttributes(lp);
		// 两秒后自动关闭提示框
		Message m = Message.obtain();
		m.what = 9;
		mHandler.sendMessageDelayed(m, 2000);
	}

	@Override
	protected void changeLinkageImageButtonBg(int index) {
		// Level 1 marks the current page's device as bound and 0 as not bound; index selects which
		// fragment is asked.
		if (index == 0) {
			if (airFragment.getBinded()) {
				image_linkage.setImageLevel(1);
				Log.i("123", "两耳level");
			} else if (!airFragment.getBinded()) {
				image_linkage.setImageLevel(0);
				Log.i("123", "两耳");
			}
		} else if (index == 1) {
			if (airSocketFragment.getSocketBinded()) {
				image_linkage.setImageLevel(1);
			} else {
				image_linkage.setImageLevel(0);
			}
		}
		image_linkage.invalidate();
	}
}
