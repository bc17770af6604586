/*
 * Changes the mobile number bound to the account in two steps. First the user requests a
 * verification code for a new number, then submits that number with the code. Requesting a code
 * checks the number's format, starts a 60-second countdown that a Timer reports to the handler
 * each second, and sends the request. Submitting posts the new number, the code and the number
 * held when the screen opened. On success the new number is saved to preferences and App, result
 * 105 is set, and the screen closes three seconds later. A single onClick dispatches every button
 * by view id.
 */
package com.landetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.pb.utils.RegexValidateUtil;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;
import com.landetro.myequipment.util.LogUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity itself is the click listener for the back, send-code and submit views.
 */
public class ChangeUserPhonenum extends Activity implements OnClickListener {

	private TextView tv_search_commit_num;
	private EditText edit_phonenum;
	private String phoneNum;
	private EditText edit_commit_num;
	private TextView tv_submit;
	private ImageButton ib_back_equipment;
	/**
	 * Keeps the mobile number from screen open, because sendVerrificationCode overwrites phoneNum
	 * with the typed number.
	 */
	private String userNameOrOldPhone;
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_user_phonenum);
		App.getInstance().getAllActivity().add(this);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		httpUtils = new HttpUtils();
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ib_back_equipment = (ImageButton) findViewById(R.id.ib_back_equipment);
		edit_phonenum = (EditText) findViewById(R.id.edit_phonenum);
		edit_commit_num = (EditText) findViewById(R.id.edit_commit_num);
		tv_search_commit_num = (TextView) findViewById(R.id.tv_search_commit_num);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);

		int statusBarHeight = App.getInstance().getStatusBarHeight(this);
		ib_back_equipment.setPadding(statusBarHeight / 3,
				statusBarHeight * 3 / 2, statusBarHeight / 3,
				statusBarHeight / 3);
		tv_activity_title.setPadding(statusBarHeight / 3,
				statusBarHeight * 4 / 3, statusBarHeight / 3,
				statusBarHeight / 3);
	}

	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs there and
	 * can touch views the Timer thread cannot. An arg1 of 59 shows a 59-second resend label with
	 * the view unclickable, and an arg1 of 0 restores the resend text and makes it clickable.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 != 0) {
				tv_search_commit_num.setText(msg.arg1 + "秒后重新发送");
				tv_search_commit_num.setClickable(false);
			} else {
				tv_search_commit_num.setText("重新发送");
				tv_search_commit_num.setClickable(true);
			}

			if (msg.arg2 == 6) {
				Toast.makeText(ChangeUserPhonenum.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		};
	};
	/**
	 * Created on the first code request and reused afterwards; each later request schedules
	 * another task on the same timer.
	 */
	private Timer timer;
	private String log_or_find = "log";

	/**
	 * 初始化数据及监听事件
	 */
	private void initData() {
		phoneNum = App.getInstance().getMobile();
		userNameOrOldPhone = phoneNum;
		ib_back_equipment.setOnClickListener(this);
		tv_search_commit_num.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back_equipment:
			this.finish();
			break;
		// 提交
		case R.id.tv_submit:
			// final so the success callback can save it after the request returns.
			final String submitPhoneNum = edit_phonenum.getText().toString()
					.trim();
			String submitCommitNum = edit_commit_num.getText().toString()
					.trim();
			// Only emptiness is checked on submit; the number's format is checked only when a code
			// is requested.
			if (TextUtils.isEmpty(submitPhoneNum)
					|| TextUtils.isEmpty(submitCommitNum)) {
				Toast.makeText(this, "手机号或验证码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "正在修改手机号,请稍候", Toast.LENGTH_SHORT).show();
				String uploadUrl = Url.changeBindPhoneNum(submitPhoneNum,
						submitCommitNum, userNameOrOldPhone);
				httpUtils.send(HttpRequest.HttpMethod.POST, uploadUrl,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Toast.makeText(ChangeUserPhonenum.this,
										"网络连接失败,请稍后重试",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								// As in the code request, a body with no errmsg shows a server
								// error toast, and errmsg values not listed show nothing.
								if (JsonUtil.parseJsonToMap(arg0.result).get("errmsg") != null) {
									Map<String, Object> jsonToMap = JsonUtil
											.parseJsonToMap(arg0.result);
									String message = jsonToMap.get("errmsg")
											.toString();
									switch (message) {
									case "success":
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(
														ChangeUserPhonenum.this,
														"更改手机号成功",
														Toast.LENGTH_SHORT).show();
												SharedPreferences pre = getSharedPreferences(
														"itisforlife",
														Context.MODE_PRIVATE);
												Editor editor = pre.edit();
												// The new number goes into both the preference and
												// App.setMobile, so both hold the same value.
												editor.putString("mobile",
														submitPhoneNum);
												editor.commit();
												App.getInstance().setMobile(submitPhoneNum);
												// Runs on the UI thread before the delayed finish,
												// so result 105 is delivered to the caller when the
												// screen closes.
												setResult(105);
											}
										});

										// Closes the screen 3 seconds later, so the toast is
										// seen first without blocking the UI thread.
										tv_submit.postDelayed(new Runnable() {
											public void run() {
												ChangeUserPhonenum.this.finish();
											}
										}, 3000);
										break;
									case "vcode no match":
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(
														ChangeUserPhonenum.this,
														"验证码不匹配",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
										break;
									case "system busy":
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(
														ChangeUserPhonenum.this,
														"系统繁忙",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
										break;
									case "vcode expires":
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(
														ChangeUserPhonenum.this,
														"验证码已失效",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
										break;
									}
								} else {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													ChangeUserPhonenum.this,
													"服务器出错,请稍后重试",
													Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						});
			}
			break;

		// 发送验证码
		case R.id.tv_search_commit_num:
			sendVerrificationCode(v);
			break;
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendVerrificationCode(View view) {
		// Validates the raw text without trimming, while submit trims, so a number with
		// surrounding spaces fails here.
		if (!RegexValidateUtil.checkMobileNumber(edit_phonenum.getText()
				.toString())) {
			Toast.makeText(this, "电话号码的格式不对", Toast.LENGTH_LONG).show();
		} else {
			LogUtil.e(this, "获取了......1........." + "");
			// Overwrites the number read at startup; the code request below uses the typed number.
			phoneNum = edit_phonenum.getText().toString();
			// Both branches disable the view; the only difference is creating the timer the first
			// time.
			if (timer != null) {
				view.setClickable(false);
			} else {
				timer = new Timer();
				view.setClickable(false);
			}
			LogUtil.e(this, "获取了.....2.........." + "");

			// 60 秒倒计时，每秒通知 handler 刷新按钮文字
			TimerTask task = new TimerTask() {
				// Each task has its own counter. It is decremented before sending, so the first
				// message carries 59 and the last carries 0. At 0 the task cancels itself and
				// leaves the timer free for reuse.
				private int time = 60;

				@Override
				public void run() {
					time--;
					// Message.obtain reuses a pooled message; the new Message is only a fallback.
					Message mes = Message.obtain();
					if (mes == null) {
						mes = new Message();
					}
					mes.arg1 = time;
					handler.sendMessage(mes);
					if (time == 0) {
						cancel();
					}
				}
			};

			// A delay of 0 and a period of 1000 ms send the first tick at once and then one each
			// second.
			timer.schedule(task, 0, 1000);
			LogUtil.e(this, "获取了...........3...." + "");
			// The request is sent after the countdown starts, so the button stays disabled for the
			// full countdown even if the request fails.
			String uploadUrl = Url.getReplacePhoneCommitNum(phoneNum, "1");
			httpUtils.send(HttpRequest.HttpMethod.POST, uploadUrl,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(ChangeUserPhonenum.this,
									"网络连接失败,请稍后重试", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							Map<String, Object> jsonToMap = JsonUtil
									.parseJsonToMap(arg0.result);
							// String.valueOf turns a missing errmsg into the text "null". Calling
							// toString or switching on a null string would throw instead.
							String message = String.valueOf(jsonToMap.get("errmsg"));
							// Unlisted or missing errmsg values show nothing.
							switch (message) {
							case "success":
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChangeUserPhonenum.this,
												"获取验证码成功", Toast.LENGTH_SHORT).show();
									}
								});

								break;
							case "system busy":
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChangeUserPhonenum.this,
												"系统繁忙,请稍后重试",
												Toast.LENGTH_SHORT).show();
									}
								});
								break;
							case "mobile exists":
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ChangeUserPhonenum.this,
												"该手机号已存在,请稍候重试",
												Toast.LENGTH_SHORT).show();
									}
								});
								break;
							}
						}
					});
		}

	}

	@Override
	public void finish() {
		// Removed both here and in onDestroy, so the shared list drops this screen whichever way
		// it ends.
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}
}
