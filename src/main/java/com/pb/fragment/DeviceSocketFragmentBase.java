/*
 * Shows a socket panel that controls a linked socket and opens its timer tasks. onCreateView
 * inflates the panel dimmed, with the switch disabled, and calls netWork, whose answer passes only
 * self-linkage entries (linkage_way "0") to handlBindedBase. That method records the socket id
 * from "linkage_flag", sets the switch level and makes the panel opaque. A tap flips the level at
 * once, disables the switch and posts a control request. If the request fails or is rejected,
 * getCode posts a message to the main-thread handler that restores the previous level. Any answer
 * re-enables the switch, and onDestroy releases the views, so late callbacks check image_switch
 * first.
 */
package com.pb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.DeviceActivityBase;
import com.pb.itisforlife.R;
import com.pb.itisforlife.TimerTaskActivity;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class DeviceSocketFragmentBase extends Fragment{

	private HttpUtils httpUtils;
	private String deviceId;
	//标识从哪里来,是从遥控器开关面板,还是插座
	private String whereFrom;
	private String socketDeviceId;
	/**
	 * The handler runs on the main looper, so level restores happen on the UI thread; arg1 6
	 * restores level 2 (off) after a failed start and 7 restores level 1 (on) after a failed stop.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		public void handleMessage(android.os.Message msg) {
			if(msg.arg1 ==6){
				image_switch.setImageLevel(2);
			}else if(msg.arg1 == 7){
				image_switch.setImageLevel(1);
			}
		};
	};
	private ImageView image_switch;
	private TextView text_timer_task;
	private boolean isBinded;
	public View view_root;
	private float alpha;
	public boolean isBindedFromNet;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceId = getArguments().getString("deviceId");
		whereFrom = getArguments().getString("whereFrom");
		httpUtils = new HttpUtils();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.air_condition_socket, container,false);
		view_root = view.findViewById(R.id.device_root);
		alpha = view_root.getAlpha();
		view_root.setAlpha((float) 0.5);
		image_switch = (ImageView)view.findViewById(R.id.air_condition_image_switch);
		image_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Further taps are ignored until getCode receives an answer for this request.
				image_switch.setClickable(false);
				ImageButton imageView = (ImageButton)v;
				int level = imageView.getDrawable().getLevel();
				// Example: at level 2 a tap shows level 1 and sends the start request; if the
				// server rejects it, message 6 puts level 2 back.
				if(level ==3||level ==2){//请求打开
					image_switch.setImageLevel(1);
					startSocket();
				}else if(level == 1){//请求关闭后
					image_switch.setImageLevel(2);
					stopSocket();
				}
			}
		});
		image_switch.setClickable(false);
		text_timer_task = (TextView)view.findViewById(R.id.air_condition_text_set_timer_task);
		text_timer_task.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before a bound state arrives isBinded is false and the tap does nothing;
				// afterwards the socket id recorded by handlBindedBase is passed to
				// TimerTaskActivity with whereFrom "airCondition".
				if (isBinded) {
					Bundle bundle = new Bundle();
					bundle.putString("whereFrom", "airCondition");
					Log.i("===", "socket的id" + socketDeviceId);
					bundle.putString("deviceId", socketDeviceId);
					Intent intent = new Intent(getActivity(),
							TimerTaskActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		//这里 调用网络请求看是不是已经被绑定了
		netWork();
		return view ;
	}
	
	private void getCode(String url,final Activity activity,final int mode) {
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (image_switch == null) return;	//界面已销毁，开关和handler都已释放
				// mode 0 was a start request and mode 1 a stop request; the message undoes the
				// level set in the click handler.
				if(mode ==0){
					Message mess =Message.obtain();
					mess.arg1 =6;
					handler.sendMessage(mess);
				}else if(mode ==1){
					Message mess =Message.obtain();
					mess.arg1 =7;
					handler.sendMessage(mess);
				}
				Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
				image_switch.setClickable(true);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (image_switch == null) return;	//界面已销毁，开关和handler都已释放
				boolean flag = JsonAnalyle.jsonAnalyse(responseInfo.result,getActivity(), null, null);
				Log.i("123", "控制开关"+responseInfo.result);
				// A reply that passes the check keeps the level already shown; only a rejected
				// reply is reverted.
				if (!flag) {
					if (mode == 0) {
						Message mess = Message.obtain();
						mess.arg1 = 6;
						handler.sendMessage(mess);
					} else if (mode == 1) {
						Message mess = Message.obtain();
						mess.arg1 = 7;
						handler.sendMessage(mess);
					}
				}
				image_switch.setClickable(true);
			}
		});
	}
	
	private void getSocketBinderStateCode(String url,final Activity activity) {
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String mess) {
				Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
				// A failed query marks the panel unbound, so the timer-task text ignores taps.
				isBinded = false;
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				boolean flag = JsonAnalyle.jsonAnalyse(responseInfo.result,getActivity(), null, null);
				Log.i("123", "插座的联动状态"+responseInfo.result);
				if(flag){
					final List<Map<String,Object>> dataList = JsonAnalyle.getIfLinkaged(responseInfo.result, null);
					final int count = dataList.size();
					try {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An empty list, or one with no linkage_way "0" entry, leaves the
								// panel dimmed and the switch disabled. If the fragment is
								// detached, getActivity() is null and the exception is swallowed.
								for (int i = 0; i < count; i++) {
									Map<String, Object> dataMap = dataList.get(i);
									if (dataMap.get("linkage_way").equals("0")) {// 自联动,只有自联动的时候啊,才可以进行获取状态吗
										handlBindedBase(dataMap);
									}
								}		
							};
						});
					} catch (Exception e) {
					}
				}
			}
		});
	}
	
	
	//设置开启面板的开关
	public void setImageSwitchOnOff(int level){
		// Changes only the drawable level, leaving clickability and isBinded as they are.
		image_switch.setImageLevel(level);
	}
	
	
	protected void startSocket() {
		String url;
		try {
			// Any exception from building or sending the request shows a retry toast; the toast
			// itself is guarded because getActivity() can be null.
			url = Constants.controlSocketOnOff("4", deviceId,"17");
			getCode(url, getActivity(),0);
		} catch (Exception e) {
			try {
				Toast.makeText(getActivity(), "请重试", Toast.LENGTH_SHORT).show();
			} catch (Exception e2) {
				
			}
		}
	}


	protected void stopSocket() {
		String url;
		try {
			// Works like startSocket, but with a different code and mode 1, so a failure restores
			// level 1.
			url = Constants.controlSocketOnOff("4", deviceId,"18");
			getCode(url, getActivity(), 1);
		} catch (Exception e) {
			try {
				Toast.makeText(getActivity(), "请重试", Toast.LENGTH_SHORT).show();
			} catch (Exception e2) {
			}
		}
	}
	
	protected void netWork() {
		String url = Constants.ifDeviceLinkaged(deviceId, whereFrom);
		Activity activity = getActivity();
		getSocketBinderStateCode(url, activity);
	}
	//设置绑定的switch
	public void setBinderDeviceOutcome(boolean bindeOutCome){
		// Bound shows level 2 (off) at full opacity, then reloads the linkage for the socket's id
		// and state. Unbound shows level 0, dimmed. isBindedFromNet becomes true either way.
		if(bindeOutCome){
			image_switch.setClickable(true);
			image_switch.setImageLevel(2);
			text_timer_task.setClickable(true);
			Log.i("123","设置alpha");
			view_root.setAlpha(1);
			isBinded = true;
			isBindedFromNet =true;
			netWork();	//取插座的id和开关状态
		}else{
			image_switch.setClickable(false);
			image_switch.setImageLevel(0);
			view_root.setAlpha((float) 0.5);
			isBinded = false;
			isBindedFromNet =true;
		}
	}
	//设置接触绑定结果的输出
	public void setRelieveBindedOutCome(boolean relieveOutome){
		// Only a true result unbinds, through setBinderDeviceOutcome(false); false changes
		// nothing.
		if(relieveOutome){
			setBinderDeviceOutcome(false);
			isBinded = false;
		}
	}
	
	public boolean getSocketBinded() {
		return isBinded;
	}
	
	//这里是通过网络请求,服务器带过来的
	protected void handlBindedBase(Map<String,Object> dataMap){
		((DeviceActivityBase) getActivity()).fragmentChangeLinkageImageButtonBg(1,true);
		// The host must be a DeviceActivityBase and is told with index 1; the panel becomes fully
		// opaque for every entry, whatever its switch value.
		view_root.setAlpha(1f);
		String socketSwitch =(String) dataMap.get("switch");
		// A "switch" of "2" (off) or "1" (on) records the socket id and enables both the switch
		// and the timer text. Any other value shows level 0, disables the switch and keeps
		// socketDeviceId from any earlier answer.
		if(socketSwitch.equals("2")){//关
			socketDeviceId = (String) dataMap.get("linkage_flag");
			image_switch.setClickable(true);
			image_switch.setImageLevel(2);
			text_timer_task.setClickable(true);
			isBinded =true;
		}else if(socketSwitch.equals("1")){//开
			socketDeviceId = (String) dataMap.get("linkage_flag");
			text_timer_task.setClickable(true);
			image_switch.setClickable(true);
			image_switch.setImageLevel(1);
			isBinded =true;
		}else{
			image_switch.setClickable(false);
			image_switch.setImageLevel(0);
			isBinded = false;
		}
		// This is set in every branch, so it only records that the server has answered, not that
		// the socket is bound.
		isBindedFromNet = true;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// These references are released here; a control answer that arrives later finds
		// image_switch null and is dropped.
		handler = null;
		image_switch = null;
		text_timer_task = null;
		httpUtils= null;
	}
}
