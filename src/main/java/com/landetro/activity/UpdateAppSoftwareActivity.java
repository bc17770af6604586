/*
 * Shows the installed app's version name on a screen with a back button. onCreate drops the title
 * bar, makes the status bar translucent from API 19, and adds the activity to App's shared
 * activity list. It then calls initView before initData, because initData writes to the views that
 * initView looks up. initView pads the header by the status bar height, and initData reads the
 * version from PackageManager and wires the back button to finish. Both finish and onDestroy take
 * the activity back out of the shared list.
 */
package com.landetro.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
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

/**
 * 软件版本
 *
 * @Description:显示当前软件版本号
 */
public class UpdateAppSoftwareActivity extends Activity {
    private ImageButton ib_back;
    private TextView tv_current_software;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_app_software);
		App.getInstance().getAllActivity().add(this);
        // With a translucent status bar the layout can draw beneath it, which is why initView pads
        // the header by the status bar height.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initView();
        initData();
    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_current_software = (TextView) findViewById(R.id.tv_current_software);
        RelativeLayout rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
        TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
        int status = App.getInstance().getStatusBarHeight(this);
        // Padding scales with the status bar height: for a height of 60, the back button gets 20
        // on the left, right and bottom and 90 on top, and the title gets 80 on top.
        ib_back.setPadding(status / 3, (status * 3) / 2, status / 3, status / 3);
        tv_activity_title.setPadding(status / 3, (status * 4) / 3, status / 3, status / 3);
    }

    private void initData() {
        getVersionCode();
        String versionName = getVersionName();
        tv_current_software.setText("当前版本号是:" + versionName);
        ib_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Looks up this package's own PackageInfo. If the lookup throws, the stack trace is printed
     * and null is returned, which the concatenation in initData then shows as the text "null".
     */
    private String getVersionName() {
        PackageManager pm = getPackageManager();
        String versionName = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Uses the same lookup as getVersionName but returns versionCode, or 0 if the lookup throws.
     */
    private int getVersionCode() {
        PackageManager pm = getPackageManager();
        int code = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
	@Override
	public void finish() {
		// Removal happens in both finish and onDestroy, so the activity leaves the shared list
		// whether the user closes it or the system destroys it.
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}
	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}
}
