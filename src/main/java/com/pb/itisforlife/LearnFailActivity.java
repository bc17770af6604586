/*
 * Shows the screen after a failed infrared pairing and offers three choices: retry the pairing,
 * switch to automatic learning, or leave. A retry opens a non-cancelable animated dialog and asks
 * the bound HttpService for a learning code for the device. Results come back as messages on the
 * handler, which either closes the dialog with a toast or marks the pairing as done. The service
 * is bound in onCreate and unbound in onDestroy, and httpService stays null until the connection
 * callback runs. deviceId and whereFrom come from the launching Intent or from saved state, and
 * are passed on both to the request and to AutoLearnActivity.
 */
package com.pb.itisforlife;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.pb.itisforlife.application.App;
import com.pb.service.HttpService;
import com.pb.utils.Constants;

/**
 * 学习失败的Activity
 */
public class LearnFailActivity extends FragmentActivity implements android.view.View.OnClickListener {
    /**
     * text_linkage_warn and text_linkage_outcome are assigned only in linkAgeDialog, so they point
     * at views inside the most recently built pairing dialog, not at the activity layout.
     */
    private TextView text_auto_learn, text_later, text_linkage_warn, text_linkage_outcome, text_restart;
    /**
     * Messages with arg2 == 6 are handled before msg.what is checked: their obj is shown and the
     * dialog closed. The failure codes (-1, 50017, 50018, 50023, 50028, 10086) also close the dialog and
     * toast obj, so obj must be a String for them. what == 0 marks pairing as successful and sets
     * the app-wide bound flag. Any other code is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.arg2 == 6) {
                Toast.makeText(LearnFailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                // changeDialog closes the pairing dialog only if one is showing, so every branch
                // can call it without checking first.
                changeDialog(0, null);
            } else {
                if (msg.what == -1) {
                    changeDialog(0, null);
                    Toast.makeText(LearnFailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                } else if (msg.what == 0) {
                    // On success the dialog is left open and its warn text is revealed. Closing it
                    // is left to the listener set in linkAgeDialog, which acts only when that text
                    // reads "完成".
                    text_linkage_warn.setVisibility(View.VISIBLE);
                    text_linkage_outcome.setText("配对成功");
                    App.getInstance().isAirConditionBinded = true;
                } else if (msg.what == 50017 || msg.what == 50018) {
                	changeDialog(0, null);
					Toast.makeText(LearnFailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                } else if(msg.what==50028)
				{
					changeDialog(0, null);
					Toast.makeText(LearnFailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}else if(msg.what==10086||msg.what==50023)
				{
					changeDialog(0, null);
					Toast.makeText(LearnFailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
            }
        }
    };
    /**
     * This is the frame animation of the current dialog. linkAgeDialog starts it and changeDialog
     * stops it.
     */
    private AnimationDrawable animationDrawable;
    private ServiceConnection serviceConnection;
    private HttpUtils httpUtils;
    /**
     * Only one pairing dialog is kept. linkAgeDialog dismisses any open one before it builds a new
     * one and stores it here.
     */
    private AlertDialog dialog;
    private String deviceId, whereFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.outcome_link_age);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Each screen registers in the App-wide activity list and takes itself out again in finish
        // and onDestroy.
        App.getInstance().getAllActivity().add(this);
        getArguments(savedInstanceState);
        initView();
        // Binding is asynchronous. A retry tapped before onServiceConnected finds httpService null
        // and is reported as a failure.
        initHttpService();
        httpUtils = new HttpUtils();
    }

    /**
     * 获取Activity之间传递过来的参数
     */
    private void getArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
            whereFrom = savedInstanceState.getString("whereFrom");
        } else {
            // getExtras() is dereferenced directly, so a first launch must carry extras with these
            // keys.
            deviceId = getIntent().getExtras().getString("deviceId");
            whereFrom = getIntent().getExtras().getString("whereFrom");
        }
    }


    private void initView() {
        text_auto_learn = (TextView) findViewById(R.id.linkage_fail_text_auto_learn);
        text_later = (TextView) findViewById(R.id.linkage_fail_text_later);
        text_restart = (TextView) findViewById(R.id.linkage_fail_text_restart);
        text_auto_learn.setOnClickListener(this);
        text_later.setOnClickListener(this);
        text_restart.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The same two keys are written that getArguments and onRestoreInstanceState read back
        // after recreation.
        outState.putString("deviceId", deviceId);
        outState.putString("whereFrom", whereFrom);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        deviceId = savedInstanceState.getString("deviceId");
        whereFrom = savedInstanceState.getString("whereFrom");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 重新配对
            case R.id.linkage_fail_text_restart:
                // The dialog is shown before the request is made, so any failure message,
                // including the immediate -1 one for a missing service, has a dialog to close.
                linkAgeDialog();
                serviewNetWork();
                break;
            // 自动学习
            case R.id.linkage_fail_text_auto_learn:
                // The same device context is forwarded to AutoLearnActivity. This activity is not
                // finished here, so it stays on the back stack.
                Bundle bundle = new Bundle();
                bundle.putString("deviceId", deviceId);
                bundle.putString("whereFrom", whereFrom);
                Intent intent = new Intent(this, AutoLearnActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // 稍后再试
            case R.id.linkage_fail_text_later:
                // finish is overridden below so that it also drops this activity from the App
                // list.
                finish();
                break;
        }
    }

    private HttpService httpService;

    private void initHttpService() {
        Intent intent = new Intent(LearnFailActivity.this, HttpService.class);
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                httpService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                HttpService.MyBinder myBinder = (HttpService.MyBinder) service;
                // The binder hands back the running service instance, which is cast to HttpService
                // for direct method calls.
                httpService = (HttpService) myBinder.getSercice();
            }
        };
        /** 参数1：是一个Intent参数，指定所要绑定的Service主键 */
        /** 参数2：ServiceConnection参数，创建一个ServiceConnection */
        /** 参数3：是一个标记位，系统根据这个标记决定是否在以某个Service存在的情况下自动创建 */
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void changeDialog(int flag, View view) {
        // The dismiss and the animation stop happen together and only for a showing dialog. With
        // no open dialog the call does nothing, whatever flag and view are passed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            animationDrawable.stop();
        }
    }

    /**
     * 自学习
     */
    private void serviewNetWork() {
        if (httpService == null) {  // 服务还没连上或已断开：像请求失败一样关掉配对框
            handler.obtainMessage(-1, "配对服务未连接,请稍后再试").sendToTarget();
            return;
        }
        // The request argument is built from deviceId and whereFrom. This handler is handed to the
        // service, and handleMessage above interprets whatever the service posts to it.
        httpService.getCode(Constants.InfraredTransponderLearnInfraredCode(deviceId, whereFrom), this, handler);
    }


    /**
     * 连接连接表座的Dialog
     */
    private void linkAgeDialog() {
        // An earlier pairing dialog is closed first, so repeated retries never stack dialogs.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The themed wrapper gives the dialog DialogTheme instead of the activity's theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));
        View view = getLayoutInflater().inflate(R.layout.linkage_dialog, null);
        ImageView imageView_animation = (ImageView) view.findViewById(R.id.linkage_dialog_image_animation);
        text_linkage_outcome = (TextView) view.findViewById(R.id.linkage_dialog_textview_notify);
        text_linkage_warn = (TextView) view.findViewById(R.id.linkage_dialog_textview_cancle_certain);

        text_linkage_warn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored until the text equals "完成". After that a tap closes the dialog
                // and leaves this screen.
                if (text_linkage_warn.getText().toString().equals("完成")) {
                    dialog.dismiss();
                    finish();
                }
            }
        });
        // The dialog is not cancelable, so the back key cannot close it. Only the handler paths or
        // the completion tap can.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
        // setContentView is called after show(), once the AlertDialog has installed its own
        // layout, so the inflated view replaces it.
        dialog.setContentView(view);
        // The image in linkage_dialog must carry an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) imageView_animation.getDrawable();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.linkage_dialog_bg);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Wrap-content sizing makes the window fit the inflated view rather than the default
        // dialog width.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        animationDrawable.start();
    }


    @Override
    protected void onDestroy() {
        App.getInstance().getAllActivity().remove(this);
        super.onDestroy();
        // This releases the binding made in initHttpService.
        unbindService(serviceConnection);
    }

    @Override
    public void finish() {
        App.getInstance().getAllActivity().remove(this);
        super.finish();
    }
}
