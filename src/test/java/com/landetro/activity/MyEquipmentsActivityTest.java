/*
 * Robolectric tests for the equipment overview, which lists the user's rooms, each with a grid of
 * its devices, followed by rooms shared with the user. seed and open prepare user 7's data and the
 * screen. row, grid, icon, clickCell, dialog and submit read and drive the laid-out list, and scan
 * runs a QR code through CaptureActivity's camera callback. Most helpers are static and reused by
 * MyEquipmentDetilsActivityTest. Each action is followed by FakeServer.settle and layout() before
 * views are read.
 */
package com.landetro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareza.Zxing.Demo.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pb.itisforlife.HomePageActivity;
import com.pb.itisforlife.R;
import com.pb.server.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyEquipmentsActivityTest {

	private FakeServer server;
	/**
	 * Set by open() inside each test, since some tests change server tables before the screen
	 * loads.
	 */
	private MyEquipmentsActivity mea;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		seed(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** User 7 with the room 客厅 (gateway, online socket, offline sensor), the empty room 书房, and 卧室 that user 8 shares. */
	static void seed(FakeServer server) {
		// Group 13 belongs to user 8 and reaches user 7 only through the cares row, which puts it
		// in the third, shared row.
		server.insert("users", "userid", "7", "account", "tester");
		server.insert("users", "userid", "8", "account", "mother");
		server.insert("groups", "gid", "11", "name", "客厅", "userid", "7");
		server.insert("groups", "gid", "12", "name", "书房", "userid", "7");
		server.insert("groups", "gid", "13", "name", "卧室", "userid", "8");
		server.insert("cares", "gid", "13", "userid", "7");
		server.insert("devices", "devid", "GW00000000000001", "devtype", "0", "devgroup", "11", "name", "网关", "userid", "7");
		server.insert("devices", "devid", "SK00000000000001", "devtype", "4", "devgroup", "11", "name", "插座", "userid", "7");
		// The sensor is stored with online "0", and the overview test expects its own icon
		// resource for it.
		server.insert("devices", "devid", "TS00000000000001", "devtype", "7", "devgroup", "11", "name", "传感器", "userid", "7", "online", "0");
	}

	/** Opens 我的设备 the way the settings tab does, for the logged-in user 7, and waits for the load. */
	static MyEquipmentsActivity open() {
		// The screen reads the logged-in user from the itisforlife preferences, so userid 7 must
		// be stored before the screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE).edit().putString("userid", "7").commit();
		MyEquipmentsActivity mea = Robolectric.buildActivity(MyEquipmentsActivity.class).setup().get();
		online();
		FakeServer.settle();
		layout();
		return mea;
	}

	/**
	 * Android hands a receiver registered in onCreate the sticky connectivity broadcast later, through the main
	 * looper; Robolectric would hand it at once, inside onCreate, so it is sent once the screen is up.
	 */
	static void online() {
		// A normal, not sticky, broadcast: only receivers registered at this moment receive it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	static void layout() {
		// Runs main-looper work due within 100 ms of fake time, so posted layout and delayed tasks
		// finish and list rows exist as children.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static View row(MyEquipmentsActivity mea, int position) {
		// getChildAt counts laid-out children, so the index matches the adapter position only
		// after layout() and while the list is unscrolled.
		return ((ListView) mea.findViewById(R.id.lv_myquipment)).getChildAt(position);
	}

	static GridView grid(MyEquipmentsActivity mea, int position) {
		return (GridView) row(mea, position).findViewById(R.id.mygridview);
	}

	static int icon(GridView grid, int cell) {
		// Returns the resource id the cell's drawable was created from, so icons can be compared
		// as R.drawable values.
		return shadowOf(((ImageView) grid.getChildAt(cell).findViewById(R.id.image_item)).getDrawable()).getCreatedFromResId();
	}

	static void clickCell(MyEquipmentsActivity mea, int row, int cell) {
		GridView grid = grid(mea, row);
		// Passes the cell view with its index as both position and id, the values a real tap
		// delivers.
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void submit(String text) {
		AlertDialog dialog = dialog();
		// Room dialogs use et_roomname and the invite dialog uses et_invite_person, so one helper
		// types into whichever is present, submits, settles and lays out.
		View input = dialog.findViewById(R.id.et_roomname) != null ? dialog.findViewById(R.id.et_roomname) : dialog.findViewById(R.id.et_invite_person);
		((EditText) input).setText(text);
		dialog.findViewById(R.id.bt_submit).performClick();
		FakeServer.settle();
		layout();
	}

	@Test
	public void overviewShowsRoomsDevicesAndSharedRooms() {
		mea = open();
		assertEquals("客厅", ((TextView) row(mea, 0).findViewById(R.id.tv_equipment)).getText().toString());
		assertEquals(View.VISIBLE, row(mea, 0).findViewById(R.id.ib_gataway).getVisibility());
		GridView livingRoom = grid(mea, 0);
		// Three cells: the socket, the offline sensor and the trailing more cell; the gateway gets
		// the row's own button instead of a cell.
		assertEquals(3, livingRoom.getAdapter().getCount());
		assertEquals(R.drawable.zhinengchazuo, icon(livingRoom, 0));
		assertEquals(R.drawable.shiduganyingqiout, icon(livingRoom, 1));
		assertEquals(R.drawable.more, icon(livingRoom, 2));
		// 书房 has no gateway, so its gateway button is gone.
		assertEquals(View.GONE, row(mea, 1).findViewById(R.id.ib_gataway).getVisibility());
		// 别人的房间:没有编辑、邀请按钮,也没有"+"
		assertEquals("卧室", ((TextView) row(mea, 2).findViewById(R.id.tv_equipment)).getText().toString());
		assertEquals(View.GONE, row(mea, 2).findViewById(R.id.ib_pen).getVisibility());
		assertEquals(View.GONE, row(mea, 2).findViewById(R.id.ib_addf).getVisibility());
		assertEquals(View.GONE, grid(mea, 2).getAdapter().getView(0, null, grid(mea, 2)).getVisibility());
		// After this load, the update button's drawable must be update_no.
		assertEquals(R.drawable.update_no, shadowOf(((ImageView) mea.findViewById(R.id.ib_update)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void refreshShowsWhatChangedOnTheServer() {
		mea = open();
		// The new device exists only on the server until the refresh button reloads it, which
		// gives 书房 the device plus the add cell.
		server.insert("devices", "devid", "SK00000000000002", "devtype", "4", "devgroup", "12", "name", "台灯", "userid", "7");
		mea.findViewById(R.id.ib_refresh).performClick();
		FakeServer.settle();
		layout();
		assertEquals("刷新完成", ShadowToast.getTextOfLatestToast());
		assertEquals(2, grid(mea, 1).getAdapter().getCount());
	}

	@Test
	public void withoutRoomsTheAddRoomDialogOpensAndAddsTheFirstRoom() {
		// Emptying rooms, devices and cares makes the overview open the add-room dialog on its
		// own.
		server.table("groups").clear();
		server.table("devices").clear();
		server.table("cares").clear();
		mea = open();
		assertEquals("添加房间", ((TextView) dialog().findViewById(R.id.tv_delete)).getText().toString());
		// A name made only of spaces is refused with the empty-name toast.
		submit("  ");
		assertEquals("房间名称不能为空", ShadowToast.getTextOfLatestToast());
		EditText name = (EditText) dialog().findViewById(R.id.et_roomname);
		// The field drops '#' and caps the name at five characters, so 客厅123456 is cut to 客厅123.
		name.setText("客厅#1");
		assertEquals("客厅1", name.getText().toString());
		name.setText("客厅123456");
		assertEquals("客厅123", name.getText().toString());
		dialog().findViewById(R.id.bt_submit).performClick();
		FakeServer.settle();
		layout();
		// The new room is stored for user 7 and shown as the first row.
		assertEquals("客厅123", server.find("groups", "userid", "7").get("name"));
		assertEquals("客厅123", ((TextView) row(mea, 0).findViewById(R.id.tv_equipment)).getText().toString());
		// 第一个房间建好后提示扫码添加设备
		assertEquals("您现在可以扫描设备上的二维码,为这个房间添加设备了", ((TextView) dialog().findViewById(R.id.tv_delete)).getText().toString());
		// Confirming the scan prompt starts CaptureActivity.
		dialog().findViewById(R.id.bt_submit).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(mea).getNextStartedActivity().getComponent().getClassName());
		// 新房间用第一个预置模式:加进环境探测器后,首页显示这个模式,没有错误提示
		server.insert("models", "model_id", "1", "model_name", "春季", "color", "", "userid", "");
		server.find("users", "userid", "7").put("city", "深圳");
		server.insert("cities", "name", "深圳", "tmp", "26", "hum", "70", "pm25", "40", "update", "2026-12-16 10:00:00");
		// The new room's gid is read back from the server because the test never set it.
		server.insert("devices", "devid", "EV00000000000001", "devtype", "2", "devgroup", server.find("groups", "userid", "7").get("gid"));
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		FakeServer.settle();
		// The home screen's mode tab must show the spring picture, and no busy toast may have
		// appeared.
		assertEquals(R.drawable.springmodel, shadowOf(home.findViewById(R.id.home_page_tab_home_mode).getBackground()).getCreatedFromResId());
		assertFalse(ShadowToast.showedToast("系统繁忙"));
	}

	@Test
	public void renameRoom() {
		mea = open();
		row(mea, 0).findViewById(R.id.ib_pen).performClick();
		submit("大客厅");
		assertEquals("大客厅", server.find("groups", "gid", "11").get("name"));
		assertEquals("大客厅", ((TextView) row(mea, 0).findViewById(R.id.tv_equipment)).getText().toString());
		// 名称里的空格和&原样保存
		row(mea, 0).findViewById(R.id.ib_pen).performClick();
		// Submitted names keep their spaces and '&' unchanged on the server.
		submit("客厅 & 餐厅");
		assertEquals("客厅 & 餐厅", server.find("groups", "gid", "11").get("name"));
	}

	@Test
	public void failedRenameLeavesOtherRowsGatewayButtonAlone() {
		mea = open();
		// Removing group 11 on the server makes the rename fail; the error path must not make the
		// gateway button appear on the other rows.
		server.table("groups").remove(server.find("groups", "gid", "11"));
		row(mea, 0).findViewById(R.id.ib_pen).performClick();
		submit("大客厅");
		assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, row(mea, 1).findViewById(R.id.ib_gataway).getVisibility());
		assertEquals(View.GONE, row(mea, 2).findViewById(R.id.ib_gataway).getVisibility());
	}

	@Test
	public void deleteRoomTellsTheHomeScreenWhenItHeldASensor() {
		mea = open();
		// ib_close on the first room, once confirmed, removes the room and its devices; because
		// the room held a sensor, the last broadcast sent carries the home receiver's action.
		row(mea, 0).findViewById(R.id.ib_close).performClick();
		dialog().findViewById(R.id.bt_submit).performClick();
		FakeServer.settle();
		layout();
		assertNull(server.find("groups", "gid", "11"));
		assertNull(server.find("devices", "devgroup", "11"));
		assertEquals("书房", ((TextView) row(mea, 0).findViewById(R.id.tv_equipment)).getText().toString());
		// The adapter count minus one is compared, so one item beyond the two remaining rooms is
		// expected.
		assertEquals(2, ((ListView) mea.findViewById(R.id.lv_myquipment)).getAdapter().getCount() - 1);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.pb.itisforlife.receiver", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void inviteSharesTheRoomAndNamesTheServersRefusals() {
		mea = open();
		// Invites go by account name; mother is user 8, so a cares row for group 11 with userid 8
		// appears, and repeat or unknown names return different toasts.
		row(mea, 0).findViewById(R.id.ib_addf).performClick();
		submit("mother");
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		assertEquals("8", server.find("cares", "gid", "11").get("userid"));
		row(mea, 0).findViewById(R.id.ib_addf).performClick();
		submit("mother");
		assertEquals("用户已邀请", ShadowToast.getTextOfLatestToast());
		row(mea, 0).findViewById(R.id.ib_addf).performClick();
		submit("nobody");
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the room's "+" cell, shows the scan screen's camera a frame holding the code as a QR code, returns its result and waits for AddDevJudge. */
	static ShadowActivity.IntentForResult scan(MyEquipmentsActivity mea, int row, String code) {
		layout();
		// A room's last cell is the add cell; it must start scanning for request 102, with the row
		// index as listItemPosition.
		clickCell(mea, row, grid(mea, row).getAdapter().getCount() - 1);
		ShadowActivity.IntentForResult started = shadowOf(mea).getNextStartedActivityForResult();
		assertEquals(102, started.requestCode);
		assertEquals(row, started.intent.getIntExtra("listItemPosition", -1));
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		try {
			// CaptureActivity's camera field is private, so it is read by reflection to reach the
			// camera's preview size and its shadow's preview callback.
			Field field = CaptureActivity.class.getDeclaredField("camera");
			field.setAccessible(true);
			Camera camera = (Camera) field.get(capture);
			Camera.Size size = camera.getParameters().getPreviewSize();
			// Encodes the code as a QR matrix the same size as the preview frame.
			BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
			// Sized for a 4:2:0 YUV frame: one luminance byte per pixel, then half as many bytes
			// for chroma; everything is set to 128 before the loop overwrites the luminance part.
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			Arrays.fill(frame, (byte) 128);
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					// Dark QR modules become luminance 0 and light ones 255.
					frame[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
				}
			}
			// Delivering the frame makes CaptureActivity decode it and finish, as the next
			// assertion requires.
			shadowOf(camera).invokePreviewCallback(frame);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		assertTrue(capture.isFinishing());
		// Hands the scan result back to the overview, which may ask the server and then start an
		// add screen for a result; null comes back when nothing is started.
		shadowOf(mea).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		FakeServer.settle();
		return shadowOf(mea).getNextStartedActivityForResult();
	}

	@Test
	public void scannedCodeOpensTheAddScreenOfItsType() {
		mea = open();
		// A 20-character code splits into a 16-character device id and a 4-digit type, so
		// SK000000000000090004 gives SK00000000000009, "0004" and equipmentType 4.
		ShadowActivity.IntentForResult socket = scan(mea, 0, "SK000000000000090004");
		assertEquals(AddEquipmentActivity.class.getName(), socket.intent.getComponent().getClassName());
		assertEquals(104, socket.requestCode);
		assertEquals("SK00000000000009", socket.intent.getStringExtra("equipmentId"));
		assertEquals("0004", socket.intent.getStringExtra("equipmentTypeNumAdd"));
		assertEquals(4, socket.intent.getIntExtra("equipmentType", -1));
		// The room's gid and name come from row 0, and on this screen userId is passed as a
		// string.
		assertEquals("11", socket.intent.getStringExtra("eGroupNum"));
		assertEquals("客厅", socket.intent.getStringExtra("eGroupName"));
		assertEquals("7", socket.intent.getStringExtra("userId"));
		ShadowActivity.IntentForResult gateway = scan(mea, 1, "GW000000000000090000");
		assertEquals(AddGateActivity.class.getName(), gateway.intent.getComponent().getClassName());
		assertEquals("12", gateway.intent.getStringExtra("eGroupNum"));
		ShadowActivity.IntentForResult controller = scan(mea, 1, "TG000000000000090006");
		assertEquals(AddTemGatewayActivity.class.getName(), controller.intent.getComponent().getClassName());
		// 书房没有网关
		ShadowActivity.IntentForResult noGate = scan(mea, 1, "SK000000000000090004");
		assertEquals(AddEquipmentNoGateActivity.class.getName(), noGate.intent.getComponent().getClassName());
		assertEquals("0004", noGate.intent.getStringExtra("equipmentTypeNum"));
		assertEquals(7, noGate.intent.getIntExtra("userId", -1));
	}

	@Test
	public void scannedCodeTheServerRefusesShowsWhy() {
		// A socket already owned by user 8, used for the third refusal.
		server.insert("devices", "devid", "SK00000000000008", "devtype", "4", "devgroup", "13", "name", "插座", "userid", "8");
		mea = open();
		// Each refused code makes scan return null because no add screen is started; the toast
		// gives the reason.
		assertNull(scan(mea, 0, "GW000000000000090000"));
		assertEquals("分组中已有网关", ShadowToast.getTextOfLatestToast());
		assertNull(scan(mea, 0, "TS000000000000090007"));
		assertEquals("该组已经有温湿度感应器", ShadowToast.getTextOfLatestToast());
		assertNull(scan(mea, 0, "SK000000000000080004"));
		assertEquals("用户mother已添加此设备", ShadowToast.getTextOfLatestToast());
		// An unreadable code must be rejected before any request is sent, so the log size stays
		// the same.
		int asked = server.requests.size();
		assertNull(scan(mea, 0, "12345"));
		assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
		assertEquals(asked, server.requests.size());
	}
}
