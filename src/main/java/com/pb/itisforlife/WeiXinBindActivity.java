/*
 * Links a WeChat openId, taken from the openId intent extra, to an existing account through two
 * chained requests. Tapping bind sends a login request with the account, the encoded password, a
 * device id from uniqueID and the openId. Its mode 1 reply saves the returned profile to shared
 * preferences and to App, then posts message 110. The handler answers 110 with the bind request as
 * mode 0. A successful bind opens HomePageActivity when a gesture password exists, or
 * CreateGesturePasswordActivity otherwise. Any network failure closes the screen.
 */
package com.pb.itisforlife;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.application.App;
import com.pb.utils.Constants;
import com.pb.utils.Encryption;
import com.pb.utils.JsonAnalyle;
import com.pb.utils.MyTextWatcher;
import com.pb.utils.uniqueID;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class WeiXinBindActivity extends Activity implements View.OnClickListener {
	private EditText edit_accout, edit_password, edit_email;
	private ImageView image_back, image_account_reset, image_password;
	private LinearLayout linear_bind, linear_root;
	private boolean canBind = false;
	private String openId; 
	private String userId;
	/**
	 * Set by the login reply and read by the bind reply; the empty default counts as having no
	 * gesture.
	 */
	private String gesture="";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weixin_bind);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		}

		App.getInstance().getAllActivity().add(this);

		initView();

	}

	

	private void initView() {
		image_back = (ImageView) findViewById(R.id.weixin_bind_image_back);
		image_back.setOnClickListener(this);
		// The intent must carry an openId extra; it is URL-encoded for both requests.
		openId=this.getIntent().getExtras().getString("openId");
		edit_accout = (EditText) findViewById(R.id.weiixin_bind_edit_account);
		edit_password = (EditText) findViewById(R.id.weiixin_bind_edit_password);
		linear_bind = (LinearLayout) findViewById(R.id.weiixin_bind_line_bind);
		linear_bind.setOnClickListener(this);
		linear_root = (LinearLayout) findViewById(R.id.weiixin_bind_linear_rootview);
		linear_root.setOnClickListener(this);
		 
		image_account_reset=(ImageView) findViewById(R.id.weiixin_bind_image_reset_phonenum);
		image_password=(ImageView) findViewById(R.id.weiixin_bind_image_reset_code);
		
		edit_accout.addTextChangedListener(new MyTextWatcher(edit_accout, image_account_reset));
		edit_password.addTextChangedListener(new MyTextWatcher(edit_password, image_password));
	}
	

	/**
	 * The password goes through Encryption.encode and is then URL-encoded, and the openId is
	 * URL-encoded, before Constants.login builds the request URL.
	 */
	private void weiixin_bind( ) {
		getCode(Constants.login(
				edit_accout.getText().toString(),
				urlEncode(Encryption
						.encode(edit_password.getText().toString())),
						uniqueID.id(WeiXinBindActivity.this),urlEncode(openId)), this,1);

	}

	/**
	 * 登陆及绑定微信请求
	 */
	private void getCode(String url, final Activity activity,final int mode) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		// mode 1 marks the login reply and mode 0 the bind reply.
		httpUtils.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Either request failing closes the screen; anything the login reply
						// already saved stays saved.
						Toast.makeText(activity, "网络访问失败,请检查你的网络",
								Toast.LENGTH_SHORT).show();
						  WeiXinBindActivity.this.finish();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						boolean flag = JsonAnalyle.jsonAnalyse(responseInfo.result,
								WeiXinBindActivity.this, null, handler);
						Log.i("123", "微信绑定账号的结果"+responseInfo.result);
						// 110 is posted before saving, but the bind request only goes out when the
						// handler processes it, after this callback returns. Its reply needs a
						// network round trip, so gesture and userId are already set when the mode
						// 0 branch reads them.
						if(mode==1){
							if (flag) {

								
								handler.sendEmptyMessage(110);
								// Profile values are read under the keys gesture, userid, email,
								// mobile and openid; Map.get gives null for a missing key.
								Map<String, String> mapResult = JsonAnalyle
										.logSuccess(responseInfo.result);
								// 保存用户信息
								saveUserMessage(edit_accout.getText()
										.toString(), Encryption.encode(edit_password.getText()
										.toString()), mapResult.get("gesture"),
										mapResult.get("userid"), mapResult
												.get("email"), mapResult.get("mobile"),mapResult.get("openid"));

								// 更新App中的用户信息
								updateAppUserInfo(edit_accout.getText().toString(),
										Encryption.encode(edit_password.getText().toString()),
										mapResult.get("gesture"), mapResult
												.get("userid"), mapResult.get("email"), mapResult.get("mobile"),mapResult.get("openid"));

								gesture = mapResult.get("gesture");
								 userId = mapResult.get("userid");
								
								
							}
						}else if(mode==0){
							
							
							if (flag) {
								
								// Null, "" and "default" all mean no gesture was set. In that case
								// the user goes to CreateGesturePasswordActivity with whereFrom
								// "only_register_gesture" and the userId from the login reply.
								if (gesture != null && !gesture.equals("") && !gesture.equals("default")) {
									
									Intent intent_gesture = new Intent(
											WeiXinBindActivity.this,
											HomePageActivity.class);
											
									startActivity(intent_gesture);
									
								}else{
									Bundle bundle = new Bundle();
									bundle.putString("whereFrom",
											"only_register_gesture");
									bundle.putString("userId", userId);

									Intent intent_gesture = new Intent(
											WeiXinBindActivity.this,
											CreateGesturePasswordActivity.class);
									intent_gesture.putExtras(bundle);
									WeiXinBindActivity.this.startActivity(intent_gesture);
									
								
								}
								
							}
							
							
						}
						

					}
				});

	}

	/**
	 * Copies the same profile into the App singleton. The password arrives already encrypted and
	 * is URL-encoded here, the same form that saveUserMessage stores.
	 */
	private void updateAppUserInfo(String account, String password,
			String gesture, String userId, String email, String mobile,String openId) {

		App application = App.getInstance();
		application.setAccount(account);
		application.setOpenId(openId);
		application.setPassword(WeiXinBindActivity.this.urlEncode(password));
		application.setGesture(gesture);
		application.setMobile(mobile);
		application.setEmail(email);
		application.setUserId(userId);

	}

	/**
	 * 把个人信息保存到本地
	 */
	private void saveUserMessage(String account, String password,
			String gesture, String userId, String email, String mobile,String openId) {

		// Private preferences file "itisforlife"; commit writes synchronously before returning.
		SharedPreferences pre = getSharedPreferences("itisforlife",
				Context.MODE_PRIVATE);

		Editor editor = pre.edit();

		editor.putString("account", account);
		editor.putString("password", WeiXinBindActivity.this.urlEncode(password));
		editor.putString("gesture", gesture);
		editor.putString("openid", openId);
		editor.putString("email", email);
		editor.putString("userid", userId);
		editor.putString("mobile", mobile);

		editor.commit();

	}

	/**
	 * Returns the UTF-8 form-URL encoding of data, for example a space becomes + and / becomes
	 * %2F; it returns null if the charset is unsupported.
	 */
	private String urlEncode(String data) {

		String outcome = null;
		try {
			outcome = URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.i("===", "编码错误");
			e.printStackTrace();
		}
		return outcome;

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// arg2 6 marks toast text in obj and is checked before message 110.
			if (msg.arg2 == 6) {
				Toast.makeText(WeiXinBindActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();

			} else if (msg.what == 110) {

				// 110 is the hand-off from a successful login. It sends the bind request for the
				// account and the URL-encoded openId with "1", handled as mode 0.
				getCode(
						Constants.BindWeiXin(edit_accout
								.getText().toString(), WeiXinBindActivity.this.urlEncode(openId),"1"), WeiXinBindActivity.this,0);

			}

		};

	};

	@Override
	public void onClick(View v) {
		// A background tap hides the keyboard, the back image closes the screen, and the bind line
		// starts the login-then-bind chain.
		switch (v.getId()) {
		case R.id.weiixin_bind_linear_rootview:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.weixin_bind_image_back:
			this.finish();
			break;
		case R.id.weiixin_bind_line_bind:
			this.weiixin_bind();
			break;
		}
	}

	/**
	 * 从活动列表中移除当前活动
	 */
	@Override
	public void finish() {
		// Removed in both finish and onDestroy, so the list drops the activity whichever way it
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
