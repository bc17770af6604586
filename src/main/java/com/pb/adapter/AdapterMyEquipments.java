/*
 * Shows one row per room, each with the room name and an embedded grid of devices. The grid is
 * driven by a per-row AdapterGridView taken from gList. Rows are matched purely by index across
 * list, listGroupNum and gList. getView scans gateList for a gate in the room's group number to
 * decide whether the gateway button appears, and hides the edit, invite and gateway buttons for
 * rooms found in listOtherGroups. Button taps reach onClick, which reads the row index from the
 * view's tag and opens a dialog that posts a rename, invite or delete request through HttpUtils,
 * then applies the outcome through the hosting MyEquipmentsActivity's runOnUiThread. Grid taps
 * start the scanner or the detail screen with startActivityForResult, using request codes 101, 102
 * and 111 so the activity can tell the results apart.
 */
package com.pb.adapter;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.R;
import com.pb.view.MyGridView;
import com.landetro.activity.MyEquipmentDetilsActivity;
import com.landetro.activity.MyEquipmentsActivity;
import com.landetro.myequipment.bean.Gate;
import com.landetro.myequipment.helper.HttpHelper;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;
import com.landetro.myequipment.util.LogUtil;
import com.landetro.myequipment.util.NetworkUtil;
import com.brareza.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as the click listener for every row's four buttons; onClick tells them apart
 * by view id and tells rows apart by the tag set in getView.
 */
public class AdapterMyEquipments extends BaseAdapter implements OnClickListener {
	/**
	 * Room names; index i here must describe the same room as listGroupNum.get(i) and
	 * gList.get(i), since every lookup uses one shared position.
	 */
	public List<String> list;// 房间名称的集合
	/**
	 * Reassigned on every getView call, so it only ever refers to the grid of the most recently
	 * bound row.
	 */
	public MyGridView mygridview;// 里面相当与List
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * These button fields are overwritten by each getView call; click handling works from the
	 * clicked view and its tag instead of these fields.
	 */
	private ImageButton ib_close;
	private ImageButton ib_pen;
	private ImageButton ib_addf;
	private ImageButton ib_gataway;
	private TextView tv_equipment;
	// 所有网关的信息
	private List<Gate> gateList;
	/**
	 * Shared by the rename, invite and delete requests; each send runs asynchronously and reports
	 * back through a RequestCallBack.
	 */
	private HttpUtils httpUtils;
	private AdapterGridView adapterGridView;
	private List<AdapterGridView> gList;
	/**
	 * Group numbers kept as strings; the rename and delete paths parse them with Integer.parseInt,
	 * so each must be a decimal integer.
	 */
	private List<String> listGroupNum;// 所有房间号
	private int userId;// 用户ID
	private String deleteGroupData;
	private List<String> listOtherGroups;
	private List<String> listEquipmentNames;
	/**
	 * These three gateway fields are shared scratch state, written by the loops in getView,
	 * onClick and the rename callbacks; when several gates share a group, the last matching gate
	 * wins.
	 */
	private String gateGroupName;
	private String gateType;
	private String gateId;

	/**
	 * Same object as context, cast once, so construction fails with ClassCastException unless the
	 * context is a MyEquipmentsActivity.
	 */
	private MyEquipmentsActivity mea;
	private NetworkUtil networkUtil;
	/**
	 * Updated on each getView call, not on taps.
	 */
	private int groupPosition;

	/**
	 * Keeps the caller's list references rather than copies, so set and remove calls made here
	 * change the caller's lists as well.
	 */
	public AdapterMyEquipments(List<String> groupList,
			List<AdapterGridView> gList, Context context,
			List<String> listGroupNum, int userId, List<Gate> gateList,
			List<String> listOtherGroups, List<String> listEquipmentNames) {
		// 把需要的list传进来
		this.list = groupList;
		this.listGroupNum = listGroupNum;
		this.userId = userId;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.gList = gList;
		this.gateList = gateList;
		this.listOtherGroups = listOtherGroups;
		this.listEquipmentNames = listEquipmentNames;
		httpUtils = new HttpUtils();
		mea = (MyEquipmentsActivity) context;
		networkUtil = new NetworkUtil();

		LogUtil.e("000000", listGroupNum + "999999" + listOtherGroups);
	}

	@Override
	public int getCount() {
		// The row count comes from list alone; listGroupNum and gList need at least this many
		// entries or getView throws IndexOutOfBoundsException.
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 返回最后一次getView的位置
	 * 
	 * @return
	 */
	public int getPosition() {
		// Because the ListView may bind rows in any order, this is simply whichever row was bound
		// last, not the row a user tapped.
		return groupPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		groupPosition = position;
		// A new row is inflated on every call and convertView is ignored, so no visibility or tag
		// from an earlier row carries over into this one.
		convertView = mInflater.inflate(R.layout.myroom_item, null);
		ib_close = (ImageButton) convertView.findViewById(R.id.ib_close);
		ib_pen = (ImageButton) convertView.findViewById(R.id.ib_pen);
		ib_addf = (ImageButton) convertView.findViewById(R.id.ib_addf);
		ib_gataway = (ImageButton) convertView.findViewById(R.id.ib_gataway);
		tv_equipment = (TextView) convertView
				.findViewById(R.id.tv_equipment);
		mygridview = (MyGridView) convertView.findViewById(R.id.mygridview);
		tv_equipment.setTextColor(Color.BLACK);// 设置颜色
		String gName = list.get(position);// 获取房间名
		tv_equipment.setText(gName);

		/**
		 * 查看房间中有没有网关
		 */
		String groupNum = listGroupNum.get(position);

		LogUtil.e("网关集合", gateList.toString() + "");
		LogUtil.e("网关集合", gateList.size() + "");

		// Every gate is checked, with no early exit; a match shows the gateway button and tags it
		// with the row index so onClick can find the room.
		for (Gate gate : gateList) {
			String devGroup = gate.getDevgroup();
			if (groupNum.equals(devGroup)) {
				gateGroupName = gate.getAlias();// 网关名称
				gateType = gate.getDevtype();
				gateId = gate.getDevid();
				ib_gataway.setVisibility(View.VISIBLE);// 显示
				ib_gataway.setTag(position);
			}
		}

		// The grid adapter is fetched by the same index as the name, so gList must stay in step
		// with list.
		adapterGridView = gList.get(position);

		// 将对象传给MyGridview
		mygridview.setAdapter(adapterGridView);// 通过adapter导入gridview的数据

		// 只要在别人的房间里，那么编辑、邀请和网关按钮都不显示
		for (String otherGroupNum : listOtherGroups) {
			if (groupNum.equals(otherGroupNum)) {
				ib_pen.setVisibility(View.GONE);// 隐藏编辑按钮
				ib_addf.setVisibility(View.GONE);// 隐藏邀请按钮
				ib_gataway.setVisibility(View.GONE);
			}
		}

		/** Item里面Gridview的点击事件 **/
		mygridview.setOnItemClickListener(new OnItemClickListener(
				adapterGridView.items, adapterGridView, position));

		/** 按钮的点击事件 **/

		// 给点击的Item备注部分，给实例的对象设置tag，用来标识是哪个Group被点击
		ib_close.setTag(position);
		// Tags hold the row index as an Integer; onClick reads them back either by casting or
		// through toString and parseInt.
		ib_pen.setTag(position);
		ib_addf.setTag(position);

		// Listeners are attached even when a button is hidden; a GONE button cannot be tapped.
		ib_gataway.setOnClickListener(this);
		ib_close.setOnClickListener(this);
		ib_pen.setOnClickListener(this);
		ib_addf.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_gataway:// 点击网关时 跳转到网关界面
			MyEquipmentsActivity ma = (MyEquipmentsActivity) context;

			// The gates are scanned again because the shared gateway fields may still hold values
			// from whichever row getView bound last.
			String gNum = listGroupNum.get((Integer) v.getTag());
			for (Gate gate : gateList) {
				String devGroup = gate.getDevgroup();
				if (gNum.equals(devGroup)) {
					gateGroupName = gate.getAlias();// 网关名称
					gateType = gate.getDevtype();
					gateId = gate.getDevid();
				}
			}

			Intent intent = new Intent();
			intent.setClass(context, MyEquipmentDetilsActivity.class);
			intent.putExtra("eGroupNum", listGroupNum.get((Integer) v.getTag()));
			intent.putExtra("eName", gateGroupName);
			intent.putExtra("eType", gateType);
			intent.putExtra("eId", gateId);
			// Both casts require listOtherGroups to be an ArrayList at runtime, or a
			// ClassCastException is thrown.
			intent.putStringArrayListExtra("list",
					(ArrayList<String>) listOtherGroups);
			intent.putExtra("userId", userId);
			// Request code 111 marks results coming back from the gateway detail screen.
			ma.startActivityForResult(intent, 111);// 参数requestCode是区别回调函数onActivityResult是哪个activity调用的
			break;
		/**
		 * 删除房间
		 */
		case R.id.ib_close:
			showDeleteRoomDialog(Integer.parseInt(v.getTag().toString()));
			break;
		/**
		 * 修改名称
		 */
		case R.id.ib_pen:
			// The row's gateway button is found under the pen button's parent and passed along, so
			// the rename callbacks can show it again on that same row view.
			showReplaceRoomNameDialog(Integer.parseInt(v.getTag().toString()), (ImageButton) ((View) v.getParent()).findViewById(R.id.ib_gataway));
			break;
		/**
		 * 邀请好友
		 */
		case R.id.ib_addf:
			showInvitePersonDialog(Integer.parseInt(v.getTag().toString()));
			break;
		default:
			break;
		}

	}

	/**
	 * 邀请好友界面
	 * 
	 * @param position
	 */
	private void showInvitePersonDialog(final int position) {

		// Each dialog follows the same order: create, show, resize the window, then replace the
		// content with the inflated layout.
		Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		View view = View.inflate(context, R.layout.dialog_invite_people, null);
		TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		TextView bt_submit = (TextView) view.findViewById(R.id.bt_submit);
		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
		TextView tv_invite_people = (TextView) view
				.findViewById(R.id.tv_invite_people);
		final EditText et_invite_name = (EditText) view
				.findViewById(R.id.et_invite_person);

		tv_delete.setTextColor(Color.BLACK);
		bt_submit.setTextColor(Color.BLACK);
		bt_cancel.setTextColor(Color.RED);
		tv_invite_people.setTextColor(Color.BLACK);

		// Giving the AlertDialog an EditText through setView before show lets the dialog allow the
		// soft keyboard, which the EditText in the content view set later relies on.
		dialog.setView(new EditText(context));
		dialog.show();

		// 设置dialog的大小
		WindowManager m = dialog.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值

		p.height = LayoutParams.WRAP_CONTENT;
		// Width is 80 percent of the display width, truncated to an int; for example, a
		// 1080-pixel-wide display gives (int)(864.0) = 864 pixels.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8

		dialog.getWindow().setAttributes(p);

		// Called after show, this replaces the dialog's whole layout with the inflated view, which
		// is why the button listeners are attached to that view.
		dialog.setContentView(view);

		/**
		 * 提交按钮的点击事件
		 */
		bt_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String inviteName = et_invite_name.getText().toString();

				// An empty name leaves the dialog open and shows a toast, and no request is sent.
				if (TextUtils.isEmpty(inviteName)) {
					Toast.makeText(context, "邀请人不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {

					dialog.dismiss();

					// 判断网络状况
					if (networkUtil.isConnected(context)) {

						dialog.dismiss();

						// The invitation targets the room's group number at the position captured
						// when the dialog was opened.
						String invitePersonUrl = Url.invitePerson(inviteName,
								listGroupNum.get(position));

						httpUtils.send(HttpRequest.HttpMethod.POST,
								invitePersonUrl, new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
										Toast.makeText(context,
												"网络连接失败,请稍后重试",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										// An empty response body is treated as a server error.
										if (TextUtils.isEmpty(responseInfo.result)) {
											mea.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													Toast.makeText(
															context,
															"服务器出错,请稍后重试",
															Toast.LENGTH_SHORT)
															.show();
												}
											});

										} else {
											// The body is parsed into a map and its errcode value
											// is turned into an int. The known codes each map to a
											// toast: 0 is success, 50013 is already invited, 50014
											// is inviting oneself, -1 is system busy and 50011 is
											// no such user.
											int inviteCode = Integer.parseInt(JsonUtil
													.parseJsonToMap(
															responseInfo.result)
													.get("errcode").toString());

											switch (inviteCode) {
											case 0:
												// 邀请成功
												mea.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(context,
																"邀请成功",
																Toast.LENGTH_SHORT)
																.show();
													}
												});
												break;
											case 50013:
												// 用户已邀请
												mea.runOnUiThread(new Runnable() {
													public void run() {
														Toast.makeText(context,
																"用户已邀请",
																Toast.LENGTH_SHORT)
																.show();
													};
												});
												break;
											case 50014:
												// 不能邀请自己
												mea.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(context,
																"不能邀请自己",
																Toast.LENGTH_SHORT)
																.show();
													}
												});
												break;
											case -1:
												// 系统繁忙
												mea.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(context,
																"系统繁忙",
																Toast.LENGTH_SHORT)
																.show();
													}
												});
												break;
											case 50011:
												// 用户不存在
												mea.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(context,
																"用户不存在",
																Toast.LENGTH_SHORT)
																.show();
													}
												});

												break;
											// Any other code produces no feedback at all.
											default:
												break;
											}
										}
									}
								});

					} else {
						Toast.makeText(context, "网络连接失败,请检查网络",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		/**
		 * 取消按钮的点击事件
		 */
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

	}

	/**
	 * Builds the same invite URL as the dialog path but returns the result of HttpHelper.post
	 * directly instead of going through the callback.
	 */
	private String invitePerson(String inviteName, String eGroupNum) {
		String invitePersonUrl = Url.invitePerson(inviteName, eGroupNum);
		String invitePersonResult = HttpHelper.post(invitePersonUrl);
		return invitePersonResult;
	}

	/**
	 * 修改房间名称
	 * 
	 * @param position
	 * @param ib_gataway 这一行的网关按钮
	 */
	private void showReplaceRoomNameDialog(final int position, final ImageButton ib_gataway) {
		// Follows the same create, show, resize, setContentView order as the invite dialog, with
		// an EditText for the new room name.
		Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		View view = View
				.inflate(context, R.layout.dialog_replace_room_name, null);

		TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		TextView bt_submit = (TextView) view.findViewById(R.id.bt_submit);
		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
		TextView tv_invite_people = (TextView) view
				.findViewById(R.id.tv_invite_people);

		final EditText et_roomname = (EditText) view
				.findViewById(R.id.et_roomname);

		tv_delete.setTextColor(Color.BLACK);
		bt_submit.setTextColor(Color.BLACK);
		bt_cancel.setTextColor(Color.RED);
		tv_invite_people.setTextColor(Color.BLACK);

		dialog.setView(new EditText(context));
		dialog.show();

		// 设置dialog的大小
		WindowManager m = dialog.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值

		p.height = LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8

		dialog.getWindow().setAttributes(p);

		dialog.setContentView(view);

		bt_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Declared final so the success callback can write it into list.
				final String newName = et_roomname.getText().toString();

				if (TextUtils.isEmpty(newName)) {
					Toast.makeText(context, "房间名称不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {

					dialog.dismiss();

					// 判断网络状况
					if (networkUtil.isConnected(context)) {

						// Throws NumberFormatException if the stored group number is not a decimal
						// integer.
						int replaceGroupNum = Integer.parseInt(listGroupNum
								.get(position));

						String replaceGroupNameUrl = Url.replaceGroupName(
								replaceGroupNum, newName);

						httpUtils.send(HttpRequest.HttpMethod.POST,
								replaceGroupNameUrl,
								new RequestCallBack<String>() {
									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
										Toast.makeText(context,
												"网络连接失败,请稍后重试",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										// A body of "{}" is treated as a server error, the same as
										// an empty body.
										if (TextUtils
												.isEmpty(responseInfo.result)
												|| "{}".equals(responseInfo.result)) {
											mea.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													Toast.makeText(
															context,
															"服务器出错,请稍后重试",
															Toast.LENGTH_SHORT)
															.show();

													// Even on the error branch, the gates for this room
													// are scanned again and the passed-in gateway button
													// is made visible and re-tagged.
													String groupNum = listGroupNum
															.get(position);
													for (Gate gate : gateList) {
														String devGroup = gate
																.getDevgroup();
														if (groupNum
																.equals(devGroup)) {
															gateGroupName = gate
																	.getAlias();// 网关名称
															gateType = gate
																	.getDevtype();
															gateId = gate
																	.getDevid();
															ib_gataway
																	.setVisibility(View.VISIBLE);// 显示
															ib_gataway
																	.setTag(position);
														}
													}
												}
											});

										} else {
											// The outcome is read from the errmsg text rather than
											// from a numeric code: "success" renames the row,
											// "system busy" shows a toast, and anything else is
											// silent.
											switch (JsonUtil
													.parseJsonToMap(responseInfo.result)
													.get("errmsg").toString()) {
											case "success":
												mea.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// Only the name list changes; notifyDataSetChanged
														// makes the ListView call getView again, which reads
														// the new name from list.
														list.set(position,
																newName);
														notifyDataSetChanged();// 刷新列表

														String groupNum = listGroupNum
																.get(position);
														for (Gate gate : gateList) {
															String devGroup = gate
																	.getDevgroup();
															if (groupNum
																	.equals(devGroup)) {
																gateGroupName = gate
																		.getAlias();// 网关名称
																gateType = gate
																		.getDevtype();
																gateId = gate
																		.getDevid();
																ib_gataway
																		.setVisibility(View.VISIBLE);// 显示
																ib_gataway
																		.setTag(position);
															}
														}
													}
												});
												break;
											case "system busy":
												mea.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(context,
																"系统繁忙",
																Toast.LENGTH_SHORT)
																.show();

														// Same gate rescan as the other branches, done after
														// the busy toast.
														String groupNum = listGroupNum
																.get(position);
														for (Gate gate : gateList) {
															String devGroup = gate
																	.getDevgroup();
															if (groupNum
																	.equals(devGroup)) {
																gateGroupName = gate
																		.getAlias();// 网关名称
																gateType = gate
																		.getDevtype();
																gateId = gate
																		.getDevid();
																ib_gataway
																		.setVisibility(View.VISIBLE);// 显示
																ib_gataway
																		.setTag(position);
															}
														}
													}
												});
												break;
											// Any other errmsg leaves the row unchanged and shows
											// nothing.
											default:
												break;
											}
										}

									}
								});

					} else {
						Toast.makeText(context, "网络连接失败,请检查网络",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		/** 取消按钮 **/
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

	}

	/**
	 * Returns the body that HttpHelper.post gives for the rename URL, without the dialog or the UI
	 * updates.
	 */
	protected String replaceRoomName(int groupNum, String newName) {
		String replaceGroupName = Url.replaceGroupName(groupNum, newName);
		String replaceGroupNameData = HttpHelper.post(replaceGroupName);
		return replaceGroupNameData;
	}

	/**
	 * 删除房间界面
	 */
	private void showDeleteRoomDialog(final int position) {
		// This dialog has no EditText, so unlike the other two it skips setView before show.
		Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		View view = View.inflate(context, R.layout.dialog_delete_room, null);
		TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		TextView bt_submit = (TextView) view.findViewById(R.id.bt_submit);
		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);

		tv_delete.setTextColor(Color.BLACK);
		bt_submit.setTextColor(Color.BLACK);
		bt_cancel.setTextColor(Color.RED);

		dialog.show();

		// 设置dialog的大小
		WindowManager m = dialog.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值

		p.height = LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8

		dialog.getWindow().setAttributes(p);

		dialog.setContentView(view);

		bt_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog closes before the connectivity check, so a failed check only shows a
				// toast.
				dialog.dismiss();

				// 判断网络状况
				if (networkUtil.isConnected(context)) {

					// 删除房间
					Toast.makeText(context, "正在删除房,请稍候", Toast.LENGTH_SHORT)
							.show();

					LogUtil.e(AdapterMyEquipments.this, listGroupNum.size()
							+ "-------------");
					LogUtil.e(AdapterMyEquipments.this, listGroupNum
							.get(position) + "-------------");

					int groupNum = Integer.parseInt(listGroupNum.get(position));

					// Unlike rename, the delete URL also carries userId.
					String deleteGroupUrl = Url.deleteGroup(groupNum, userId);

					httpUtils.send(HttpRequest.HttpMethod.POST, deleteGroupUrl,
							new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									Toast.makeText(context, "网络连接失败,请稍候重试",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {

									if (TextUtils.isEmpty(responseInfo.result)) {
										mea.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(context,
														"服务器出错,请稍后重试",
														Toast.LENGTH_SHORT)
														.show();
											}
										});

									} else {
										// The known errmsg values each map to a toast or a
										// removal: "success", "system busy", "network error" and
										// "del error". Any other value is silent.
										switch (JsonUtil
												.parseJsonToMap(responseInfo.result)
												.get("errmsg").toString()) {
										case "success":
											mea.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// The entry is removed from list and listGroupNum at
													// the same index, and from gList further down, so
													// all three stay aligned for later getView calls.
													list.remove(position);
													listGroupNum
															.remove(position);

													notifyDataSetChanged();// 刷新列表

													// 房间内有类型为2或7的设备时发广播
													AdapterGridView adapterGridView = gList
															.get(position);
													List<Map<String, Object>> items = adapterGridView.items;

													// The broadcast check needs more than one grid item.
													// The loop stops at the first device whose type is 2
													// or 7, so at most one broadcast is sent; for
													// example, types 3, 7, 2 send a single broadcast
													// when 7 is reached.
													if (items.size() > 1) {
														for (Map<String, Object> map : items) {
															int dtypes = (Integer) map
																	.get("imageItem");
															if (dtypes == 2
																	|| dtypes == 7) {
																// 发广播
																Intent intentBroad = new Intent();
																// Receivers must register for exactly this action
																// string to hear about the deletion.
																intentBroad
																		.setAction("com.pb.itisforlife.receiver");
																mea.sendBroadcast(intentBroad);
																break;
															}
														}
													}

													// Removed last; after this, gList.get(i) again
													// belongs to the room at list.get(i).
													gList.remove(position);
												}
											});

											break;
										case "system busy":
											mea.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(context,
															"系统繁忙",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
											break;
										case "network error":
											mea.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(context,
															"网络异常",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
											break;
										case "del error":
											mea.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(context,
															"删除失败",
															Toast.LENGTH_SHORT)
															.show();
												}
											});
											break;
										default:
											break;
										}
									}
								}
							});

				} else {
					// 网络异常
					Toast.makeText(context, "网络连接失败,请检查网络",
							Toast.LENGTH_SHORT).show();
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

	/**
	 * Returns the body that HttpHelper.post gives for the delete URL built from the group number
	 * and user id.
	 */
	protected String removeRoom(int groupNum, int userId) {
		String deleteGroupUrl = Url.deleteGroup(groupNum, userId);
		String deleteGroupData = HttpHelper.post(deleteGroupUrl);
		return deleteGroupData;
	}

	/****** 房间内设备网格的点击事件 ************/
	public class OnItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		public static final String SER_KEY = "com.pb.ser";
		/**
		 * This is the row adapter's own items list, so grid positions index into it directly.
		 */
		public List<Map<String, Object>> items;
		public AdapterGridView adapterGridView;
		/**
		 * The row index at bind time; after a deletion shifts rows, getView creates a new listener
		 * with the updated index.
		 */
		public int listItemPosition;

		public OnItemClickListener(List<Map<String, Object>> items,
				AdapterGridView adapterGridView, int listItemPosition) {
			this.items = items;
			this.adapterGridView = adapterGridView;
			this.listItemPosition = listItemPosition;
		}

		/**
		 * The grid's last cell opens the scanner with request code 102. Any other cell opens the
		 * device detail screen with request code 101.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// 判断被点击的是不是最后一项
			if (position == parent.getCount() - 1) {
				// 跳转到扫码界面
				Intent intent = new Intent(context, CaptureActivity.class);
				// Passes the row index so the scan result can be matched back to the right room.
				intent.putExtra("listItemPosition", listItemPosition);
				((MyEquipmentsActivity) context).startActivityForResult(intent,
						102);// 参数requestCode是区别回调函数onActivityResult是哪个activity调用的

			} else {
				// 把被点击设备的信息传到详情界面
				Map<String, Object> map = items.get(position);

				// Each item map must hold an Integer under imageItem, a String under infoItem and
				// a value under textItem; other types fail the casts.
				int equipmentType = (Integer) map.get("imageItem");
				String equipmentId = (String) map.get("infoItem");
				LogUtil.e(MyEquipmentsActivity.class, equipmentId);

				LogUtil.e(MyEquipmentsActivity.class, equipmentType
						+ ")))))))))))))))))");
				LogUtil.e(MyEquipmentsActivity.class, listGroupNum
						.get(listItemPosition)
						+ ")))))))))))))))))");

				Intent intent = new Intent();
				intent.setClass(context, MyEquipmentDetilsActivity.class);
				intent.putExtra("eGroupNum", listGroupNum.get(listItemPosition));
				intent.putExtra("eName", map.get("textItem").toString());
				// The type is sent as a String, built by concatenating it with an empty string.
				intent.putExtra("eType", equipmentType + "");
				intent.putExtra("eId", equipmentId);
				// Both lists must be ArrayList instances at runtime for these casts to succeed.
				intent.putStringArrayListExtra("list",
						(ArrayList<String>) listOtherGroups);
				intent.putStringArrayListExtra("listEquipmentNames",
						(ArrayList<String>) listEquipmentNames);
				intent.putExtra("userId", userId);

				intent.putExtra("saad", "sjhoi");

				((MyEquipmentsActivity) context).startActivityForResult(intent,
						101);// 参数requestCode是区别回调函数onActivityResult是哪个activity调用的
			}
		}
	}

	/**
	 * Builds the equipment query URL from the type and id and returns whatever body
	 * HttpHelper.post gives for it.
	 */
	public String selectEquipmetnInfo(int equipmentType, String equipmentId) {
		// 发送网络请求,查询设备信息
		String equipmentInfo = Url.getEquipmentInfo(equipmentType, equipmentId);

		String equipmentInfodetils = HttpHelper.post(equipmentInfo);

		return equipmentInfodetils;
	}

}
