/*
 * Shows the user's rooms in a list, each row holding a grid of that room's devices, with a footer
 * image for adding a room. initData makes blocking HTTP posts on a worker thread in a fixed order:
 * gates, then rooms, then each room's devices. Each room's grid adapter is built on the main
 * thread through Runnables posted to handler, and a final empty message makes handler build
 * AdapterMyEquipments. list, listGroupNum, gList and listOtherGroups are the shared state, filled
 * by the worker thread and by the add-room dialog and read by that adapter.
 */
package com.pb.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pb.adapter.AdapterGridView;
import com.pb.adapter.AdapterMyEquipments;
import com.pb.itisforlife.R;
import com.landetro.myequipment.bean.AllRoom;
import com.landetro.myequipment.bean.Equipment;
import com.landetro.myequipment.bean.Gate;
import com.landetro.myequipment.bean.GateInfo;
import com.landetro.myequipment.bean.Room;
import com.landetro.myequipment.bean.RoomTrue;
import com.landetro.myequipment.helper.HttpHelper;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;
import com.landetro.myequipment.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 房间管理
 */
public class EquipmentTabFragment extends Fragment {
	/**
	 * Group ids as strings, in the same order and of the same length as list, so index i describes
	 * the same room in both.
	 */
	private List<String> listGroupNum;
	private List<String> list;
	/**
	 * Starts empty, so the size logged in initData and the list handed to AdapterMyEquipments are
	 * not null when the gate request does not succeed.
	 */
	private List<Gate> gateList = new ArrayList<Gate>();
	private List<String> listEquipmentNames;
	private List<Room> roomData;
	/**
	 * Null until handler first runs on the main thread; the add-room click checks it.
	 */
	private AdapterMyEquipments adapter;
	private RoomTrue roomTrue;
	private int userId;
	/**
	 * Gids of rooms whose owner userid differs from userId, for example "5" for room 5 owned by
	 * user 12 while userId is 371.
	 */
	private List<String> listOtherGroups;
	private ListView lv;
	private View footerView;
	private String perRoomGroupNum;
	private String equipmentTypeSubmit;
	private String equipmentType;
	private int equipmentTypeNum;
	private String eGroupNum;
	private String equipmentId;
	private EditText et_roomname;
	private ImageView room_add;
	/**
	 * One grid adapter per room, appended in roomData order because all Runnables are posted from
	 * one thread to one handler.
	 */
	private List<AdapterGridView> gList;
	private int selectId;
	private Boolean eDetilMyselfOrOther;
	public int positionSetOnitem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated here without a parent because onViewCreated needs the footer before the list
		// has any rows.
		footerView = inflater.inflate(R.layout.listview_footer, null);
		return inflater.inflate(R.layout.activity_myequipmets, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv = (ListView) view.findViewById(R.id.lv_myquipment);
		room_add = (ImageView) footerView.findViewById(R.id.room_add);
		lv.addFooterView(room_add);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The worker thread started here can still be loading when the listener below fires, which
		// is why the click handler tests adapter.
		initData();
		room_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 房间还没加载完时不能添加
				if (adapter != null) showDailogAddRoom();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// These two values are reused by every request this fragment makes, including addRoom.
		userId = 371;
		selectId = 0;
		// The HTTP calls run off the main thread, and the results reach the UI through
		// handler.
		new Thread() {
			public void run() {
				// 根据用户ID获取网关信息数据
				String selectAllGateInfo = selectAllGateInfo(userId, 0);
				HashMap<String, Object> selectAllGateInfoMap = JsonUtil
						.parseJsonToMap(selectAllGateInfo);
				// The "" concatenation turns a missing errcode into "null", so gateList is
				// replaced only when errcode is exactly "0"; otherwise it stays empty.
				String errCode = selectAllGateInfoMap.get("errcode") + "";
				if ("0".equals(errCode)) {
					// 解析网关数据
					GateInfo gateInfo = JsonUtil.parseJsonToBean(
							selectAllGateInfo, GateInfo.class);
					gateList = gateInfo.getData();
				}
				LogUtil.e("EquipmentTabFragment", gateList.size()
						+ "********************");
				// 解析房间数据
				String requestAllRoomData = requestAllRoomData(userId, selectId);
				AllRoom allRoom = JsonUtil.parseJsonToBean(requestAllRoomData,
						AllRoom.class);
				roomData = allRoom.getData();
				// New lists on every call, so a second initData replaces the rooms rather than
				// appending to them.
				list = new ArrayList<String>();
				listGroupNum = new ArrayList<String>();
				gList = new ArrayList<AdapterGridView>();
				listOtherGroups = new ArrayList<String>();
				// 分组循环
				for (final Room room : roomData) {
					if (room.getUserid() != userId) {
						listOtherGroups.add(room.getGids() + "");
					}
					list.add(room.getName());
					listGroupNum.add(room.getGids() + "");
					// One blocking request per room, made one after another on this worker thread.
					String requestRoomData = requestRoomData(room.getGids(),
							userId);
					// 每个房间自己的数据,排队的Runnable不会读到后面房间的
					final RoomTrue roomTrue = JsonUtil.parseJsonToBean(requestRoomData,
							RoomTrue.class);
					handler.post(new Runnable() {
						public void run() {
							// 加载中离开了界面
							if (getActivity() == null) return;
							List<Equipment> roomEquipmentData = roomTrue
									.getData();
							List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
							for (Equipment equipment : roomEquipmentData) {
								// A device whose type reads as "0" is left out; every other device
								// becomes one grid cell holding its type, alias and id.
								if (!"0".equals(equipment.getDtypes() + "")) {
									Map<String, Object> item = new HashMap<String, Object>();
									item.put("imageItem", equipment.getDtypes());
									item.put("textItem", equipment.getDalias());
									item.put("infoItem", equipment.getDids());
									items.add(item);
								}
							}
							// 加号
							Map<String, Object> item = new HashMap<String, Object>();
							// Added after the device loop, so it is always the last cell and a
							// room with no kept devices still yields one cell.
							item.put("imageItem", -1);
							item.put("textItem", "");
							item.put("infoItem", "");
							items.add(item);
							// The flag is true only for rooms owned by another user, as collected
							// in listOtherGroups.
							AdapterGridView adapterGridView = new AdapterGridView(
									items, getActivity(),
									listOtherGroups.contains(room.getGids() + ""));
							gList.add(adapterGridView);
						}
					});
				}
				// This is sent only after every room's Runnable has been posted to the same
				// handler, so when both reach the main thread in order, gList is complete
				// before the adapter is built.
				handler.sendEmptyMessage(0);
				LogUtil.e(this, listGroupNum + "++++++++++++++++++");
			};
		}.start();
	}

	/**
	 * 根据用户ID获取网关数据
	 * 
	 * @param userId
	 * @param eType
	 * @return String 返回类型
	 */
	protected String selectAllGateInfo(int userId, int eType) {
		// Blocks until the server answers, so callers run it off the main thread as initData does.
		String selectAllGateInfoUrl = Url.selectAllGateInfo(userId, eType);
		String selectAllGateInfoResult = HttpHelper.post(selectAllGateInfoUrl);
		return selectAllGateInfoResult;
	}

	/**
	 * 为第一次添加的设备提交服务器，存储到数据库
	 * 
	 * @param eGroupNum
	 * @param equipmentTypeNum
	 * @param equipmentId
	 * @param userId
	 * @return String 返回类型
	 */

	public String firstAddEquipment(String eGroupNum, String equipmentTypeNum,
			String equipmentId, int userId) {
		// Returns the raw response text without parsing it.
		String firstAddEquipmentUrl = Url.firstAddEquipment(eGroupNum,
				equipmentTypeNum, equipmentId, userId);
		String firstAddEquipmentResult = HttpHelper.post(firstAddEquipmentUrl);
		return firstAddEquipmentResult;
	}

	// 依据组编号返回组员号
	private String requestRoomData(int roomId, int userId) {
		// roomId is the room's gid, as passed from initData.
		String requestGroupEquipment = Url.requestGroupEquipment(roomId, userId);
		String roomData = HttpHelper.post(requestGroupEquipment);
		return roomData;
	}

	// 依据用户编号获取所有组号
	private String requestAllRoomData(int userId, int selectId) {
		String url = Url.selectAllGroups(userId, selectId);
		String resultAllGroups = HttpHelper.post(url);
		return resultAllGroups;
	}

	/**
	 * 返回组编号
	 * 
	 * @return List<String> 返回类型
	 */
	public List<String> getListGroupNum() {
		// The live list, not a copy; it is null until initData's worker thread assigns it, and a
		// newly added room's entry stays "" until its gid arrives.
		return listGroupNum;
	}

	/**
	 * 获得房间列表适配器
	 * 
	 * @return AdapterMyEquipments 返回类型
	 */
	public AdapterMyEquipments getAdapterMyEquipments() {
		// Null until handler has run once.
		return adapter;
	}

	/**
	 * 获得用户编号
	 * 
	 * @return int 返回类型
	 */
	public int getUserId() {
		// 0 until initData sets it.
		return userId;
	}

	/**
	 * 得到房间
	 * 
	 * @return List<String> 返回类型
	 */
	public List<String> getList() {
		// Room names in the same order as getListGroupNum; null until loading has begun.
		return list;
	}

	/**
	 * 
	 * 
	 * @Title: showDailogAddRoom
	 * @Description: 添加房间
	 * @return: void
	 */
	protected void showDailogAddRoom() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final AlertDialog dialog = builder.create();
		View view = View.inflate(getActivity(),
				R.layout.dialog_replace_room_name, null);
		// 这里是自定义弹框布局
		TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		TextView bt_submit = (TextView) view.findViewById(R.id.bt_submit);
		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
		TextView tv_invite_people = (TextView) view
				.findViewById(R.id.tv_invite_people);
		et_roomname = (EditText) view.findViewById(R.id.et_roomname);

		tv_delete.setText("添加房间");
		tv_delete.setTextColor(Color.BLACK);
		bt_submit.setTextColor(Color.BLACK);
		bt_cancel.setTextColor(Color.RED);
		tv_invite_people.setTextColor(Color.BLACK);

		// The content view and window size are set only after show(), because AlertDialog installs
		// its own layout when it is first shown, and that layout would replace a view set earlier.
		dialog.setView(new EditText(getActivity()));
		dialog.show();
		WindowManager m = dialog.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Example: on a display 1080 pixels wide, the dialog is 864 pixels wide.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		dialog.getWindow().setAttributes(p); // 设置生效
		dialog.setContentView(view);

		bt_submit.setOnClickListener(new View.OnClickListener() {
			// 点击提交名字修改
			@Override
			public void onClick(View v) {
				// Trimmed, so a name made only of spaces counts as empty.
				final String roomName = et_roomname.getText().toString().trim();
				if (TextUtils.isEmpty(roomName)) {
					Toast.makeText(getActivity(), "房间名称不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 加载一个已摸的加号; gid 先占位,请求返回后填入,两个列表一样长
					list.add(roomName);
					// Read before the placeholder is added, so it points at that placeholder; with
					// three rooms already loaded, index is 3.
					final int index = listGroupNum.size();
					listGroupNum.add("");
					Map<String, Object> item = new HashMap<String, Object>();
					// The new room's grid starts with a single cell using the more drawable.
					item.put("imageItem", R.drawable.more);
					item.put("textItem", "");
					item.put("infoItem", "");
					List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
					items.add(item);
					AdapterGridView adapterGridView = new AdapterGridView(
							items, getActivity(),
							listOtherGroups.contains(perRoomGroupNum));
					gList.add(adapterGridView);
					new Thread() {
						public void run() {
							// A reply without a gid field stores the text "null" at index.
							String addRoom = addRoom(userId, roomName);
							HashMap<String, Object> addRoomMap = JsonUtil
									.parseJsonToMap(addRoom);
							listGroupNum.set(index, addRoomMap.get("gid") + "");
						};// 点确定提交服务器添加房间
					}.start();
					// This refreshes the list before the addRoom request has returned; the new
					// row's gid is "" until then.
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 提交服务器添加房间
	 * 
	 * @return String 返回类型
	 */
	protected String addRoom(int userId, String roomName) {
		// The room name goes first, then the user id, which is the reverse of this method's own
		// parameter order.
		String createGroup = Url.createGroup(roomName, userId);
		String newRoomData = HttpHelper.post(createGroup);// 提交服务器添加房间
		return newRoomData;
	}

	/**
	 * Handler() binds to the looper of the thread that creates the fragment, and the posted
	 * Runnables and messages run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String toastText = (String) msg.obj;
			// A toast is shown only when msg.obj is a non-empty string; the empty message from
			// initData has a null obj, so it only rebuilds the adapter. Nothing is done once the
			// fragment has left its screen.
			if (getActivity() == null) return;
			if (!"".equals(toastText) && toastText != null) {
				Toast.makeText(getActivity(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
			// Built on every message from the current shared lists, so later changes to those
			// lists show up after notifyDataSetChanged.
			adapter = new AdapterMyEquipments(list, gList, getActivity(),
					listGroupNum, userId, gateList, listOtherGroups,
					listEquipmentNames);
			lv.setAdapter(adapter);

		};
	};

}
