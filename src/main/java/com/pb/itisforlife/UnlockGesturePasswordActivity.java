/*
 * Unlocks the app with a gesture pattern by comparing the string form of the drawn cells with the
 * "gesture" value saved in the "itisforlife" preferences. A match opens the home page and closes
 * this screen. A wrong pattern of at least four cells counts as a failure. After five failures the
 * pad is disabled for a thirty-second countdown and then the count resets. A wrong pattern stays
 * on screen for two seconds before it is cleared. The forget link sends the user to the login
 * screen instead.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.itisforlife.application.App;
import com.pb.lock.LockPatternUtils;
import com.pb.lock.LockPatternView;
import com.pb.lock.LockPatternView.Cell;
import com.pb.lock.LockPatternView.DisplayMode;

import java.util.List;

/**
 * 手势密码解锁 <br/>
 */
public class UnlockGesturePasswordActivity extends Activity 
{
	private Animation mShakeAnim; 
	private TextView mHeadTextView;
	private TextView text_forget_password;
	private LockPatternView mLockPatternView; 
	private Toast mToast;
	/**
	 * Only patterns of four or more cells add to this count. It goes back to zero only when the
	 * lockout countdown finishes.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	private CountDownTimer mCountdownTimer = null;
	private Handler mHandler = new Handler();
	/**
	 * Posted on the pattern view with a two-second delay after a wrong attempt. It is removed when
	 * a new drawing starts or the pattern is cleared, so a stale clear cannot wipe a new attempt.
	 */
	private Runnable mClearPatternRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			mLockPatternView.clearPattern();
		}
	};
	//核心实现
	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() 
	{
		@Override
        public void onPatternStart()   //开始绘制时回调
        {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }
		@Override
        public void onPatternCleared()  //图案清除后回调
        {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }
		@Override
        public void onPatternCellAdded(List<Cell> pattern)   //被选中的九宫格被返回时回调
        {
        }
		@Override
        public void onPatternDetected(List<Cell> pattern)  //绘制结束后回调，pattern即为被选中的格子，需要与预设的密码对比，确认密码是否正确
        {
			if (pattern == null) 
			{
				return;
			}
			
			SharedPreferences preferences = getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
			String password = preferences.getString("gesture", "void");//这个void的意思是如果没发现password就初始化为void
			App.getInstance().getLockPatternUtils();
			// 判断密码输入是否正确
			if (password.equals(LockPatternUtils.patternToString(pattern))) 
			{
				mLockPatternView.setDisplayMode(DisplayMode.Correct);
				// 跳转到主页
				Intent intent = new Intent(UnlockGesturePasswordActivity.this, HomePageActivity.class); 
				startActivity(intent);
				finish();
			} 
			else 
			{
				mLockPatternView.setDisplayMode(DisplayMode.Wrong);
				// Worked example: failures 1 to 5 give retry 4, 3, 2, 1, 0. At 0 the five-failure
				// toast also appears, and the header still shows 0 remaining.
				if (pattern.size() >= 4) 
				{
					mFailedPatternAttemptsSinceLastTimeout++;
					int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
					if (retry >= 0) 
					{
						if (retry == 0)
						showToast("您已5次输错密码，请30秒后再试");
						mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
						mHeadTextView.setTextColor(Color.RED);
						mHeadTextView.startAnimation(mShakeAnim);
					}
				} 
				else 
				{
					showToast("输入长度不够，请重试");
				}
				
				// On the fifth failure the lockout is posted instead of the clear runnable,
				// because the lockout clears the pattern itself.
				if (mFailedPatternAttemptsSinceLastTimeout >= 5) 
				{
					mHandler.postDelayed(attemptLockout, 2000);
				} 
				else 
				{
					mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
				}
			}
		}
		private void patternInProgress() 
		{
		}
	};
	// 连续输错后锁定30秒
	Runnable attemptLockout = new Runnable()
	{
		@Override
		public void run()
		{
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false); 
			// Ticks every second over 30001 ms. The shown value is the whole seconds left minus
			// one, so 30001 ms shows 29. Once less than two seconds remain, the value is 0 or
			// less, and the header goes back to the white drawing prompt before onFinish
			// re-enables the pad and resets the failure count.
			mCountdownTimer = new CountDownTimer(30001L, 1000L)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0)
					{
						mHeadTextView.setText(secondsRemaining + " 秒后重试");
					}
					else 
					{
						mHeadTextView.setText("请绘制手势密码");
						mHeadTextView.setTextColor(Color.WHITE);
					}
				}
				@Override
				public void onFinish()
				{
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();
		}
	};
	//显示信息
	private void showToast(CharSequence message)
	{
		// One Toast is reused, so a new message replaces the text of the one on screen rather than
		// queueing behind it.
		if (null == mToast)
		{
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		else 
		{
			mToast.setText(message);
		}
		mToast.show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesturepassword_unlock);
		if(Build.VERSION.SDK_INT>=19)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		App.getInstance().getAllActivity().add(UnlockGesturePasswordActivity.this);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mHeadTextView = (TextView)findViewById(R.id.gesturepwd_unlock_text);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);//动画效果
		text_forget_password = (TextView)findViewById(R.id.gesturepwd_unlock_forget);
		text_forget_password.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Opens the login screen with errorMessage "1" and whereFrom "gesture", and closes
				// this screen.
				Bundle bundle = new Bundle();
				bundle.putString("errorMessage", "1");
				bundle.putString("whereFrom", "gesture");
				Intent intent = new Intent(UnlockGesturePasswordActivity.this,LogInActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				
			}
		});
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	@Override
	protected void onDestroy() 
	{
		App.getInstance().getAllActivity().remove(UnlockGesturePasswordActivity.this);
		super.onDestroy();
		// Cancelling stops the countdown from ticking and re-enabling views after the activity is
		// destroyed.
		if (null != mCountdownTimer)
		{
			mCountdownTimer.cancel();
		}
	}
	@Override
	public void finish() 
	{
		App.getInstance().getAllActivity().remove(UnlockGesturePasswordActivity.this);
		super.finish();
	}
}
