/*
 * Application subclass kept as a static singleton that holds the signed-in user's fields and the
 * list of open activities; onCreate sets the singleton and initialises JPush. saveUser sets the
 * fields and writes the same values to the itisforlife SharedPreferences file. getUserId_2 falls
 * back to that file when the in-memory userId is null. Activities add themselves to allActivity
 * when created and remove themselves in finish and onDestroy.
 */
package com.pb.itisforlife.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;

import com.pb.lock.LockPatternUtils;

/**
 * 应用单例：保存当前用户信息和所有打开的界面
 */
public class App extends Application {

	/**
	 * Null until onCreate runs, so getInstance returns null before that point.
	 */
	private static App instance;
	// 退出登录时遍历本列表逐个finish，而finish又会从本列表删除，所以遍历时用副本
	private ArrayList<Activity> allActivity = new ArrayList<Activity>() {
		@Override
		public java.util.Iterator<Activity> iterator() {
			// Only for-each loops and iterator() see the copy; index loops and the list's other
			// methods work on the live list.
			return new ArrayList<Activity>(this).iterator();
		}
	};
	private String account;
	private String password;
	private String openId;
	private String gesture;
	private String mobile;
	private String email;
	private String userId;
	private String city;
	public boolean isAirConditionBinded;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		JPushInterface.init(this);
	}

	public ArrayList<Activity> getAllActivity() {
		return allActivity;
	}

	public int getStatusBarHeight(Context context) {
		// The status bar height is looked up by name in the platform resources, and 0 is returned
		// when the id is not found.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 用户名、房间名等只保留字母、数字、下划线和汉字
	 */
	public String stringFilter(String str) {
		// For example, "a-b 房1" becomes "ab房1", because the hyphen and the space are removed.
		return str.replaceAll("[^a-zA-Z0-9_\u4E00-\u9FA5]", "");
	}

	public LockPatternUtils getLockPatternUtils() {
		// Returns a new instance on every call; patternToString is static and does not need one.
		return new LockPatternUtils();
	}

	public String getUserId_2() {
		// The stored userid is returned without being copied into the field, and it is null if
		// nothing was ever saved.
		if (userId == null) {
			return getSharedPreferences("itisforlife", Context.MODE_PRIVATE).getString("userid", null);
		}
		return userId;
	}

	/**
	 * 登录或注册成功后保存用户信息：更新本单例并写入本地
	 */
	public void saveUser(String account, String password, String gesture, String userId, String email, String mobile, String openId) {
		setAccount(account);
		setPassword(password);
		setOpenId(openId);
		setGesture(gesture);
		setMobile(mobile);
		setEmail(email);
		setUserId(userId);
		// commit writes synchronously in one batch, so all seven keys change together.
		SharedPreferences.Editor editor = getSharedPreferences("itisforlife", Context.MODE_PRIVATE).edit();
		editor.putString("account", account);
		editor.putString("password", password);
		editor.putString("gesture", gesture);
		editor.putString("openid", openId);
		editor.putString("email", email);
		editor.putString("userid", userId);
		editor.putString("mobile", mobile);
		editor.commit();
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setGesture(String gesture) {
		this.gesture = gesture;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
