/*
 * Collects a mobile number, email and verification code for the openId received in the launching
 * intent, then passes all of them to CreateGesturePasswordActivity. Tapping the send-code row
 * checks the number, starts a one-second countdown and requests a code. Tapping next checks the
 * email and asks the server to compare the code. getCode runs both requests, and the shared
 * handler drives the countdown label and also receives responses through JsonAnalyle. The activity
 * adds itself to the App activity list on create and removes itself in finish and onDestroy.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lidroid.xutils.http.RequestParams;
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
 * 微信注册界面
 */
public class WeiXinRegisterActivity extends Activity implements OnClickListener{
	
	//输入用户名
	private EditText edit_account;
	
	//email地址
	private EditText edit_email;
	
	//验证码
	private EditText edit_verrification_code;
	
	//返回
	private ImageView image_back;
	
	//清除账号框中内容
	private ImageView image_account;
	
	//清除邮箱框中内容
	private ImageView image_email;
	
	//显示倒计时
	private TextView text_timer;
	
	//计时器，60秒，可重复点击
	private Timer timer;
	
	//点击发送验证码
	private LinearLayout line_sendcode;
	
	//下一步
	private LinearLayout linear_next;
	
	//默认为false
	private boolean hasName = false;
	
	//微信中返回的openId
	private String openId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android refuses window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weiixn_register);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
		// bar and get no extra layout.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		App.getInstance().getAllActivity().add(this);
		initView();
	}
	
	//初始化
	private void initView() {
		// The status bar height is applied as top padding on the first pre-draw, so content does
		// not sit under the translucent bar. The listener then removes itself, so the padding is
		// set only once.
		final View view = findViewById(R.id.weixin_register_image_padd);
		final int height = App.getInstance().getStatusBarHeight(this);
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				//顶部留出状态栏高度
				view.setPadding(0, height, 0, 0);
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		//得到openid
		openId = getIntent().getExtras().getString("openId");
		// Each text field is paired with its clear icon through MyTextWatcher.
		edit_account = (EditText) findViewById(R.id.weixin_register_edit_account);
		edit_email = (EditText) findViewById(R.id.weixin_register_edit_email);
		edit_verrification_code = (EditText) findViewById(R.id.weixin_register_edit_code);
		image_back = (ImageView) findViewById(R.id.weixin_register_image_back);
		image_back.setOnClickListener(this);
		image_account = (ImageView) findViewById(R.id.weixin_register_image_reset_phonenum);
		image_email = (ImageView) findViewById(R.id.weixin_register_image_reset_email);
		edit_account.addTextChangedListener(new MyTextWatcher(edit_account, image_account));
		edit_email.addTextChangedListener(new MyTextWatcher(edit_email, image_email));
		text_timer = (TextView) findViewById(R.id.weixin_register_textviwe_timer);
		line_sendcode = (LinearLayout) findViewById(R.id.weixin_register_line_sendcode);
		line_sendcode.setOnClickListener(this);
		linear_next = (LinearLayout) findViewById(R.id.weixin_register_line_next);
		linear_next.setOnClickListener(this);
	}

	//发送验证码
	private void sendVerrificationCode(View view) {
		//输入错误提示
		if (!RegexValidateUtil.checkMobileNumber(edit_account.getText().toString())) {
			// An invalid number only shows a toast: no countdown starts and no request is sent.
			Toast.makeText(this, "电话号码的格式不对", Toast.LENGTH_LONG).show();
		}else {
			// One Timer is created on first use and reused. Each valid tap schedules a new task on
			// it, and the tapped view is made unclickable so a second countdown is not normally
			// started while one runs.
			if (timer != null) {
				view.setClickable(false);
			}else {
				timer = new Timer();
				view.setClickable(false);
			}
			//1分钟计时
			TimerTask task = new TimerTask() {
				// Each task has its own counter. It runs at 0 ms and then every 1000 ms, posting
				// 59, 58 and so on down to 0, which makes 60 messages over about 59 seconds. It
				// cancels itself after posting 0.
				private int time = 60;
				@Override
				public void run() {
					time--;
					// run() executes on the Timer thread, so the label is changed by posting a
					// message to the main-thread handler instead of touching views here.
					Message mes = Message.obtain();
					if (mes == null) {
						mes = new Message();
					}
					mes.arg1 = time;
					handler.sendMessage(mes);
					if (time == 0) {
						cancel();
					}
				}
			};
			timer.schedule(task, 0, 1000);
			// The code request goes out at once, alongside the countdown. Mode 0 means its
			// response is only reported through the handler and never moves to the next screen.
			getCode(Constants.getCodeUrl(edit_account.getText().toString(), "1"), this,0);
		}
		
	}
	
	/**
	 * 获取验证码以及比对验证码的接口
	 * @param url
	 * 接口
	 * @param activity
	 * acticity
	 * @param mode
	 * 区分是比对还是获取验证码:0->获取验证码,1->比对验证码
	 */
	private void getCode(String url, final Activity activity,final int mode) {
		// Both modes send a POST to the prepared URL. On a network failure only a toast appears,
		// whatever the mode.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// jsonAnalyse receives the raw body and the handler, and its boolean result
				// decides whether a compare request moves on.
				boolean flag = JsonAnalyle.jsonAnalyse(response.result,WeiXinRegisterActivity.this,null,handler);
				// Only a successful compare request (mode 1) moves on; a fetch request (mode 0) just
				// reports through the handler. The fields are read when the response arrives, so
				// any edits made during the request are what get passed on.
				if (flag && mode == 1) {
					//比对成功，跳转到设置页面
					Bundle bundle = new Bundle();	
					bundle.putString("whereFrom", "weixin");
					bundle.putString("mobile", edit_account.getText().toString());
					bundle.putString("email", edit_email.getText().toString());
					bundle.putString("openId", openId);
					bundle.putString("code", edit_verrification_code.getText().toString());
					Intent intent = new Intent(WeiXinRegisterActivity.this,CreateGesturePasswordActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
	}

	//检查电子邮箱格式是否正确
	private boolean yanzhengEmail() {
		boolean flag = false;
		if (!RegexValidateUtil.checkEmail(edit_email.getText().toString())) {
			// Returns true only when RegexValidateUtil.checkEmail accepts the field. Otherwise it
			// shows a toast and returns false, which stops the next step.
			Toast.makeText(this, "邮件格式不对", Toast.LENGTH_SHORT).show();
		}else {
			flag = true;
		}
		return flag;
	}

	//方法合集
	@Override
	public void onClick(View v) {
		// Clicks are told apart by view id. Besides the root view, the ids handled are the three
		// rows and icons given this listener in initView.
		switch (v.getId()) {
		case R.id.weixin_register_rootview:
			InputMethodManager imm = (InputMethodManager) getSystemService
					(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.weixin_register_image_back:
			finish();
			break;
		case R.id.weixin_register_line_sendcode:
			//发送验证码
			sendVerrificationCode(v);
			break;
		case R.id.weixin_register_line_next:
			//下一步
			// Only the email format is checked before comparing; the account and code are sent as
			// currently typed.
			if (yanzhengEmail()) {
				String url = Constants.compareCodeUrl(edit_account.getText().toString(), edit_verrification_code.getText().toString());
				getCode(url, this,1);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Every message
	 * updates the label: arg1 45 shows "45秒后重新发送" and keeps the row disabled. A message with arg1
	 * left at 0, including one posted only to show a toast, sets the label to resend and makes the
	 * row clickable again.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != 0) {
				text_timer.setText(msg.arg1 + "秒后重新发送");
				line_sendcode.setClickable(false);
			}else {
				text_timer.setText("重新发送");
				line_sendcode.setClickable(true);
			}
			// Messages with arg2 equal to 6 also carry a String in obj, which is shown as a toast.
			if (msg.arg2 == 6) {
				Toast.makeText(WeiXinRegisterActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public void finish() {
		// Removal happens in both finish and onDestroy, so the activity leaves the App list
		// whether it closes itself or the system destroys it.
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}

}
