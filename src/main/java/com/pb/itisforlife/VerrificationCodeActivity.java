/*
 * Lets the user request a verification code for a phone number and then submit the number and
 * code, in one of two flows picked by the log_or_find intent extra. Both requests go through
 * getCode, whose last argument is 1 for a send and 0 for a compare. A successful send posts
 * message 10086 to the handler, which starts a 60-second countdown on the send button. A
 * successful compare opens SettingPasswordActivity in the "log" flow or FindPasswordActivity in
 * the "find" flow. The countdown task runs on the Timer thread and reports only through the
 * handler, which owns all countdown view updates.
 */
package com.pb.itisforlife;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pb.utils.MyTextWatcher;
import com.pb.utils.RegexValidateUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取验证码
 */
public class VerrificationCodeActivity extends Activity {

	private EditText edit_phone_num,edit_code;
	private TextView textView_timer;
	/**
	 * Created on the first send and reused afterwards. Each send schedules a brand-new task on it,
	 * because a TimerTask that has been scheduled cannot be scheduled again.
	 */
	private Timer timer;
	/**
	 * Countdown task built by the most recent send; the handler schedules it only when message
	 * 10086 arrives.
	 */
	private TimerTask task;
	private String phoneNum;
	private LinearLayout line_sendcode;
	private HttpUtils httpUtils;
	private ImageView image;
	/**
	 * Holds "log" or "find" once initView copies the intent extra; it picks the request URLs and
	 * the next screen.
	 */
	private String log_or_find="log";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.phone_verrification_code);
		httpUtils=new HttpUtils();

		// On KitKat and later the status bar is translucent, so content would draw beneath it;
		// initView offsets this with top padding.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			
			
		}
		
		// Registers the activity in the app-wide list; finish and onDestroy remove it again.
		App.getInstance().getAllActivity().add(this);

		initView();

	}
	
	@SuppressLint("NewApi")
	private void initView( ) {
		
		final View view =findViewById(R.id.phone_verrification_rela);
		// Status bar height, read once and used as top padding so the layout starts below the
		// status bar.
		final int height=App.getInstance().getStatusBarHeight(VerrificationCodeActivity.this);
		
		// Applies the padding on the first pre-draw pass, then the listener removes itself so it
		// runs once; returning true lets that frame draw.
		view.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                    	
                               view.setPadding(0, height, 0, 0);
                               view.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);

                        return true;
                    }
                });
		// getExtras returns null when the intent carries no extras, so the activity must be
		// started with a log_or_find string.
		log_or_find=this.getIntent().getExtras().getString("log_or_find");
		edit_phone_num = (EditText) findViewById(R.id.verrification_edit_account);
		edit_code=(EditText) findViewById(R.id.verrification_edit_code);
		image=(ImageView) findViewById(R.id.verrification_image_reset_phonenum);
		
		edit_phone_num.addTextChangedListener(new MyTextWatcher(edit_phone_num, image));
		
		textView_timer = (TextView) findViewById(R.id.verrification_textviwe_timer);
		line_sendcode = (LinearLayout) findViewById(R.id.verrification_line_sendcode);
	}

	/**
	 * button  响应事件
	 */
	public void verrification_onClick(View view) {
		switch (view.getId()) {
		
		// Tapping the background closes the soft keyboard.
		case R.id.verrification_linear_rootview_:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			break;

		case R.id.verrification_image_back:
			finish();
			break;

		// The tapped view is the send line itself; sendVerrificationCode disables it until the
		// request ends or the countdown finishes.
		case R.id.verrification_line_sendcode:
		
			sendVerrificationCode(view);
			break;

		case R.id.verrification_line_next:
			  
			// Both fields are checked locally before any request, and a failed check shows a toast
			// and sends nothing. The compare uses mode 0, so success moves to the next screen
			// instead of starting a countdown.
			if(!RegexValidateUtil.checkMobileNumber(edit_phone_num.getText().toString())){
				Toast.makeText(VerrificationCodeActivity.this, "电话号码的格式不对",Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(!RegexValidateUtil.checkVerrificationCode(edit_code.getText().toString())){
			
				Toast.makeText(VerrificationCodeActivity.this, "验证码格式不对",Toast.LENGTH_SHORT).show();
				break;
				
			}
			// Any log_or_find value other than "log" or "find" makes this tap do nothing.
			if(log_or_find.equals("log")){
				getCode(Constants.compareCodeUrl(edit_phone_num.getText().toString(), edit_code.getText().toString()), this,log_or_find,0);
				break;
			}else if(log_or_find.equals("find")){
				getCode(Constants.findPassword2(edit_phone_num.getText().toString(), edit_code.getText().toString()), this,log_or_find,0);
				break;
			}

			
			
		}

	}

	/**
	 * Validates the number, disables the send line, prepares a fresh countdown task and sends the
	 * code request. The countdown is scheduled later by the handler, only after the server accepts
	 * the request.
	 */
	private void sendVerrificationCode(View view) {
		if(!RegexValidateUtil.checkMobileNumber(edit_phone_num.getText().toString())){
			
			Log.i("123", "手机格式不对");
			
			Toast.makeText(VerrificationCodeActivity.this, "电话号码的格式不对",Toast.LENGTH_SHORT).show();
		
		}
		else{
			
			Log.i("123", "手机格式正确");
			
			 phoneNum=edit_phone_num.getText().toString();
				// Both branches disable the line; only the first send creates the shared Timer.
				if(timer!=null){
					//重新发送验证码
					view.setClickable(false);
					
				}else{
					
				//获取验证码
				timer = new Timer();
				
				//图片不能点击
				view.setClickable(false);
				
				
				
				}
				task = new TimerTask() {
					// Decrements before posting, so the handler sees 59, 58 … 0, one per second.
					// After posting 0 the task cancels itself, but the Timer stays alive for the
					// next send.
					private int time = 60;

					@Override
					public void run() {
						time--;

						Message mes = Message.obtain();
						if (mes == null) {
							mes = new Message();
						}
						// Only arg1 is set, so what and arg2 stay 0; this routes the message to
						// the countdown branches of the handler.
						mes.arg1 = time;
						handler.sendMessage(mes);
						if (time == 0) {
							cancel();

							
						}
						
					}
				};
				// The second argument is "1" for the log flow and "0" for the find flow. Mode is
				// "log" in both calls; getCode treats "log" and "find" the same when the last
				// argument is 1.
				if(log_or_find.equals("log")){
		
					getCode(Constants.getCodeUrl(edit_phone_num.getText().toString(), "1"), this,"log",1);
				}else if(log_or_find.equals("find")){
					
					getCode(Constants.getCodeUrl(edit_phone_num.getText().toString(), "0"), this,"log",1);
					
				}
			
			
		}
		
	}
	
	
	
	

	
	/**
	 * Runs on the main thread and receives the timer ticks, the empty 10086 message and any
	 * message with arg2 6.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			
			// A message with arg2 6 carries toast text in obj; it is checked first.
			if(msg.arg2==6){
				
				Toast.makeText(VerrificationCodeActivity.this,(String) msg.obj, Toast.LENGTH_SHORT).show();
				
				
			}
			else if(msg.what==10086){

				// The 10086 test must come before the arg1 tests, since that empty message has
				// arg1 0 and would otherwise reset the label. The first tick runs at once and then
				// every 1000 ms. An exception from schedule, such as for an already scheduled
				// task, is swallowed.
				if(timer!=null&&task!=null){
				    
					try{
						
						timer.schedule(task, 0, 1000);
					}catch(Exception e){
						
					
					}
					
				}
			}else if(msg.arg1!=0){
				
				
				// For example, arg1 45 shows "45秒后重新发送" and keeps the send line unclickable.
				textView_timer.setText(msg.arg1 + "秒后重新发送");
				line_sendcode.setClickable(false);

				
			}else if(msg.arg1==0) {
				
				
				// arg1 0 comes with the last tick and makes sending possible again.
				textView_timer.setText("重新发送");
				line_sendcode.setClickable(true);

				
			}
			
			
		};
	};

	
	/**
	 * Posts to url and reacts to the reply. A failed request or a rejected reply re-enables the
	 * send line, but only for sends (get_or_cpmpare 1). JsonAnalyle.jsonAnalyse decides success
	 * and is also given the handler.
	 */
	private void getCode(String url,final Activity activity,final String mode,final int get_or_cpmpare) {

		
		httpUtils.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {

						Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT)
								.show();
						
						if(mode.equals("log")&&get_or_cpmpare==1){
							line_sendcode.setClickable(true);
						}else if(mode.equals("find")&&get_or_cpmpare==1){
							line_sendcode.setClickable(true);
						}
					}
					

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("123", "找回密码"+responseInfo.result );
						
						boolean flag=JsonAnalyle.jsonAnalyse(responseInfo.result, VerrificationCodeActivity.this, null, handler);
						
						
						if(flag){
							


							// A successful compare in the log flow passes the phone number to
							// SettingPasswordActivity under "mobile"; the find flow opens
							// FindPasswordActivity without extras.
							if(mode.equals("log")&&get_or_cpmpare==0){
								Bundle bundle=new  Bundle();
								bundle.putString("mobile",edit_phone_num.getText().toString());
								
								Intent intent=new  Intent(VerrificationCodeActivity.this,SettingPasswordActivity.class);
								intent.putExtras(bundle);
								
								startActivity(intent);
								
							}else if(mode.equals("find")&&get_or_cpmpare==0){
								Intent intent=new  Intent(VerrificationCodeActivity.this,FindPasswordActivity.class);							
								startActivity(intent);
							}else if(mode.equals("log")&&get_or_cpmpare==1){
								
								// Posting 10086 keeps all timer scheduling inside the handler.
								handler.sendEmptyMessage(10086);
								Log.i("123", "log与10086");

							}else if(mode.equals("find")&&get_or_cpmpare==1){
								
								handler.sendEmptyMessage(10086);
								Log.i("123", "find与10086");
								
							}
						}else if(flag==false){
							
							if(mode.equals("log")&&get_or_cpmpare==1){
								line_sendcode.setClickable(true);
							}else if(mode.equals("find")&&get_or_cpmpare==1){
								line_sendcode.setClickable(true);
							}
						
						}
				}});

		
	}

	/**
	 * 从活动列表中移除当前活动
	 */
	@Override
	public void finish() {
		// Removal happens in both finish and onDestroy, so the list drops the activity whichever
		// way it ends.
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);

		super.onDestroy();
	}
}
