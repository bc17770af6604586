/*
 * Shows one environment device's readings (temperature, humidity, PM, VOC) beside city outdoor
 * data, and opens a line chart when a reading row is tapped. onCreate builds a loading dialog with
 * a frame animation. onCreateView shows it, and it is closed by whichever HTTP callback dismisses
 * it first. onStart starts a Timer that requests the current ViewPager page's device data right
 * away and then every 30 seconds; onStop cancels it and resets the measured layout heights. The
 * host must assign viewPager, equipmentId, gname and deviceType, because every request and click
 * indexes these arrays by the ViewPager's current item.
 */
package com.pb.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.LineChartActivity;
import com.pb.itisforlife.R;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;
import com.landetro.myequipment.bean.EnvironmentMode;
import com.landetro.myequipment.bean.ModelsData;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class HonmTabFragmentNext extends Fragment implements View.OnClickListener {

	/**
	 * Clickable reading rows; onClick maps them to chart indexes 0 (temperature), 1 (humidity), 2
	 * (PM) and 3 (VOC).
	 */
	private View view_linear_wendu, view_linear_shidu, view_linear_pm,
			view_linear_voc;
	/**
	 * Written by string2num from device responses; initIntent sends their current text to the
	 * chart as "data".
	 */
	private TextView text_wendu_num, text_shidu_num, text_pm_num, text_voc_num;
	private ImageView image_circle;
	private LinearLayout linear_verLine, liner_circel;
	private View craeteView;

	/**
	 * Set by the host; its current item is the index into equipmentId and deviceType.
	 */
	public ViewPager viewPager;
	/**
	 * Set to gname.length in notifyDataChanged; getCityCode only chains a device request when this
	 * is nonzero.
	 */
	private int pageradapter_count = 0;
	private boolean mode = false, circle = false;
	/**
	 * Pixel heights measured by the pre-draw listeners in initPosition; circel_Height holds half
	 * the circle image height. onStop resets all three to 0.
	 */
	private int verLine_height = 0, mode_heihght = 0, circel_Height = 0;

	/**
	 * Device ids indexed by ViewPager position; a null entry makes that timer tick skip its
	 * request.
	 */
	String[] equipmentId;

	private Dialog no_line_chart_dialog;// 空气检测仪类型无历史数据

	/**
	 * Loading dialog built once in onCreate, shown by showDialog and closed by dismissDialog.
	 */
	private AlertDialog dialog;
	private View dialogContentView;
	private AnimationDrawable animationDrawable;

	private boolean isCityDateSeted = false, isDeviceModeDataSeted = false;

	/**
	 * Replaced together in startTimerTask and cancelled together in onStop.
	 */
	private Timer getDeviceTimer;
	public TimerTask getDeviceDateTask;

	private HttpUtils httpUtils;
	private TextView text_city_pm, text_city_wendu, text_city_shidu,
			text_city_voc;

	/**
	 * Holds the last valid city response; each valid response clears it first, so keys from an
	 * older response do not linger.
	 */
	private TreeMap<String, Object> cityEnvironmentData;

	/**
	 * Per-device caches; notifyDataChanged clears all three, and currentModeData is keyed by
	 * gname.
	 */
	private TreeMap<String, String> selectedModeMap;// 记录每个设备所选模式

	private TreeMap<String, EnvironmentMode> currentModeData;// 记录当前模式的数据

	private TreeMap<String, ModelsData> deviceModeMap;// 记录当前设备的模式

	private String[] roomName;

	private String[] mid;

	String[] gname;

	/**
	 * Device type per ViewPager position; type "7" blocks the PM and VOC charts.
	 */
	String[] deviceType;

	/**
	 * getLastCity becomes true once default data for page 0 arrives.
	 */
	private boolean getLastCity = false, isFirstLoc = true;

	private boolean isFromRestart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.dialog);
		dialog = builder.create();
		dialogContentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.rotate_image_view, null);
		ImageView imageView = (ImageView) dialogContentView
				.findViewById(R.id.dialog_rotate_drawable);
		// The drawable of dialog_rotate_drawable must be an AnimationDrawable, or this cast
		// throws.
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
		// startTimerTask cancels and replaces this timer, so it only matters if onStop runs before
		// onStart.
		getDeviceTimer = new Timer();

		cityEnvironmentData = new TreeMap<String, Object>();

		selectedModeMap = new TreeMap<String, String>();

		currentModeData = new TreeMap<String, EnvironmentMode>();

		deviceModeMap = new TreeMap<String, ModelsData>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Shown before the layout is inflated and kept until a request callback dismisses it.
		showDialog();
		View view = inflater.inflate(R.layout.home_page_tab_home, container,
				false);

		initPosition(view);
		initView(view);
		// Kept so the circle container's pre-draw listener can request another layout pass on the
		// whole view.
		craeteView = view;

		return view;
	}

	public void startTimerTask() {
		// Cancelling the old task and timer first means repeated onStart calls never leave two
		// timers polling.
		if (getDeviceDateTask != null) {
			getDeviceDateTask.cancel();
			getDeviceDateTask = null;
		}
		if (getDeviceTimer != null) {
			getDeviceTimer.cancel();
			getDeviceTimer = null;
		}
		getDeviceTimer = new Timer();
		getDeviceDateTask = new TimerTask() {

			@Override
			public void run() {

				try {

					// Runs on the Timer's own thread; if the host has not set viewPager or
					// equipmentId yet, the exception is caught below.
					int pos = viewPager.getCurrentItem();
					String deviceId = equipmentId[pos];
					if (deviceId == null) {
						Log.i("123", "deviceId是空");
						return;
					}
					// devType 2 is one of the two types for which getCode writes the readings.
					getCode(Constants.getEquipmentData(deviceId), getActivity(),
							2, pos, true);

				} catch (Exception e) {
					// Every exception is swallowed so the timer keeps running; only null-pointer
					// cases are logged.
					if (e instanceof NullPointerException) {
						Log.i("===", "小心空指针异常");
					}
				}

				Log.i("123", "定时任务");
			}
		};
		// Delay 0 runs the first request immediately, then every 30000 ms (30 s).
		getDeviceTimer.schedule(getDeviceDateTask, 0, 30000);
	}

	private void initPosition(View view) {
		image_circle = (ImageView) view
				.findViewById(R.id.home_page_home_tab_image_circle);
		linear_verLine = (LinearLayout) view
				.findViewById(R.id.home_page_tab_home_verticalline_container);
		liner_circel = (LinearLayout) view
				.findViewById(R.id.home_page_tab_home_circle_container);

		// Puts the circle container's top at verLine_height + mode_heihght minus half the circle
		// image height. With 300, 100 and a 40 px image, the margin is 380. Nothing here measures
		// the mode label, so mode_heihght stays 0. Until the line and circle heights are nonzero,
		// it requests another layout and keeps listening.
		liner_circel.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {

						if (verLine_height != 0 && circel_Height != 0) {
							RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) liner_circel
									.getLayoutParams();
							p.setMargins(0, verLine_height + mode_heihght
									- image_circle.getHeight() / 2, 0, 0);
							liner_circel.setLayoutParams(p);
							liner_circel.getViewTreeObserver()
									.removeOnPreDrawListener(this);
						} else {
							// Forces another layout pass so the other listeners get a chance to
							// record nonzero heights.
							craeteView.requestLayout();
						}
						return true;
					}
				});

		// Records the vertical line's height on the first pre-draw; if that reads 0, it retries on
		// the next frame. Once the height is nonzero, the next pre-draw removes the listener.
		// Returning true lets each frame draw.
		linear_verLine.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (verLine_height == 0) {
							verLine_height = linear_verLine.getHeight();
							circle = true;
						} else {
							linear_verLine.getViewTreeObserver()
									.removeOnPreDrawListener(this);
						}
						return true;
					}
				});

		// Stores half the circle image height, so a 40 px image gives 20. The container listener
		// reads image_circle.getHeight() itself, and this value only serves as its "measured"
		// signal.
		image_circle.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					boolean flag = false;

					@Override
					public boolean onPreDraw() {

						if (circel_Height == 0) {
							circel_Height = image_circle.getHeight() / 2;
						} else {
							image_circle.getViewTreeObserver()
									.removeOnPreDrawListener(this);
						}
						return true;
					}

				});
	}

	@Override
	public void onResume() {
		super.onResume();
		restorePosition();

	}

	private void restorePosition() {
	}

	private void initView(View view) {

		httpUtils = new HttpUtils();

		view_linear_wendu = view
				.findViewById(R.id.home_page_home_tab_line_wendu);
		view_linear_shidu = view
				.findViewById(R.id.home_page_home_tab_line_shidu);
		view_linear_pm = view.findViewById(R.id.home_page_home_tab_line_pm);
		view_linear_voc = view.findViewById(R.id.home_page_home_tab_line_voc);

		view_linear_shidu.setOnClickListener(this);
		view_linear_pm.setOnClickListener(this);
		view_linear_wendu.setOnClickListener(this);
		view_linear_voc.setOnClickListener(this);

		text_pm_num = (TextView) view
				.findViewById(R.id.home_page_tab_home_pm_num);
		text_shidu_num = (TextView) view
				.findViewById(R.id.home_page_tab_home_shidu_num);
		text_voc_num = (TextView) view
				.findViewById(R.id.home_page_tab_home_voc_num);
		text_wendu_num = (TextView) view
				.findViewById(R.id.home_page_tab_home_wendu_num);

		text_city_pm = (TextView) view
				.findViewById(R.id.home_tab_home_text_city_pm);
		text_city_wendu = (TextView) view
				.findViewById(R.id.home_tab_home_text_city_wendu);
		text_city_shidu = (TextView) view
				.findViewById(R.id.home_tab_home_text_city_shidu);
		text_city_voc = (TextView) view
				.findViewById(R.id.home_tab_home_text_city_voc);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_page_home_tab_line_wendu:
			initIntent(0);
			break;
		case R.id.home_page_home_tab_line_shidu:
			initIntent(1);
			break;
		case R.id.home_page_home_tab_line_pm:
			// The current item must be within deviceType; for type "7" a three-second notice
			// replaces the PM chart.
			if (deviceType[viewPager.getCurrentItem()].equals("7")) {
				showNoLineChartDialog();
			} else {
				initIntent(2);
			}

			break;
		case R.id.home_page_home_tab_line_voc:
			if (deviceType[viewPager.getCurrentItem()].equals("7")) {
				showNoLineChartDialog();
			} else {
				initIntent(3);
			}
			break;
		}

	}

	private void showNoLineChartDialog() {

		// Created once and reused for later taps.
		if (no_line_chart_dialog == null) {
			no_line_chart_dialog = new Dialog(getActivity(), R.style.dialog);
		}
		// While the notice is open, further taps neither re-show it nor queue another timeout.
		if (!no_line_chart_dialog.isShowing()) {
			no_line_chart_dialog.show();
			// The content view is set after show, and the window is then sized to wrap its
			// content.
			no_line_chart_dialog.setContentView(R.layout.no_line_chart_dialog);
			WindowManager.LayoutParams lp = no_line_chart_dialog.getWindow()
					.getAttributes();
			no_line_chart_dialog
					.getWindow()
					.setBackgroundDrawableResource(
							R.drawable.no_line_chart_dialog_bg);
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			no_line_chart_dialog.getWindow().setAttributes(lp);
			// After 3000 ms the handler receives 10086 and closes the notice.
			handler.sendEmptyMessageDelayed(10086, 3000);
		}
	}

	/**
	 * Only devType 2 or 7 updates the readings. Temperature keeps one decimal and the others are
	 * rounded to integers. Any answer closes the loading dialog, and a failure also shows a toast.
	 */
	private void getCode(String url, final Activity activity, final int devType,
			final int pos, boolean timeTask) {
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				Toast.makeText(activity, "网络访问失败,请检查你的网络",
						Toast.LENGTH_SHORT).show();
				dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 设备数据回来了,关闭加载框
				dismissDialog();
				// jsonAnalyse decides whether the response is valid; only valid responses update
				// the readings.
				boolean flag = JsonAnalyle.jsonAnalyse(responseInfo.result,
						getActivity(), null, null);
				if (flag && (devType == 2 || devType == 7)) {
					final Map<String, Object> map = JsonAnalyle
							.environmentDetectorInfo(responseInfo.result);
					try {
						// If the fragment is detached, getActivity returns null; the exception is
						// caught and logged below.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Keys other than the four reading names are ignored, and a
								// missing key leaves that reading unchanged.
								Set<String> keySet = map.keySet();
								for (String name : keySet) {
									if (name.equals("val_voc")) {
										string2num((String) map.get(name),
												text_voc_num, 1);
									} else if (name.equals("val_hum")) {
										string2num((String) map.get(name),
												text_shidu_num, 1);
									} else if (name.equals("val_pm")) {
										string2num((String) map.get(name),
												text_pm_num, 1);
									} else if (name.equals("val_tmp")) {
										// Mode 0 keeps one decimal, so "23.46" is shown as 23.5.
										string2num((String) map.get(name),
												text_wendu_num, 0);
									}
								}
							}
						});

					} catch (Exception e) {
						Log.i("123", "getcode出错");
					}
				}
			}
		});
	}

	/**
	 * 获取城市数据
	 * 
	 * @param url
	 * @param activity
	 * @param mode
	 */
	private void getCityCode(final String url, final Activity activity,
			final int mode) {

		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				Toast.makeText(activity, "网络访问失败,请检查你的网络",
						Toast.LENGTH_SHORT).show();
				dismissDialog();

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final Map<String, Object> dataMap;
				// mode only changes the log label here, and below it decides whether the first
				// device is refreshed.
				if (mode == 0) {
					Log.i("===", "000城市室外的温度" + responseInfo.result);
				} else {
					Log.i("===", "111城市室外的温度" + responseInfo.result);

				}

				boolean flag = JsonAnalyle.jsonAnalyse(responseInfo.result,
						getActivity(), null, null);
				if (flag) {
					dataMap = JsonAnalyle.getCurrentCityDate(responseInfo.result);
					cityEnvironmentData.clear();
					cityEnvironmentData.putAll(dataMap);
					try {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {

								// Only pm25, tmp and hum are shown; temperature gets "°C" and
								// humidity gets "%" appended.
								text_city_pm.setText((String) dataMap
										.get("pm25"));
								text_city_wendu
										.setText((String) dataMap.get("tmp")
												+ "°C");
								text_city_shidu.setText((String) dataMap
										.get("hum") + "%");

								// In mode 0, the page-0 device request is chained after the city
								// data, and its callback closes the loading dialog.
								if (mode == 0 && equipmentId != null
										&& pageradapter_count != 0) {
									String deviceId = equipmentId[0];
									getCode(
											Constants.getEquipmentData(deviceId),
											getActivity(), 2, 0, false);
								}
							};
						});
					} catch (Exception e) {

					}

					// Set even if posting to the UI thread threw.
					isCityDateSeted = true;
				} else {
					// 城市数据无效时仍然刷新第一个设备的数据
					try {
						// In other modes an invalid city response triggers nothing further.
						if (mode == 0) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (equipmentId != null
											&& pageradapter_count != 0) {
										String deviceId = equipmentId[0];
										getCode(Constants
												.getEquipmentData(deviceId),
												getActivity(), 2, 0, false);
									}
								}
							});
						}
					} catch (Exception e) {

					}
				}

			}

		});
	}

	/**
	 * 去服务器拿到该空气检测仪的默认参数 暂时无用
	 * 
	 * @param url
	 * @param activity
	 * @param mode
	 * @param viewPagerPos
	 */
	private void getEnvironmentDeviceDefaultData(String url,
			final Activity activity, int mode, final int viewPagerPos) {
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				Toast.makeText(activity, "网络访问失败,请检查你的网络",
						Toast.LENGTH_SHORT).show();
				dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				boolean flag = JsonAnalyle.jsonAnalyse(responseInfo.result,
						getActivity(), null, null);
				if (flag) {
					final EnvironmentMode enMode = JsonAnalyle
							.getEnvironmentDeviceDefaultData(responseInfo.result);
					// gname must cover viewPagerPos; each response overwrites the stored mode for
					// that group name.
					currentModeData.put(gname[viewPagerPos], enMode);

					try {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only the page-0 response closes the loading dialog and sets
								// getLastCity.
								if (viewPagerPos == 0) {
									dismissDialog();
									getLastCity = true;
								}
							}

						});
					} catch (Exception e) {

					}

				}
			}
		});
	}

	/**
	 * Call this after the host has set gname, deviceType and equipmentId (fields the host sets, like
	 * viewPager) to the new device list. The per-device caches are
	 * cleared because their keys may no longer exist.
	 */
	public void notifyDataChanged() {

		pageradapter_count = gname.length;
		deviceModeMap.clear();
		currentModeData.clear();
		selectedModeMap.clear();
		int pos = viewPager.getCurrentItem();
		// Clamps the page to the last valid index: page 4 with three devices becomes 2. With an
		// empty list, pos ends at -1 and no request is sent.
		while (pos > gname.length - 1) {
			pos--;
		}
		if (pos >= 0) {
			viewPager.setCurrentItem(pos);
			// equipmentId must be at least as long as gname.
			String deviceId = equipmentId[pos];
			getCode(Constants.getEquipmentData(deviceId), getActivity(), 2,
					pos, false);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops polling while the fragment is not visible; onStart starts it again.
		if (getDeviceDateTask != null) {
			getDeviceDateTask.cancel();
			getDeviceDateTask = null;
		}
		if (getDeviceTimer != null) {
			getDeviceTimer.cancel();
			getDeviceTimer = null;
		}
		isFromRestart = true;
		// Clears the measured heights so later pre-draw measurements start from zero.
		verLine_height = 0;
		mode_heihght = 0;
		circel_Height = 0;
		circle = false;
		mode = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any exception from starting the timer is only logged.
		try {
			startTimerTask();
		} catch (Exception e) {
			Log.i("123", "恢复了");
		}
	}

	// 跳转到空气检测仪曲线界面
	private Bundle initIntent(int whereFrom) {
		// whereFrom selects the reading: 0 temperature, 1 humidity, 2 PM, 3 VOC. Because "data" is
		// the displayed text, it is the raw string whenever parsing failed.
		Bundle bundle = new Bundle();
		bundle.putInt("whereFrom", whereFrom);
		if (whereFrom == 0) {
			bundle.putString("data", text_wendu_num.getText().toString());
		} else if (whereFrom == 1) {
			bundle.putString("data", text_shidu_num.getText().toString());
		} else if (whereFrom == 2) {
			bundle.putString("data", text_pm_num.getText().toString());
		} else if (whereFrom == 3) {
			bundle.putString("data", text_voc_num.getText().toString());
		}
		// The device on the current page is the one charted.
		bundle.putString("deviceId", equipmentId[viewPager.getCurrentItem()]);
		Intent intent = new Intent(getActivity(), LineChartActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		// Always returns null; onClick ignores the result.
		return null;
	}

	private void string2num(String data, TextView disPlayText, int mode) {
		try {
			double currentData = Double.parseDouble(data);
			if (mode == 0) {
				// Rounds to one decimal: 23.46 × 10 = 234.6, rounded to 235, divided by 10 gives
				// 23.5.
				double roundData = Math.round(currentData * 10) * 1.0 / 10;
				disPlayText.setText(roundData + "");
			} else if (mode == 1) {
				// Rounds to the nearest integer, so 35.5 becomes 36.
				int roundData = (int) Math.round(currentData);
				disPlayText.setText(roundData + "");
			}
		} catch (Exception e) {
			// Unparseable input is shown as it came; mode values other than 0 and 1 leave the text
			// unchanged.
			disPlayText.setText(data);
		}
	}

	private double string2double(String stringNum) {
		double value = 0;
		try {
			// An empty string maps to Double.MAX_VALUE. Unparseable text or null (parseDouble
			// throws, which is caught) leaves value at 0.
			if ("".equals(stringNum)) {
				value = Double.MAX_VALUE;
			} else {
				value = Double.parseDouble(stringNum);
			}
		} catch (Exception e) {

		}
		return value;
	}

	private void showDialog() {
		// The dialog is shown before its content view is set; its window then wraps its content
		// and is centered.
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);
		dialog.setContentView(dialogContentView);
		// The animation restarts on every show; dismissDialog stops it.
		animationDrawable.start();
	}

	private void dismissDialog() {
		// The isShowing check means that when several callbacks dismiss, only the first one acts.
		if (dialog != null && dialog.isShowing()) {
			animationDrawable.stop();
			dialog.dismiss();
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			// 10086 is the only message this handler acts on; it is sent by showNoLineChartDialog.
			if (msg.what == 10086) {
				if (no_line_chart_dialog.isShowing()) {
					no_line_chart_dialog.dismiss();
				}
			}

		}

	};
}
