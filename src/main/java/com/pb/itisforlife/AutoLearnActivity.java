/*
 * Screen for picking an air-conditioner brand and running one-key infrared learning for a device,
 * with progress shown on a round bar. On creation it posts for the brand list, fills a spinner
 * with the names and keeps the raw entries in a parallel list. Tapping the centre image posts a
 * start request, and its reply becomes a handler message. The handler then reschedules itself
 * every 5 seconds to advance the bar. The centre drawable's level holds the state (0 idle, 1
 * learning, 2 stopped, 3 done), and the generation counter, bumped on stop or spinner change,
 * makes older ticks drop out.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.application.App;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;
import com.pb.view.RoundProgressBar;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 
 * 用于一键学习的界面逻辑
 */
public class AutoLearnActivity extends Activity implements View.OnClickListener{

	/**
	 * One shared client sends the brand-list, start and stop POST requests.
	 */
	private HttpUtils httpUtils;
	/**
	 * Stamped into each start reply and tick as arg1. A tick is acted on only while its arg1 is at
	 * least this value, so incrementing it cancels a running poll without removing queued
	 * messages.
	 */
	private int generation;
	
	private RoundProgressBar progressBar;
	/**
	 * Number of ticks in one run. It is set to the brand's "number" plus 5 on selection, then
	 * overwritten with the bare "number" when learning starts: "20" gives 25, then 20.
	 */
	private int airConditionNum;
	private String deviceId, whereFrom, name;
	private ImageView image_back;
	private Spinner spinner;
	private TextView text_spinner, image_outcome;
	private ImageView image_center;
	/**
	 * Brand entries in the same order as the names added to adapter, so a spinner position indexes
	 * this list directly.
	 */
	private List<Map<String, Object>> airConditionName;
	private ArrayAdapter<String> adapter;
	/**
	 * Step for the next tick, carried in the message's what; reset to 1 on a new brand and when a
	 * run finishes.
	 */
	private int timerTaskNum=1;	
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Dispatches on arg2: 6 shows msg.obj as a toast, 10 is a successful start reply, and 8 is a
	 * progress tick whose what is its step.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg2==6) {
				Toast.makeText(AutoLearnActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
			}else if(msg.arg2==10&&image_center.getDrawable().getLevel()<1){
				// Level 1 marks learning in progress. The first tick goes out at once; each later
				// tick is sent 5 seconds after the previous one. A second start answer (the centre
				// tapped twice before the first came back) finds level 1 and starts no second chain.
				image_center.setImageLevel(1);
				Message me=Message.obtain();
				me.arg2=8;
				me.arg1=generation;
				me.what= timerTaskNum++;
				handler.sendMessage(me);
			}else if (msg.arg2==8&&msg.arg1>=generation) {
				// A tick from before a stop or a brand change is dropped, whatever its step. Past
				// the last step, the poll ends as finished and the progress ring is left unchanged.
				if(msg.what>airConditionNum){
					 timerTaskNum=1;
					image_center.setImageLevel(3);
				}else if(msg.what==airConditionNum){
					progressBar.setProgress(100);
					timerTaskNum=1;
					image_center.setImageLevel(3);
				}else{
					// Integer division happens before widening to double, so the ratio is
					// truncated: step 1 of 3 gives 33, step 2 gives 66, and step 3 takes the equal
					// branch for 100.
					double ratio=msg.what*100/airConditionNum;
					progressBar.setProgress((int) ratio);
					Message mes=Message.obtain();
					mes.arg2=8;
					mes.arg1=generation;
					mes.what=timerTaskNum++;
					// Each tick posts its successor, so the chain ends only on reaching
					// airConditionNum, on a stale generation, or when onDestroy clears the queue.
					handler.sendMessageDelayed(mes, 5000);
					Log.i("123", "ratio"+ratio);
					Log.i("123", "what"+msg.what+"airConditionNum"+airConditionNum);
				}
				
			}
		}
	};
	private AnimationDrawable animationDrawable;
	/**
	 * Loading dialog shown while the brand list loads; it is built once in createDialog and
	 * reused.
	 */
	protected AlertDialog dialog;
	private View dialogContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auto_learn_infrared);
		httpUtils=new HttpUtils();
		// createDialog and initView must run before netWork, because netWork shows the dialog and
		// its reply fills airConditionName, adapter and spinner.
		createDialog();
		getArguments(savedInstanceState);
		initView();
		netWork();
		//将自身加到集合中
		App.getInstance().getAllActivity().add(this);
		
		//设置沉浸式状态栏
		if (Build.VERSION.SDK_INT>=19) {
			Window window = getWindow();  
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
		}
	}

	/**
	 * Reads deviceId and whereFrom from the saved state when there is one, otherwise from the
	 * launching intent's extras. name is not saved; it is set from the spinner selection.
	 */
	private void getArguments(Bundle savedInstanceState) {
		if (savedInstanceState!=null) {
			deviceId=savedInstanceState.getString("deviceId");
			whereFrom=savedInstanceState.getString("whereFrom");
		}else {
			deviceId=getIntent().getExtras().getString("deviceId");
			whereFrom=getIntent().getExtras().getString("whereFrom");
		}
		
	}

	private void initView() {
		final View view=findViewById(R.id.autolearn_linear);
		final int height=App.getInstance().getStatusBarHeight(this);
		// Applies the status-bar height as top padding once, just before the first draw, then
		// removes itself so later draws are not affected.
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				view.setPadding(0, height, 0, 0);
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		
		image_back=(ImageView)findViewById(R.id.auto_learn_image_back);
		image_back.setOnClickListener(this);
		airConditionName=new LinkedList<Map<String,Object>>();
		image_center = (ImageView) findViewById(R.id.auto_learn_image_center);
		image_center.setOnClickListener(this);
		image_outcome=(TextView)findViewById(R.id.auto_learn_image_outcome);
		
		progressBar=(RoundProgressBar)findViewById(R.id.auto_learn_progressbar);
		spinner=(Spinner)findViewById(R.id.auto_learn_infrared_spinner);
		text_spinner=(TextView)findViewById(R.id.auto_learn_textview_spinner);
		text_spinner.setOnClickListener(this);
		// Selecting a brand resets the run: a new generation drops pending ticks, the centre
		// returns to level 0 and becomes clickable again after a stop, the ring goes to 0 and the
		// step to 1.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				generation++;
				// Rows use the spinner_textview layout, so the selected view is cast to TextView;
				// its text becomes the brand name sent when learning starts.
				TextView tv=(TextView)view;
				text_spinner.setText(tv.getText().toString());
				name=tv.getText().toString();
				airConditionNum = Integer.valueOf((String)airConditionName.get(position).get("number"))+5;
				image_center.setClickable(true);
				image_center.setImageLevel(0);
				progressBar.setProgress(0);
				timerTaskNum=1;
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Also bumps generation, so any running poll stops advancing.
				generation++;
				text_spinner.setText("请选择设备品牌");
			}
		});
		// Created empty and attached to the spinner only after the brand list arrives, so until
		// then the spinner has no selection.
		adapter=new ArrayAdapter<String>(this, R.layout.spinner_textview
				);
	}

	

	private void netWork() {
		getAirConditionName();
		
	}

	/**
	 * Shows the loading dialog; the failure callback and a successful parse dismiss it.
	 */
	private void getAirConditionName(){
		String url = Constants.getAllAirConditionName();
		showDialog();
		getAllAirConditionCode(url, this);
	}
	/*
	 * 获取所有空调品牌并填充下拉列表
	 */
	private void getAllAirConditionCode(String url,Activity activity){

		httpUtils.send(HttpRequest.HttpMethod.POST, url,	new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(activity,"网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
					dismissDiaolog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// If JsonAnalyle.jsonAnalyse rejects the reply, nothing is added and the
					// spinner gets no adapter.
					if (!JsonAnalyle.jsonAnalyse(responseInfo.result, AutoLearnActivity.this,null,handler)) {
						return;
					}
					List<Map<String, Object>> list=JsonAnalyle.getAllAirConditionName(responseInfo.result);
					// Entries and names are appended in the same order, keeping airConditionName
					// and adapter positions aligned.
					airConditionName.addAll(list);
					for (Map<String, Object>map:list) {
						adapter.add((String)map.get("devbrand"));
					}
					// Attaching the adapter normally selects the first brand, which runs
					// onItemSelected and sets name and airConditionNum.
					spinner.setAdapter(adapter);
					dismissDiaolog();
				}
		});
		}
	
	
	
	
	/**
	 * Posts the start request built from deviceId, the selected brand name and whereFrom. Error
	 * codes 50018 and -1 become toasts through the handler. Any other code counts as started and
	 * sends arg2 10, which moves the centre to level 1 and starts ticking.
	 */
	private void getAutoLearnInfraredCode(String url,Activity activity) {

		httpUtils.send(HttpRequest.HttpMethod.POST, url,	new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(activity,"网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String errcode=JsonAnalyle.getErrcode(responseInfo.result,null);
				Log.i("123","开始学习红外码"+ responseInfo.result);
				if(errcode.equals("50018")){
					Message mes=Message.obtain();
					mes.arg2=6;
					mes.obj="同组无红外转发器";
					handler.sendMessage(mes);
				}else if(errcode.equals("-1")){
					Message mes =Message.obtain();
					mes.arg2=6;
					mes.obj="系统繁忙";
					handler.sendMessage(mes);
				}else{
					Message mes =Message.obtain();
					mes.arg2=10;
					mes.arg1=generation;
					handler.sendMessage(mes);
				}
			}
			});
			
		
		
		
	}
	/**
	 * Only logs the reply; the local poll was already stopped by the generation bump before this
	 * request is sent.
	 */
	private void getStopAutoLearnCode(String url,Activity activity) {
		httpUtils.send(HttpRequest.HttpMethod.POST, url,	new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(activity,"网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("123","停止学习红外吗"+ responseInfo.result);
			}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auto_learn_image_back:
			finish();
			break;
		case R.id.auto_learn_textview_spinner:
			// Taps on the label open the spinner's dropdown.
			spinner.performClick();
			break;
		case R.id.auto_learn_image_center:
			startAutoLearn();
			break;
		default:
			break;
		}
	}

	/**
	 * Acts on the centre drawable's level. At 0 it starts learning if a brand is selected. At 1 it
	 * moves to level 2, disables the image and bumps generation before asking the server to stop.
	 * Levels 2 and 3 change nothing.
	 */
	private void startAutoLearn() {
		if (image_center.getDrawable().getLevel()<1) {
			int position=spinner.getSelectedItemPosition();
			// -1 means no selection, which holds until the brand list has loaded and the adapter
			// is set.
			if (position==-1) {
				Toast.makeText(this, "请先选择某一空调品牌", Toast.LENGTH_SHORT).show();
			}else{
				airConditionNum = Integer.valueOf((String)airConditionName.get(position).get("number"));
				getAutoLearnInfraredCode(Constants.autoLearnInfrared(deviceId, name, whereFrom), AutoLearnActivity.this);
			}
			
		}else if (image_center.getDrawable().getLevel()<2) {
			image_center.setImageLevel(2);
			image_center.setClickable(false);
			generation++;
			stopAutoLearn();
		}else if (image_center.getDrawable().getLevel()>=3)
		{
			image_center.getDrawable().getLevel();
		}
	}

	private void stopAutoLearn() {
		getStopAutoLearnCode(Constants.AirConditionStopLearnInflaredCode(deviceId, "1"), AutoLearnActivity.this);
	}
	
	/*
	 * 轮询定时查询请求,对学习进度进行轮询
	 */
	private void timeTask(){
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message mes=Message.obtain();
					mes.arg2=8;
					mes.what= timerTaskNum++;
					handler.sendMessage(mes);
				}
			};
		}
				timer.schedule(timerTask, 0, 5000);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("deviceId", deviceId);
		outState.putString("whereFrom", whereFrom);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		getArguments(savedInstanceState);
	}
	
	@Override
	public void finish() {
		// Removed here and again in onDestroy, so the activity leaves the App list whether it
		// closes through finish or is destroyed another way.
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}
	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		handler.removeCallbacksAndMessages(null);	//界面关闭后不再走进度
		super.onDestroy();
	}
	/**
	 * Builds the dialog once with the dialog style and keeps the inflated rotating image's frame
	 * animation for showDialog and dismissDiaolog.
	 */
	private void createDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this, R.style.dialog);
		dialog=builder.create();
		dialogContentView=LayoutInflater.from(this).inflate(R.layout.rotate_image_view, null);
		ImageView rotatePicture=(ImageView)dialogContentView.findViewById(R.id.dialog_rotate_drawable);
		animationDrawable=(AnimationDrawable) rotatePicture.getDrawable();
	}
	private void showDialog() {
		// The guard keeps repeated calls from re-showing the dialog or restarting the animation;
		// width, centre gravity and content are applied after show().
		if (!dialog.isShowing()) {
			dialog.show();
			WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
			lp.width=WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity=Gravity.CENTER;
			dialog.getWindow().setAttributes(lp);
			dialog.setContentView(dialogContentView);
			animationDrawable.start();
		}
	}
	private void dismissDiaolog() {
		// Stops the frame animation before dismissing, so it does not keep running while hidden.
		animationDrawable.stop();
		dialog.dismiss();
	}
}
