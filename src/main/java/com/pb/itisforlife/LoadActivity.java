/*
 * Acts as the launch screen, which either shows a first-run intro or silently logs in with stored
 * credentials. On first launch it opens SampleCirclesDefault in mode 0, records "welcomed" in the
 * "itisforlife" preferences and finishes. On later launches it waits two seconds, then default_log
 * reads the saved account and password and getCode posts a login request. A successful login fills
 * the App singleton and preferences, then opens gesture unlock or gesture creation. Missing
 * credentials, a refused login or a network failure all lead to LogInActivity with whereFrom
 * "load". The activity registers itself in App's activity list and removes itself on finish and
 * destroy, and it keeps the push alias set to the current user id while resumed.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.application.App;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;
import com.pb.utils.uniqueID;
import com.landetro.myequipment.util.LogUtil;

import java.util.Map;
import java.util.Set;

public class LoadActivity extends Activity {

	/**
	 * Filled by default_log; the login callback later reads password from here, so default_log
	 * must run before the request is sent.
	 */
	private String account;
	private String password;
	private HttpUtils httpUtils = new HttpUtils();
	/**
	 * Only what == 0, the delayed message posted in onCreate, triggers the stored-credential
	 * login; other messages are ignored.
	 */
	private Handler handle = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == 0){
				default_log();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.load_activity);
		App.getInstance().getAllActivity().add(this);
		SharedPreferences pre = this.getSharedPreferences("itisforlife",Context.MODE_PRIVATE);
		
		// "default" is the fallback for a key never written, so it marks the very first launch.
		if(pre.getString("welcomed","default").equals("default")){
			Bundle bundle = new Bundle();
			bundle.putInt("mode", 0);
			Intent inte = new Intent(LoadActivity.this, SampleCirclesDefault.class);
			inte.putExtras(bundle);
			startActivity(inte);
			SharedPreferences.Editor ed = pre.edit();
			// Stores the string "true"; any value other than "default" counts as already welcomed.
			ed.putString("welcomed",true + "");
			ed.commit();
			// No delayed login is posted in this branch, so the intro screen owns what happens
			// next.
			this.finish();
		}else{
			
			// try the stored login after a short splash delay
			handle.sendEmptyMessageDelayed(0, 2000);
			// Translucent status bars are only requested on API 19 and above.
			if (Build.VERSION.SDK_INT >= 19) {
				
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
			
			}
		}
	}
	
	@Override
	protected void onResume() {
		
		JPushInterface.onResume(this);
		// The callback only logs the result: 0 is success, 6002 a timeout, and anything else is
		// logged with its code.
		JPushInterface.setAlias(getApplicationContext(),App.getInstance().getUserId_2(), new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				switch (code) {
				case 0:
					logs = "Set tag and alias success";
					LogUtil.e(LoadActivity.this,logs);
					break;
				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					LogUtil.e(LoadActivity.this,logs);
					break;
				default:
					logs = "Failed with errorCode = " + code;
					LogUtil.e(LoadActivity.this,logs);
				}
			}

		});
		
		super.onResume();
	}
	
	/**
	 * Holds the last message built by the alias callback.
	 */
	private String logs;
	private void default_log() {
		
		SharedPreferences pre = this.getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
		pre.getString("welcomed", "default");
		account = pre.getString("account", "default");
		password = pre.getString("password", "default");
		
		// Both values must have been saved; for example, a saved account with no saved password
		// still goes to the login screen.
		if(!account.equals("default") && !password.equals("default")){
			
			// Builds the login URL from the stored account, password and uniqueID.id for this
			// activity, then sends it; the next screen is chosen in getCode's callbacks.
			getCode(Constants.login(account,password,uniqueID.id(LoadActivity.this),""),LoadActivity.this,1);
			
		}else{
			
			Bundle bundle = new Bundle();
			bundle.putString("whereFrom", "load");
			bundle.putString("errorMessage", "0");
			Intent intent = new Intent(LoadActivity.this, LogInActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			this.finish();
		}
	}
	
	/**
	 * Password comes from local storage, while the other fields come from the login response.
	 */
	private void updateAppUserInfo(String account, String password, String gesture,String userId,
			String email, String mobile, String openId){
		
		App application = App.getInstance();
		application.setAccount(account);
		application.setPassword(password);
		application.setOpenId(openId);
		application.setGesture(gesture);
		application.setMobile(mobile);
		application.setEmail(email);
		application.setUserId(userId);
	}
	
	/**
	 * Writes the profile fields from the response into the same "itisforlife" file used at launch.
	 */
	private void saveUserMessage(String account, String password, String gesture,String userId,
			String email, String mobile, String openId){
		
		SharedPreferences pre = this.getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		Log.i("123", "load保存密码");
		Log.i("123", "load保存账号" + account);
		editor.putString("gesture", gesture);
		editor.putString("openid", openId);
		editor.putString("email", email);
		editor.putString("userid", userId);
		editor.putString("mobile", mobile);
		editor.commit();
	}
	
	/**
	 * Asynchronous, so it returns at once; every callback path starts exactly one next activity
	 * and finishes this one.
	 */
	private void getCode(String url, final Activity activity, final int mode){
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
				Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
				// as with a refused login, the user goes on to the login screen
				LoadActivity.this.startActivity(new Intent(LoadActivity.this, LogInActivity.class)
						.putExtra("whereFrom", "load").putExtra("errorMessage", "网络访问失败,请检查你的网络"));
				LoadActivity.this.finish();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				// jsonAnalyse decides success; only then is the response parsed into a field map.
				if(JsonAnalyle.jsonAnalyse(responseInfo.result,null,null,null)){
				
					Map map = JsonAnalyle.logSuccess(responseInfo.result);
					// App and preferences are updated before the next activity starts, so that
					// screen sees the new user data.
					updateAppUserInfo((String)map.get("account"),password,(String)map.get("gesture"),(String)map.get("userid"),(String)map.get("email"),(String)map.get("mobile"),(String)map.get("openid"));
					saveUserMessage((String)map.get("account"),password,(String)map.get("gesture"),(String)map.get("userid"),(String)map.get("email"),(String)map.get("mobile"),(String)map.get("openid"));
					
					Intent intent = new Intent();
					intent.setClass(LoadActivity.this, UnlockGesturePasswordActivity.class);
					// 没有手势密码时先设置手势密码，否则解锁界面无法通过
					String gesture = (String)map.get("gesture");
					// A null, empty or "default" gesture sends the user to create one, passing the
					// user id along.
					if (gesture == null || gesture.equals("") || gesture.equals("default")) {
						intent.setClass(LoadActivity.this, CreateGesturePasswordActivity.class);
						intent.putExtra("whereFrom", "only_register_gesture");
						intent.putExtra("userId", (String)map.get("userid"));
					}
					startActivity(intent);
					LoadActivity.this.finish();
					
				}else{
					
					// The server error code is turned into text that LogInActivity shows.
					String errcode = JsonAnalyle.getErrcode(responseInfo.result, null);
					String errorMessage = getErrorMessage(errcode);
					Bundle bundle = new Bundle();
					bundle.putString("whereFrom", "load");
					bundle.putString("errorMessage", errorMessage);
					Intent intent = new Intent(LoadActivity.this, LogInActivity.class);
					intent.putExtras(bundle);
					LoadActivity.this.startActivity(intent);
					LoadActivity.this.finish();
				}				
			 
			}
		});
	}
	
	/**
	 * For example, "50007" gives the wrong account-or-password message, and any code not listed
	 * gives the fallback text.
	 */
	private String getErrorMessage(String errorCode){

		return  errorCode.equals("50012") ? "用户已在其他移动设备登录" : errorCode.equals("50007") ? "账号或密码不正确" :
				errorCode.equals("50015") ? "此账户已绑定其他授权微信帐号" : errorCode.equals("-1") ? "系统繁忙" : "未知";
		
	}
	
	@Override
	protected void onPause() {
		
		// Paired with JPushInterface.onResume in onResume.
		JPushInterface.onPause(this);
		super.onPause();
	}
	
	@Override
	public void finish() {
		
		// Removal happens both here and in onDestroy, so the list drops this activity whether it
		// ends by finish or by system destruction.
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {

		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}
}
