/*
 * Lists the devices passed in the "listSer" intent extra and lets the user send an update request
 * for each of them from a footer button. The list is not filled in onCreate. Instead onCreate
 * registers a NetworkChangeReceiver, and each connectivity broadcast that reports an available
 * network calls initData, which builds the adapter and attaches the click listeners. Each tap of
 * the footer button resets a counter and sends one POST per device through the shared HttpUtils,
 * and each successful answer bumps the counter. Once the counter matches the list size and the
 * latest answer was a success, the screen sets result 101 and finishes. Both finish and onDestroy
 * remove the activity from App's list and unregister the receiver.
 */
package com.landetro.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.adapter.AdapterUpdateEquipment;
import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;
import com.landetro.myequipment.bean.UpdateEquipmentsInfo;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备版本更新
 */
public class UpdateEquipmentsVerionActivity extends Activity {

    private ImageButton ib_back_equipment;//返回按钮
    private ListView lv_update_equipment;//listview
    private View update_equipment_listview_footer;//listview底部视图
    private TextView tv_onekey_update;
    private HttpUtils httpUtils;
    private List<UpdateEquipmentsInfo.UpdateEquipment> updateEquipmentList;//待更新的设备列表
    /**
     * Holds the outcome of the most recent answer only: true after a success, false after an
     * empty, "{}" or busy reply.
     */
    private boolean updateSuccessOrFail = false;//设备更新成功还是失败的标识
    /**
     * Counts successful answers since the last tap, and is compared with the list size to decide
     * when to close.
     */
    private int updateAnswerCount;//本轮已更新成功的设备数
    IntentFilter intentFilter = null;//监听网络变化
    NetworkChangeReceiver changeReceiver = null;//网络变化监听器

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_equipments_version);
        App.getInstance().getAllActivity().add(this);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // This one HttpUtils instance sends every device request of every tap.
        httpUtils = new HttpUtils();
        //初始化listview的footer
        update_equipment_listview_footer = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.update_equipment_listview_footer, null, false);
        //监听网络连接
        intentFilter = new IntentFilter();
        // Connectivity broadcast action. The receiver refills the list and rewires the buttons
        // each time it fires with a network available.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        changeReceiver = new NetworkChangeReceiver();
        registerReceiver(changeReceiver, intentFilter);
        // initView must follow the footer inflation above, because it reads the one-key update
        // text view out of that footer.
        initView();
    }

    private void initView() {
        ib_back_equipment = (ImageButton) findViewById(R.id.ib_back_equipment);
        lv_update_equipment = (ListView) findViewById(R.id.lv_update_equipment);
        tv_onekey_update = (TextView) update_equipment_listview_footer.findViewById(R.id.tv_onekey_update);
        // The footer is added here, before initData sets the adapter, since older platform
        // versions require footers to be added before setAdapter.
        lv_update_equipment.addFooterView(tv_onekey_update);
        RelativeLayout rl_bar = (RelativeLayout) findViewById(R.id.rl_bar);
        TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
        int status = App.getInstance().getStatusBarHeight(this);
        // Same scaling as the other screens: for a status bar height of 60, the top padding is 90
        // for the back button and 80 for the title.
        ib_back_equipment.setPadding(status / 3, (status * 3) / 2, status / 3, status / 3);
        tv_activity_title.setPadding(status / 3, (status * 4) / 3, status / 3, status / 3);
    }

    /**
     * Runs on every broadcast reporting an available network. Each call rereads the extra, sets a
     * fresh adapter and replaces the earlier click listeners rather than adding to them.
     */
    private void initData() {
        updateEquipmentList = new ArrayList<>();
        updateEquipmentList = (ArrayList<UpdateEquipmentsInfo.UpdateEquipment>) getIntent().getSerializableExtra("listSer");
        AdapterUpdateEquipment adapterUpdateEquipment = new AdapterUpdateEquipment(updateEquipmentList, UpdateEquipmentsVerionActivity.this);
        lv_update_equipment.setAdapter(adapterUpdateEquipment);
        //一键更新
        tv_onekey_update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on each tap so answers from an earlier round are not counted, because each
                // tap sends requests for the whole list again.
                updateAnswerCount = 0;
                for (UpdateEquipmentsInfo.UpdateEquipment updateEquipment : updateEquipmentList) {
                    String dev_id = updateEquipment.getDev_id();
                    String dev_type = updateEquipment.getDev_type();
                    String update_flag = updateEquipment.getUpdate_flag();
                    // The URL is built from the device's id, type and update flag. Requests go out
                    // back to back without waiting for earlier answers, so answers can arrive in
                    // any order.
                    String url = Url.updateEuqipment(dev_id, dev_type, update_flag);
                    httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            String result = arg0.result;
                            // An empty body or a bare "{}" is treated as the server being down and
                            // is not counted.
                            if (TextUtils.isEmpty(result) || "{}".equals(result)) {
                                //服务器宕机,更新失败
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(UpdateEquipmentsVerionActivity.this, "服务器宕机,请检查网络", Toast.LENGTH_SHORT).show();
                                        updateSuccessOrFail = false;
                                    }
                                });
                            } else {
                                Map<String, Object> map = JsonUtil.parseJsonToMap(result);
                                // Only an errcode of "-1" counts as busy. Any other value,
                                // including a missing errcode, is taken as a successful update.
                                String errcode = (String) map.get("errcode");
                                if ("-1".equals(errcode)) {
                                    //服务器繁忙
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(UpdateEquipmentsVerionActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
                                            updateSuccessOrFail = false;
                                        }
                                    });
                                } else {
                                    //设备升级成功
                                    updateSuccessOrFail = true;
                                    updateAnswerCount++;
                                }
                            }
                            // Once every device of this tap has answered with success, shows
                            // success, returns result code 101 and closes the screen.
                            if (updateAnswerCount == updateEquipmentList.size() && updateSuccessOrFail) {
                                // For example, with three devices where the second answers "-1",
                                // the count stops at 2 and never equals 3, so the screen stays
                                // open until another tap sends all three again.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UpdateEquipmentsVerionActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                                        // Hands result code 101 back to the activity that started
                                        // this one.
                                        setResult(101);
                                        finish();//更新设备成功后该界面退出
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {

                        }
                    });

                }
            }
        });
        // The back button simply finishes, and finish also unregisters the receiver.
        ib_back_equipment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Declared as an inner class so it can call initData and the activity's getSystemService
     * directly.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            //NetworkInfo代表具体某一种类型的网络
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
            // A null active network means no connection. In that case only a toast is shown and
            // the list is left as it was.
            if (networkInfo != null && networkInfo.isAvailable()) {
                initData();
            } else {
                Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
        super.onDestroy();
        // When finish ran first, the receiver is already unregistered and cleared, so nothing is
        // done here. This block covers destruction without finish, and the catch swallows any
        // error from unregistering.
        try {
            if (changeReceiver != null) {
                unregisterReceiver(changeReceiver);
            }
        } catch (Exception e) {

        }
    }
	@Override
	public void finish() {
		App.getInstance().getAllActivity().remove(this);
		// Clearing the field after unregistering keeps onDestroy from unregistering the same
		// receiver a second time.
		if (changeReceiver != null) {
			unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
		super.finish();
	}
}
