/*
 * Shows an error page for a failed device addition. The screen registers in App's activity list,
 * pads its title below the translucent status bar, and closes when the back text is tapped.
 * Finishing or destruction removes it from the list again.
 */
package com.landetro.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;

/**
 * 添加设备出错时的界面
 * 
 */
public class AddEquipmentErrorActivity extends Activity {

	private TextView tv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_equipment_error);
		App.getInstance().getAllActivity().add(this);
		//半透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
	    }
		
		tv_back = (TextView) findViewById(R.id.tv_back);
		// Tapping back only finishes this screen, with no result set.
		tv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title=(TextView)findViewById(R.id.tv_activity_title);
		int statusBarHeight = App.getInstance().getStatusBarHeight(this);
		// With status-bar height h = 60, the title gets top padding 80 and 20 on the other sides.
		tv_activity_title.setPadding(statusBarHeight/3, statusBarHeight*4/3, statusBarHeight/3, statusBarHeight/3);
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
