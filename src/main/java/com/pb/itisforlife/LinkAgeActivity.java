/*
 * Pairing screen with two tabs, remote control and smart socket, whose pages come from
 * AirConditionPagerAdapter. Tabs and pager stay in step both ways: a label click sets the page,
 * and a swipe updates the labels' selected state through setViewSelected. The link button opens a
 * dialog with a running frame animation, and the dialog's cancel/confirm text, routed through the
 * same onClick, closes it. The activity registers itself in the App activity list and removes
 * itself on finish and destroy.
 */
package com.pb.itisforlife;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.adapter.AirConditionPagerAdapter;
import com.pb.itisforlife.application.App;

/**
 * 遥控器与智能插座联动配对的Activity
 */
public class LinkAgeActivity extends FragmentActivity implements android.view.View.OnClickListener {
	private ImageView image_back, image_linkage, image_chazuo, image_yaokong;
	private TextView textView_chazuo, textView_yaokong;
	private ViewPager viewPager;
	/**
	 * Decides which branch the dialog's cancel text takes in onClick. That branch also resets it
	 * to false.
	 */
	private boolean flag_cancle_certain = false;
	private String notice = "你的分组内没有红外转发器,请到分组呢添加!!";
	private static final String[] CONTENT = new String[] { "遥控器", "智能插座",};

	private Dialog dialog;
	private AnimationDrawable animationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.link_age);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		App.getInstance().getAllActivity().add(this);
		initView();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.linkage_viewpager);
		viewPager.setAdapter(new AirConditionPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					// Page 0 is the remote control tab and page 1 the smart socket tab, matching
					// setViewSelected.
					setViewSelected(0);
				} else if (position == 1) {
					setViewSelected(1);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		image_chazuo = (ImageView) findViewById(R.id.tab_indicator_imageView_chazuo);
		image_yaokong = (ImageView) findViewById(R.id.tab_indicator_imageview_yaokong);
		textView_chazuo = (TextView) findViewById(R.id.tab_indicator_textview_chazuo);
		textView_yaokong = (TextView) findViewById(R.id.tab_indicator_textview_yaokong);
		image_back = (ImageView) findViewById(R.id.linkage_image_back);
		image_linkage = (ImageView) findViewById(R.id.linkage_image_linkage);

		textView_chazuo.setOnClickListener(this);
		textView_yaokong.setOnClickListener(this);
		image_back.setOnClickListener(this);
		image_linkage.setOnClickListener(this);
		// The remote control tab starts selected to match the pager's initial page 0.
		textView_yaokong.setSelected(true);
		image_yaokong.setSelected(true);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回键
		case R.id.linkage_image_back:
			finish();
			break;
		// 连接
		case R.id.linkage_image_linkage:
			linkAge();
			break;
		// 不连接
		case R.id.linkage_dialog_textview_cancle_certain:
			if (flag_cancle_certain) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
					flag_cancle_certain = false;
				}
			} else {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				// In this branch the animation is stopped and both references are cleared, so the
				// next linkAge builds a new dialog and animation.
				animationDrawable.stop();
				animationDrawable = null;
			}
			break;
		// 遥空器的点击事件
		case R.id.tab_indicator_textview_yaokong:
			setViewSelected(0);
			// If the page actually changes, onPageSelected runs and calls setViewSelected again
			// with the same position.
			viewPager.setCurrentItem(0);
			break;
		// 插座的点击事件
		case R.id.tab_indicator_textview_chazuo:
			setViewSelected(1);
			viewPager.setCurrentItem(1);
			break;
		}
	}


	/**
	 * 连接连接表座的Dialog
	 */
	private void linkAge() {
		// Each tap on the link button builds a new dialog and replaces the stored reference.
		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.linkage_dialog, null);

		ImageView imageView_animation = (ImageView) view.findViewById(R.id.linkage_dialog_image_animation);
		builder.setView(view);
		dialog = builder.create();
		animationDrawable = (AnimationDrawable) imageView_animation.getDrawable();
		TextView textview_cancel_certain = (TextView) view.findViewById(R.id.linkage_dialog_textview_cancle_certain);
		// Clicks on the dialog's text reach onClick under the id
		// linkage_dialog_textview_cancle_certain.
		textview_cancel_certain.setOnClickListener(this);
		dialog.show();
		// The animation is started only after the dialog is shown.
		animationDrawable.start();
	}


	private void setViewSelected(int position) {
		// Positions other than 0 and 1 leave every tab's selection unchanged.
		if(position==0)
		{
			textView_chazuo.setSelected(false);
			image_chazuo.setSelected(false);
			textView_yaokong.setSelected(true);
			image_yaokong.setSelected(true);
		}else if (position==1) {
			textView_chazuo.setSelected(true);
			image_chazuo.setSelected(true);
			textView_yaokong.setSelected(false);
			image_yaokong.setSelected(false);
		}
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
}
