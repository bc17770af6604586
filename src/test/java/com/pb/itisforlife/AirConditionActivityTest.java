/*
 * Exercises the air-conditioning screen of environment device E1 in group g1, opened for parameter
 * val_tmp, against a FakeServer seeded with E1, infrared transponder IR1 and socket S1 in the same
 * group. The screen has a remote page tied to a linkage with linkage_way 1 and a socket page tied
 * to linkage_way 0. Tests insert linkage rows before open(), so the two GetDevLink requests the
 * screen sends on start pick them up. Assertions cover the link icon level, panel alpha, button
 * clickability, dialogs and toasts, plus the recorded requests and the commands table. Pairing
 * binds HttpService, which hostHttpService registers with the shadow application.
 */
package com.pb.itisforlife;

import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.server.FakeServer;
import com.pb.service.HttpService;
import com.pb.utils.Constants;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AirConditionActivityTest {

	private FakeServer server;
	/**
	 * The controller is kept so tests can pause, resume or destroy the screen after opening it.
	 */
	private ActivityController<AirConditionActivity> controller;
	private AirConditionActivity ac;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		server.insert("devices", "devid", "E1", "devtype", "2", "devgroup", "g1", "name", "客厅环境");
		server.insert("devices", "devid", "IR1", "devtype", "3", "devgroup", "g1", "name", "红外转发器");
		// S1 starts with switch "2", which the socket page's switch image shows as level 2.
		server.insert("devices", "devid", "S1", "devtype", "4", "devgroup", "g1", "name", "台灯插座", "switch", "2");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Android creates the bound HttpService and hands its binder to whoever binds it. */
	static void hostHttpService() {
		// Robolectric does not start bound services on its own, so the intent is mapped to the
		// binder of an HttpService created here; binding then connects at once.
		Intent service = new Intent(RuntimeEnvironment.getApplication(), HttpService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
				Robolectric.buildService(HttpService.class).create().get().onBind(service));
	}

	/** As the room chooser's "温度" opens it. */
	private void open() {
		hostHttpService();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirConditionActivity.class).putExtra("gname", "g1")
				.putExtra("whereFrom", "val_tmp").putExtra("deviceId", "E1").putExtra("deviceType", "2");
		controller = Robolectric.buildActivity(AirConditionActivity.class, intent).setup();
		ac = controller.get();
		// settle lets both GetDevLink answers reach the screen before any assertion.
		FakeServer.settle();
	}

	private void linkRemote(String state) {
		// Links E1's val_tmp to transponder IR1 with the given remote state as last_status;
		// linkSocket links it to socket S1 instead.
		server.insert("linkages", "devid", "E1", "param", "val_tmp", "linkage_way", "1", "linkage_flag", "IR1", "last_status", state);
	}

	private void linkSocket() {
		server.insert("linkages", "devid", "E1", "param", "val_tmp", "linkage_way", "0", "linkage_flag", "S1");
	}

	/**
	 * The icon is 0 when the current page has no linkage and 1 when it has one, so it changes as
	 * the page changes.
	 */
	private int linkLevel() {
		return ((ImageView) ac.findViewById(R.id.linkage_image_linkage)).getDrawable().getLevel();
	}

	private View view(int id) {
		return ac.findViewById(id);
	}

	private void click(int id) {
		ac.findViewById(id).performClick();
		FakeServer.settle();
	}

	private View inDialog(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private List<String> sent(String key) {
		// Columns come from every commands row in the order they were sent; String.valueOf turns a
		// missing key into "null".
		List<String> values = new ArrayList<String>();
		for (Map<String, Object> c : server.table("commands")) {
			values.add(String.valueOf(c.get(key)));
		}
		return values;
	}

	@Test
	public void eachPageShowsItsOwnLinkageAndTheLinkIconFollowsThePage() {
		linkSocket();
		open();
		// Both startup requests are identical, one for each page.
		assertEquals("[GetDevLink?{d=E1, p=val_tmp}, GetDevLink?{d=E1, p=val_tmp}]", server.requests.toString());
		// The remote panel is dimmed to 0.5 because only the socket linkage exists.
		assertEquals(0.5f, view(R.id.air_condition_box).getAlpha(), 0);
		assertEquals(0, linkLevel());
		click(R.id.tab_indicator_textview_chazuo);
		assertEquals(1, linkLevel());
		assertTrue(view(R.id.tab_indicator_textview_chazuo).isSelected());
		assertEquals(1f, view(R.id.device_root).getAlpha(), 0);
		// The page is changed through the ViewPager rather than its tab, and the looper is idled
		// so the page-change callback updates the icon and tab.
		ac.viewPager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, linkLevel());
		assertTrue(view(R.id.tab_indicator_textview_yaokong).isSelected());
	}

	@Test
	public void pairingTheRemoteLinksItAndReloadsTheRemotePage() {
		open();
		click(R.id.linkage_image_linkage);
		// Requests 0 and 1 are the startup GetDevLink calls, so pairing is request 2.
		assertEquals("StudyIRCode?{d=E1, p=val_tmp}", server.requests.get(2));
		TextView done = (TextView) inDialog(R.id.linkage_dialog_textview_cancle_certain);
		assertEquals("配对成功", ((TextView) inDialog(R.id.linkage_dialog_textview_notify)).getText().toString());
		// Confirming the success dialog reloads the remote page: icon 1 and full alpha, with the
		// linkage row now on the server.
		done.performClick();
		FakeServer.settle();
		assertEquals(1, linkLevel());
		assertEquals(1f, view(R.id.air_condition_box).getAlpha(), 0);
		assertEquals("IR1", server.find("linkages", "linkage_way", "1").get("linkage_flag"));
	}

	@Test
	public void failedPairingOffersRetryOnTheLearnFailScreen() {
		// paired "0" makes the server refuse the pairing.
		server.find("devices", "devid", "IR1").put("paired", "0");
		open();
		click(R.id.linkage_image_linkage);
		assertEquals("联动红外转发器失败", ShadowToast.getTextOfLatestToast());
		LearnFailActivity fail = (LearnFailActivity) FakeServer.next();
		assertEquals("E1", fail.getIntent().getStringExtra("deviceId"));
		// The retry succeeds once the device is paired again; confirming its dialog finishes the
		// fail screen.
		server.find("devices", "devid", "IR1").put("paired", "1");
		fail.findViewById(R.id.linkage_fail_text_restart).performClick();
		FakeServer.settle();
		inDialog(R.id.linkage_dialog_textview_cancle_certain).performClick();
		assertTrue(fail.isFinishing());
		// Only pause and resume of the air-conditioning screen reload its linkages, and the icon
		// shows the new link.
		controller.pause().resume();
		FakeServer.settle();
		assertEquals(1, linkLevel());
	}

	@Test
	public void pairingErrorsAreReported() {
		// With no transponder in the group, a dialog shows and closes by itself within two seconds
		// of looper time, and no screen starts.
		server.table("devices").remove(server.find("devices", "devid", "IR1"));
		open();
		click(R.id.linkage_image_linkage);
		Dialog noIr = ShadowDialog.getLatestDialog();
		assertTrue(noIr.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(noIr.isShowing());
		assertNull(FakeServer.next());

		// Port 1 on the loopback address refuses connections, so the request fails at the network
		// level; untilToast waits for that toast.
		Constants.SERVER = "127.0.0.1:1";
		click(R.id.linkage_image_linkage);
		FakeServer.untilToast("网络访问失败");
	}

	@Test
	public void systemBusyWhileRetryingClosesThePairingDialog() {
		server.find("devices", "devid", "IR1").put("paired", "0");
		open();
		click(R.id.linkage_image_linkage);
		LearnFailActivity fail = (LearnFailActivity) FakeServer.next();
		// Removing E1 itself makes the retried pairing come back busy, and the dialog is closed.
		server.table("devices").remove(server.find("devices", "devid", "E1"));
		fail.findViewById(R.id.linkage_fail_text_restart).performClick();
		FakeServer.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remoteButtonsSendTheStateWhichBecomesTheLastState() {
		linkRemote("1a000000010105");
		open();
		// The picker reads 26 from the state's leading hex digits 1a.
		assertEquals(26, ((NumberPicker) view(R.id.numberpicker_remotecontrol)).getValue());
		int[] buttons = { R.id.air_condition_cold, R.id.air_condition_hot, R.id.air_condition_jiantou_up, R.id.air_condition_jiantou_down,
				R.id.air_condition_up_down, R.id.air_condition_left_right, R.id.air_conditiion_on_off };
		// Each press sends the whole state built from the previous one; for example up turns 1a
		// into 1b and down turns it back.
		for (int id : buttons) {
			click(id);
		}
		assertEquals("[1a000000010102, 1a000000010105, 1b000000010705, 1a000000010705, 1a000100010405, 1a000101010505, 1a000101000105]",
				sent("ls").toString());
		// Every command goes out with t=2.
		assertEquals("[2, 2, 2, 2, 2, 2, 2]", sent("t").toString());
		assertEquals("1a000101000105", server.find("linkages", "devid", "E1").get("last_status"));
		// After power off, the mode buttons stop taking clicks; pressing power again sends
		// 1a000101010105 and enables them.
		assertEquals("off", view(R.id.air_conditiion_on_off).getTag());
		assertFalse(view(R.id.air_condition_cold).isClickable());
		click(R.id.air_conditiion_on_off);
		assertEquals("1a000101010105", server.find("linkages", "devid", "E1").get("last_status"));
		assertTrue(view(R.id.air_condition_cold).isClickable());
	}

	@Test
	public void pickerSendsOneCommandWhenTheWheelStops() {
		linkRemote("1a000000010102");
		open();
		NumberPicker np = (NumberPicker) view(R.id.numberpicker_remotecontrol);
		for (int value = 25; value >= 23; value--) {
			// setValueInternal with notify true mimics the wheel passing 25, 24 and 23; after 800
			// ms one command for 23 (hex 17) is sent, not three.
			ReflectionHelpers.callInstanceMethod(android.widget.NumberPicker.class, np, "setValueInternal", ClassParameter.from(int.class, value),
					ClassParameter.from(boolean.class, true));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		FakeServer.settle();
		assertEquals("[17000000010602]", sent("ls").toString());
		click(R.id.air_condition_jiantou_up);
		// Up from 23 gives 24, so the picker kept the value that was sent.
		assertEquals(24, np.getValue());
	}

	@Test
	public void temperatureDownFromSixteenSendsTwoHexDigits() {
		linkRemote("10000000010102");
		open();
		click(R.id.air_condition_jiantou_down);
		// 16 is hex 10; down gives 15, written zero-padded as 0f.
		assertEquals("[0f000000010702]", sent("ls").toString());
	}

	/** The system drops the pairing service (it connects again by itself later). */
	private void serviceDisconnects() {
		// The most recently bound connection is the one the screen just made.
		List<ServiceConnection> connections = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
		connections.get(connections.size() - 1).onServiceDisconnected(null);
	}

	@Test
	public void pairingWithoutTheServiceClosesTheDialog() {
		open();
		serviceDisconnects();
		click(R.id.linkage_image_linkage);
		assertEquals("配对服务未连接,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Only the two startup requests exist, so no pairing request was sent.
		assertEquals(2, server.requests.size());
		// the pairing-failed screen's retry, likewise
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnFailActivity.class).putExtra("deviceId", "E1").putExtra("whereFrom", "val_tmp");
		LearnFailActivity fail = Robolectric.buildActivity(LearnFailActivity.class, intent).setup().get();
		serviceDisconnects();
		// Clearing toasts keeps the earlier toast from satisfying the next assertion.
		ShadowToast.reset();
		fail.findViewById(R.id.linkage_fail_text_restart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("配对服务未连接,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refusedCommandKeepsTheLastState() {
		linkRemote("1a000000010102");
		// IR1 offline makes the server refuse the command, so power keeps its "on" tag and the
		// buttons stay clickable.
		server.find("devices", "devid", "IR1").put("online", "0");
		open();
		click(R.id.air_conditiion_on_off);
		assertEquals("on", view(R.id.air_conditiion_on_off).getTag());
		assertTrue(view(R.id.air_conditiion_on_off).isClickable());
		assertTrue(view(R.id.air_condition_cold).isClickable());
		server.find("devices", "devid", "IR1").put("online", "1");
		click(R.id.air_condition_hot);
		// The next command starts from the unchanged state: hot turns ...02 into ...05.
		assertEquals("[1a000000010105]", sent("ls").toString());
	}

	@Test
	public void powerButtonWaitsForALinkedRemote() {
		open();
		// Power is disabled until a remote is linked; linking and confirming the dialog enables
		// it.
		assertFalse(view(R.id.air_conditiion_on_off).isClickable());
		linkRemote("1a000000010102");
		ac.findViewById(R.id.linkage_image_linkage).performClick();
		FakeServer.settle();
		inDialog(R.id.linkage_dialog_textview_cancle_certain).performClick();
		FakeServer.settle();
		assertTrue(view(R.id.air_conditiion_on_off).isClickable());
	}

	@Test
	public void tappingAFreeSocketBindsIt() {
		// S2 is in another group, and the free-socket query asks for g=g1 only, so the grid lists
		// S1 alone.
		server.insert("devices", "devid", "S2", "devtype", "4", "devgroup", "g2", "name", "别组插座");
		open();
		click(R.id.tab_indicator_textview_chazuo);
		click(R.id.linkage_image_linkage);
		assertEquals("NotLinkSock?{g=g1}", server.requests.get(2));
		GridView grid = (GridView) inDialog(R.id.socket_bind_gridview);
		assertEquals(1, grid.getAdapter().getCount());
		TextView item = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.socket_bind_textview_item);
		assertEquals("台灯插座", item.getText().toString());
		item.performClick();
		FakeServer.settle();
		// Binding sends S1 as f; the switch image then shows S1's stored switch value 2.
		assertEquals("SockLinkage?{d=E1, p=val_tmp, f=S1}", server.requests.get(3));
		assertEquals(1, linkLevel());
		assertEquals(2, ((ImageView) view(R.id.air_condition_image_switch)).getDrawable().getLevel());
		view(R.id.air_condition_text_set_timer_task).performClick();
		// The timer-task screen opens for socket S1, not for the environment device.
		Intent timer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TimerTaskActivity.class.getName(), timer.getComponent().getClassName());
		assertEquals("S1", timer.getStringExtra("deviceId"));
	}

	@Test
	public void withNoFreeSocketThePickerSaysSo() {
		// Moving S1 out of g1 leaves no free socket, so the text shows and the grid hides.
		server.find("devices", "devid", "S1").put("devgroup", "g2");
		open();
		click(R.id.tab_indicator_textview_chazuo);
		click(R.id.linkage_image_linkage);
		assertEquals(View.VISIBLE, inDialog(R.id.socket_bind_text_nosocket).getVisibility());
		assertEquals(View.GONE, inDialog(R.id.socket_bind_gridview).getVisibility());
	}

	@Test
	public void unbindingAsksFirstThenRemovesThePagesLinkage() {
		linkRemote("1a000000010102");
		linkSocket();
		open();
		click(R.id.linkage_image_linkage);
		// Cancelling the unbind dialog sends nothing.
		inDialog(R.id.relieve_dialog_cancle).performClick();
		assertEquals(2, server.requests.size());
		click(R.id.linkage_image_linkage);
		inDialog(R.id.relieve_dialog_certain).performClick();
		FakeServer.settle();
		// f is the page's linkage_way: 1 on the remote page, 0 on the socket page.
		assertEquals("DelSockLinkage?{d=E1, p=val_tmp, f=1}", server.requests.get(2));
		assertEquals(0, linkLevel());
		assertEquals(0.5f, view(R.id.air_condition_box).getAlpha(), 0);
		assertFalse(view(R.id.air_conditiion_on_off).isClickable());
		assertFalse(ac.relieveLinkageDialog.isShowing());
		click(R.id.tab_indicator_textview_chazuo);
		click(R.id.linkage_image_linkage);
		inDialog(R.id.relieve_dialog_certain).performClick();
		FakeServer.settle();
		assertEquals("DelSockLinkage?{d=E1, p=val_tmp, f=0}", server.requests.get(3));
		assertEquals(0, linkLevel());
		assertTrue(server.table("linkages").isEmpty());
	}

	@Test
	public void answersAfterLeavingTheScreenAreDropped() {
		linkRemote("1a000000010102");
		linkSocket();
		open();
		click(R.id.tab_indicator_textview_chazuo);
		// S1 goes offline before the switch tap, and the server is unreachable before the power
		// tap; the screen is destroyed before either answer is settled.
		server.find("devices", "devid", "S1").put("online", "0");
		view(R.id.air_condition_image_switch).performClick();
		Constants.SERVER = "127.0.0.1:1";
		view(R.id.air_conditiion_on_off).performClick();
		controller.pause().stop().destroy();
		FakeServer.settle();
		// Only the switch command reached the server; the test passes when answers arriving after
		// destroy change nothing and raise nothing.
		assertEquals("SendControlCmd?{t=4, d=E1, c=17}", server.requests.get(2));
	}

	@Test
	public void socketSwitchFlipsAtOnceAndFlipsBackWhenRefused() {
		linkSocket();
		open();
		click(R.id.tab_indicator_textview_chazuo);
		ImageView switchImage = (ImageView) view(R.id.air_condition_image_switch);
		// The image flips from 2 to 1 before any answer arrives.
		switchImage.performClick();
		assertEquals(1, switchImage.getDrawable().getLevel());
		FakeServer.settle();
		assertEquals("SendControlCmd?{t=4, d=E1, c=17}", server.requests.get(2));
		assertEquals("1", server.find("devices", "devid", "S1").get("switch"));
		// Once S1 is offline the server refuses the next flip; the image returns to 1 after the
		// answer, with a toast, and stays clickable.
		server.find("devices", "devid", "S1").put("online", "0");
		switchImage.performClick();
		assertEquals(2, switchImage.getDrawable().getLevel());
		FakeServer.settle();
		assertEquals(1, switchImage.getDrawable().getLevel());
		assertEquals("发送控制失败", ShadowToast.getTextOfLatestToast());
		assertTrue(switchImage.isClickable());
	}
}
