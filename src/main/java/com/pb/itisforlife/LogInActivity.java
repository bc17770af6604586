/*
 * Login screen that either posts the account and password to the login endpoint, or runs WeChat
 * OAuth through UMShareAPI and asks the server whether the returned openid is bound to an account.
 * Both successful paths end in logSuccess, which stores the user through App.saveUser and then
 * opens either the unlock screen or gesture creation in gesture-only mode. An unbound openid leads
 * to a dialog that chooses between binding an existing account and registering a new one; both
 * screens receive only openId. Server messages delivered to handler appear in text_error.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.application.App;
import com.pb.utils.Constants;
import com.pb.utils.Encryption;
import com.pb.utils.JsonAnalyle;
import com.pb.utils.MyTextWatcher;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 登录：账号密码登录、微信登录，以及注册和找回密码的入口
 */
public class LogInActivity extends Activity implements OnClickListener {

	private EditText edit_account, edit_password;
	private TextView text_error;
	/**
	 * When whereFrom is "gesture", logSuccess always sends the user to gesture creation, even if
	 * the account already has a gesture.
	 */
	private String whereFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.log_in);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		App.getInstance().getAllActivity().add(this);
		initView();
	}

	private void initView() {
		edit_account = (EditText) findViewById(R.id.log_in_edit_account);
		edit_password = (EditText) findViewById(R.id.log_in_edit_password);
		text_error = (TextView) findViewById(R.id.log_in_text_error);
		edit_account.addTextChangedListener(new MyTextWatcher(edit_account, (ImageView) findViewById(R.id.log_in_image_reset_account)));
		edit_password.addTextChangedListener(new MyTextWatcher(edit_password, (ImageView) findViewById(R.id.log_in_image_reset_password)));
		// A tap on the background hides the soft keyboard.
		findViewById(R.id.log_in_linear_rootview).setOnClickListener(this);
		findViewById(R.id.log_in_line_log).setOnClickListener(this);
		findViewById(R.id.log_in_text_register).setOnClickListener(this);
		findViewById(R.id.log_in_text_forget).setOnClickListener(this);
		findViewById(R.id.log_in_image_weixin).setOnClickListener(this);

		whereFrom = getIntent().getStringExtra("whereFrom");
		String errorMessage = getIntent().getStringExtra("errorMessage");
		// "1" shows a fixed prompt, null or "0" shows nothing, and any other value is shown as it
		// is; for example, the guide screen passes "0".
		if ("1".equals(errorMessage)) {
			text_error.setText("请登录后重新设置手势密码");
		} else if (errorMessage != null && !errorMessage.equals("0")) {
			text_error.setText(errorMessage);
		}
		// Pre-fills the last account that App.saveUser stored, or leaves the field empty if none
		// was stored.
		edit_account.setText(getSharedPreferences("itisforlife", Context.MODE_PRIVATE).getString("account", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.log_in_linear_rootview:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.log_in_line_log:
			String account = edit_account.getText().toString();
			String password = edit_password.getText().toString();
			// Only exact empty strings are rejected; whitespace-only input is still sent.
			if (account.equals("") || password.equals("")) {
				Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// The encoded password, not the typed text, is passed on and saved, so the stored
			// value matches what the server received.
			String encodedPassword = urlEncode(Encryption.encode(password));
			getCode(Constants.login(account, encodedPassword, com.pb.utils.uniqueID.id(this), ""), account, encodedPassword);
			break;
		case R.id.log_in_text_register:
			toVerrificationCode("log");
			break;
		case R.id.log_in_text_forget:
			toVerrificationCode("find");
			break;
		case R.id.log_in_image_weixin:
			// The openid taken from the authorization data is used for the server lookup and is
			// forwarded to the bind and register screens.
			UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
				@Override
				public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
					checkWeiXinBinded(data.get("openid"));
				}

				@Override
				public void onCancel(SHARE_MEDIA platform, int action) {
					Toast.makeText(LogInActivity.this, "微信登录已取消", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
	}

	/**
	 * Register and forgot-password open the same verification-code screen, told apart only by the
	 * log_or_find extra.
	 */
	private void toVerrificationCode(String log_or_find) {
		Bundle bundle = new Bundle();
		bundle.putString("log_or_find", log_or_find);
		Intent intent = new Intent(this, VerrificationCodeActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 账号密码登录
	 */
	private void getCode(String url, final String account, final String password) {
		// A network failure only shows a toast and leaves the form filled in.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(LogInActivity.this, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// On success, gesture, userid, email, mobile and openid come from the response,
				// while account and password are the values that were sent.
				if (JsonAnalyle.jsonAnalyse(responseInfo.result, LogInActivity.this, null, handler)) {
					Map<String, String> map = JsonAnalyle.logSuccess(responseInfo.result);
					logSuccess(account, password, map.get("gesture"), map.get("userid"), map.get("email"), map.get("mobile"), map.get("openid"));
				}
			}
		});
	}

	/**
	 * 微信授权后查询该微信是否已绑定账号：已绑定直接登录，否则绑定已有账号或注册新账号
	 */
	private void checkWeiXinBinded(final String openId) {
		// openId is URL-encoded into the request URL.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constants.check_if_weixin_and_account_binded(urlEncode(openId)), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(LogInActivity.this, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// This error code is checked before jsonAnalyse, so that response leads to the
				// bind-or-register choice instead of an error message.
				if ("50006".equals(JsonAnalyle.getErrcode(responseInfo.result, null))) {
					chooseBindOrRegister(openId);
				} else if (JsonAnalyle.jsonAnalyse(responseInfo.result, LogInActivity.this, null, handler)) {
					Map<String, String> map = JsonAnalyle.ifWeiXinbinded(responseInfo.result);
					// A bound openid supplies the account from acco and the password from p, which
					// is URL-encoded before saving, as on the password path.
					logSuccess(map.get("acco"), urlEncode(map.get("p")), map.get("gesture"), map.get("userid"), map.get("email"), map.get("mobile"), openId);
				}
			}
		});
	}

	/**
	 * The positive button binds an existing account and the negative button registers a new one.
	 */
	private void chooseBindOrRegister(final String openId) {
		new AlertDialog.Builder(this).setMessage("该微信尚未绑定账号")
				.setPositiveButton("绑定已有账号", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toWeiXin(WeiXinBindActivity.class, openId);
					}
				}).setNegativeButton("注册新账号", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toWeiXin(WeiXinRegisterActivity.class, openId);
					}
				}).show();
	}

	private void toWeiXin(Class<?> activity, String openId) {
		Bundle bundle = new Bundle();
		bundle.putString("openId", openId);
		Intent intent = new Intent(this, activity);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 保存登录信息，有手势密码时去解锁，否则（或忘记手势密码时）去设置手势密码
	 */
	private void logSuccess(String account, String password, String gesture, String userId, String email, String mobile, String openId) {
		// User data is stored before the next screen is chosen, so either target can read it from
		// App or from preferences.
		App.getInstance().saveUser(account, password, gesture, userId, email, mobile, openId);

		Intent intent;
		// A null, empty or "default" gesture counts as unset; for example, gesture "default" opens
		// creation with whereFrom only_register_gesture and userId, the branch that posts just
		// userId and the gesture.
		if ("gesture".equals(whereFrom) || gesture == null || gesture.equals("") || gesture.equals("default")) {
			Bundle bundle = new Bundle();
			bundle.putString("whereFrom", "only_register_gesture");
			bundle.putString("userId", userId);
			intent = new Intent(this, CreateGesturePasswordActivity.class);
			intent.putExtras(bundle);
		} else {
			intent = new Intent(this, UnlockGesturePasswordActivity.class);
		}
		startActivity(intent);
		// finish also removes this screen from App's activity list.
		finish();
	}

	/**
	 * If the encoding fails, the input is returned unencoded.
	 */
	private String urlEncode(String data) {
		try {
			return URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return data;
		}
	}

	/**
	 * Passed to jsonAnalyse; a message whose arg2 is 6 puts its String obj into text_error instead
	 * of a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.arg2 == 6) {
				text_error.setText((String) msg.obj);
			}
		}
	};

	@Override
	public void finish() {
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Removal here as well covers the activity being destroyed without finish having been
		// called.
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}
}
