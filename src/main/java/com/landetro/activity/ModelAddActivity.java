/*
 * Shows the models available for one device and lets the user apply one or open
 * AddNewModelActivity to create another. The device comes from the intent's "data" extra. Loading
 * starts from the connectivity receiver rather than onCreate. initData posts for the model list
 * and, only when that reply's errcode is "0", posts again for the device's linked parameters; a
 * handler message then builds the list adapter. Those replies are kept in fields read by the
 * handler, the item listener and the add button, and one loading dialog, rebuilt by
 * showLoadingDialog, covers each request.
 */
package com.landetro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.adapter.AdapterModels;
import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;
import com.landetro.myequipment.bean.DeviceMode;
import com.landetro.myequipment.bean.EquipmentLinkInfo;
import com.landetro.myequipment.bean.Model;
import com.landetro.myequipment.bean.ModelsData;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on the back button, the close text and, for the editable group only, the add
 * text; item taps use separate anonymous listeners set up in initData.
 */
public class ModelAddActivity extends Activity implements  View.OnClickListener{
	
	private ListView lv;
	private ImageButton ib_back_equipment;
	/**
	 * Both mid and eModelTypeNum are filled from DeviceMode.getMid(), so they always hold the same
	 * value.
	 */
	private String eTypeNum,mid;
	private String eIdNum, eModelTypeNum, eModelIdNum, eGroupNum;
	private SharedPreferences sp;
	private Gson gson;
	private String userId;
	private String savedModelInfo;
	private AlertDialog dialogLoading;
	private List<Model> listModels;
	private AdapterModels adapterModels;
	private String mGroup;
	private HttpUtils httpUtils;
	private AnimationDrawable animationDrawable;
	private LinearLayout ll;
	private TextView tv_add_model, ib_close;
	/**
	 * One map per linked parameter from the second request; each map's "param" key is matched in
	 * initData and the list is also handed to AdapterModels.
	 */
	private List<HashMap<String,String>> listHaspMapLinkInfo;
	/**
	 * Only "0" enables adding and applying models; any other value, including null, makes those
	 * taps show a no-permission toast.
	 */
	private String flagMyOrOtherGroup;
	
	IntentFilter intentFilter = null;
	NetworkChangeReceiver changeReceiver = null; 

	/**
	 * Flags in "0"/"1" form, one per parameter type, forwarded to AddNewModelActivity; initData
	 * only ever sets them to "1", so once set they stay set for the life of this activity.
	 */
	private String tmpLinkInfo = "0";
	private String humLinkInfo = "0";
	private String pmLinkInfo = "0";
	private String vocLinkInfo = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_model);	
		// The activity joins the app-wide list here and is taken out again in both finish and
		// onDestroy.
		App.getInstance().getAllActivity().add(this);

		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		}

		httpUtils = new HttpUtils();
		initView();
		
		// initData is called from NetworkChangeReceiver.onReceive whenever a connectivity
		// broadcast reports an available network, so every such broadcast reloads the data.
		intentFilter = new IntentFilter();  
	    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
	    changeReceiver = new NetworkChangeReceiver();  
	    registerReceiver(changeReceiver, intentFilter);  

		// The system touch slop, in pixels, is the threshold onTouchEvent uses to tell a vertical
		// swipe from a tap.
		mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

	}

	private void initView() {
		ib_back_equipment = (ImageButton) findViewById(R.id.ib_back_equipment);		
		lv = (ListView) findViewById(R.id.lv);
		ll = (LinearLayout) findViewById(R.id.ll);
		tv_add_model = (TextView)findViewById(R.id.tv_add_model);
		ib_close = (TextView)findViewById(R.id.ib_close);

		RelativeLayout rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);

		// Padding is scaled from the status bar height; with a height of 24 px the back button
		// gets 8 px on the left, right and bottom and 36 px on top, and the title gets 32 px on
		// top.
		int statusHeight = App.getInstance().getStatusBarHeight(this);
		ib_back_equipment.setPadding(statusHeight / 3, statusHeight * 3 / 2, statusHeight / 3, statusHeight / 3);
		tv_activity_title.setPadding(statusHeight / 3, statusHeight * 4 / 3, statusHeight / 3, statusHeight / 3);

	}

	/**
	 * Expects an extras bundle with a Serializable DeviceMode under "data"; eGroupNum and mGroup
	 * both come from getDevgroup.
	 */
	private void getArgument() {
		Bundle bundle = getIntent().getExtras();
		userId = App.getInstance().getUserId_2();
		DeviceMode deviceInfo = (DeviceMode) bundle.getSerializable("data");
		eTypeNum = deviceInfo.getDevtype();
		eIdNum = deviceInfo.getDevid();
		eModelTypeNum = deviceInfo.getMid();
		mid = deviceInfo.getMid();
		eGroupNum = deviceInfo.getDevgroup();
		mGroup = deviceInfo.getDevgroup();
		flagMyOrOtherGroup = deviceInfo.getFlag();

	}

	/**
	 * Each call re-reads the intent, fetches both lists again and re-sets the click listeners, so
	 * a reload after a network change or after creating a model replaces the earlier state.
	 */
	private void initData() {
		getArgument();
		showLoadingDialog();
		// The second request is chained inside this one's success path, so the link info is
		// fetched only after the model list arrived with errcode "0".
		String requestModelDataUrl = Url.requestModelData(userId, mid, mGroup);
		httpUtils.send(HttpRequest.HttpMethod.POST, requestModelDataUrl, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialogLoading.isShowing()) {
					dialogLoading.dismiss();
					animationDrawable.stop();
				}
				Toast.makeText(ModelAddActivity.this, "网络连接失败,请稍候重试", Toast.LENGTH_SHORT).show();
			}

			@Override 
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An empty body and a literal "{}" are both treated as a server error, so the
				// dialog closes and no list is built.
				if (TextUtils.isEmpty(responseInfo.result) || "{}".equals(responseInfo.result)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (dialogLoading.isShowing()) {
								dialogLoading.dismiss();
								animationDrawable.stop();
							}
							Toast.makeText(ModelAddActivity.this, "服务器出错,请稍候重试", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					ModelsData modelsData = JsonUtil.parseJsonToBean(responseInfo.result, ModelsData.class);
					String errcode = modelsData.getErrcode();
					// The code switches on a String, so a null errcode would throw rather than
					// fall into default.
					switch (errcode) {
					case "0":
						// listModels is stored before the second request so that the handler and
						// the item listener can index into it later.
						listModels = modelsData.getData();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String requestEquipmentLinkedInfoUrl = Url.requestEquipmentLinkedInfo(eIdNum);
								httpUtils.send(HttpRequest.HttpMethod.POST, requestEquipmentLinkedInfoUrl, new RequestCallBack<String>() {
									@Override
									public void onFailure(HttpException error, String msg) {
										if (dialogLoading.isShowing()) {
											dialogLoading.dismiss();
											animationDrawable.stop();
										}
										Toast.makeText(ModelAddActivity.this, "网络连接失败,请稍候重试", Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										if (TextUtils.isEmpty(responseInfo.result) || "{}".equals(responseInfo.result)) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (dialogLoading.isShowing()) {
														dialogLoading.dismiss();
														animationDrawable.stop();
													}
													Toast.makeText(ModelAddActivity.this, "服务器出错,请稍候重试", Toast.LENGTH_SHORT).show();
												}
											});


										} else {
											// This reply is parsed the same way as the first, into
											// EquipmentLinkInfo.
											EquipmentLinkInfo equipmentLinkInfo = JsonUtil.parseJsonToBean(responseInfo.result, EquipmentLinkInfo.class);
											String ercode = equipmentLinkInfo.getErrcode();
											switch (ercode) {
												case "0":
													listHaspMapLinkInfo = equipmentLinkInfo.getData();

													// The adapter is built on the handler's thread from
													// listModels and listHaspMapLinkInfo, both already
													// set at this point.
													handler.sendEmptyMessage(0);
													if (dialogLoading.isShowing()) {
														dialogLoading.dismiss();
														animationDrawable.stop();
													}
													Map<String,String> hashMapLinkInfo;
													Iterator iteratorListHaspMapLinkInfo = listHaspMapLinkInfo.iterator();
													while (iteratorListHaspMapLinkInfo.hasNext()){
														hashMapLinkInfo = (HashMap<String,String>)iteratorListHaspMapLinkInfo.next();
														// Each map is expected to have a "param" entry; only
														// the four names below change a flag, and any other
														// name is ignored.
														String linkType = hashMapLinkInfo.get("param");												
														switch (linkType){
															case "val_tmp":
																tmpLinkInfo = "1";
																break;
															case "val_hum":
																humLinkInfo = "1";
																break;
															case "val_pm":
																pmLinkInfo = "1";
																break;
															case "val_voc":
																vocLinkInfo = "1";
																break;
															default:break;
														}
													}
													
													break;
												// A non-"0" errcode in the link reply leaves the
												// list unbuilt and shows a busy toast.
												default:
													if (dialogLoading.isShowing()) {
														dialogLoading.dismiss();
														animationDrawable.stop();
													}
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Toast.makeText(ModelAddActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
														}
													});
													break;
											}
										}
									}
								});

							}
						});
						break;
					// A non-"0" errcode in the model reply ends the chain before the link request,
					// so the list stays empty.
					default :
						if (dialogLoading.isShowing()) {
							dialogLoading.dismiss();
							animationDrawable.stop();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ModelAddActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
							}
						});
						break;
					}

				}
			}

		});

		ib_back_equipment.setOnClickListener(this);
		ib_close.setOnClickListener(this);
		// Listeners are attached at once, before either reply arrives; the item listener reads
		// listModels, which is filled only after the first request succeeds.
		if ("0".equals(flagMyOrOtherGroup)) {
			tv_add_model.setOnClickListener(this);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					showLoadingDialog();
					// The tapped row's position indexes listModels directly, so the adapter rows
					// must stay in the same order as listModels.
					eModelIdNum = listModels.get(position).getModel_id().toString();
					// The request sends the device type, device id, mid, the chosen model id and
					// the group.
					String setModelUrl = Url.setModel(eTypeNum, eIdNum, eModelTypeNum, eModelIdNum, eGroupNum);
					httpUtils.send(HttpRequest.HttpMethod.POST, setModelUrl, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(ModelAddActivity.this, "网络连接失败,请稍候重试", Toast.LENGTH_SHORT).show();
							if (dialogLoading.isShowing()) {
								dialogLoading.dismiss();
								animationDrawable.stop();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Unlike the two load requests, this one treats only an empty body as
							// an error; "{}" goes on to be parsed as a map.
							if (TextUtils.isEmpty(responseInfo.result)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ModelAddActivity.this, "服务器出错,请稍候重试", Toast.LENGTH_SHORT).show();
										if (dialogLoading.isShowing()) {
											dialogLoading.dismiss();
											animationDrawable.stop();
										}
									}
								});
							} else {
								Map<String, String> map = JsonUtil.parseJsonToMap(responseInfo.result);
								String errcode = map.get("errcode");
								if ("0".equals(errcode)) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// On success a broadcast with this action is sent so
											// that a receiver elsewhere can refresh, and then the
											// activity closes.
											Intent intentBroad = new Intent();
											intentBroad.setAction("com.pb.itisforlife.receiver");
											sendBroadcast(intentBroad);
											finish();
											if (dialogLoading.isShowing()) {
												dialogLoading.dismiss();
												animationDrawable.stop();
											}


										}
									});
								} else if ("50017".equals(errcode)) {
									// The errcode "50017" gets its own network-error toast, while
									// any other code gets the busy toast.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(ModelAddActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
										}
									});
									if (dialogLoading.isShowing()) {
										dialogLoading.dismiss();
										animationDrawable.stop();
									}
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(ModelAddActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
										}
									});
									if (dialogLoading.isShowing()) {
										dialogLoading.dismiss();
										animationDrawable.stop();
									}
								}
							}
						}
					});
				}
			});
		} else {
			// For a group the user does not own, both the add text and list rows only show a
			// no-permission toast, and the click handler in onClick is never attached to
			// tv_add_model.
			tv_add_model.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(ModelAddActivity.this,"关注组,没有操作权限!",Toast.LENGTH_SHORT).show();
				}
			});
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Toast.makeText(ModelAddActivity.this,"关注组,没有操作权限!",Toast.LENGTH_SHORT).show();
				}
			});
		}


	}


	/**
	 * Each call builds a new dialog, so dialogLoading and animationDrawable always refer to the
	 * most recent one; a dialog still open from an earlier load is closed first.
	 */
	private void showLoadingDialog() {
		if (dialogLoading != null) {
			dialogLoading.dismiss();
			animationDrawable.stop();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
		dialogLoading = builder.create();
		dialogLoading.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(this).inflate(R.layout.rotate_image_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.dialog_rotate_drawable);
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
		dialogLoading.show();
		final WindowManager m = dialogLoading.getWindow().getWindowManager();
		m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogLoading.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogLoading.getWindow().setAttributes(p);
		dialogLoading.setContentView(view);
		animationDrawable.start();
	}

	/**
	 * Only message 0 is sent, and any message rebuilds the adapter from the current fields.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapterModels = new AdapterModels(ModelAddActivity.this, listModels, userId, listHaspMapLinkInfo, eIdNum, eGroupNum, flagMyOrOtherGroup);
			lv.setAdapter(adapterModels);

		};
	};

	/**
	 * The close path plays the exit animation, while the back path uses the default transition.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back_equipment:
				finish();
				break;
			// The four link flags tell the next screen which parameters this device has linked;
			// the request code 101 is not checked on return, only the result code.
			case R.id.tv_add_model:
				Intent intent = new Intent(ModelAddActivity.this,AddNewModelActivity.class);
				intent.putExtra("userId",userId);
				intent.putExtra("mid",mid);
				intent.putExtra("eIdNum",eIdNum);
				intent.putExtra("eGroupNum",eGroupNum);
				intent.putExtra("tmpLinkInfo",tmpLinkInfo);
				intent.putExtra("humLinkInfo",humLinkInfo);
				intent.putExtra("pmLinkInfo",pmLinkInfo);
				intent.putExtra("vocLinkInfo",vocLinkInfo);
				intent.putExtra("deviceType",eTypeNum);
				startActivityForResult(intent,101);
				break;
			case R.id.ib_close:
				finish();
				overridePendingTransition(0,R.anim.activity_models_close);
				break;
			default:
				break;
		}
	}

	/**
	 * Raw screen coordinates, so the swipe test does not depend on which view the touch began in.
	 */
	private int downY,downX;
	private int moveY;
	private int mTouchSlop;
	/**
	 * This handler closes the screen on a vertical swipe; for example, with a slop of 16 px, a
	 * press at y=300 and release at y=350 with 5 px horizontal drift gives 50 > 16 and 5 < 16, so
	 * the activity finishes.
	 */
	public boolean onTouchEvent(MotionEvent event){
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				downX = (int)event.getRawX();
				downY = (int)event.getRawY();
				// moveY starts at the press point so that a tap with no move events gives a
				// distance of zero.
				moveY = downY;
				break;
			case MotionEvent.ACTION_MOVE:
				//更新y坐标
				moveY = (int)event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				if (Math.abs(moveY - downY)>mTouchSlop && Math.abs((int)event.getRawX() - downX) < mTouchSlop){
					finish();
					overridePendingTransition(0,R.anim.activity_models_close);
				}
				break;
		}

		// Returning true for every action keeps the following move and up events coming to this
		// method.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 101 from the child screen triggers a full reload; any other
		// result, including a cancel, leaves the list as it is.
		if (resultCode == 101) {
			initData();
		}

	}
	@Override
	public void onDestroy(){
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
		// finish() has usually unregistered the receiver already and cleared it; the try keeps
		// any other unregister failure from stopping onDestroy.
		try{
			if (changeReceiver!=null){
				unregisterReceiver(changeReceiver);
			}
		}catch (Exception e){

		}
	}


	@Override
	public void finish() {
		App.getInstance().getAllActivity().remove(this);
		// The receiver is unregistered here and the field is cleared, which stops a second
		// unregister in onDestroy.
		if (changeReceiver!=null){
			unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
		super.finish();
	}

	//接受系统信息变化
	class NetworkChangeReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // If there is no active network, or the network is not available, the user sees a
            // toast and no request is made.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();  
            if (networkInfo != null && networkInfo.isAvailable()) {  
            	initData(); 
            } else {  
                Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();  
            }  
        }  
    }
	
}
