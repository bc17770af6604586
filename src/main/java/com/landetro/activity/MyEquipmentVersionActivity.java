/*
 * Shows a fixed screen whose only control is a back button that finishes it. onCreate hides the
 * title bar, makes the status bar translucent on KitKat and later, adds the activity to the
 * App-wide activity list, and pads the header from the status bar height. finish and onDestroy
 * both remove it from that list again.
 */
package com.landetro.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;

public class MyEquipmentVersionActivity extends Activity {
	private ImageButton ib_back_equipment;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myequipment_version);
		App.getInstance().getAllActivity().add(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		initView();
		initData();
	}

	private void initView() {
		ib_back_equipment = (ImageButton) findViewById(R.id.ib_back_equipment);
		ib_back_equipment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		
		int statusBarHeight = App.getInstance().getStatusBarHeight(this);
		// Integer division sets the padding; a 72 px status bar gives the back button 24, 108, 24
		// and 24, and the title 96 on top.
		ib_back_equipment.setPadding(statusBarHeight / 3, statusBarHeight * 3 / 2, statusBarHeight / 3, statusBarHeight / 3);
		tv_activity_title.setPadding(statusBarHeight / 3, statusBarHeight * 4 / 3, statusBarHeight / 3, statusBarHeight / 3);
	}

	private void initData() {

	}

	/**
	 * The activity leaves the shared list as soon as it is finishing, before onDestroy runs.
	 */
	public void finish() {
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}

	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}
}
