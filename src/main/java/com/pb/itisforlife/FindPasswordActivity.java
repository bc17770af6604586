/*
 * Shows the new-password screen, whose complete button just closes it. The activity adds itself to
 * App's activity list when created and removes itself in both finish and onDestroy, so it leaves
 * the list however it ends.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pb.itisforlife.application.App;

public class FindPasswordActivity extends Activity {
	  private LinearLayout linear_complete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_new_password);
		App.getInstance().getAllActivity().add(this);
        // On API 19 and later the status bar is made translucent so the layout draws beneath it.
        if (Build.VERSION.SDK_INT >= 19) {
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
        
        linear_complete = (LinearLayout) findViewById(R.id.find_password_line_complete);
        linear_complete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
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
