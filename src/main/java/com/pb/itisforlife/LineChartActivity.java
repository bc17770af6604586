/*
 * Shows a device's data as line charts over four ranges (time, day, week and month), with one
 * fragment per range switched by four image tabs. The time fragment is added in onCreate. The
 * others are created the first time their tab is clicked and are afterwards only hidden and shown,
 * so each keeps its state. Every fragment receives the same whereFrom, deviceId and data, plus a
 * timeType from 0 to 3 in that tab order. Fragments report scale gestures through onScale, which
 * moves to a neighbouring range by clicking that tab.
 */
package com.pb.itisforlife;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pb.fragment.LineChartFragmentBase;
import com.pb.fragment.LineChartFragmentDay;
import com.pb.fragment.LineChartFragmentMonth;
import com.pb.fragment.LineChartFragmentTime;
import com.pb.fragment.LineChartFragmentWeek;
import com.pb.itisforlife.application.App;

public class LineChartActivity extends FragmentActivity implements View.OnClickListener,LineChartFragmentBase.OnScaleListene {
	private ImageView image_time,image_day,image_week,image_month;
	private FragmentManager fragmentManager;
	private LineChartFragmentTime lineChartFragmentTime;
	private LineChartFragmentDay lineChartFragmentDay;
	private LineChartFragmentWeek lineChartFragmentWeek;
	private LineChartFragmentMonth lineChartFragmentMonth;
	// 灰色分割线
	private View view_linear;
	/**
	 * Each switch starts a fresh transaction here. The field only carries it from begin to commit
	 * within one method.
	 */
	private FragmentTransaction fragmentTransaction; 
	//数据
	private String data;
	private int whereFrom;
	private String deviceId;
	//折线
	private String lineItem;
	//上一个页面传递过来的数据
	private String currentDeviceData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.line_chart_activity);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		App.getInstance().getAllActivity().add(this);
		getArgument(savedInstanceState);
		initView();
		fragmentManager = getSupportFragmentManager();
		Bundle bundle= new Bundle();
		bundle.putInt("whereFrom", whereFrom);
		bundle.putString("deviceId",deviceId);
		bundle.putString("data", currentDeviceData);
		// timeType 0 marks the time range. onClick uses 1, 2 and 3 for day, week and month.
		bundle.putInt("timeType", 0);
		lineChartFragmentTime = new LineChartFragmentTime();
		lineChartFragmentTime.setArguments(bundle);
		lineChartFragmentTime.setScaleListener(LineChartActivity.this);
		fragmentTransaction = fragmentManager.beginTransaction();
		// This first fragment is added without a tag, unlike those added in onClick.
		fragmentTransaction.add(R.id.line_chart_activity_container, lineChartFragmentTime);
		fragmentTransaction.commit();
	}
	
	private void getArgument(Bundle savedInstanceState)
	{
		if(savedInstanceState==null)
		{
			Bundle bundle = getIntent().getExtras();
			whereFrom=bundle.getInt("whereFrom");
			deviceId=bundle.getString("deviceId");
			currentDeviceData= bundle.getString("data");
		}else{
			deviceId=savedInstanceState.getString("deviceId");
			whereFrom=savedInstanceState.getInt("whereFrom");
			currentDeviceData=savedInstanceState.getString("data");
		}
	}

	@Override
	public void onClick(View v) {
		// All tabs are cleared first, then the clicked view alone is marked selected in the switch
		// below.
		setImageViewSelect(false);
		fragmentTransaction = fragmentManager.beginTransaction();
		// Every existing fragment is hidden in the same transaction, so after commit only the
		// chosen one is visible.
		hiddenFragment(fragmentTransaction);
		// The bundle is built on every click but is only attached when a fragment is created for
		// the first time.
		Bundle bundle = new Bundle();
		bundle.putInt("whereFrom", whereFrom);
		bundle.putString("deviceId",deviceId);
		bundle.putString("data", currentDeviceData);
		switch (v.getId()) {
		case R.id.line_chart_image_time:
			v.setSelected(true);
			if(lineChartFragmentTime==null)
			{
				lineChartFragmentTime = new LineChartFragmentTime();
				bundle.putInt("timeType", 0);
				lineChartFragmentTime.setArguments(bundle);
				lineChartFragmentTime.setScaleListener(LineChartActivity.this);
				// The tag combines the range and the source, for example whereFrom 2 gives
				// "time2".
				fragmentTransaction.add(R.id.line_chart_activity_container, lineChartFragmentTime,"time"+whereFrom);
			}else{
				fragmentTransaction.show(lineChartFragmentTime);
			}
			break;
		case R.id.line_chart_image_day:
			v.setSelected(true);
			v.invalidate();
			if(lineChartFragmentDay==null)
			{
				lineChartFragmentDay = new LineChartFragmentDay();
				bundle.putInt("timeType", 1);
				lineChartFragmentDay.setArguments(bundle);
				lineChartFragmentDay.setScaleListener(LineChartActivity.this);
				fragmentTransaction.add(R.id.line_chart_activity_container, lineChartFragmentDay,"day"+whereFrom);
			}else{
				fragmentTransaction.show(lineChartFragmentDay);
			}
			break;
		case R.id.line_chart_image_week:
			v.setSelected(true);
			if(lineChartFragmentWeek==null)
			{
				lineChartFragmentWeek = new LineChartFragmentWeek();
				bundle.putInt("timeType", 2);
				lineChartFragmentWeek.setArguments(bundle);
				lineChartFragmentWeek.setScaleListener(LineChartActivity.this);
				fragmentTransaction.add(R.id.line_chart_activity_container, lineChartFragmentWeek,"week"+whereFrom);
			}else{
				fragmentTransaction.show(lineChartFragmentWeek);
			}
			break;
		case R.id.line_chart_image_month:
			v.setSelected(true);
			if(lineChartFragmentMonth==null)
			{
				lineChartFragmentMonth = new LineChartFragmentMonth();
				bundle.putInt("timeType", 3);
				lineChartFragmentMonth.setArguments(bundle);
				lineChartFragmentMonth.setScaleListener(LineChartActivity.this);
				fragmentTransaction.add(R.id.line_chart_activity_container, lineChartFragmentMonth,"month"+whereFrom);
			}else{
				fragmentTransaction.show(lineChartFragmentMonth);
			}
			break;
		}
		// A layout pass is requested on all four tabs so that their new selected states are
		// redrawn.
		invalideImageView();
		fragmentTransaction.commit();
	}
	
	
	private void initView() {
		image_day = (ImageView) findViewById(R.id.line_chart_image_day);
		image_month = (ImageView) findViewById(R.id.line_chart_image_month);
		image_week = (ImageView) findViewById(R.id.line_chart_image_week);
		image_time = (ImageView) findViewById(R.id.line_chart_image_time);
		
		image_time.setOnClickListener(this);
		image_day.setOnClickListener(this);
		image_month.setOnClickListener(this);
		image_week.setOnClickListener(this);
		// The time tab starts selected to match the fragment added in onCreate.
		image_time.setSelected(true);
		view_linear=findViewById(R.id.line_chart_activity_linear);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("whereFrom", whereFrom);
		outState.putString("deviceId",deviceId);
		outState.putString("data", currentDeviceData);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Fields are refilled from the saved bundle using the same keys that onSaveInstanceState
		// wrote.
		getArgument(savedInstanceState);
	}
	/**
	 * 隐所有的fragment
	 * @param fragmentTransaction
	 */
	private void hiddenFragment(FragmentTransaction fragmentTransaction) {
		if(lineChartFragmentDay!=null)
		{
			fragmentTransaction.hide(lineChartFragmentDay);
		}
		if(lineChartFragmentMonth!=null)
		{
			fragmentTransaction.hide(lineChartFragmentMonth);
		}
		if(lineChartFragmentWeek!=null)
		{
			fragmentTransaction.hide(lineChartFragmentWeek);
		}
		if(lineChartFragmentTime!=null)
		{
			fragmentTransaction.hide(lineChartFragmentTime);
		}
	}
	
	
	/**
	 * 设置image没有选中
	 */
	private void setImageViewSelect(boolean selected)
	{
		image_month.setSelected(selected);
		image_day.setSelected(selected);
		image_week.setSelected(selected);
		image_time.setSelected(selected);
	}
	
	private void invalideImageView()
	{
		image_month.requestLayout();
		image_day.requestLayout();
		image_week.requestLayout();
		image_time.requestLayout();
	}

	@Override
	public void finish() {
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}

	@Override
	public void onScale(int mode, int level) {
			// In mode 0 the level steps forward and wraps, so level 3 gives (3+1)%4 = 0, the time
			// tab. In mode 1 it steps back, so level 2 gives 1, the day tab. Any other mode leaves
			// newLevel at 0.
			int newLevel = 0;
			if(mode==0)
			{
				newLevel=(level+1)%4;
			}else if (mode==1) {
				newLevel=level-1;
			}
			switch (newLevel) {
			case 0:
				// performClick sends the change through onClick, so tab selection and the fragment
				// switch are handled in one place.
				image_time.performClick();
				break;
			case 1:
				image_day.performClick();
				break;
			case 2:
				image_week.performClick();
				break;
			case 3:
				image_month.performClick();
				break;
			// Stepping back from level 0 gives -1, which wraps to the month tab. A result outside
			// -1..3, such as 4 from mode 1 with level 5, matches no case and changes nothing.
			case -1:
				image_month.performClick();
				break;
			}
	}
}
