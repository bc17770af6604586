/*
 * Shows indoor temperature, humidity, PM and VOC readings for a list of rooms or devices in a
 * ViewPager, next to outdoor city readings, a mode badge and a warning text built from both.
 * Startup runs as a callback chain. initView asks for city data with mode 0, then readings for
 * page 0, then updateNotification fetches the selected mode and that mode's default data. The last
 * step closes the loading dialog and sets getLastCity, which lets the location listener fetch the
 * real city's data. Results are cached in maps keyed by room name. A 30-second timer refreshes
 * readings for the visible page. setViewPagerChangedListener and setEnvironmentDataDisplayListener
 * must be called before the view is created.
 */
package com.pb.fragment;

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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.LineChartActivity;
import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;
import com.pb.utils.NotificationCreator;
import com.landetro.activity.ModelAddActivity;
import com.landetro.myequipment.bean.DeviceMode;
import com.landetro.myequipment.bean.EnvironmentMode;
import com.landetro.myequipment.bean.Model;
import com.landetro.myequipment.bean.ModelsData;
import com.landetro.myequipment.util.JsonUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class HometTabFragment extends Fragment implements View.OnClickListener {

	/**
	 * Callback supplying per-page device data. With infoType 0, the toString() of the result is
	 * used as the device id. With infoType 1, the result is cast to DeviceMode. select is the
	 * ViewPager position.
	 */
	public interface EnvironmentDateListener {
		Object getEnvironmentDevoceInfo(int infoType, int select);
	}

	private EnvironmentDateListener environmentDataListener;
	private ViewPager viewPager;
	private MypagerAdapter adapter;
	private TextView text_city_wendu, text_city_shidu, text_city_voc,
			text_city_pm, text_city;
	private TextView text_wendu_num, text_shidu_num, text_pm_num, text_voc_num,
			text_mode, text_warn;
	private ImageView image_circle, image_arrow_left, image_arrow_right;
	private View view_linear_wendu, view_linear_shidu, view_linear_voc,
			view_linear_pm;
	private LinearLayout linear_verLine, liner_circel;
	private View craeteView, dialogContentView;
	/**
	 * Selected mode id per room name, filled by getSelectedEnvironmentModeFromNet and read by
	 * updateNotification. A mode of "4" skips the comparison message.
	 */
	private TreeMap<String, String> selectedModeMap;
	/**
	 * Default environment settings per room name for the selected mode. updateNotification builds
	 * a comparison message only when this map has an entry for the page's room.
	 */
	private TreeMap<String, EnvironmentMode> currentModeData;
	/**
	 * Outdoor values from the last city response, read under the keys "pm25" and "tmp". It is
	 * cleared before each refill so keys from an older response don't survive.
	 */
	private TreeMap<String, Object> cityEnvironmentData;
	/**
	 * Mode list per room name. It lets updataModePicture restore the badge when paging back
	 * without a new request.
	 */
	private TreeMap<String, ModelsData> deviceModeMap;
	private AnimationDrawable animationDrawable;
	private Dialog no_line_chart_dialog;
	private AlertDialog dialog;
	/**
	 * Parallel arrays indexed by pager position, taken from viewPagerChangedListener. gname also
	 * supplies the page count and the keys of every cache map.
	 */
	private String[] gname, roomName, mid, deviceType;
	private int pageradapter_count = 0;
	private Timer getDeviceTimer;
	public TimerTask getDeviceDateTask;
	private boolean mode = false, circle = false, isFromRestart;
	/**
	 * Pixel sizes measured by the pre-draw listeners. Zero means not measured yet. The circle
	 * container waits until all three are non-zero.
	 */
	private int verLine_height = 0, mode_heihght = 0, circel_Height = 0;
	public LocationClient locationClient = null;
	private HttpUtils httpUtils;
	/**
	 * getLastCity gates the location listener. It turns true only when the startup chain ends,
	 * either with page 0's default data or with an error answer.
	 */
	private boolean isCityDateSeted = false, isDeviceModeDataSeted = false,
			getLastCity = false, isFirstLoc = true;
	private ViewPagerChangedListener viewPagerChangedListener;
	private List<DeviceMode> environmentDeviceList;
	/**
	 * Bound to the main looper so the delayed dismiss runs on the UI thread. Message 10086 is
	 * posted three seconds after the no-chart dialog opens.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10086 && no_line_chart_dialog.isShowing()) {
				no_line_chart_dialog.dismiss();
			}
		}
	};

	/**
	 * Builds the loading dialog and its animation once, before any view exists. This is needed
	 * because onCreateView calls showDialog first and every network failure calls dismissDialog.
	 */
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
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
		getDeviceTimer = new Timer();
		cityEnvironmentData = new TreeMap<String, Object>();
		selectedModeMap = new TreeMap<String, String>();
		currentModeData = new TreeMap<String, EnvironmentMode>();
		deviceModeMap = new TreeMap<String, ModelsData>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The loading dialog stays up until the startup chain calls dismissDialog, either on
		// success for page 0 or on any failure or error answer.
		showDialog();
		View view = inflater
				.inflate(R.layout.home_page_tab_home, container, false);
		initPosition(view);
		initView(view);
		// Location starts right away, but fixes are ignored until getLastCity turns true.
		startLoction();
		// The pre-draw listeners registered in initPosition run after this method returns, so
		// craeteView is already set when they call requestLayout on it.
		craeteView = view;
		return view;
	};

	/**
	 * Cancels any previous task and timer before scheduling a new pair, so repeated onStart calls
	 * never stack refresh timers. The timer built in onCreate is discarded here too.
	 */
	public void startTimerTask() {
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
				if (environmentDataListener != null) {
					try {
						int pos = viewPager.getCurrentItem();
						String deviceId = environmentDataListener
								.getEnvironmentDevoceInfo(0,
										pos).toString();
						if (deviceId == null) {
							Log.i("123", "deviceId是空");
							return;
						}
						getCode(Constants.getEquipmentData(deviceId),
								getActivity(), 2, pos, true);
					} catch (Exception e) {
						if (e instanceof NullPointerException) {
							Log.i("===", "小心空指针异常");
						}
					}
				}
				Log.i("123", "定时任务");
			}
		};
		// First run is immediate (delay 0), then it repeats every 30 000 ms.
		getDeviceTimer.schedule(getDeviceDateTask, 0, 1000 * 30);
	}

	/**
	 * Places the vertical line and the circle using measured view heights. Each pre-draw listener
	 * records its value on one pass and removes itself on a later pass. The circle container's
	 * listener positions the circle only after the other three values are known.
	 */
	private void initPosition(View view) {
		text_mode = (TextView) view.findViewById(R.id.home_page_tab_home_mode);
		image_circle = (ImageView) view
				.findViewById(R.id.home_page_home_tab_image_circle);
		linear_verLine = (LinearLayout) view
				.findViewById(R.id.home_page_tab_home_verticalline_container);
		liner_circel = (LinearLayout) view
				.findViewById(R.id.home_page_tab_home_circle_container);
		liner_circel.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// Until all three heights are measured, it requests another layout so that
						// pre-draw fires again and the measuring listeners get more passes.
						if (verLine_height == 0 || mode_heihght == 0
								|| circel_Height == 0) {
							craeteView.requestLayout();
						} else {
							Log.i("123", "成功了 verLine_height" + verLine_height+"mode_heihght"+mode_heihght+"circel_Height"+circel_Height);
							RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) liner_circel
									.getLayoutParams();
							// Puts the circle's centre on the bottom end of the line. For example,
							// with a line height of 200, half of the mode badge being 40, and a
							// circle height of 30, the top margin is 200 + 40 - 15 = 225.
							p.setMargins(0, verLine_height + mode_heihght
									- image_circle.getHeight() / 2, 0, 0);

							liner_circel.setLayoutParams(p);
							liner_circel.getViewTreeObserver()
									.removeOnPreDrawListener(this);
						}
						// Returning true lets the current frame draw. The listeners only adjust
						// margins.
						return true;
					}
				});
		linear_verLine.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						if (verLine_height == 0) {
							verLine_height = linear_verLine.getHeight();
							Log.i("123", "verLine_height" + verLine_height);
							circle = true;
						} else {
							linear_verLine.getViewTreeObserver()
									.removeOnPreDrawListener(this);
						}
						return true;
					}

				});
		text_mode.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						if (mode_heihght == 0) {
							// Half the badge height becomes the line's top margin, so the line
							// starts at the badge's vertical centre.
							mode_heihght = text_mode.getHeight() / 2;
							RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) linear_verLine
									.getLayoutParams();
							p.setMargins(0, mode_heihght, 0, 0);
							linear_verLine.setLayoutParams(p);
							mode = true;
						} else {
							text_mode.getViewTreeObserver()
									.removeOnPreDrawListener(this);
						}
						return true;
					}
				});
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
	};

	/**
	 * Binds the views and click targets and reads the page arrays from viewPagerChangedListener.
	 * It must be set beforehand, since no null check is made here. It then sets up the pager and
	 * starts the startup chain through getLastCityEnvironmentData.
	 */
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

		image_arrow_left = (ImageView) view
				.findViewById(R.id.home_page_tab_home_leftarrow);
		image_arrow_right = (ImageView) view
				.findViewById(R.id.home_page_tab_home_rightarrow);
		image_arrow_left.setOnClickListener(this);
		image_arrow_right.setOnClickListener(this);

		text_pm_num = (TextView) view.findViewById(R.id.home_page_tab_home_pm_num);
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
		text_city = (TextView) view.findViewById(R.id.home_page_tab_home_city);
		text_warn = (TextView) view.findViewById(R.id.home_page_tab_home_warn);
		text_mode.setOnClickListener(this);

		pageradapter_count = viewPagerChangedListener
				.getViewPagerItemCount();
		gname = viewPagerChangedListener.getGnames();
		roomName = viewPagerChangedListener.getRoom();
		mid = viewPagerChangedListener.getMid();
		deviceType = viewPagerChangedListener.getDviceType();
		viewPager = (ViewPager) view
				.findViewById(R.id.home_page_tab_home_vPager);
		viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		adapter = new MypagerAdapter(getFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeLeftRightArrowSelected(position);
				updataModePicture(position);
				// This call is outside the try block, so a missing environmentDataListener is not
				// caught here.
				String deviceId = environmentDataListener
						.getEnvironmentDevoceInfo(0, position)
						.toString();
				try {
					getCode(Constants.getEquipmentData(deviceId),
							getActivity(), 2, position, false);
				} catch (Exception e) {
					if (e instanceof NullPointerException) {
						Log.i("===", "小心空指针异常pager滑动");
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		intLeftRhghrArrowSelected();
		getLastCityEnvironmentData();
	}

	/**
	 * The mode badge opens ModelAddActivity with the current page's DeviceMode. Each reading row
	 * opens the chart through initIntent with index 0 to 3 (temperature, humidity, PM, VOC). The
	 * arrows move one page within bounds.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.home_page_tab_home_mode:
			Bundle bundle = new Bundle();
			DeviceMode mode = (DeviceMode) environmentDataListener
					.getEnvironmentDevoceInfo(1, viewPager.getCurrentItem());
			bundle.putSerializable("data", mode);
			Intent intent = new Intent(getActivity(), ModelAddActivity.class);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			break;
		case R.id.home_page_home_tab_line_wendu:
			initIntent(0);
			break;
		case R.id.home_page_home_tab_line_shidu:
			initIntent(1);
			break;
		case R.id.home_page_home_tab_line_pm:
			// For device type "7", PM and VOC have no chart, so a self-closing notice is shown
			// instead.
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
		case R.id.home_page_tab_home_leftarrow:
			if (viewPager.getCurrentItem() > 0) {
				int prePage = viewPager.getCurrentItem() - 1;
				viewPager.setCurrentItem(prePage);
			}
			break;
		case R.id.home_page_tab_home_rightarrow:
			if (viewPager.getCurrentItem() < gname.length - 1) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
			break;
		}
	}

	/**
	 * Creates the dialog lazily and reuses it. The show step runs only when the dialog is not
	 * already visible, so repeated taps don't queue extra dismiss messages while it is open. The
	 * content view and window attributes are applied after show().
	 */
	private void showNoLineChartDialog() {
		if (no_line_chart_dialog == null) {
			no_line_chart_dialog = new Dialog(getActivity(), R.style.dialog);
		}
		if (!no_line_chart_dialog.isShowing()) {
			no_line_chart_dialog.show();
			no_line_chart_dialog.setContentView(R.layout.no_line_chart_dialog);
			WindowManager.LayoutParams lp = no_line_chart_dialog.getWindow()
					.getAttributes();
			no_line_chart_dialog.getWindow().setBackgroundDrawableResource(
					R.drawable.no_line_chart_dialog_bg);
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT; // 宽度
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
			no_line_chart_dialog.getWindow().setAttributes(lp);
			// The handler closes the dialog after 3000 ms, unless it was already closed.
			handler.sendEmptyMessageDelayed(10086, 3 * 1000);
		}
	}

	/*
	 * 获取设备的温湿度、pm、voc数据 timeTask为true时表示由定时任务调用，不更新提示
	 */
	private void getCode(String url, final Activity activity,
			final int devType, final int pos,final boolean timeTask) {
		// POSTs for a device's readings. The response is applied only for devType 2 or 7, and
		// every caller shown passes 2. The pos argument tags the response with the page it was
		// requested for.
		httpUtils.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failure closes the loading dialog but does not set getLastCity, so the
						// location listener keeps waiting.
						Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
						dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// When jsonAnalyse returns false, the response is treated as an error
						// answer.
						boolean flag = JsonAnalyle.jsonAnalyse(
								responseInfo.result, getActivity(), null, null);
						if (flag && (devType == 2 || devType == 7)) {
							final Map<String, Object> map = JsonAnalyle
									.environmentDetectorInfo(responseInfo.result);
							try {
								// If getActivity() returns null because the fragment is detached,
								// the resulting NullPointerException is caught below and the
								// response is dropped.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// 换页后才回来的旧页数据不显示
										if (pos != viewPager.getCurrentItem()) return;
										Set<String> keySet = map.keySet();
										for (String name : keySet) {
											if (name.equals("val_voc")) {
												string2num(
														(String) map.get(name),
														text_voc_num, 1);
											} else if (name.equals("val_hum")) {
												string2num(
														(String) map.get(name),
														text_shidu_num, 1);
											} else if (name.equals("val_pm")) {
												string2num((String) map
														.get(name),
														text_pm_num, 1);
											} else if (name.equals("val_tmp")) {
												// Temperature keeps one decimal place (mode 0). The
												// other readings are rounded to whole numbers (mode
												// 1).
												string2num((String) map
														.get(name),
														text_wendu_num, 0);
											}
										}
										if (!timeTask) {
											// The warning depends on the readings just written to
											// the TextViews, so it is built only after they are
											// set. Timer refreshes skip this step.
											updateNotification(pos);
										}
									}
								});
							} catch (Exception e) {
								Log.i("123", "getcode出错");
							}
						} else if (!timeTask) {
							// 设备数据读取出错时也结束加载,并允许定位
							dismissDialog();
							getLastCity = true;
						}
					}
				});

	}

	/*
	 * 获取城市室外温度 ，湿度，及空气质量 mode=0时随后获取第一个设备的数据 mode=1时更新提示
	 */
	private void getCityCode(String url, final Activity activity,
			final int mode) {

		// POSTs for outdoor city data. mode 0 is the startup call, which then requests readings
		// for page 0. mode 1 follows a location fix and rebuilds the warning for page 0. Both
		// continuations also run when the response is an error answer, only without new city data.
		httpUtils.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
						dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (mode == 0) {
							Log.i("===", "000城市室外的温度" + responseInfo.result);
						} else {
							Log.i("===", "111城市室外的温度" + responseInfo.result);
						}
						boolean flag = JsonAnalyle.jsonAnalyse(
								responseInfo.result, getActivity(), null, null);
						if (flag) {
							final Map<String, Object> dataMap = JsonAnalyle
									.getCurrentCityDate(responseInfo.result);
							// Values are copied into the field so that updateNotification can read
							// them later from other callbacks.
							cityEnvironmentData.clear();
							cityEnvironmentData.putAll(dataMap);
							try {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										text_city_pm.setText((String) dataMap
												.get("pm25"));
										text_city_wendu.setText((String) dataMap
												.get("tmp") + "°C");
										text_city_shidu.setText((String) dataMap
												.get("hum") + "%");
										if (mode == 0) {
											// With no listener or no pages there is nothing to
											// load. In that case the chain stops here, so nothing
											// in this method closes the dialog or sets
											// getLastCity.
											if (environmentDataListener != null
													&& pageradapter_count != 0) {
												String deviceId = environmentDataListener
														.getEnvironmentDevoceInfo(
																0, 0).toString();
												getCode(Constants
														.getEquipmentData(deviceId),
														getActivity(), 2, 0,
														false);
											}
										} else if (mode == 1) {
											updateNotification(0);
										}
									}
								});
							} catch (Exception e) {
							}
							isCityDateSeted = true;

						} else {
							try {
								if (mode == 0) {
									getActivity().runOnUiThread(
											new Runnable() {
												@Override
												public void run() {
													if (environmentDataListener != null
															&& pageradapter_count != 0) {
														String deviceId = environmentDataListener
																.getEnvironmentDevoceInfo(
																		0, 0)
																.toString();
														getCode(Constants
																.getEquipmentData(deviceId),
																getActivity(),
																2, 0, false);
													}
												}
											});
								} else if (mode == 1) {
									updateNotification(0);
								}
							} catch (Exception e) {
							}
						}
					}
				});
	}

	/*
	 * 获取设备的默认配置
	 */
	private void getEnvironmentDeviceDefaultData(String url,
			final Activity activity, final int mode, final int viewPagerPos) {
		// POSTs for the default settings of a selected mode and caches them under the page's room
		// name. updateNotification is then called again, and this time it finds both cache entries
		// and builds the comparison message.
		httpUtils.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
						dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						boolean flag = JsonAnalyle.jsonAnalyse(
								responseInfo.result, getActivity(), null, null);
						if (flag) {
							EnvironmentMode enMode = JsonAnalyle
									.getEnvironmentDeviceDefaultData(responseInfo.result);
							// This must be stored before updateNotification runs below. Otherwise
							// the cache check would miss and the request would be repeated.
							currentModeData.put(gname[viewPagerPos], enMode);
							try {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										updateNotification(viewPagerPos);
										// Only page 0's data (or an error answer in the chain) ends
										// the startup loading dialog and allows the location
										// listener to act.
										if (viewPagerPos == 0) {
											dismissDialog();
											getLastCity = true;
										}
									}
								});
							} catch (Exception e) {
							}

						} else {
							dismissDialog();
							getLastCity = true;
						}
					}
				});
	}

	/*
	 * 获取设备当前所选的模式 mode为0时记录在第一个设备下，否则记录在viewPagerPos对应的设备下
	 */
	private void getSelectedEnvironmentModeFromNet(String url,
			final Activity activity, final int mode, final int viewPagerPos) {
		// POSTs for the room's mode list and its selected mode, then chains on to fetch that
		// mode's default settings. Callers shown pass mode 1, so the selection is stored under the
		// page's own room name.
		httpUtils.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException err, String info) {
						Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
						dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						boolean flag = JsonAnalyle.jsonAnalyse(info.result,
								getActivity(), null, null);
						if (flag) {
							final ModelsData modelData = JsonUtil
									.parseJsonToBean(info.result,
											ModelsData.class);
							// The full mode list is cached even when the selection is stored under
							// page 0's key.
							deviceModeMap.put(gname[viewPagerPos], modelData);
							final String selectedMode = modelData.getSelected();
							if (mode == 0) {
								selectedModeMap.put(gname[0], selectedMode);
							} else {
								selectedModeMap.put(gname[viewPagerPos],
										selectedMode);
							}
							try {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The badge is updated before the default-data request, so
										// it shows the mode even if that request fails.
										setModePicture(modelData, selectedMode);
										String url = Constants
												.getEnvironmentDeviceDefaultData(selectedMode);
										getEnvironmentDeviceDefaultData(url,
												activity, 1, viewPagerPos);
									}
								});
							} catch (Exception e) {
							}
						} else {
							dismissDialog();
							getLastCity = true;
						}

					}
				});
	}

	/**
	 * Sets the initial arrow state for page 0. A selected arrow marks an end of the page list, so
	 * with one page both ends are marked.
	 */
	private void intLeftRhghrArrowSelected() {
		if (gname.length == 1) {
			image_arrow_left.setSelected(true);
			image_arrow_right.setSelected(true);
		} else {
			image_arrow_left.setSelected(true);
			image_arrow_right.setSelected(false);
		}
	}

	/**
	 * Example with three pages: position 0 selects the left arrow only, position 1 selects
	 * neither, and position 2 selects the right arrow only.
	 */
	private void changeLeftRightArrowSelected(int pos) {
		if (gname.length > 1) {
			if (pos <= 0) {
				image_arrow_left.setSelected(true);
				image_arrow_right.setSelected(false);
			} else if (pos > 0 && pos < gname.length - 1) {
				image_arrow_left.setSelected(false);
				image_arrow_right.setSelected(false);
			} else if (pos == gname.length - 1) {
				image_arrow_left.setSelected(false);
				image_arrow_right.setSelected(true);
			}
		} else {
			image_arrow_left.setSelected(true);
			image_arrow_right.setSelected(true);
		}
	}

	/**
	 * Reloads the page arrays after the room list changes. It clears all three caches, because
	 * their room-name keys may no longer match. The adapter is then told to rebuild, and readings
	 * are reloaded for a page that still exists.
	 */
	public void notifyDataChanged() {
		gname = viewPagerChangedListener.getGnames();
		deviceType = viewPagerChangedListener
				.getDviceType();
		roomName = viewPagerChangedListener.getRoom();
		mid = viewPagerChangedListener.getMid();
		pageradapter_count = gname.length;
		deviceModeMap.clear();
		currentModeData.clear();
		selectedModeMap.clear();
		int pos = viewPager.getCurrentItem();
		adapter.notifyDataSetChanged();
		// Clamps the old position into range. For example, position 4 with 3 rooms becomes 2. With
		// no rooms it ends at -1, and nothing is loaded.
		for (; pos > gname.length - 1; pos--)
			;
		if (pos >= 0) {
			viewPager.setCurrentItem(pos);
			changeLeftRightArrowSelected(pos);
			updataModePicture(pos);
			String deviceId = environmentDataListener
					.getEnvironmentDevoceInfo(0, pos).toString();
			getCode(Constants.getEquipmentData(deviceId),
					getActivity(), 2, pos, false);
		}

	}

	public void setEnvironmentDataDisplayListener(
			EnvironmentDateListener listener) {
		environmentDataListener = listener;
	}

	public void setViewPagerChangedListener(
			ViewPagerChangedListener listener) {
		this.viewPagerChangedListener = listener;
	}

	/**
	 * FragmentPagerAdapter keeps fragments by item id, so a fragment from an earlier list can come
	 * back at the same position. instantiateItem overwrites its fields with the current arrays.
	 */
	class MypagerAdapter extends FragmentPagerAdapter {
		/**
		 * Stays at -1 in this class, so getItemPosition always returns POSITION_NONE and every
		 * page is rebuilt on notifyDataSetChanged.
		 */
		private int mChildCount = -1;
		FragmentManager fm;

		public MypagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
		}

		/**
		 * Called only when no fragment exists yet for this position's id. Reused fragments are
		 * refreshed in instantiateItem instead.
		 */
		@Override
		public Fragment getItem(int position) {
			return new ViewPagerFragment(gname[position],
					environmentDataListener
							.getEnvironmentDevoceInfo(0, position).toString(),
					roomName[position], deviceType[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			// 同一位置重新挂上的旧页面换成当前房间的数据
			ViewPagerFragment page = (ViewPagerFragment) f;
			page.gname = gname[position];
			page.environmentDeviceId = environmentDataListener.getEnvironmentDevoceInfo(0, position).toString();
			page.roomName = roomName[position];
			page.deviceType = deviceType[position];

			return f;
		}

		@Override
		public int getCount() {

			// The page count follows gname, so the arrays from viewPagerChangedListener must be at
			// least this long.
			return gname.length;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// 返回POSITION_NONE使数据变化时重建所有页面
			return mChildCount < 0 ? POSITION_NONE : super
					.getItemPosition(object);
		}

		// support-v4 r7 没有 getItemId,位置即id
		public long getItemId(int position) {
			// The position doubles as the fragment tag id. That is why the same position gets the
			// same fragment back after a data change.
			return position;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

	}

	/*
	 * 停止定时器
	 */
	@Override
	public void onStop() {
		// Stops the refresh timer while the fragment is not visible. onStart creates a new one. It
		// also zeroes the measured heights and layout flags.
		super.onStop();
		if (getDeviceDateTask != null) {
			getDeviceDateTask.cancel();
			getDeviceDateTask = null;
		}
		if (getDeviceTimer != null) {
			getDeviceTimer.cancel();
			getDeviceTimer = null;
		}
		isFromRestart = true;
		verLine_height = mode_heihght = circel_Height = 0;
		circle = mode = false;
	}

	@Override
	// 重新启用定时器
	public void onStart() {
		// startTimerTask runs an immediate refresh followed by periodic ones. Any exception while
		// scheduling is logged, not thrown.
		super.onStart();
		try {
			startTimerTask();
		} catch (Exception e) {
			Log.i("123", "恢复了");
		}

	}

	@Override
	public void onDestroy() {
		// The location client polls every five seconds until it gets a city, so it has to be
		// stopped here if that never happened.
		super.onDestroy();
		// 还没定位到城市就离开时停止定位
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	/**
	 * Passes the chart type and the reading currently on screen, plus the current page's device
	 * id, to LineChartActivity. The returned Bundle is always null.
	 */
	private Bundle initIntent(int whereFrom) {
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
		bundle.putString("deviceId", environmentDataListener
				.getEnvironmentDevoceInfo(0, viewPager.getCurrentItem())
				.toString());
		Intent intent = new Intent(getActivity(), LineChartActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		return null;
	}

	/**
	 * Formats a numeric string. For example, "23.46" becomes 23.5 in mode 0 (234.6 rounds to 235,
	 * then divides by 10) and 23 in mode 1. A string that fails to parse is shown unchanged.
	 */
	private void string2num(String data, TextView disPlayText, int mode) {
		try {
			double currentData = Double.parseDouble(data);
			if (mode == 0) {
				double roundData = Math.round(currentData * 10) * 1.0 / 10;
				disPlayText.setText(roundData + "");
			} else if (mode == 1) {
				int roundData = (int) Math.round(currentData);
				disPlayText.setText(roundData + "");
			}

		} catch (Exception e) {
			disPlayText.setText(data);
		}
	}

	/**
	 * Parses a value for the warning message. An empty string gives Double.MAX_VALUE. Null or
	 * unparsable text gives 0, because the exception is caught and the initial value is kept.
	 */
	private double string2double(String stringNum) {
		double value = 0;
		try {
			if ("".equals(stringNum)) {
				value = Double.MAX_VALUE;
			} else {
				value = Double.parseDouble(stringNum);
			}
		} catch (Exception e) {

		}
		return value;
	}

	/**
	 * The application context is passed to the location client. The listener does nothing until
	 * getLastCity is true.
	 */
	protected void startLoction() {
		locationClient = new LocationClient(getActivity()
				.getApplicationContext());
		locationClient.registerLocationListener(myListener);
		setLocationOption();
		locationClient.start();
	}

	public BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix without address information has no city.
			if (location == null || location.getCity() == null) {
				return;
			} else {
				if (isFirstLoc) {
					isFirstLoc = false;
				}
				if (location != null) {
					Log.i("123", location.getCity());
				}
				// Stays false until the first device's default data has arrived
				// (getEnvironmentDeviceDefaultData with viewPagerPos 0) or a step of the chain
				// answered with an error. Until then each fix, repeated every 5000 ms by
				// setScanSpan, is only logged. After the first city it uses, the listener
				// unregisters and the client stops.
				if (getLastCity) {
					// The longer suffixes are removed before the single 区, so a name ending in
					// 特别行政区 or 地区 doesn't keep a leftover fragment.
					String city = location.getCity().replace("市", "")
							.replace("省", "").replace("特别行政区", "").replace("地区", "")
							.replace("区", "");
					text_city.setText(city + "户外");
					App.getInstance().setCity(city);
					// mode 1 makes the city response rebuild page 0's warning with the new outdoor
					// values.
					getCityEnvironmentData(city, 1);
					locationClient.unRegisterLocationListener(myListener);
					locationClient.stop();
				}

			}
		}
	};

	/**
	 * setIsNeedAddress(true) is required, because the listener ignores fixes whose getCity() is
	 * null. setScanSpan(5000) repeats the fix every five seconds.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		locationClient.setLocOption(option);
	}

	/**
	 * Builds the city-data URL from the user id and the city name, then hands it to getCityCode
	 * with the given mode.
	 */
	private void getCityEnvironmentData(String city, int mode) {
		String url = Constants.getCurrentCityData(App.getInstance()
				.getUserId_2(), city);
		getCityCode(url, getActivity(), mode);
	}

	/*
	 * 获得上一次定位城市的城市温度，pm，以及空气质量,和当前主动模式
	 */
	private void getLastCityEnvironmentData() {
		// Starts the startup chain with the literal city "0" and mode 0.
		getCityEnvironmentData("0", 0);
	}

	/*
	 * 获得数据后更新提示和模型
	 */
	private void updateNotification(int pos) {
		// Advances one step each time it is called. With no selected mode it fetches the mode, and
		// with no defaults it fetches those. Both requests end by calling this method again. Once
		// both entries are cached, it writes the message. Room values are read from the displayed
		// TextViews, so the readings must already be shown.
		if (selectedModeMap.containsKey(gname[pos])) {
			String mode = selectedModeMap.get(gname[pos]);
			if (mode.equals("4")) {// 忽略模式
				String notiMessage = NotificationCreator.getNotificationMessage(
						null, false, 0, 0, 0, 0, 0, 0);
				text_warn.setText(notiMessage);

			} else if (currentModeData.containsKey(gname[pos])) {
				EnvironmentMode envirMode = currentModeData.get(gname[pos]);
				// If no city data has arrived, get returns null and string2double gives 0 for the
				// outdoor values.
				double cityPm = string2double((String) cityEnvironmentData
						.get("pm25"));
				double cityTem = string2double((String) cityEnvironmentData
						.get("tmp"));
				double roomPm = string2double(text_pm_num.getText().toString());
				double roomTem = string2double(text_wendu_num.getText()
						.toString());
				double roomHum = string2double(text_shidu_num.getText()
						.toString());
				double roomVoc = string2double(text_voc_num.getText()
						.toString());
				String notiMessage = NotificationCreator.getNotificationMessage(
						envirMode, true, cityPm, cityTem, roomPm, roomTem,
						roomHum, roomVoc);
				text_warn.setText(notiMessage);
			} else {// 当前viepager下的数据还没有读取
				String url = Constants
						.getEnvironmentDeviceDefaultData(mode);
				getEnvironmentDeviceDefaultData(url, getActivity(), 1, pos);
			}
		} else {
			Log.i("123", "666666666666666666666");
			String url = Constants.getSelectedEnvironmentMode(App.getInstance()
					.getUserId_2(), mid[pos], gname[pos]);
			getSelectedEnvironmentModeFromNet(url, getActivity(), 1, pos);
		}

	}

	/*
	 * 当左右滑动pager时，模型也要进行对应的刷新
	 */
	private void updataModePicture(int pos) {
		// Restores the badge from the cache only. Pages that have never been loaded keep the
		// previous page's badge until their mode request returns.
		if (deviceModeMap.containsKey(gname[pos])) {
			ModelsData modlesData = deviceModeMap.get(gname[pos]);
			setModePicture(modlesData, modlesData.getSelected());
		}
	}

	// 提示框
	private void showDialog() {
		// show() has to come before setContentView and the window attribute changes on this
		// dialog. The animation starts only once the dialog is visible.
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT; // 宽度
		lp.gravity = Gravity.CENTER; // 设置重力
		dialog.getWindow().setAttributes(lp);
		dialog.setContentView(dialogContentView);
		animationDrawable.start(); // 开始播放
	}

	/**
	 * Only a dialog that is showing is closed, so the many failure paths can call this repeatedly
	 * without harm.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			animationDrawable.stop();
			dialog.dismiss();
		}
	}

	/**
	 * Moves to the page whose room name matches. The loop doesn't break, so with duplicate names
	 * the last match wins. An unknown name leaves the page unchanged.
	 */
	public void changeHouse(String houseName) {
		for (int i = 0; i < gname.length; i++) {
			if (houseName.equals(gname[i])) {
				viewPager.setCurrentItem(i);
			}
		}
	}

	/*
	 * 根据状态码来设置用户所对应的模型
	 */
	private void setModePicture(ModelsData mModelata, String selectId) {
		// Only the model whose id equals selectId changes the badge. Ids 1 to 4 use fixed images
		// and clear the text. Ids of 5 and above show the model name on a background picked by its
		// colour string, and an unlisted colour keeps the old background. A non-numeric matching
		// id makes Integer.parseInt throw.
		List<Model> modle = mModelata.getData();
		for (int i = 0; i < modle.size(); i++) {
			Model temModle = modle.get(i);
			String modleId = temModle.getModel_id();
			if (modleId.equals(selectId)) {
				int iModeId = Integer.parseInt(modleId);
				if (iModeId < 5) {
					switch (iModeId) {
					case 1:
						text_mode.setBackgroundResource(R.drawable.springmodel);
						break;
					case 2:
						text_mode.setBackgroundResource(R.drawable.summer);
						break;
					case 3:
						text_mode.setBackgroundResource(R.drawable.wintermodel);
						break;
					case 4:
						text_mode.setBackgroundResource(R.drawable.nomodelimg);
						break;
					}
					text_mode.setText("");
				} else {
					text_mode.setText(temModle.getModel_name());
					switch (temModle.getColor()) {
					case "#F56C6C":
						text_mode.setBackgroundResource(R.drawable.model_pic_one);
						break;
					case "#FF7D00":
						text_mode.setBackgroundResource(R.drawable.model_pic_two);
						break;
					case "#FDC702":
						text_mode.setBackgroundResource(R.drawable.model_pic_three);
						break;
					case "#01E1CA":
						text_mode.setBackgroundResource(R.drawable.model_pic_four);
						break;
					case "#5AE101":
						text_mode.setBackgroundResource(R.drawable.model_pic_five);
						break;
					case "#4CCDFF":
						text_mode.setBackgroundResource(R.drawable.model_pic_six);
						break;
					case "#3F83FF":
						text_mode.setBackgroundResource(R.drawable.model_pic_senven);
						break;
					case "#9665FF":
						text_mode.setBackgroundResource(R.drawable.model_pic_eight);
						break;
					case "#FF65B5":
						text_mode.setBackgroundResource(R.drawable.model_pic_nine);
						break;
					}
				}

			}
		}
	}

	/**
	 * Supplies the per-page arrays. getGnames, getRoom, getMid and getDviceType are read as
	 * parallel arrays indexed by pager position, and getViewPagerItemCount gives the initial page
	 * count.
	 */
	public interface ViewPagerChangedListener {
		public String viewPagerChanged(int pos);

		public String[] getRoom();

		public String[] getMid();

		public String[] getGnames();

		public int getViewPagerItemCount();
		public String[] getDviceType();
	}
}
