/*
 * Shows the user's rooms as rows of a list, each row holding a grid of that room's devices, and
 * lets the user add rooms, scan a device code to add a device, refresh, and open the device update
 * screen. Loading starts when NetworkChangeReceiver sees an available network. initData then shows
 * a spinner dialog, and requestAllRoomDataMethod fetches the rooms and then all devices. The
 * results go into parallel lists of room names, room ids, grid adapters and gateways, which the
 * main-thread handler passes to a new AdapterMyEquipments. The refresh button repeats the same
 * two-step fetch, and room creation appends to those same lists. Scan results and child screens
 * come back through onActivityResult, which branches on the result code and may reload everything.
 */
package com.landetro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.pb.adapter.AdapterGridView;
import com.pb.adapter.AdapterMyEquipments;
import com.pb.itisforlife.R;
import com.pb.itisforlife.application.App;
import com.landetro.myequipment.bean.AllEquipments;
import com.landetro.myequipment.bean.AllEquipments.EquipmentOne;
import com.landetro.myequipment.bean.AllRoom;
import com.landetro.myequipment.bean.Gate;
import com.landetro.myequipment.bean.Room;
import com.landetro.myequipment.bean.RoomTrue;
import com.landetro.myequipment.bean.UpdateEquipmentsInfo;
import com.landetro.myequipment.helper.HttpHelper;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;
import com.landetro.myequipment.util.LogUtil;
import com.landetro.myequipment.util.NetworkUtil;
import com.brareza.Zxing.Demo.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description:主要是设备的显示格式
 */
@SuppressLint("InflateParams")
public class MyEquipmentsActivity extends Activity {
	// 定义一个过滤器
	IntentFilter intentFilter = null;
	// 定义一个网络广播接收者对象，用来实现网络状态的改变
	NetworkChangeReceiver changeReceiver = null;
	/**
	 * Room list; its footer is the add-room image, and its adapter is replaced each time the
	 * handler runs.
	 */
	private ListView lv;
	/**
	 * Rooms from the last groups response; their order fixes the position of each entry in list,
	 * listGroupNum and gList.
	 */
	private List<Room> roomData;
	/**
	 * Room names, kept index-aligned with listGroupNum and gList, so a room position returned by a
	 * scan indexes all three.
	 */
	private List<String> list;
	/**
	 * Room ids (gids) as strings, in the same order as list; used to match devices to rooms and to
	 * pick eGroupNum after a scan.
	 */
	private List<String> listGroupNum;
	private AdapterMyEquipments adapter;
	/**
	 * One grid adapter per room, in the same order as list; each grid built by a load path ends
	 * with a '+' item.
	 */
	private List<AdapterGridView> gList;
	private HttpUtils httpUtils;
	/**
	 * Last four characters of the scanned code; switchFirstAddEquipmentCode compares it with
	 * "0000" and "0006" to choose the add screen.
	 */
	private String equipmentType;
	/**
	 * The scanned code minus its last four characters.
	 */
	private String equipmentId;
	/**
	 * Room id at the scanned list position, sent with the add-device request and passed on to the
	 * add screens.
	 */
	private String eGroupNum;
	/**
	 * Room position the scan was made for; it also indexes list to get the room name passed on.
	 */
	private int eGroupNumPosition;
	/**
	 * Last digit of the scanned code as an int; only AddEquipmentActivity receives it, as its
	 * equipmentType extra.
	 */
	private int equipmentTypeNum;
	/**
	 * Copy of equipmentType sent to every add screen, under equipmentTypeNumAdd or, for the
	 * no-gateway screen, equipmentTypeNum.
	 */
	private String equipmentTypeSubmit;
	private ImageButton ib_back_equipment;
	private ImageButton ib_update;
	private ImageButton ib_refresh;
	/**
	 * Parsed from App in NetworkChangeReceiver before each initData call; it stays 0 until then.
	 */
	private int userId;
	/**
	 * Spinner dialog from the latest showDialogLoadingData call; every request path calls
	 * isShowing on it, so it must be created before the first request is sent.
	 */
	private AlertDialog dialogRefresh;
	private ImageView room_add;
	private EditText et_roomname;
	/**
	 * Devices whose type is "0", collected as Gate objects and handed to AdapterMyEquipments.
	 */
	private List<Gate> gateList;
	private int count = 0;
	/**
	 * Room position string returned with a scan, parsed into eGroupNumPosition.
	 */
	private String listItemPosition;
	// 网络判断
	private NetworkUtil networkUtil;
	/**
	 * Second argument of the all-devices location request; initData sets it to 1.
	 */
	private int allenvironmentId;
	// 其他用户的房间
	private List<String> listOtherGroups;
	/**
	 * Animation inside dialogRefresh; every dismissal of that dialog also stops it.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Updatable devices from the update-version response; its size picks the update icon and the
	 * click action.
	 */
	private List<UpdateEquipmentsInfo.UpdateEquipment> updateEquipmentList;
	// 房间id，默认0
	private int selectId;
	// 已存在的设备名称
	private List<String> listEquipmentNames;
	private RoomTrue roomTrue;
	/**
	 * Message.what value that makes the handler also show the refresh-finished toast; the initial
	 * load sends 0 instead.
	 */
	private int REFRESH = 10;
	/**
	 * Inflated list footer layout; initView takes the add-room image from it.
	 */
	private View footerView;
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity, the main thread; response code posts here to rebuild the list adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// obj carries an optional toast text; switchFirstAddEquipmentCode sets it, while the
			// load paths leave it null.
			String text = (String) msg.obj;
			// A null text passes the first test but fails the second, so only non-empty text is
			// shown.
			if (!"".equals(text) && text!= null) {
				Toast.makeText(MyEquipmentsActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
			LogUtil.e("传之前", gateList.toString());
			LogUtil.e("传之前", gateList.size() + "");
			// Builds a fresh adapter from the current field values, so the lists must be filled
			// before a message is sent; after a scan-result message the same lists are reused
			// unchanged.
			adapter = new AdapterMyEquipments(list, gList,
					MyEquipmentsActivity.this, listGroupNum, userId, gateList,
					listOtherGroups, listEquipmentNames);
			lv.setAdapter(adapter);
			// Only the refresh path sends REFRESH; what 0 from the initial load, or from
			// Message.obtain in switchFirstAddEquipmentCode, skips this toast.
			if (msg.what == REFRESH) {
				Toast.makeText(MyEquipmentsActivity.this, "刷新完成",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the framework accepts window features only
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myequipmets);
		// Registered in App's activity list; finish and onDestroy remove it again.
		App.getInstance().getAllActivity().add(this);
		// From API 19 the screen draws under a translucent status bar; initView pads the header
		// views by amounts derived from the status bar height.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// One HttpUtils instance serves every request made by this screen.
		httpUtils = new HttpUtils();

		intentFilter = new IntentFilter();
		// Connectivity changes drive NetworkChangeReceiver, and that receiver is what triggers
		// initData; onCreate itself loads no data.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		changeReceiver = new NetworkChangeReceiver();
		this.registerReceiver(changeReceiver, intentFilter);
		networkUtil = new NetworkUtil();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent so initView can take the add-room view from it.
		footerView = inflater.inflate(R.layout.listview_footer, null, false);
		initView();
	
	}

	/**
	 * Builds the add-device URL and returns whatever body HttpHelper.post gives for it;
	 * onActivityResult sends the same request through httpUtils instead.
	 */
	private String firstAddEquipment(String eGroupNum,
			String equipmentTypeNum, String equipmentId, int userId) {
		String firstAddEquipmentUrl = Url.firstAddEquipment(eGroupNum,
				equipmentTypeNum, equipmentId, userId);
		String firstAddEquipmentResult = HttpHelper.post(firstAddEquipmentUrl);

		return firstAddEquipmentResult;
	}

	/**
	 * Binds the header views and the add-room footer, and sizes the header padding; click
	 * listeners are attached later, in initData.
	 */
	private void initView() {
		lv = (ListView) findViewById(R.id.lv_myquipment);
		ib_back_equipment = (ImageButton) findViewById(R.id.ib_back_equipment);
		ib_update = (ImageButton) findViewById(R.id.ib_update);
		ib_refresh = (ImageButton) findViewById(R.id.ib_refresh);

		// 添加房间按钮
		room_add = (ImageView) footerView.findViewById(R.id.room_add);
		// The add-room image sits after the last room row.
		lv.addFooterView(room_add);

		// 兼容沉浸式模式布局
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		int statusBarHeight = App.getInstance().getStatusBarHeight(
				MyEquipmentsActivity.this);
		// Example: a status bar height of 60 gives each button 20 px left, right and bottom
		// padding and 90 px top padding, and the title 80 px top padding. Integer division drops
		// fractions.
		ib_back_equipment.setPadding(statusBarHeight / 3,
				statusBarHeight * 3 / 2, statusBarHeight / 3,
				statusBarHeight / 3);
		ib_refresh.setPadding(statusBarHeight / 3, statusBarHeight * 3 / 2,
				statusBarHeight / 3, statusBarHeight / 3);
		ib_update.setPadding(statusBarHeight / 3, statusBarHeight * 3 / 2,
				statusBarHeight / 3, statusBarHeight / 3);
		tv_activity_title.setPadding(statusBarHeight / 3,
				statusBarHeight * 4 / 3, statusBarHeight / 3,
				statusBarHeight / 3);
	}

	/**
	 * userId 用户id selectId 房间id，0默认查询所有房间的设备
	 */
	private void initData() {
		Log.i("===", "123" + userId);
		selectId = 0;// 0-查询所有房间的设备
		allenvironmentId = 1;

		// 数据加载 Dialog
		showDialogLoadingData();
		// 请求房间服务器
		requestAllRoomDataMethod();
		// 查询设备可更新版本
		String searchEquipmentsUpdateVersionUrl = Url
				.searchEquipmentsUpdateVersion(userId);
		// Runs alongside the room request. Its callbacks only touch the update button, so the two
		// requests can finish in either order.
		httpUtils.send(HttpMethod.POST, searchEquipmentsUpdateVersionUrl,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// When this request fails, the update button keeps its previous icon and
						// listener.
						Toast.makeText(MyEquipmentsActivity.this, "网络连接失败,请稍后重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						if (TextUtils.isEmpty(arg0.result)) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(MyEquipmentsActivity.this,
											"服务器出错,请重试", Toast.LENGTH_SHORT)
											.show();

								}
							});
						} else {

							// errcode is read as a String, and only "0" counts as success.
							String code = (String) JsonUtil.parseJsonToMap(arg0.result)
									.get("errcode");
							if ("0".equals(code)) {
								UpdateEquipmentsInfo updateEquipmentsInfo = JsonUtil.parseJsonToBean(
										arg0.result, UpdateEquipmentsInfo.class);

								// Stored in a field because the click listener below reads it at
								// click time.
								updateEquipmentList = updateEquipmentsInfo
										.getData();

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// 有可更新的软件
										if (updateEquipmentList.size() > 0) {
											ib_update
													.setImageResource(R.drawable.update_on);
										} else {
											ib_update
													.setImageResource(R.drawable.update_no);
										}
										// Set on every initData run, replacing the previous
										// listener.
										ib_update.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

												// An empty list means every device is current, so a
												// notice dialog opens instead of the update screen.
												if (updateEquipmentList.size() == 0) {
													showDialogEquipmentsIsNew();
												} else {
													// 跳转到查询升级设备界面
													Intent intentUpdate = new Intent(
															MyEquipmentsActivity.this,
															UpdateEquipmentsVerionActivity.class);
													Bundle bundle = new Bundle();
													// The whole list is passed as a Serializable extra
													// under "listSer". The result code the update screen
													// returns decides what onActivityResult does, not
													// the request code 110.
													bundle.putSerializable(
															"listSer",
															(Serializable) updateEquipmentList);
													intentUpdate
															.putExtras(bundle);
													startActivityForResult(
															intentUpdate, 110);
												}
											}
										});
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(
												MyEquipmentsActivity.this,
												"系统繁忙", Toast.LENGTH_SHORT)
												.show();
									}
								});
							}

						}
					}
				});

		// Attached here rather than in initView, so these buttons react only after
		// NetworkChangeReceiver has run initData at least once.
		room_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 增加房间dialog
				showDailogAddRoom();
			}
		});

		ib_back_equipment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Refresh repeats the two-step load of requestAllRoomDataMethod. It keeps
		// listEquipmentNames from the last full load, holds the spinner for at least one second,
		// and sends REFRESH.
		ib_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 防止点击多次刷新
				ib_refresh.setClickable(false);
				// Each exit path below makes the button clickable again; a path that skipped this
				// would leave refresh disabled.
				showDialogLoadingData();

				// Start time for the minimum spinner duration, checked after the devices arrive.
				final long startTime = System.currentTimeMillis();

				// selectId is 0 here, so every room is requested.
				String url = Url.selectAllGroups(userId, selectId);
				LogUtil.e("开始访问", url);
				httpUtils.send(HttpMethod.POST, url,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								ib_refresh.setClickable(true);
								Toast.makeText(MyEquipmentsActivity.this,
										"网络连接失败,请稍候重试", Toast.LENGTH_SHORT)
										.show();
								// Dismisses only if the dialog is still showing, since the load
								// paths and the failure paths all act on this one dialog field.
								if (dialogRefresh.isShowing()) {
									dialogRefresh.dismiss();
									animationDrawable.stop();
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								LogUtil.e("访问结果", arg0.result);

								// An empty body or "{}" is handled as a server error.
								if (!TextUtils.isEmpty(arg0.result)
										&& !"{}".equals(arg0.result)) {
									AllRoom allRoom = JsonUtil.parseJsonToBean(
											arg0.result, AllRoom.class);
									String errmsg = allRoom.getErrmsg();
									// Any errmsg other than "system busy" is treated as success.
									if (!"system busy".equals(errmsg)) {
										roomData = allRoom.getData();
										// Fresh lists replace the ones the current adapter holds;
										// the screen shows them only once the handler builds a new
										// adapter.
										gateList = new ArrayList<Gate>();
										list = new ArrayList<String>();
										listGroupNum = new ArrayList<String>();
										gList = new ArrayList<AdapterGridView>();

										listOtherGroups = new ArrayList<String>();

										for (Room room : roomData) {
											int userid = room.getUserid();

											// Rooms owned by another user are recorded, so their
											// grid adapters get true as the third constructor
											// argument.
											if (userid != userId) {
												listOtherGroups.add(room
														.getGids() + "");
											}
											list.add(room.getName());
											listGroupNum.add(room.getGids()
													+ "");
										}

										// The device request starts inside this Runnable, after
										// the room lists are complete, because the grouping below
										// needs roomData and listOtherGroups.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												String requestAllEquipmentsLocationInfoUrl = Url
														.requestAllEquipmentsLocationInfo(
																userId,
																allenvironmentId);
												LogUtil.e("开始访问",
														requestAllEquipmentsLocationInfoUrl);

												httpUtils
														.send(HttpMethod.POST,
																requestAllEquipmentsLocationInfoUrl,
																new RequestCallBack<String>() {

																	@Override
																	public void onFailure(
																			HttpException arg0,
																			String arg1) {
																		ib_refresh
																				.setClickable(true);
																		Toast.makeText(
																				MyEquipmentsActivity.this,
																				"网络连接失败,请稍后重试",
																				Toast.LENGTH_SHORT)
																				.show();

																		if (dialogRefresh
																				.isShowing()) {
																			dialogRefresh
																					.dismiss();
																			animationDrawable
																					.stop();
																		}
																	}

																	@Override
																	public void onSuccess(
																			ResponseInfo<String> arg0) {
																		LogUtil.e(
																				"访问结果",
																				arg0.result);
																		// An empty or "{}" device body takes the busy path
																		// further down.
																		if (!TextUtils
																				.isEmpty(arg0.result)
																				&& !"{}".equals(arg0.result)) {

																			AllEquipments allEquipments = JsonUtil.parseJsonToBean(
																					arg0.result,
																					AllEquipments.class);
																			String code = allEquipments
																					.getErrcode();

																			if ("0"
																					.equals(code)) {

																				List<EquipmentOne> data = allEquipments
																						.getData();

																				// First pass: each device of type "0" becomes a Gate
																				// carrying its alias, group id, device id, type and
																				// group name.
																				for (EquipmentOne equipmentOne : data) {
																					equipmentOne
																							.getGroupid();
																					String dtypes = equipmentOne
																							.getDtypes();
																					if ("0"
																							.equals(dtypes)) {
																						Gate gate = new Gate();
																						gate.setAlias(equipmentOne
																								.getDalias());
																						gate.setDevgroup(equipmentOne
																								.getGroupid());
																						gate.setDevid(equipmentOne
																								.getDids());
																						gate.setDevtype(equipmentOne
																								.getDtypes());
																						gate.setName(equipmentOne
																								.getGroupname());
																						gateList.add(gate);
																					}

																				}
																				// Second pass, once per room: each non-gateway
																				// device whose group id string equals the room's
																				// gids string becomes a grid item. A device with no
																				// matching room appears in no grid.
																				for (Room room : roomData) {
																					String perRoomGroupNum = room
																							.getGids()
																							+ "";
																					String groupId = room
																							.getGids()
																							+ "";
																					List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
																					for (EquipmentOne equipmentOne : data) {
																						String eGroupId = equipmentOne
																								.getGroupid();
																						String dtypes = equipmentOne
																								.getDtypes();
																						if (!"0"
																								.equals(dtypes)
																								&& eGroupId
																										.equals(groupId)) {
																							Map<String, Object> item = new HashMap<String, Object>();
																							// dtypes must parse as an int; that number is the
																							// image key the grid adapter receives.
																							item.put("imageItem",
																									Integer.parseInt(equipmentOne
																											.getDtypes()));
																							item.put("textItem",
																									equipmentOne
																											.getDalias());
																							item.put("infoItem",
																									equipmentOne
																											.getDids());
																							item.put("infoItemState",
																									equipmentOne
																											.getDevState());
																							items.add(item);
																						}

																					}
																					// 添加“+”号按钮
																					Map<String, Object> item = new HashMap<String, Object>();
																					// The trailing '+' entry is marked by imageItem -1
																					// with empty text and id, so a room without devices
																					// still shows one cell.
																					item.put("imageItem", -1);
																					item.put("textItem",
																							"");
																					item.put("infoItem", "");
																					item.put("infoItemState", "0");
																					items.add(item);

																					// perRoomGroupNum and groupId hold the same string;
																					// the boolean is true when the room is in
																					// listOtherGroups.
																					AdapterGridView adapterGridView = new AdapterGridView(
																							items,
																							MyEquipmentsActivity.this,
																							listOtherGroups.contains(perRoomGroupNum));
																					gList.add(adapterGridView);
																				}

																				// 保证dialog至少展示1秒钟
																				long endTime = System
																						.currentTimeMillis();
																				// Example: a response after 300 ms sleeps another
																				// 700 ms, so the spinner shows for one second; a
																				// response after 1200 ms does not sleep.
																				if (endTime
																						- startTime < 1000L) {
																					try {
																						Thread.sleep(1000L
																								- (endTime - startTime));
																					} catch (InterruptedException e) {
																						e.printStackTrace();
																					}
																				}

																				// REFRESH makes the handler rebuild the adapter and
																				// show the refresh-finished toast.
																				Message message = new Message();
																				message.what = REFRESH;
																				handler.sendMessage(message);
																				if (dialogRefresh
																						.isShowing()) {
																					dialogRefresh
																							.dismiss();
																					animationDrawable
																							.stop();
																				}
																				// 点击键重新可点
																				ib_refresh
																						.setClickable(true);
																			} else {
																				// Non-zero errcode: re-enable refresh and report
																				// that the system is busy.
																				runOnUiThread(new Runnable() {

																					@Override
																					public void run() {

																						ib_refresh
																								.setClickable(true);
																						Toast.makeText(
																								MyEquipmentsActivity.this,
																								"系统繁忙,请稍后重试",
																								Toast.LENGTH_SHORT)
																								.show();
																					}
																				});

																				if (dialogRefresh
																						.isShowing()) {
																					dialogRefresh
																							.dismiss();
																					animationDrawable
																							.stop();
																				}

																			}
																		} else {
																			// An empty or "{}" device body is handled the same
																			// way as a non-zero errcode.
																			runOnUiThread(new Runnable() {

																				@Override
																				public void run() {

																					ib_refresh
																							.setClickable(true);
																					Toast.makeText(
																							MyEquipmentsActivity.this,
																							"系统繁忙,请稍后重试",
																							Toast.LENGTH_SHORT)
																							.show();
																				}
																			});

																			if (dialogRefresh
																					.isShowing()) {
																				dialogRefresh
																						.dismiss();
																				animationDrawable
																						.stop();
																			}

																		}
																	}
																});
											}
										});

									} else {
										// Rooms response with errmsg "system busy".
										runOnUiThread(new Runnable() {

											@Override
											public void run() {

												ib_refresh.setClickable(true);
												Toast.makeText(
														MyEquipmentsActivity.this,
														"系统繁忙",
														Toast.LENGTH_SHORT)
														.show();
												if (dialogRefresh.isShowing()) {
													dialogRefresh.dismiss();
													animationDrawable.stop();
												}

											}
										});

									}
								} else {
									// Empty or "{}" rooms response.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {

											ib_refresh.setClickable(true);
											Toast.makeText(
													MyEquipmentsActivity.this,
													"服务器出错,请稍候重试",
													Toast.LENGTH_SHORT).show();
											if (dialogRefresh.isShowing()) {
												dialogRefresh.dismiss();
												animationDrawable.stop();
											}

										}
									});

								}

							}
						});

			}
		});
	}

	/**
	 * Initial load: fetches the rooms, then all devices, fills every shared list including
	 * listEquipmentNames, and signals the handler with what 0. It also offers the add-room dialog
	 * when there are no rooms, and the add-device dialog when the only room has no devices.
	 */
	protected void requestAllRoomDataMethod() {
		String url = Url.selectAllGroups(userId, selectId);
		httpUtils.send(HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(MyEquipmentsActivity.this, "网络连接失败,请稍候重试",
						Toast.LENGTH_SHORT).show();
				// Relies on initData having shown dialogRefresh before this request was sent.
				if (dialogRefresh.isShowing()) {
					dialogRefresh.dismiss();
					animationDrawable.stop();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				if (!TextUtils.isEmpty(arg0.result)
						&& !"{}".equals(arg0.result)) {
					AllRoom allRoom = JsonUtil.parseJsonToBean(arg0.result,
							AllRoom.class);
					String errmsg = allRoom.getErrmsg();
					if (!"system busy".equals(errmsg)) {
						roomData = allRoom.getData();
						// No rooms yet: prompt for one, but still go on to request devices, so the
						// lists and the adapter are built.
						if (roomData.size() == 0) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									showDailogAddRoom();
								}
							});

						}
						// Only this path rebuilds listEquipmentNames, the existing aliases passed
						// to the add screens.
						listEquipmentNames = new ArrayList<String>();
						gateList = new ArrayList<Gate>();

						list = new ArrayList<String>();
						listGroupNum = new ArrayList<String>();
						gList = new ArrayList<AdapterGridView>();
						listOtherGroups = new ArrayList<String>();

						for (Room room : roomData) {
							int userid = room.getUserid();

							if (userid != userId) {
								listOtherGroups.add(room.getGids() + "");
							}
							list.add(room.getName());
							listGroupNum.add(room.getGids() + "");
						}

						// The same ordering reason as in the refresh path: devices are grouped
						// only after the room lists exist.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								String requestAllEquipmentsLocationInfoUrl = Url
										.requestAllEquipmentsLocationInfo(userId,
												allenvironmentId);

								httpUtils
										.send(HttpMethod.POST,
												requestAllEquipmentsLocationInfoUrl,
												new RequestCallBack<String>() {

													@Override
													public void onFailure(
															HttpException arg0,
															String arg1) {
														Toast.makeText(
																MyEquipmentsActivity.this,
																"连接网络失败,请稍后重试",
																Toast.LENGTH_SHORT)
																.show();
														if (dialogRefresh
																.isShowing()) {
															dialogRefresh
																	.dismiss();
															animationDrawable
																	.stop();
														}
													}

													@Override
													public void onSuccess(
															ResponseInfo<String> arg0) {
														if (!TextUtils
																.isEmpty(arg0.result)
																&& !"{}"
																		.equals(arg0.result)) {
															LogUtil.e(
																	"所有的设备",
																	arg0.result);
															AllEquipments allEquipments = JsonUtil
																	.parseJsonToBean(
																			arg0.result,
																			AllEquipments.class);
															String errcode = allEquipments
																	.getErrcode();

															if ("0"
																	.equals(errcode)) {
																List<EquipmentOne> data = allEquipments
																		.getData();

																for (EquipmentOne equipmentOne : data) {
																	String dalias = equipmentOne
																			.getDalias();
																	// Aliases of all devices, gateways included, are
																	// collected without duplicates.
																	if (!listEquipmentNames
																			.contains(dalias)) {
																		listEquipmentNames
																				.add(dalias);
																	}
																	equipmentOne
																			.getGroupid();
																	String dtypes = equipmentOne
																			.getDtypes();
																	if ("0"
																			.equals(dtypes)) {
																		Gate gate = new Gate();
																		gate.setAlias(equipmentOne
																				.getDalias());
																		gate.setDevgroup(equipmentOne
																				.getGroupid());
																		gate.setDevid(equipmentOne
																				.getDids());
																		gate.setDevtype(equipmentOne
																				.getDtypes());
																		gate.setName(equipmentOne
																				.getGroupname());
																		gateList.add(gate);

																	}
																}
																// Same per-room grouping and trailing '+' entry as
																// the refresh path.
																for (Room room : roomData) {
																	String perRoomGroupNum = room
																			.getGids()
																			+ "";
																	String groupId = room
																			.getGids()
																			+ "";
																	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
																	for (EquipmentOne equipmentOne : data) {
																		String eGroupId = equipmentOne
																				.getGroupid();
																		String dtypes = equipmentOne
																				.getDtypes();
																		if (!"0"
																				.equals(dtypes)
																				&& eGroupId
																						.equals(groupId)) {
																			Map<String, Object> item = new HashMap<String, Object>();
																			item.put("imageItem",
																					Integer.parseInt(equipmentOne
																							.getDtypes()));
																			item.put("textItem",
																					equipmentOne
																							.getDalias());
																			item.put("infoItem",
																					equipmentOne
																							.getDids());
																			item.put("infoItemState",
																					equipmentOne
																							.getDevState());
																			items.add(item);
																		}

																	}
																	// 添加“+”号按钮
																	Map<String, Object> item = new HashMap<String, Object>();
																	item.put("imageItem", -1);
																	item.put(
																			"textItem",
																			"");
																	item.put("infoItem", "");
																	item.put("infoItemState", "0");
																	items.add(item);

																	AdapterGridView adapterGridView = new AdapterGridView(
																			items,
																			MyEquipmentsActivity.this,
																			listOtherGroups
																					.contains(perRoomGroupNum));
																	gList.add(adapterGridView);

																	// Checked inside the room loop, so it can fire only
																	// in the one-room case, and then once: one room and
																	// no devices at all opens the scan prompt.
																	if (data.size() == 0
																			&& roomData
																					.size() == 1) {
																		runOnUiThread(new Runnable() {

																			@Override
																			public void run() {
																				showDialogAddFirstEquipment();
																			}
																		});

																	}
																}
																LogUtil.e("ganwang",
																		gateList.size()
																				+ "");

																// what 0 and no obj, so the handler rebuilds the
																// adapter without showing any toast.
																handler.sendEmptyMessage(0);
																if (dialogRefresh
																		.isShowing()) {
																	dialogRefresh
																			.dismiss();
																	animationDrawable
																			.stop();
																}

															} else {
																// Non-zero errcode on the device response.
																runOnUiThread(new Runnable() {

																	@Override
																	public void run() {

																		Toast.makeText(
																				MyEquipmentsActivity.this,
																				"系统繁忙,请稍后重试",
																				Toast.LENGTH_SHORT)
																				.show();
																	}
																});

																if (dialogRefresh
																		.isShowing()) {
																	dialogRefresh
																			.dismiss();
																	animationDrawable
																			.stop();
																}

															}
														} else {
															// Empty or "{}" device body.
															runOnUiThread(new Runnable() {

																@Override
																public void run() {

																	Toast.makeText(
																			MyEquipmentsActivity.this,
																			"系统繁忙,请稍后刷新",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															});

															if (dialogRefresh
																	.isShowing()) {
																dialogRefresh
																		.dismiss();
																animationDrawable
																		.stop();
															}

														}
													}
												});

							}
						});

					} else {
						// errmsg "system busy" on the rooms response; the lists keep their
						// previous contents.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								Toast.makeText(MyEquipmentsActivity.this,
										"系统繁忙", Toast.LENGTH_SHORT).show();
							}
						});

						if (dialogRefresh.isShowing()) {
							dialogRefresh.dismiss();
							animationDrawable.stop();
						}

					}
				} else {
					// Empty or "{}" rooms response; nothing is rebuilt.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							Toast.makeText(MyEquipmentsActivity.this,
									"服务器出错,请稍候重试", Toast.LENGTH_SHORT).show();
						}
					});

					if (dialogRefresh.isShowing()) {
						dialogRefresh.dismiss();
						animationDrawable.stop();
					}

				}
			}
		});

	}

	/**
	 * Prompts the user to scan a device code for the first room. Confirming opens CaptureActivity
	 * with listItemPosition 0, so the scan is meant for the room at position 0.
	 */
	protected void showDialogAddFirstEquipment() {
		AlertDialog.Builder builder = new Builder(this);
		final AlertDialog dialog = builder.create();

		// Reuses the delete-room dialog layout with new text.
		View view = View.inflate(this, R.layout.dialog_delete_room, null);

		TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);

		TextView bt_submit = (TextView) view.findViewById(R.id.bt_submit);
		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);

		tv_delete.setText("您现在可以扫描设备上的二维码,为这个房间添加设备了");
		tv_delete.setTextColor(0xff000000);
		bt_submit.setTextColor(0xff000000);
		bt_cancel.setTextColor(0xffff0000);
		// The dialog window exists only after show, so its size and content are set afterwards.
		dialog.show();

		WindowManager m = dialog.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();

		p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// 80% of the display width; a 1080 px wide display gives 864 px.
		p.width = (int) (d.getWidth() * 0.8);

		dialog.getWindow().setAttributes(p);
		dialog.setContentView(view);

		bt_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				Intent intent = new Intent(MyEquipmentsActivity.this,
						CaptureActivity.class);
				intent.putExtra("listItemPosition", 0);
				// Request code 102. onActivityResult handles the scan by its result code,
				// CaptureActivity.RESULT_SCAN.
				startActivityForResult(intent, 102);

			}

		});
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

	}

	/**
	 * 数据显示加载加载
	 */
	protected void showDialogLoadingData() {
		// Creates a new dialog on every call and overwrites dialogRefresh and animationDrawable,
		// so later dismissals act on the newest dialog.
		AlertDialog.Builder builder = new Builder(this, R.style.dialog);
		dialogRefresh = builder.create();
		// Blocks only outside touches; the request callbacks are what dismiss it.
		dialogRefresh.setCanceledOnTouchOutside(false);
		View dialogContentView = LayoutInflater.from(this).inflate(
				R.layout.rotate_image_view, null);

		ImageView imageView = (ImageView) dialogContentView
				.findViewById(R.id.dialog_rotate_drawable);
		// The image in rotate_image_view must carry an AnimationDrawable, or this cast fails.
		animationDrawable = (AnimationDrawable) imageView.getDrawable();
		dialogRefresh.show();
		WindowManager m = dialogRefresh.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = dialogRefresh.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		p.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		dialogRefresh.getWindow().setAttributes(p);
		dialogRefresh.setContentView(dialogContentView);
		// Started last, once the dialog is showing with this content.
		animationDrawable.start();
	}

	/**
	 * @function:查询所有的位置下的设备,AllEquipments
	 * @param allenvironmentId
	 */
	private String requestAllEquipmentsLocationInfo(int userId,
			int allenvironmentId) {
		// Same URL as the asynchronous device requests in the load paths, but sent through
		// HttpHelper.post and returned as the raw body.
		String requestAllEquipmentsLocationInfoUrl = Url
				.requestAllEquipmentsLocationInfo(userId, allenvironmentId);

		return HttpHelper.post(requestAllEquipmentsLocationInfoUrl);
	}

	/**
	 * @function:查询设备可更新版本
	 * @param userId
	 */
	protected String searchEquipmentsUpdateVersion(int userId) {
		// Returns the raw body HttpHelper.post gives for the update-version URL that initData also
		// requests asynchronously.
		String searchEquipmentsUpdateVersionUrl = Url
				.searchEquipmentsUpdateVersion(userId);

		return HttpHelper.post(searchEquipmentsUpdateVersionUrl);
	}

	/**
	 * @function:用户所有网关信息
	 * @param userId
	 * @param eType
	 *            设备类型
	 */
	protected String selectAllGateInfo(int userId, int eType) {
		// eType goes straight into the URL, and the body is returned unparsed.
		String selectAllGateInfoUrl = Url.selectAllGateInfo(userId, eType);

		String selectAllGateInfoResult = HttpHelper.post(selectAllGateInfoUrl);
		return selectAllGateInfoResult;
	}

	/**
	 * @function:添加房间
	 */
	protected void showDailogAddRoom() {
		// Builds the add-room dialog. The name is filtered and capped at five characters as it is
		// typed, and submit creates the room on the server and appends it to the shared lists.
		AlertDialog.Builder builder = new Builder(this);
		final AlertDialog dialog = builder.create();
		builder.setCancelable(false);
		View view = View.inflate(this, R.layout.dialog_replace_room_name, null);
		TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		TextView bt_submit = (TextView) view.findViewById(R.id.bt_submit);
		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
		TextView tv_invite_people = (TextView) view.findViewById(R.id.tv_invite_people);
		et_roomname = (EditText) view.findViewById(R.id.et_roomname);
		// onTextChanged cleans the text and measures it, and afterTextChanged trims it; cou
		// carries the length from one to the other.
		et_roomname.addTextChangedListener(new TextWatcher() {
			int selectionEnd = 0;
			private int cou = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cou=before+count;
				String editable = et_roomname.getText().toString();
				// App.stringFilter decides which characters are kept. Setting the filtered text
				// fires this watcher again with the cleaned value.
				String str = App.getInstance().stringFilter(editable);
				if (!editable.equals(str)) {
					et_roomname.setText(str);
				}
				// Moving the cursor to the end is what afterTextChanged relies on when it cuts
				// from position 5 to the selection end.
				et_roomname.setSelection(et_roomname.length());
				cou = et_roomname.length();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: typing a sixth character after "abcde", with stringFilter keeping it,
				// gives cou 6 and the cursor at 6, so delete(5, 6) leaves "abcde".
				if (cou>5) {
					selectionEnd = et_roomname.getSelectionEnd();  
	                s.delete(5, selectionEnd);  
				}
			}
		});

		tv_delete.setText("添加房间");
		tv_delete.setTextColor(0xff000000);
		bt_submit.setTextColor(0xff000000);
		bt_cancel.setTextColor(0xffff0000);

		tv_invite_people.setTextColor(0xff000000);
		// Giving the dialog an EditText before show lets AlertDialog's window accept the soft
		// keyboard, which the name field in the content view set later needs.
		dialog.setView(new EditText(MyEquipmentsActivity.this));
		dialog.show();

		WindowManager m = dialog.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();

		p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// 80% of the display width, as in the other prompts.
		p.width = (int) (d.getWidth() * 0.8);

		dialog.getWindow().setAttributes(p);
		dialog.setContentView(view);

		bt_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is trimmed, so a name made only of spaces is rejected and the dialog
				// stays open.
				String roomName = et_roomname.getText().toString().trim();
				if (TextUtils.isEmpty(roomName)) {
					Toast.makeText(MyEquipmentsActivity.this, "房间名称不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					// Offline: the dialog has already closed, and only a toast is shown.
					if (NetworkUtil.isConnected(MyEquipmentsActivity.this)) {
						Toast.makeText(MyEquipmentsActivity.this,
								"正在添加房间,请稍候", Toast.LENGTH_SHORT).show();
						String createGroupUrl = Url.createGroup(roomName,
								userId);
						httpUtils.send(HttpMethod.POST, createGroupUrl,
								new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
										Toast.makeText(
												MyEquipmentsActivity.this,
												"网络连接失败,请稍后重试",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> arg0) {

										if (TextUtils.isEmpty(arg0.result)) {
											runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(
															MyEquipmentsActivity.this,
															"服务器出错,请稍后重试",
															Toast.LENGTH_SHORT)
															.show();

												}
											});
										} else {
											String groupNum = new String();
											String roomId = "gid";
											HashMap<String, Object> addRoomMap = JsonUtil
													.parseJsonToMap(arg0.result);
											// Only errmsg "success" counts. The new room id is
											// read from the gid key as a String.
											if ("success"
													.equals(addRoomMap
															.get("errmsg"))) {
												groupNum = (String) addRoomMap
														.get(roomId);
												// Appended to listGroupNum, list and gList in the
												// same step, so the three stay index-aligned.
												listGroupNum.add(groupNum);
												list.add(roomName);
												Map<String, Object> item = new HashMap<String, Object>();
												// The new room's only grid item uses R.drawable.more
												// as imageItem, with empty text and id.
												item.put("imageItem", R.drawable.more);
												item.put("textItem",
														"");
												item.put("infoItem", "");
												List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
												items.add(item);
												AdapterGridView adapterGridView = new AdapterGridView(
														items,
														MyEquipmentsActivity.this,
														false);
												gList.add(adapterGridView);
												runOnUiThread(new Runnable() {

													@Override
													public void run() {

														dialog.dismiss();
														// Notifies the adapter last built by the handler,
														// which was given these list objects.
														adapter
																.notifyDataSetChanged();
														// A list size of 1 means this is the user's first
														// room, so the scan prompt follows.
														if (list.size() == 1) {

															showDialogAddFirstEquipment();
														}
													}
												});
											} else {
												runOnUiThread(new Runnable() {

													@Override
													public void run() {

														dialog.dismiss();
														Toast.makeText(
																MyEquipmentsActivity.this,
																"添加失败,系统繁忙",
																Toast.LENGTH_SHORT)
																.show();
													}
												});
											}
										}
									}
								});

					} else {
						Toast.makeText(MyEquipmentsActivity.this, "添加失败,请检查网络",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}

	// 接受返回的数据,刷新界面
	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode, so each child screen chooses the action by the
		// result it returns.
		switch (resultCode) {
		// 房间的名称替换
		case 101:
			// 101 reloads everything.
			initData();
			break;
		// 二维码扫描的数据
		case CaptureActivity.RESULT_SCAN:

			Bundle bundle = data.getExtras();
			String equipmentCode = bundle.getString("code");
			listItemPosition = bundle.getString("listItemPosition");
			int length = equipmentCode.length();
			LogUtil.e(this, "扫码结果==============" + equipmentCode);

			// A valid code has exactly 20 characters. Example: "ABCDEFGHIJKLMNOP0006" gives
			// equipmentType "0006", equipmentTypeNum 6 and equipmentId "ABCDEFGHIJKLMNOP".
			if (equipmentCode.length() == 20) {
				equipmentType = equipmentCode.substring(length - 4).toString();
				equipmentTypeSubmit = equipmentType;
				// Only the final character is parsed, so it must be a digit.
				equipmentTypeNum = Integer.parseInt(equipmentCode.substring(
						length - 1).toString());
				equipmentId = equipmentCode.substring(0, length - 4);
				// listItemPosition must be a numeric string within the bounds of the room lists.
				eGroupNumPosition = Integer.parseInt(listItemPosition);
				eGroupNum = listGroupNum.get(eGroupNumPosition);
				LogUtil.e(this, listGroupNum + "++++++++++++++++++");
				LogUtil.e(this, eGroupNum + "++++++++++++++++++");

				String firstAddEquipmentUrl = Url.firstAddEquipment(eGroupNum,
						equipmentType, equipmentId, userId);
				// The response errcode is parsed to an int and handed to
				// switchFirstAddEquipmentCode.
				httpUtils.send(HttpMethod.POST, firstAddEquipmentUrl,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {

								Toast.makeText(MyEquipmentsActivity.this,
										"网路连接失败,请稍后重试", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								if (TextUtils.isEmpty(arg0.result)) {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													MyEquipmentsActivity.this,
													"服务器出错,请稍后重试",
													Toast.LENGTH_SHORT).show();

										}
									});
								} else {
									HashMap<String, Object> firstAddEquipmentMap = JsonUtil
											.parseJsonToMap(arg0.result);
									// An empty errcode string skips dispatch, with no feedback.
									if (!TextUtils.isEmpty(firstAddEquipmentMap
											.get("errcode").toString())) {
										int firstAddEquipmentCode = Integer
												.parseInt(firstAddEquipmentMap
														.get("errcode")
														.toString());
										switchFirstAddEquipmentCode(
												firstAddEquipmentCode,
												firstAddEquipmentMap);
									}
								}
							}
						});

			} else {
				// Any other length is rejected before a request is sent.
				Toast.makeText(this, "无效的二维码", Toast.LENGTH_SHORT).show();
			}
			break;

		// 网关设置成功通知
		case 103:
			// 103 reloads everything, then shows the gateway success dialog.
			initData();
			showDialogGateConnectSuccess();
			break;
		default:
			break;
		}

	}

	/**
	 * @function:首次添加设备
	 */
	public void switchFirstAddEquipmentCode(int firstAddEquipmentCode,
			HashMap<String, Object> firstAddEquipmentMap) {
		Intent mIntent;
		// Message.obtain leaves what at 0, so the handler rebuilds the adapter and shows only
		// msg.obj, without the refresh toast.
		Message msg = Message.obtain();
		switch (firstAddEquipmentCode) {

		// 系统繁忙
		case -1:
			msg.obj = "系统繁忙";
			handler.sendMessage(msg);
			break;
		// 合法扫码，首次添加设备//注册登记
		case 0:
			// Success: the type suffix picks the screen. "0000" opens the gateway screen (106),
			// "0006" the environment controller screen (108), and anything else the generic add
			// screen (104).
			if ("0000".equals(equipmentType)) {
				Intent intent0 = new Intent(MyEquipmentsActivity.this,
						AddGateActivity.class);
				intent0.putExtra("equipmentTypeNumAdd", equipmentTypeSubmit);
				intent0.putExtra("equipmentId", equipmentId);
				// eGroupNumPosition indexes list here and listGroupNum in onActivityResult, which
				// is why the two must stay aligned.
				intent0.putExtra("eGroupName", list.get(eGroupNumPosition));
				intent0.putExtra("userId", userId + "");
				intent0.putExtra("eGroupNum", eGroupNum);
				intent0.putExtra("equipmentType", "网关");
				// The cast holds because requestAllRoomDataMethod creates listEquipmentNames as an
				// ArrayList.
				intent0.putStringArrayListExtra("listEquipmentNames",
						(ArrayList<String>) listEquipmentNames);
				startActivityForResult(intent0, 106);
			} else if ("0006".equals(equipmentType)) {
				Intent intent6 = new Intent(MyEquipmentsActivity.this,
						AddTemGatewayActivity.class);
				intent6.putExtra("equipmentTypeNumAdd", equipmentTypeSubmit);
				intent6.putExtra("equipmentId", equipmentId);
				intent6.putExtra("eGroupName", list.get(eGroupNumPosition));
				intent6.putExtra("userId", userId + "");
				intent6.putExtra("eGroupNum", eGroupNum);
				intent6.putExtra("equipmentType", "环境控制器");
				intent6.putStringArrayListExtra("listEquipmentNames",
						(ArrayList<String>) listEquipmentNames);
				startActivityForResult(intent6, 108);
			} else {
				mIntent = new Intent(MyEquipmentsActivity.this,
						AddEquipmentActivity.class);
				mIntent.putExtra("equipmentTypeNumAdd", equipmentTypeSubmit);
				mIntent.putExtra("equipmentId", equipmentId);
				mIntent.putExtra("eGroupName", list.get(eGroupNumPosition));
				mIntent.putExtra("userId", userId + "");
				mIntent.putExtra("eGroupNum", eGroupNum);
				// Only this branch passes the last digit, as an int, under equipmentType; the
				// other two pass a label string.
				mIntent.putExtra("equipmentType", equipmentTypeNum);
				mIntent.putStringArrayListExtra("listEquipmentNames",
						(ArrayList<String>) listEquipmentNames);
				startActivityForResult(mIntent, 104);
			}

			break;
		// 已添加此设备
		case 50008:
			// More than two entries means the response also carries an account, which is named in
			// the toast.
			if (firstAddEquipmentMap.size() > 2) {
				// 说明返回的不止一个信息提示，有account
				String addedUserName = firstAddEquipmentMap.get("account")
						.toString();
				msg.obj = "用户" + addedUserName + "已添加此设备";
			} else {
				msg.obj = "已添加此设备";
			}
			handler.sendMessage(msg);
			break;
		// 分组中已有网关
		case 50009:
			msg.obj = "分组中已有网关";
			handler.sendMessage(msg);
			break;
		// 此终端未被网关管理，请先添加网关
		case 50010:

			// The device needs a gateway first. This screen receives the type under
			// equipmentTypeNum and userId as an int, while the other add screens get userId as a
			// String.
			Intent intent10 = new Intent(MyEquipmentsActivity.this,
					AddEquipmentNoGateActivity.class);
			intent10.putExtra("equipmentTypeNum", equipmentTypeSubmit);
			intent10.putExtra("equipmentId", equipmentId);
			intent10.putExtra("eGroupName", list.get(eGroupNumPosition));
			intent10.putExtra("eGroupNum", eGroupNum);
			intent10.putExtra("userId", userId);
			intent10.putStringArrayListExtra("listEquipmentNames",
					(ArrayList<String>) listEquipmentNames);
			startActivityForResult(intent10, 107);

			break;
		// 50029 and 50030 report that the room already has a device of that kind; as with the
		// other codes, the toast goes through the handler.
		case 50029:
			msg.obj = "该组已经有温湿度感应器";
			handler.sendMessage(msg);
			break;
		case 50030:
			msg.obj = "该组已经有环境探测器";
			handler.sendMessage(msg);
			break;
		// Codes not listed here are ignored, with no feedback.
		default:
			break;
		}

	}

	/**
	 * @function:网关配置成功的dialog
	 */
	private void showDialogGateConnectSuccess() {
		// Same sizing steps as the other dialogs, at 60% of the display width; the notice text
		// comes from the layout.
		AlertDialog.Builder builder = new Builder(this);
		final AlertDialog dialog = builder.create();

		View view = View.inflate(MyEquipmentsActivity.this,
				R.layout.dialog_gate_net_setting_success, null);

		TextView tv_notice = (TextView) view.findViewById(R.id.tv_notice);
		TextView bt_receive = (TextView) view.findViewById(R.id.bt_receive);

		TextPaint tp = tv_notice.getPaint();
		// Fake bold draws thicker glyphs without needing a bold typeface.
		tp.setFakeBoldText(true);

		TextPaint tp2 = bt_receive.getPaint();
		tp2.setFakeBoldText(true);

		dialog.setView(new EditText(MyEquipmentsActivity.this));
		dialog.show();

		WindowManager m = dialog.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();

		p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.6);

		dialog.getWindow().setAttributes(p);
		dialog.setContentView(view);

		bt_receive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * @function:dialog 设备已经是最新版本
	 */
	protected void showDialogEquipmentsIsNew() {
		// Reuses the gateway success layout and replaces its info line with the up-to-date notice.
		AlertDialog.Builder builder = new Builder(this);
		final AlertDialog dialog = builder.create();

		View view = View.inflate(MyEquipmentsActivity.this,
				R.layout.dialog_gate_net_setting_success, null);

		TextView tv_notice = (TextView) view.findViewById(R.id.tv_notice);
		TextView bt_receive = (TextView) view.findViewById(R.id.bt_receive);

		TextView tv_notice_info = (TextView) view
				.findViewById(R.id.tv_notice_info);
		tv_notice_info.setText("设备都是最新版本");

		TextPaint tp = tv_notice.getPaint();
		tp.setFakeBoldText(true);

		TextPaint tp2 = bt_receive.getPaint();
		tp2.setFakeBoldText(true);

		dialog.setView(new EditText(MyEquipmentsActivity.this));
		dialog.show();

		WindowManager m = dialog.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();

		p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.6);

		dialog.getWindow().setAttributes(p);
		dialog.setContentView(view);

		bt_receive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * finish() already unregisters the receiver and clears the field, so this only unregisters
	 * when the screen ends without finish().
	 */
	@Override
	public void onDestroy() {
		// Removes the activity from App's list before super.onDestroy, as finish does.
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
		// Exceptions from unregisterReceiver are caught here, so they do not escape onDestroy.
		try {
			if (changeReceiver != null) {
				this.unregisterReceiver(changeReceiver);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void finish() {
		App.getInstance().getAllActivity().remove(this);
		// Runs before super.finish, so connectivity broadcasts stop triggering initData while the
		// screen closes.
		if (changeReceiver != null) {
			this.unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
		super.finish();
	}

	// 广播接收者对象
	class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Calls the activity's getSystemService, since this is an inner class.
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			// Each change that leaves an active, available network reloads everything, using the
			// user id App holds; with no stored id, nothing loads.
			if (info != null && info.isAvailable()) {
				if (App.getInstance().getUserId_2() != null) {
					// The stored id must be a numeric string.
					userId = Integer.parseInt(App.getInstance().getUserId_2());
					initData();
				}
			} else {
				// Losing the network only shows a toast; the current list stays as it is.
				Toast.makeText(context, "网络连接失败,请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
