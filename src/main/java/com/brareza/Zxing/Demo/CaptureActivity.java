package com.brareza.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;

/**
 * 扫描设备二维码的界面。
 * 这里没有相机,扫描到的内容由输入框给出(测试或运行也可直接调用 handleDecode)。
 * 结果以 resultCode 102 返回:"code" 为扫描到的文字,"listItemPosition" 为启动时传入的房间位置(String)。
 */
public class CaptureActivity extends Activity {

	/** 扫码结果的 resultCode,MyEquipmentsActivity 按此取结果 */
	public static final int RESULT_SCAN = 102;

	private ImageButton ib_back_capture;
	private EditText et_capture_code;
	private TextView tv_capture_submit;
	private String listItemPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		App.getInstance().getAllActivity().add(this);
		//半透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		initView();
		initData();
	}

	private void initView() {
		ib_back_capture = (ImageButton) findViewById(R.id.ib_back_capture);
		et_capture_code = (EditText) findViewById(R.id.et_capture_code);
		tv_capture_submit = (TextView) findViewById(R.id.tv_capture_submit);

		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		int statusBarHeight = App.getInstance().getStatusBarHeight(this);
		ib_back_capture.setPadding(statusBarHeight / 3, statusBarHeight * 3 / 2, statusBarHeight / 3, statusBarHeight / 3);
		tv_activity_title.setPadding(statusBarHeight / 3, statusBarHeight * 4 / 3, statusBarHeight / 3, statusBarHeight / 3);

		ib_back_capture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 没有扫描结果,直接返回
				finish();
			}
		});
		tv_capture_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = et_capture_code.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					Toast.makeText(CaptureActivity.this, "请输入二维码内容", Toast.LENGTH_SHORT).show();
				} else {
					handleDecode(code);
				}
			}
		});
	}

	private void initData() {
		// 调用者以 int 传入房间位置,而接收方用 getString 读取,所以这里转成 String 再带回去
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.get("listItemPosition") != null) {
			listItemPosition = String.valueOf(extras.get("listItemPosition"));
		} else {
			listItemPosition = "0";
		}
	}

	/**
	 * 扫描到内容后返回给调用者
	 * 
	 * @param code
	 *            二维码文字(16 位设备号 + 4 位类型)
	 */
	public void handleDecode(String code) {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("code", code);
		bundle.putString("listItemPosition", listItemPosition);
		data.putExtras(bundle);
		setResult(RESULT_SCAN, data);
		finish();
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
