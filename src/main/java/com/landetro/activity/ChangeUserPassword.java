/*
 * Lets the signed-in user change their password. onCreate builds a title-less screen and registers
 * it in the app's shared activity list. The submit listener then checks the three fields, encodes
 * both passwords and POSTs them, with the mobile number read when the screen opened, through
 * xUtils. The server's errmsg picks the toast to show. On success the saved password preference is
 * removed and the screen closes three seconds later.
 */
package com.landetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.pb.utils.Encryption;
import com.pb.utils.RegexValidateUtil;
import com.landetro.myequipment.helper.HttpHelper;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

//修改用户密码
public class ChangeUserPassword extends Activity {

	private EditText edit_new_password;
	private EditText edit_old_password;
	private EditText edit_submit_password;
	/**
	 * newPassword, newPasswordSubmit and oldPassword are read again on every submit click, while
	 * phoneNum is read once in ininData.
	 */
	private String newPassword;
	private String newPasswordSubmit;
	private String phoneNum;
	private HttpUtils httpUtils;
	private String oldPassword;
	private TextView tv_submit;
	private ImageButton ib_back_equipment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_userpassword);
		// Registered here and removed again in finish and onDestroy, so the shared list holds this
		// screen only while it is open.
		App.getInstance().getAllActivity().add(this);
		// The translucent status bar flag is only added on API 19 and above, but initView pads the
		// bar contents by the status bar height on every version.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		httpUtils = new HttpUtils();
		initView();
		ininData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ib_back_equipment = (ImageButton) findViewById(R.id.ib_back_equipment);
		edit_old_password = (EditText) findViewById(R.id.edit_old_password);
		edit_new_password = (EditText) findViewById(R.id.edit_new_password);
		edit_submit_password = (EditText) findViewById(R.id.edit_submit_password);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);

		int statusBarHeight = App.getInstance().getStatusBarHeight(this);
		// Padding uses integer division; for a status bar height of 25 the back button gets 8
		// left, 37 top, 8 right and 8 bottom, and the title gets a top of 33.
		ib_back_equipment.setPadding(statusBarHeight / 3,
				statusBarHeight * 3 / 2, statusBarHeight / 3,
				statusBarHeight / 3);
		tv_activity_title.setPadding(statusBarHeight / 3,
				statusBarHeight * 4 / 3, statusBarHeight / 3,
				statusBarHeight / 3);
	}

	/**
	 * 初始化数据及监听事件
	 */
	private void ininData() {
		// Read once when the screen opens, so a mobile number changed later in App is not seen by
		// this screen.
		phoneNum = App.getInstance().getMobile();
		tv_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes a field of only spaces count as empty in the check below.
				newPassword = edit_new_password.getText().toString().trim();
				newPasswordSubmit = edit_submit_password.getText().toString()
						.trim();
				oldPassword = edit_old_password.getText().toString().trim();
				// Checks run in order: any empty field, then new and confirmation not equal, then
				// the format of new and old password; a request is sent only when all pass.
				if (TextUtils.isEmpty(oldPassword)
						|| TextUtils.isEmpty(newPasswordSubmit)
						|| TextUtils.isEmpty(newPassword)) {
					Toast.makeText(ChangeUserPassword.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (newPassword.equals(newPasswordSubmit)) {
						if (RegexValidateUtil.checkName(newPassword) && RegexValidateUtil.checkName(oldPassword)) {
					// Each password goes through Encryption.encode and then urlEncode before
					// Url.changeUserPassword places it in the request address.
					String newPasswordSecreat = Encryption
							.encode(newPassword);
					String oldPasswordSecreat = Encryption.encode(oldPassword);
					Toast.makeText(ChangeUserPassword.this, "正在修改密码,请稍候",
							Toast.LENGTH_SHORT).show();

					String newPasswordUrl = urlEncode(newPasswordSecreat);
					String oldPasswordUrl = urlEncode(oldPasswordSecreat);
					String uploadUrl = Url.changeUserPassword(phoneNum,
							newPasswordUrl, oldPasswordUrl);
					httpUtils.send(HttpRequest.HttpMethod.POST, uploadUrl,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									Toast.makeText(ChangeUserPassword.this,
											"网络连接失败,请稍候重试",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> arg0) {
									// A body without errmsg (empty, a bare "{}" or not JSON) is
									// reported as a system error.
									if (JsonUtil.parseJsonToMap(arg0.result).get("errmsg") != null) {
									Map<String, Object> jsonToMap = JsonUtil
											.parseJsonToMap(arg0.result);
									String changeUserPasswordMessage = jsonToMap
											.get("errmsg").toString();

									// errmsg values other than the three listed cases show no
									// toast and leave the screen open.
									switch (changeUserPasswordMessage) {
									case "success":
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(
														ChangeUserPassword.this,
														"密码修改成功",
														Toast.LENGTH_SHORT).show();
												SharedPreferences pre = getSharedPreferences(
														"itisforlife",
														Context.MODE_PRIVATE);
												Editor editor = pre.edit();
												// Putting null for a key removes it from
												// SharedPreferences, so the stored password is gone
												// after a successful change.
												editor.putString("password",
														null);
												// commit writes the preference synchronously before
												// the runnable returns.
												editor.commit();
											}
										});

										// Closes the screen 3 seconds later, so the success
										// toast is seen first without blocking the UI thread.
										tv_submit.postDelayed(new Runnable() {
											public void run() {
												ChangeUserPassword.this.finish();
											}
										}, 3000);
										break;
									case "error account or password!":
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(
														ChangeUserPassword.this,
														"密码错误",
														Toast.LENGTH_SHORT).show();
											}
										});
										break;
									case "system busy":
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(
														ChangeUserPassword.this,
														"系统繁忙",
														Toast.LENGTH_SHORT).show();
											}
										});
										break;
									}} else {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(ChangeUserPassword.this, "系统出错,请稍候重试", Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
							});
						} else {
							Toast.makeText(ChangeUserPassword.this, "密码格式不对", Toast.LENGTH_SHORT).show();
								}
					} else {
						Toast.makeText(ChangeUserPassword.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		ib_back_equipment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangeUserPassword.this.finish();
			}
		});
	}

	/**
	 * 修改用户密码
	 */
	private String changUserPassword(String phoneNum, String newPassword,
			String oldPassword) {
		// Unlike the click handler, the passwords here are URL-encoded as given, without
		// Encryption.encode. The result is whatever HttpHelper.post returns for the built URL.
		String newPasswordUrl = urlEncode(newPassword);
		String oldPasswordUrl = urlEncode(oldPassword);
		String changeUserPasswordUrl = Url.changeUserPassword(phoneNum,
				newPasswordUrl, oldPasswordUrl);
		String postChangeUserPasswordResult = HttpHelper.post(changeUserPasswordUrl);
		return postChangeUserPasswordResult;
	}

	/**
	 * 做网络请求的参数重编码
	 */
	private String urlEncode(String data) {
		// Stays null if UTF-8 encoding throws, and that null is what the caller receives.
		String outcome = null;
		try {
			outcome = URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.i("===", "编码错误");
			e.printStackTrace();
		}
		return outcome;
	}

	@Override
	public void finish() {
		// Removed both here and in onDestroy, so the entry goes whether the screen closes through
		// finish or is destroyed by the system.
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}
}
