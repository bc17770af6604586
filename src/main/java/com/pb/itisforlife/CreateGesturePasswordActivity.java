/*
 * Has the user draw a gesture twice and, once both drawings match, posts it to an endpoint chosen
 * by the whereFrom extra: phone registration, WeChat registration, or setting the gesture alone.
 * The pattern listener keeps the first drawing in mFirstPattern and compares the second against
 * it. A drawing that is too short or does not match turns red and is cleared after a second. On a
 * successful response the user data is saved through App or SharedPreferences, and every tracked
 * activity except the home page is finished. A network or server failure returns the flow to the
 * first drawing.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.application.App;
import com.pb.lock.LockPatternUtils;
import com.pb.lock.LockPatternView;
import com.pb.lock.LockPatternView.Cell;
import com.pb.lock.LockPatternView.DisplayMode;
import com.pb.utils.Constants;
import com.pb.utils.Encryption;
import com.pb.utils.JsonAnalyle;
import com.pb.utils.uniqueID;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 创建手势密码：绘制两次一致后提交到服务器 <br/>
 * whereFrom: "setting"(手机注册)、"weixin"(微信注册)、"only_register_gesture"(只设置手势)
 */
public class CreateGesturePasswordActivity extends Activity
{
	private LockPatternView mLockPatternView;
	private TextView mHeadTextView;
	private ImageView image_back;
	// 第一次绘制的手势，null表示还没有绘制
	private String mFirstPattern = null;
	private String whereFrom;
	private Bundle extras;

	/**
	 * showError posts this with a delay, and a new drawing or a cleared grid cancels it, so a
	 * pattern the user has just started is not wiped.
	 */
	private Runnable mClearPatternRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			mLockPatternView.clearPattern();
		}
	};

	/**
	 * Drives the two-step confirmation; the view calls onPatternDetected with a copy of the cells
	 * when the finger lifts.
	 */
	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener()
	{
		@Override
		public void onPatternStart()
		{
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternCleared()
		{
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		@Override
		public void onPatternCellAdded(List<Cell> pattern)
		{
		}

		@Override
		public void onPatternDetected(List<Cell> pattern)
		{
			if (pattern == null)
			{
				return;
			}
			// The check returns before mFirstPattern is touched, so a three-cell second drawing is
			// rejected but the first drawing is kept.
			if (pattern.size() < 4)
			{
				showError("至少连接4个点，请重试");
				return;
			}
			// Each cell becomes one digit, row*3+column, so equal strings mean the same cells in
			// the same order.
			String gesture = LockPatternUtils.patternToString(pattern);
			if (mFirstPattern == null)
			{
				// 第一次绘制完成，要求再次绘制确认
				mFirstPattern = gesture;
				// The accepted first drawing is cleared at once, with no delayed red display.
				mLockPatternView.clearPattern();
				mHeadTextView.setText("请再次绘制手势密码");
				mHeadTextView.setTextColor(Color.WHITE);
			}
			else if (mFirstPattern.equals(gesture))
			{
				// 两次一致，提交
				mLockPatternView.setDisplayMode(DisplayMode.Correct);
				// The view is disabled while the request runs, and restart enables it again.
				mLockPatternView.setEnabled(false);
				submit(gesture);
			}
			else
			{
				// 两次不一致，重新开始
				mFirstPattern = null;
				// mFirstPattern is already null, so the next drawing counts as a new first
				// drawing.
				showError("两次绘制不一致，请重新绘制");
			}
		}
	};

	private void showError(String text)
	{
		mLockPatternView.setDisplayMode(DisplayMode.Wrong);
		mHeadTextView.setText(text);
		mHeadTextView.setTextColor(Color.RED);
		// The red pattern stays visible for 1000 ms before mClearPatternRunnable resets the grid.
		mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_create);
		// The translucent status bar flag is only applied from API 19 on.
		if (Build.VERSION.SDK_INT >= 19)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Registration in App's list lets goHomePage finish this screen; finish and onDestroy
		// remove it again.
		App.getInstance().getAllActivity().add(this);
		extras = getIntent().getExtras();
		// An empty Bundle stands in for missing extras, so later getString calls return null
		// instead of failing on a null Bundle.
		if (extras == null)
		{
			extras = new Bundle();
		}
		// whereFrom may be null; submit and saveSuccess then take their gesture-only branch.
		whereFrom = extras.getString("whereFrom");
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_create_text);
		mHeadTextView.setText("请绘制手势密码");
		image_back = (ImageView) findViewById(R.id.gesturepwd_create_back);
		image_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * 根据来源调用不同的接口
	 */
	private void submit(String gesture)
	{
		String url;
		if ("setting".equals(whereFrom))
		{
			// urlEncode passes null through, so a missing email stays null instead of causing an
			// exception.
			url = Constants.register(extras.getString("mobile"), extras.getString("account"),
					urlEncode(Encryption.encode(extras.getString("password"))),
					urlEncode(extras.getString("email")), uniqueID.id(this), gesture);
		}
		else if ("weixin".equals(whereFrom))
		{
			url = Constants.weiXinRegister(extras.getString("mobile"), extras.getString("code"),
					urlEncode(extras.getString("email")), urlEncode(extras.getString("openId")),
					uniqueID.id(this), gesture);
		}
		else
		{
			// Any whereFrom other than "setting" or "weixin", including null, needs only userId
			// and the gesture.
			url = Constants.settingGesture(extras.getString("userId"), gesture);
		}
		getCode(url, gesture);
	}

	private void getCode(String url, final String gesture)
	{
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				Toast.makeText(CreateGesturePasswordActivity.this, "网络访问失败,请检查你的网络",
						Toast.LENGTH_SHORT).show();
				restart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				Log.i("===", "设置手势密码的结果" + responseInfo.result);
				// When jsonAnalyse returns false the flow restarts; a message it sends to handler
				// is shown as a toast.
				if (!JsonAnalyle.jsonAnalyse(responseInfo.result,
						CreateGesturePasswordActivity.this, null, handler))
				{
					restart();
					return;
				}
				// saveSuccess must run before goHomePage, because goHomePage finishes this
				// activity.
				saveSuccess(responseInfo.result, gesture);
				goHomePage();
			}
		});
	}

	/**
	 * 请求失败后重新绘制
	 */
	private void restart()
	{
		// Returns to the first-drawing state and re-enables the view that submit disabled.
		mFirstPattern = null;
		mLockPatternView.setEnabled(true);
		mLockPatternView.clearPattern();
		mHeadTextView.setText("请绘制手势密码");
		mHeadTextView.setTextColor(Color.WHITE);
	}

	/**
	 * 保存用户信息到本地和App中
	 */
	private void saveSuccess(String result, String gesture)
	{
		// Phone registration takes account, password and email from the extras, with the password
		// encoded the same way as in submit, and takes userid and openid from the response.
		if ("setting".equals(whereFrom))
		{
			Map map = JsonAnalyle.registerSuccess(result);
			App.getInstance().saveUser(extras.getString("account"), urlEncode(Encryption.encode(extras.getString("password"))),
					gesture, (String) map.get("userid"), extras.getString("email"), extras.getString("mobile"),
					(String) map.get("openid"));
		}
		else if ("weixin".equals(whereFrom))
		{
			// WeChat registration takes the account and password from the response keys hsacco and
			// p, and openId from the extras.
			Map map = JsonAnalyle.weiXinLogSuccess(result);
			App.getInstance().saveUser((String) map.get("hsacco"), urlEncode((String) map.get("p")), gesture,
					(String) map.get("userid"), extras.getString("email"), extras.getString("mobile"),
					extras.getString("openId"));
		}
		else
		{
			// Gesture-only setup leaves the other stored user data as it is and overwrites only
			// the gesture, in the same preferences file that App.saveUser writes.
			getSharedPreferences("itisforlife", Context.MODE_PRIVATE).edit().putString("gesture", gesture).commit();
			App.getInstance().setGesture(gesture);
		}
	}

	/**
	 * 进入主页，并关闭除主页外的所有界面(本界面也在其中)
	 */
	private void goHomePage()
	{
		Intent intent = new Intent(CreateGesturePasswordActivity.this, HomePageActivity.class);
		startActivity(intent);
		// App's list iterates over a copy, so the removal each finish performs does not break this
		// loop; this activity is finished here too.
		for (Activity activity : App.getInstance().getAllActivity())
		{
			if (!(activity instanceof HomePageActivity))
			{
				activity.finish();
			}
		}
	}

	private String urlEncode(String data)
	{
		// Returns null for null input and also when the encoding fails.
		String outcome = null;
		if (data == null)
		{
			return null;
		}
		try
		{
			outcome = URLEncoder.encode(data, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			Log.i("===", "编码错误");
			e.printStackTrace();
		}
		return outcome;
	}

	/**
	 * Passed to JsonAnalyle.jsonAnalyse; a message whose arg2 is 6 carries a String in obj, which
	 * is shown as a toast.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.arg2 == 6)
			{
				Toast.makeText(CreateGesturePasswordActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void finish()
	{
		// Removing in both finish and onDestroy keeps the list right whichever path ends the
		// activity; a second remove of an item already gone does nothing.
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		App.getInstance().getAllActivity().remove(this);
		// Drops a pending grid clear so it does not run against a destroyed screen.
		mLockPatternView.removeCallbacks(mClearPatternRunnable);
		super.onDestroy();
	}
}
