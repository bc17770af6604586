/*
 * Puts a gateway onto a Wi-Fi network through EasyLink and waits for the server to report that it
 * has joined. initData reads the ssid, password, userId and equipmentId extras and starts FTC
 * configuration. It then runs a worker thread that advances the round progress bar one step every
 * 600 ms and sends a status query from the UI thread every tenth step. An errcode of 0 sets result
 * 103 and finishes. If progress passes 100 first, the worker stops EasyLink, sends a failure text
 * to handler and finishes.
 */
package com.landetro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belderix.easylink.EasyLinkAPI;
import com.belderix.easylink.FTCListener;
import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;
import com.pb.view.RoundProgressBar;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;
import com.landetro.myequipment.util.LogUtil;

import java.util.Map;

public class GageawayNetConnecttingActivity extends Activity {

	private HttpUtils httpUtils;		//xUtils联网
	public EasyLinkAPI elapi; 		//易联
	private Context ctx = null;
	private Context context;		
	/**
	 * Both the worker and the UI thread write this field. Values 0 to 100 keep the loop running,
	 * 101 means it timed out, and 102 means stop without the failure message.
	 */
	private volatile int progress = 0;
	private RoundProgressBar rpb_net_connect;
	private ImageButton ib_back_net_setting;
	private String equipmentId;
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acitvity_gateaway_net_connectting);
		App.getInstance().getAllActivity().add(this);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		httpUtils = new HttpUtils();
		initView();
		initData();
	}

	private void initView() {
		context = this;
		rpb_net_connect = (RoundProgressBar) findViewById(R.id.rpb_net_connect);
		ib_back_net_setting = (ImageButton) findViewById(R.id.ib_back_net_setting);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		
		int statusBarHeight = App.getInstance().getStatusBarHeight(this);
		ib_back_net_setting.setPadding(statusBarHeight/3, statusBarHeight*3/2, statusBarHeight/3, statusBarHeight/3);
		tv_activity_title.setPadding(statusBarHeight/3, statusBarHeight*4/3, statusBarHeight/3, statusBarHeight/3);
	}

	@SuppressLint("HandlerLeak")
	private void initData() {
		// The message is obtained once up front and is sent only in the timeout branch.
		Message msg = Message.obtain();
		// 获得intent对象
		Intent intent = getIntent();
		// 获得bundle对象
		Bundle bundle = intent.getExtras();
		// bundle存在值
		String wifiName = (String) bundle.get("ssid");
		String wifiPassword = (String) bundle.get("password");
		// The userId extra must be a numeric string, because parseInt throws on null or
		// non-digits.
		userId = Integer.parseInt((String) bundle.get("userId"));
		equipmentId = (String) bundle.get("equipmentId");
		elapi = new EasyLinkAPI(context);
		// Both listener callbacks are empty, so success is learned only through the server polling
		// below.
		elapi.startFTC(wifiName, wifiPassword, new FTCListener() {

			@Override
			public void onFTCfinished(String ip, String jsonString) {
			}

			@Override
			public void isSmallMTU(int MTU) {
			}
		});
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				int recycle = 0;
				// Starting from 0, the loop runs 101 times, about 60.6 s at 600 ms each. A query
				// is sent at steps 10, 20 and so on up to 100, ten in all.
				while(progress <= 100){
					progress +=1;
					System.out.println(progress);
					rpb_net_connect.setProgress(progress);
					recycle+=1;
					if (recycle ==10){
						// Each query goes out through httpUtils from the UI thread. Replies can
						// arrive after later steps and are not matched to the step that sent them.
						runOnUiThread(new Runnable() {						
							@Override
							public void run() {
								String selectAddGateNetInfoUrl = Url.selectAddGateNetInfo(equipmentId);
								httpUtils.send(HttpRequest.HttpMethod.POST, selectAddGateNetInfoUrl, new RequestCallBack<String>() {
									@Override
									public void onFailure(HttpException error, String arg1) {
										Toast.makeText(GageawayNetConnecttingActivity.this, "网络连接失败,请稍候", Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										LogUtil.e("查询的网管结果","结果是"+ responseInfo.result);
										
										
										// An empty reply is treated as "still configuring": a
										// toast is shown and polling continues.
										if(TextUtils.isEmpty(responseInfo.result)||"{}".equals(responseInfo.result)){
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(GageawayNetConnecttingActivity.this, "正在设置网络,请稍候", Toast.LENGTH_SHORT).show();
												}
											});
										}else{
											Map<String, Object> gatetMap = JsonUtil.parseJsonToMap(responseInfo.result);
											String code = (String) gatetMap.get("errcode");
											// errcode must parse as an integer. Only 0 is acted
											// on; any other code leaves polling running.
											int codeNum = Integer.parseInt(code);	
											switch (codeNum) {
											case 0:
												LogUtil.e(GageawayNetConnecttingActivity.this,"网关入网成功了");
												setResult(103);
												elapi.stopFTC();
												elapi.stopEasyLink();
												finish();
												// A value of 102 keeps the worker from reaching the
												// 101 timeout branch after success.
												progress = 102;
												break;
											}
										}
									}
								});
								
							}
						});
						recycle = 0;
					}
					try {
						Thread.sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// progress is exactly 101 only when the loop ran out on its own. A 102 set by
				// finish, onDestroy or success skips this branch.
				if (progress == 101) {
					elapi.stopFTC();
					elapi.stopEasyLink();
					msg.obj = "网络添加失败,请重新添加";
					handler.sendMessage(msg);
					try{
						Thread.sleep(1000);
					}catch (InterruptedException e) {
						e.printStackTrace();
					}		
					finish();
				}
			}
		}).start();
		
		ib_back_net_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				elapi.stopFTC();
				elapi.stopEasyLink();
				finish();
			}
		});
	}

	/**
	 * The handler is created as a field while the activity is constructed on the main thread, so
	 * its toasts run there. Null or empty text is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			if ("".equals(text)||text==null) {

			} else {
				Toast.makeText(GageawayNetConnecttingActivity.this, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public void finish() {
		App.getInstance().getAllActivity().remove(this);	
		// 离开页面(返回按钮或返回键)时停止轮询和配网
		progress = 102;
		elapi.stopFTC();
		elapi.stopEasyLink();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		// 页面没经过finish被销毁(如旋转屏幕)时也结束轮询
		progress = 102;
		super.onDestroy();
	}
}
