/*
 * Shows a pushed JPush message in a dialog-styled screen with the alert icon in its title area,
 * and closes when the cancel button is tapped. While it is alive it sits in the application's
 * activity list: onCreate adds it, and both finish and onDestroy remove it.
 */
package com.landetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;

public class NoticefyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window features are requested before setContentView, because requestWindowFeature
		// only takes effect if it is called before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dialog_notice_activity);
		App.getInstance().getAllActivity().add(this);
	    getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,android.R.drawable.ic_dialog_alert ); 
	    TextView tv_notice = (TextView) findViewById(R.id.tv_notice);
	    TextView bt_submit = (TextView) findViewById(R.id.bt_submit);
	    TextView bt_cancel = (TextView) findViewById(R.id.bt_cancel);
	    Intent intent = getIntent();
	    Bundle bundle = intent.getExtras();
	    // The launching intent must carry extras that hold the JPush message text. Without extras,
	    // bundle is null and this line throws.
	    String noticeInfo = bundle.getString(JPushInterface.EXTRA_MESSAGE);
	    // 通知内容
	    tv_notice.setText(noticeInfo);
	    bt_cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}
	    	
	    });
	    bt_submit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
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
