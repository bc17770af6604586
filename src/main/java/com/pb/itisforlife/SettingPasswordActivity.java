/*
 * Collects an account name, email, password (entered twice) and agreement to the registration
 * terms for the mobile number passed in by the caller, then hands them to the gesture-password
 * setup screen. Leaving the account field, or tapping next before the name is confirmed, sends a
 * POST uniqueness check whose reply is written asynchronously into the shared hasName flag. The
 * next button reads that flag only after all local format checks pass, so moving on needs a
 * confirmed reply first. The activity adds itself to the App activity list on creation and removes
 * itself on finish and on destroy.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.pb.itisforlife.application.App;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;
import com.pb.utils.MyTextWatcher;
import com.pb.utils.RegexValidateUtil;

public class SettingPasswordActivity extends Activity implements OnClickListener 
{
	/**
	 * Each text field is paired with the reset image of the same name through its own
	 * MyTextWatcher.
	 */
	private EditText edit_account;
	private EditText edit_email;
	private EditText edit_password;
	private EditText edit_password2;
	private ImageView image_account;
	private ImageView image_email;
	private ImageView image_password;
	private ImageView image_password2;
	private ImageView image_back;
	private CheckBox check;
	private LinearLayout linear_rootview;
	private View viewLog;
	private String mobile;
	/**
	 * Written by the focus listener (reset to false) and by the network callback (set to the
	 * parsed reply). The next button only reads it.
	 */
	private boolean hasName = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password_setting);
		if(Build.VERSION.SDK_INT>=19)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		App.getInstance().getAllActivity().add(SettingPasswordActivity.this);
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry extras with a "mobile" entry: getExtras returns null when
		// there are none, and this line would then throw.
		mobile = bundle.getString("mobile");
		initView();
	}
	private void initView() 
	{
		final View set_password_linear = findViewById(R.id.set_password_linear);
		final int height = App.getInstance().getStatusBarHeight(SettingPasswordActivity.this);
		// The status bar is made translucent, so content would draw under it. The top padding is
		// set to the status bar height on the first pre-draw, and the listener then removes itself
		// so this runs only once. Returning true lets that frame draw.
		set_password_linear.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
            	set_password_linear.setPadding(0, height, 0, 0);
                set_password_linear.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
		linear_rootview = (LinearLayout)findViewById(R.id.password_line_rootview);
		linear_rootview.setOnClickListener(this);
		image_back = (ImageView)findViewById(R.id.password_image_back);
		image_back.setOnClickListener(this);
		viewLog = findViewById(R.id.password_line_next);
		edit_account = (EditText)findViewById(R.id.password_edit_account);
		edit_email = (EditText)findViewById(R.id.password_edit_email);
		edit_password = (EditText)findViewById(R.id.password_edit_password);
		edit_password2 = (EditText)findViewById(R.id.password_edit_password2);
		image_account = (ImageView)findViewById(R.id.password_image_reset_account);
		image_email = (ImageView)findViewById(R.id.password_image_reset_email);
		image_password = (ImageView)findViewById(R.id.password_image_reset_password);
		image_password2 = (ImageView)findViewById(R.id.password_image_reset_password2);
		edit_account.addTextChangedListener(new MyTextWatcher(edit_account,image_account));
		edit_email.addTextChangedListener(new MyTextWatcher(edit_email, image_email));
		edit_password.addTextChangedListener(new MyTextWatcher(edit_password, image_password));
		edit_password2.addTextChangedListener(new MyTextWatcher(edit_password2, image_password2));
		check = (CheckBox)findViewById(R.id.password_checkbox);
		edit_account.setFocusable(true);
		edit_account.setFocusable(true);
		//焦点改变的响应事件
		edit_account.setOnFocusChangeListener(new OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Entering or leaving the account field drops the last check. Leaving it runs the format
				// check and, if it passes, the server uniqueness check. Only that server check sets hasName.
				hasName = false;
				if(!hasFocus)
				{
					//格式不正确
					if(!(RegexValidateUtil.checkName(edit_account.getText().toString())))
					{
						setToast("账户名不合要求");
					}
					else
					{
						Log.i("===","检查账号是否重复");
						getCode(Constants.checkAccountUnique(edit_account.getText().toString()),SettingPasswordActivity.this,1);
					}
				}
			}
		});
		//点击了下一步的按钮要做的事情
		viewLog.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{	
				// The checks run in this order: agreement, account format, email format, password
				// format, then password match. The first one that fails shows its toast and stops.
				// The password uses the same checkName rule as the account name.
				if(!check.isChecked())
				{
					setToast("请阅读并同意注册协议");
				}
				else
				{
					if(!(RegexValidateUtil.checkName(edit_account.getText().toString())))
					{
						setToast("账户名不合要求");
					}
					else
					{
						if(!(RegexValidateUtil.checkEmail(edit_email.getText().toString())))
						{
							setToast("邮件格式不对");
						}
						else
						{
							//如果密码格式不正确
							if(!(RegexValidateUtil.checkName(edit_password.getText().toString())))
							{
								setToast("密码格式不正确");
							}
							else
							{
								//如果密码符合要求
								if(RegexValidateUtil.checkName(edit_password.getText().toString()))
								{
									//判断是否两次密码一致
									if(!(edit_password.getText().toString().equals(edit_password2.getText().toString())))
									{
										setToast("两次密码不一致");
									}
									else
									{
										//都符合要求的，进入下一步的手势密码设置
										if(hasName)
										{
											// Only reached when every local check passed and the
											// uniqueness reply set hasName. The mobile number is
											// forwarded from this screen's own extras.
											Intent intent=new Intent();
											intent.setClass(SettingPasswordActivity.this, CreateGesturePasswordActivity.class);
											Bundle bundel=new Bundle();
											bundel.putString("whereFrom", "setting");
											bundel.putString("account", edit_account.getText().toString());
											bundel.putString("password",edit_password.getText().toString());
											bundel.putString("email", edit_email.getText().toString());
											bundel.putString("mobile", mobile);
											intent.putExtras(bundel);
											startActivity(intent);	
										}
										else
										{
											// the name is not checked yet (the field still has focus, or no reply yet)
											setToast("正在检查账户名,请稍候再试");
											// The reply sets hasName later, on the callback. So
											// this tap never moves on, and the user must tap again
											// after the reply arrives.
											getCode(Constants.checkAccountUnique(edit_account.getText().toString()),SettingPasswordActivity.this,1);
										}
									}
								}
							}
						}
					}
				}		
			}
		});
	}
	//提示用户框
	private void setToast(String mess)
	{
		Toast.makeText(SettingPasswordActivity.this, mess, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Sends a POST to the given URL with no body parameters. A failure only shows a toast and
	 * leaves hasName unchanged, so next stays blocked until a later check succeeds. The activity
	 * argument is used only for that failure toast.
	 */
	private void getCode(String url,final Activity activity,final int mode) 
	{
		HttpUtils httpUtil = new HttpUtils();
		RequestParams rp = new RequestParams();
		httpUtil.send(HttpMethod.POST,url, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException error, String msg) 
			{
				Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) 
			{
				// a taken name clears the result of an earlier check
				hasName = JsonAnalyle.jsonAnalyse(responseInfo.result,SettingPasswordActivity.this,null,handler);
			}
		});
	}
	/**
	 * Created at field initialisation on the main thread, so its messages run on the UI thread.
	 * Only messages with arg2 == 6 are shown, as a toast of msg.obj. All other messages are
	 * ignored.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.arg2 == 6)
			{
				Toast.makeText(SettingPasswordActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
			case R.id.password_line_rootview:
				// Tapping the blank root area hides the soft keyboard.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				break;
			case R.id.password_image_back:
				finish();
				break;
		}
	}
	@Override
	public void finish() 
	{
		// Removal happens in both finish and onDestroy, so the activity leaves the list whether it
		// is closed here or destroyed by the system.
		App.getInstance().getAllActivity().remove(SettingPasswordActivity.this);
		super.finish();
	}
	@Override
	protected void onDestroy() 
	{
		App.getInstance().getAllActivity().remove(SettingPasswordActivity.this);
		super.onDestroy();
	}
}
