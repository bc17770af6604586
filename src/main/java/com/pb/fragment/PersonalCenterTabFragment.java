/*
 * Settings tab that shows the account, a masked phone number and a warning on/off toggle, plus
 * rows that open other screens or log out. Views are bound in onViewCreated. onActivityCreated
 * then fills in the account and phone, creates the HTTP client and registers a connectivity
 * receiver. Whenever that receiver sees an available network it runs initData, which attaches
 * click listeners, fetches the warning state into the toggle and installs the toggle listener. The
 * shared state field carries the warning code between the fetch, the toggle listener and the
 * revert paths. Logging out clears stored user data and finishes tracked activities other than the
 * login screen.
 */
package com.pb.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.LogInActivity;
import com.pb.itisforlife.R;
import com.pb.itisforlife.SampleCirclesDefault;
import com.pb.itisforlife.application.App;
import com.pb.view.MyToggleButton;
import com.landetro.activity.ChangeUserPassword;
import com.landetro.activity.ChangeUserPhonenum;
import com.landetro.activity.MyEquipmentsActivity;
import com.landetro.activity.UpdateAppSoftwareActivity;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonalCenterTabFragment extends Fragment implements View.OnClickListener {
	private TextView tv_username;
	private ImageButton ib_equipment_control,ib_change_password,ib_change_phonenum,ib_update_software;
	/**
	 * Warning code shared by the fetch callback, the toggle listener and the revert paths: "3"
	 * shows the toggle as on, and every other value shows it as off.
	 */
	private String state;
	private MyToggleButton toggle_warning_no;
	/**
	 * Created in onActivityCreated and used by initData, so initData must not run before that.
	 */
	private HttpUtils httpUtils;
	private String userId;
	private TextView  bind_phonenum,tv_exit_user;
	private RelativeLayout rl_change_password,rl_change_phonenum,rl_update_software,rl_equipment_control,rl_new_guide;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.equipment_personal_center, container,false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are bound here so that onActivityCreated and initData, which run later, can use
		// them.
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		ib_equipment_control = (ImageButton) view.findViewById(R.id.ib_equipment_control);
		ib_change_password = (ImageButton) view.findViewById(R.id.ib_change_password);
		ib_change_phonenum = (ImageButton) view.findViewById(R.id.ib_change_phonenum);
		ib_update_software = (ImageButton) view.findViewById(R.id.ib_update_software);
		toggle_warning_no = (MyToggleButton) view.findViewById(R.id.toggle_warning_no);
		bind_phonenum = (TextView) view.findViewById(R.id.bind_phonenum);
		tv_exit_user = (TextView) view.findViewById(R.id.tv_exit_user);
		rl_equipment_control = (RelativeLayout) view.findViewById(R.id.rl_equipment_control);
		rl_change_phonenum = (RelativeLayout) view.findViewById(R.id.rl_change_phonenum);
		rl_change_password = (RelativeLayout) view.findViewById(R.id.rl_change_password);
		rl_update_software = (RelativeLayout) view.findViewById(R.id.rl_update_software);
		rl_new_guide= (RelativeLayout) view.findViewById(R.id.rl_new_guide);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		tv_username.setText(App.getInstance().getAccount());
		// Relies on bind_phonenum, which is already bound in onViewCreated.
		setMobileShow();
		httpUtils = new HttpUtils();
		//动态注册广播
		intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		changeReceiver = new NetworkChangeReceiver();
		// Paired with unregisterReceiver in onDestroy. While registered, each connectivity
		// broadcast that finds a usable network calls initData.
		getActivity().registerReceiver(changeReceiver, intentFilter);
	}

	IntentFilter intentFilter =null;
	NetworkChangeReceiver changeReceiver=null;
	/**
	 * Runs once per connectivity broadcast that finds a network. Each time the network comes back,
	 * the listeners are reassigned and the warning state is fetched again.
	 */
	private void initData() {
		userId=App.getInstance().getUserId_2();
		rl_equipment_control.setOnClickListener(this);
		rl_change_password.setOnClickListener(this);
		rl_change_phonenum.setOnClickListener(this);
		rl_update_software.setOnClickListener(this);
		rl_new_guide.setOnClickListener(this);
		tv_exit_user.setOnClickListener(this);
		
		//先判断，是否已经打开,即是否已经是3
		String url = Url.searchWarningState(userId);
		// Fetches the current warning setting. The toggle is updated only when errcode is 0;
		// otherwise a toast is shown and the toggle keeps its state.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// The reply can arrive after the fragment has left its activity; getActivity() is
				// then null and nothing is shown.
				if (getActivity() == null) return; // 已离开设置页
				Toast.makeText(getActivity(), "网络连接失败,请稍后重试", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (getActivity() == null) return; // 已离开设置页
				// An empty body or an empty JSON object counts as a server error.
				if (TextUtils.isEmpty(responseInfo.result)||"{}".equals(responseInfo.result)) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), "服务器出错,请稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}else {
					HashMap<String, Object> warningMap = JsonUtil.parseJsonToMap(responseInfo.result);
					// Concatenation turns the value into text, so a missing errcode becomes "null"
					// and takes the error branch.
					String errcode=""+warningMap.get("errcode");
					if ("0".equals(errcode)) {
						//得到数据，进行处理,state只需要第一位
						String stateNum = warningMap.get("mgjsz").toString();
						// Only the first character is the code, so "30" gives "3" and turns the
						// toggle on. The value must have at least one character.
						state = stateNum.substring(0, 1);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if ("3".equals(state)) {
									toggle_warning_no.setCurrentState(true);
								}else {
									toggle_warning_no.setCurrentState(false);
								}
							}
						});
					}else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(), "系统繁忙", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		});
		// The listener writes the new code into state before sending the request, so the UI
		// changes at once and the callbacks undo the change on failure.
		toggle_warning_no.setMyToggleButtonListener(new MyToggleButton.MyToggleButtonListener() {
			@Override
			public void onToggle(boolean isOpen) {
				
		    	if (isOpen) {
		    		state="3";
				}else {
					state="0";
				}
		    	//向后台发送状态
		    	String url = Url.setWarningState(userId, state);
				httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) return; // 已离开设置页
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(), "网络连接失败,请稍候重试", Toast.LENGTH_SHORT).show();
								//状态取反
								if ("3".equals(state)) {
									state="0";
									toggle_warning_no.setCurrentState(false);
								}else {
									state="3";
									toggle_warning_no.setCurrentState(true);
								}
							}
						});
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (getActivity() == null) return; // 已离开设置页
						// Empty or "{}" replies undo the change, as does errcode -1 below. Any
						// other errcode leaves the new state in place.
						if (TextUtils.isEmpty(responseInfo.result)||"{}".equals(responseInfo.result)) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(), "系统繁忙", Toast.LENGTH_SHORT).show();
									//状态取反
									if ("3".equals(state)) {
										state="0";
										toggle_warning_no.setCurrentState(false);
									}else {
										state="3";
										toggle_warning_no.setCurrentState(true);
									}
								}
							});
						}else {
							
							HashMap<String, Object> setWarningStateMap = JsonUtil.parseJsonToMap(responseInfo.result);
							String errcode=""+setWarningStateMap.get("errcode");
							// Only -1 counts as failure here, whereas the fetch above requires 0
							// for success.
							if ("-1".equals(errcode)) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity(), "系统繁忙", Toast.LENGTH_SHORT).show();
										//状态取反
										if ("3".equals(state)) {
											state="0";
											toggle_warning_no.setCurrentState(false);
										}else {
											state="3";
											toggle_warning_no.setCurrentState(true);
										}
									}
								});
							}
						}
					}
				});
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each row opens its own screen; the logout text restarts login and wipes stored user
		// data.
		switch (v.getId()) {
			case R.id.rl_equipment_control:
				//进入设备管理界面
				Intent toEquipments = new Intent(getActivity(), MyEquipmentsActivity.class);
				startActivity(toEquipments);
				break;
			case R.id.rl_change_password:
				//进入修改密码页面
				Intent toChangePassword = new Intent(getActivity(), ChangeUserPassword.class);
				startActivity(toChangePassword);
				break;
			case R.id.rl_change_phonenum:
				//进入修改号码页面
				Intent toChangePhonenum = new Intent(getActivity(), ChangeUserPhonenum.class);
				// Started for a result with request code 111, unlike the other screens.
				startActivityForResult(toChangePhonenum, 111);
				break;
			case R.id.rl_new_guide:
				//新手引导
				Bundle bund = new Bundle();
				// The guide screen receives mode 1 as an int extra.
				bund.putInt("mode", 1);
				Intent toGuide = new Intent(getActivity(), SampleCirclesDefault.class);
				toGuide.putExtras(bund);
				startActivity(toGuide);
				break;
			//版本更新		
			case R.id.rl_update_software:
				Intent toUpdateSoftware = new Intent(getActivity(), UpdateAppSoftwareActivity.class);
				startActivity(toUpdateSoftware);
				
				break;
			//切换用户
			
			case R.id.tv_exit_user:
				Bundle bundle = new Bundle();
				bundle.putString("whereFrom", "restart");
				Intent toLogin = new Intent(getActivity(), LogInActivity.class);
				toLogin.putExtras(bundle);
				toLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(toLogin);
				//finish
				ArrayList<Activity> listActivity = App.getInstance().getAllActivity();
				if (listActivity.size()>0) {
					for( Activity activity : listActivity){
						if (!activity.isFinishing()) {
							String activityName = activity.getClass().getName();
							if (!"com.pb.itisforlife.LogInActivity".equals(activityName)) {
								activity.finish();
							}
							
						}	
					}
				}
				//数据清除
				SharedPreferences pre = getActivity().getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pre.edit();
				editor.putString("account", null);//账号
				editor.putString("password", null);//密码
				editor.putString("gesture", null);//手势
				editor.putString("openid", null);
				editor.putString("email", null);//邮箱
				editor.putString("userid", null);//用户id
				editor.putString("mobile", null);//手机号码
				editor.commit();
				break;
			default:
				break;
		}
	}

	//显示手机号码
	public void setMobileShow(){
		// Falls back to a default number when none is stored. The mask keeps the first three
		// characters and everything from index 7, so 12345678901 becomes 123****8901; the value
		// needs at least 7 characters.
		String mobileNow = getActivity().getSharedPreferences("itisforlife", Context.MODE_PRIVATE).getString("mobile", "13800000000");
		String showMobile = mobileNow.substring(0, 3) + "****" + mobileNow.substring(7);
		bind_phonenum.setText(showMobile);
	}
	
	//广播接收者，监听网络
	class NetworkChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses the fragment's activity rather than the given context to reach the connectivity
			// service.
			ConnectivityManager connectivityManager = (ConnectivityManager)getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no active network.
			if (networkInfo != null && networkInfo.isAvailable()) {
				initData();
			}else {
				Toast.makeText(getActivity(), "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering, such as when the receiver was never registered, is
		// ignored so destruction continues.
		try {
			//在销毁时注销广播接收者
			getActivity().unregisterReceiver(changeReceiver);
		} catch (Exception e) {
			
		}
	}
	
}
