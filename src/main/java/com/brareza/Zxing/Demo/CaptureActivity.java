/*
 * Scans a QR code from the live camera preview and hands the text back to the calling activity.
 * The camera is opened in onResume and released in onPause, and the SurfaceHolder callback
 * attaches the preview display when the surface appears. Every preview frame goes through
 * onPreviewFrame, and a frame that decodes calls handleDecode, which sets the result and finishes.
 * The room position received at launch is carried through unchanged into the result.
 */
package com.brareza.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;

/**
 * 扫描设备二维码的界面：打开相机，逐帧用zxing识别二维码。
 * 结果以 resultCode 102 返回:"code" 为扫描到的文字,"listItemPosition" 为启动时传入的房间位置(String)。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/** 扫码结果的 resultCode,MyEquipmentsActivity 按此取结果 */
	public static final int RESULT_SCAN = 102;

	private ImageButton ib_back_capture;
	private SurfaceView sv_capture_preview;
	private Camera camera;
	private String listItemPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		// Registered in the App's activity list here and removed again in both finish and
		// onDestroy, so the entry is dropped on every way out.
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
		sv_capture_preview = (SurfaceView) findViewById(R.id.sv_capture_preview);
		sv_capture_preview.getHolder().addCallback(this);

		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		int statusBarHeight = App.getInstance().getStatusBarHeight(this);
		// Padding is scaled from the status-bar height because the translucent status bar lets the
		// layout draw beneath it. With a 60 px bar the back button gets 90 px top padding and 20
		// px on the other sides.
		ib_back_capture.setPadding(statusBarHeight / 3, statusBarHeight * 3 / 2, statusBarHeight / 3, statusBarHeight / 3);
		tv_activity_title.setPadding(statusBarHeight / 3, statusBarHeight * 4 / 3, statusBarHeight / 3, statusBarHeight / 3);

		ib_back_capture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 没有扫描结果,直接返回
				finish();
			}
		});
	}

	private void initData() {
		// 调用者以 int 传入房间位置,而接收方用 getString 读取,所以这里转成 String 再带回去
		Bundle extras = getIntent().getExtras();
		// A missing Bundle or key falls back to "0", and an Integer extra of 3 becomes "3".
		if (extras != null && extras.get("listItemPosition") != null) {
			listItemPosition = String.valueOf(extras.get("listItemPosition"));
		} else {
			listItemPosition = "0";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened here and released in onPause, so the camera is held only while the activity is in
		// the foreground.
		camera = Camera.open();
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The frame callback is cleared before stopping and releasing, so no further frame
			// reaches onPreviewFrame with a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The preview is attached only when a camera is currently open.
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * 预览的每一帧(NV21,前 width*height 字节为亮度)交给zxing识别,识别出二维码即返回
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole frame is used as the crop area, with no horizontal flip. For a 640x480
		// preview, the first 307200 bytes are read as luminance.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			handleDecode(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
		} catch (ReaderException e) {
			// 这一帧没有二维码,等下一帧
		}
	}

	/**
	 * 扫描到内容后返回给调用者
	 * 
	 * @param code
	 *            二维码文字(16 位设备号 + 4 位类型)
	 */
	private void handleDecode(String code) {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("code", code);
		bundle.putString("listItemPosition", listItemPosition);
		data.putExtras(bundle);
		// The result code is 102 rather than RESULT_OK, so the caller must compare against
		// RESULT_SCAN before reading "code".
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
