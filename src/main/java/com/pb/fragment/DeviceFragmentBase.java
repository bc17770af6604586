/*
 * Shows one switchable device panel whose enabled state comes from the server. onCreate reads
 * deviceId and whereFrom and creates the HTTP client, so it must run before onCreateView.
 * onCreateView inflates the panel dimmed, with the switch disabled, and posts the linkage query.
 * Entries in the answer whose linkage_way is "1" reach handlBindedBase, which sets the switch
 * level and tells the host activity. Taps on the switch post an on or off request and move the
 * level only once the server accepts it.
 */
package com.pb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.DeviceActivityBase;
import com.pb.itisforlife.R;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;

import java.util.List;
import java.util.Map;

public class DeviceFragmentBase extends Fragment{

	private String deviceId;
	private String whereFrom;
	private HttpUtils httpUtils;
	public View view_root;
	private ImageView image_switch;
	private boolean isBinded;
	private float alpha;
	public boolean isBindedFromNet;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must hold a bundle; a fragment created without arguments throws here.
		deviceId = getArguments().getString("deviceId");
		whereFrom = getArguments().getString("whereFrom");
		httpUtils = new HttpUtils();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wed_device_fragment, container,false);
		view_root = view.findViewById(R.id.device_root);
		// The layout's own opacity is kept so that setBinderDeviceOutcome(true) can restore it
		// after the 0.5 dimming below.
		alpha = view_root.getAlpha();
		view_root.setAlpha((float) 0.5);
		image_switch = (ImageView)view.findViewById(R.id.wed_device_image_switch);
		image_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawable level holds the state: 1 is on, 2 or 3 is off and a tap asks to
				// open, and 0 or any other level makes the tap do nothing.
				int level = image_switch.getDrawable().getLevel();
				if(level ==3||level ==2){//请求打开
					startSocket();
				}else if(level == 1){//请求关闭后
					stopSocket();
				}
			}
		});
		// Taps are ignored until handlBindedBase or setBinderDeviceOutcome(true) enables the
		// switch.
		image_switch.setClickable(false);
		view.setTag("wed0");
		netWork();
		return view ;
	}
	//设置绑定的switch
	public void setBinderDeviceOutcome(boolean bindeOutCome){
		// true enables the switch at level 1 and restores the saved opacity; false shows level 2,
		// disables taps and dims the panel to 0.5.
		if(bindeOutCome){
			image_switch.setImageLevel(1);
			image_switch.setClickable(true);
			view_root.setAlpha(alpha);
			isBinded = true;
		}else{
			image_switch.setImageLevel(2);
			image_switch.setClickable(false);
			view_root.setAlpha((float) 0.5);
			isBinded = false;
		}
	}
	//设置接触绑定结果的输出
	public void setRelieveBindedOutCome(boolean relieveOutome){
		if(relieveOutome){
			setBinderDeviceOutcome(false);
			isBinded = false;
		}
	}
	private void netWork() {
		String url = Constants.ifDeviceLinkaged(deviceId, whereFrom);
		Activity activity = getActivity();
		getBinderStateCode(url, activity);
	}
	private void getBinderStateCode(String url, final Activity activity) {
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String mess) {
				Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				boolean flag = JsonAnalyle.jsonAnalyse(responseInfo.result,getActivity(), null, null);
				if(flag){
					final List<Map<String,Object>> dataList = JsonAnalyle.getIfLinkaged(responseInfo.result, null);
					Log.i("123", "请求的遥控器是否联动"+responseInfo.result);
					final int count = dataList.size();
					// If the fragment has been detached, getActivity() returns null, and the
					// exception is caught and only logged, so no state changes.
					try {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An empty list goes to the handleNothinglBinded hook. Otherwise
								// only entries whose linkage_way is "1" reach
								// handleRemoteControlBinded, in list order, so the last such entry
								// decides the switch.
								if(count == 0){//没有联动
									DeviceFragmentBase.this.handleNothinglBinded(null);
								}else{
									for(int i=0;i<count;i++){
										Map<String,Object> dataMap = dataList.get(i);
										if(dataMap.get("linkage_way").equals("1")){//有遥控器联动
											DeviceFragmentBase.this.handleRemoteControlBinded(dataMap);
										}
									}
								}
							};
						});
					} catch (Exception e) {
						Log.i("123", "异常");
					}
				}
			}
		});
	}
	
	
	private void getCode(String url, final Activity activity,final int mode) {
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (JsonAnalyle.jsonAnalyse(responseInfo.result,getActivity(), null, null)) {
					// mode 0 (start) moves the switch to level 1 and mode 1 (stop) to level 2; a
					// rejected reply or a failure leaves the level unchanged.
					image_switch.setImageLevel(mode == 0 ? 1 : 2);	//0 打开成功, 1 关闭成功
				}
			}
		});
	}
	
	/**
	 * startSocket and stopSocket build the control URL for deviceId with different codes and pass
	 * mode 0 or 1, so getCode knows which level to show.
	 */
	protected void startSocket() {
		String url = Constants.controlSocketOnOff("4", deviceId,"17");
		getCode(url, getActivity(),0);
	}


	protected void stopSocket() {
		String url = Constants.controlSocketOnOff("4", deviceId,"18");
		getCode(url, getActivity(), 1);
	}
	
	//处理没有遥控器联动的情况
	protected void handleNothinglBinded(Map<String,Object> dataMap){
		
	}
	
	//处理得到那个有遥控器的联动
	protected void handleRemoteControlBinded(Map<String,Object> dataMap){
		handlBindedBase(dataMap);
	}
	/**
	 * The host must be a DeviceActivityBase or the cast throws; it is told with index 0. A
	 * "switch" of "2" gives level 2 and "1" gives level 1, both clickable and bound; any other
	 * value gives level 0, not clickable and unbound. For example, "1" leaves the switch on, so
	 * the next tap calls stopSocket.
	 */
	protected void handlBindedBase(Map<String,Object> dataMap){
		isBindedFromNet = true;
		((DeviceActivityBase) getActivity()).fragmentChangeLinkageImageButtonBg(0,true);
		String socketSwitch =(String) dataMap.get("switch");
		if(socketSwitch.equals("2")){
			image_switch.setClickable(true);
			image_switch.setImageLevel(2);
			isBinded =true;
		}else if(socketSwitch.equals("1")){
			image_switch.setClickable(true);
			image_switch.setImageLevel(1);
			isBinded =true;
		}else{
			image_switch.setClickable(false);
			image_switch.setImageLevel(0);
			isBinded = false;
		}
	}
	public void setBinded(boolean isBinded){
		this.isBinded = isBinded;
	}
	public boolean getBinded(){
		return isBinded;
	}
}
