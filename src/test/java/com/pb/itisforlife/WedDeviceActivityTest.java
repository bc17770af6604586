/*
 * Drives WedDeviceActivity, the linkage page of sensor E1 in group g1, against FakeServer with an
 * infrared device IR1 and a socket S1 that is switched on. Each test inserts the linkage rows for
 * one parameter and opens the page with that parameter as whereFrom. It then taps the switch, tab
 * and unbind images. Finally it checks request strings, table rows and the drawable levels that
 * show state.
 */
package com.pb.itisforlife;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.server.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WedDeviceActivityTest {

	private FakeServer server;
	private WedDeviceActivity wed;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		server.insert("devices", "devid", "E1", "devtype", "2", "devgroup", "g1", "name", "卧室环境");
		server.insert("devices", "devid", "IR1", "devtype", "3", "devgroup", "g1", "name", "红外转发器");
		server.insert("devices", "devid", "S1", "devtype", "4", "devgroup", "g1", "name", "加湿器插座", "switch", "1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** As the room chooser's "湿度", "PM2.5" and "VOC" open it. */
	private void open(String whereFrom) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WedDeviceActivity.class).putExtra("gname", "g1")
				.putExtra("whereFrom", whereFrom).putExtra("deviceId", "E1");
		wed = Robolectric.buildActivity(WedDeviceActivity.class, intent).setup().get();
		FakeServer.settle();
	}

	private int level(int id) {
		// In these tests a switch image shows level 1 for on and 2 for off, and level 0 means no
		// linkage or switch is left.
		return ((ImageView) wed.findViewById(id)).getDrawable().getLevel();
	}

	private void click(int id) {
		wed.findViewById(id).performClick();
		FakeServer.settle();
	}

	@Test
	public void humidifierPageSwitchesTheRemoteLinkedDevice() {
		// linkage_way 1 with flag IR1 links a device driven through the infrared device; switch 2
		// is the value that c=18 stores.
		server.insert("linkages", "devid", "E1", "param", "val_hum", "linkage_way", "1", "linkage_flag", "IR1", "switch", "2");
		open("val_hum");
		assertEquals("加湿器", ((TextView) wed.findViewById(R.id.linkage_wherefrom)).getText().toString());
		// Opening makes two requests, the linkage load first, so the first command is request 2.
		assertEquals("GetDevLink?{d=E1, p=val_hum}", server.requests.get(0));
		assertEquals(2, level(R.id.wed_device_image_switch));
		assertTrue(wed.findViewById(R.id.wed_device_image_switch).isClickable());
		// Commands go out with t=4 and d=E1: c=17 sets the linked switch to 1 (level 1) and c=18
		// back to 2 (level 2).
		click(R.id.wed_device_image_switch);
		assertEquals("SendControlCmd?{t=4, d=E1, c=17}", server.requests.get(2));
		assertEquals("1", server.find("linkages", "devid", "E1").get("switch"));
		assertEquals(1, level(R.id.wed_device_image_switch));
		click(R.id.wed_device_image_switch);
		assertEquals("SendControlCmd?{t=4, d=E1, c=18}", server.requests.get(3));
		assertEquals(2, level(R.id.wed_device_image_switch));
	}

	@Test
	public void humiditySocketSwitchLeavesTheRemoteLinkedDeviceAlone() {
		// E1 has both an infrared linkage and a socket linkage for humidity; the socket tab must
		// act on S1 alone.
		server.insert("linkages", "devid", "E1", "param", "val_hum", "linkage_way", "1", "linkage_flag", "IR1", "switch", "1");
		server.insert("linkages", "devid", "E1", "param", "val_hum", "linkage_way", "0", "linkage_flag", "S1");
		open("val_hum");
		click(R.id.tab_indicator_textview_chazuo);
		click(R.id.air_condition_image_switch);
		// The socket was on, so the tap sends c=18: S1's switch goes from 1 to 2 while the IR1
		// linkage keeps 1.
		assertEquals("SendControlCmd?{t=4, d=E1, c=18}", server.requests.get(2));
		assertEquals("2", server.find("devices", "devid", "S1").get("switch"));
		assertEquals("1", server.find("linkages", "linkage_flag", "IR1").get("switch"));
	}

	@Test
	public void purifierSocketPageShowsTheSocketAndUnbindsIt() {
		server.insert("linkages", "devid", "E1", "param", "val_pm", "linkage_way", "0", "linkage_flag", "S1");
		open("val_pm");
		assertEquals("空气净化器", ((TextView) wed.findViewById(R.id.linkage_wherefrom)).getText().toString());
		click(R.id.tab_indicator_textview_chazuo);
		assertEquals(1, level(R.id.linkage_image_linkage));
		assertEquals(1, level(R.id.air_condition_image_switch));
		// Unbinding asks for confirmation in a dialog; confirming sends DelSockLinkage with f=0
		// and clears both images and the linkage table.
		click(R.id.linkage_image_linkage);
		ShadowDialog.getLatestDialog().findViewById(R.id.relieve_dialog_certain).performClick();
		FakeServer.settle();
		assertEquals("DelSockLinkage?{d=E1, p=val_pm, f=0}", server.requests.get(2));
		assertEquals(0, level(R.id.linkage_image_linkage));
		assertEquals(0, level(R.id.air_condition_image_switch));
		assertTrue(server.table("linkages").isEmpty());
	}

	@Test
	public void confirmingUnbindOnTheSwitchPageLeavesNoSpinnerBehind() {
		server.insert("linkages", "devid", "E1", "param", "val_voc", "linkage_way", "1", "linkage_flag", "IR1", "switch", "1");
		open("val_voc");
		assertEquals(1, level(R.id.linkage_image_linkage));
		click(R.id.linkage_image_linkage);
		ShadowDialog.getLatestDialog().findViewById(R.id.relieve_dialog_certain).performClick();
		FakeServer.settle();
		// Confirming on the switch page sends no request, so only the two from opening are
		// recorded.
		assertEquals(2, server.requests.size());
		assertTrue(wed.relieveLinkageDialog == null || !wed.relieveLinkageDialog.isShowing());
		// The latest dialog's cancel button is then tapped and must close it, so no dialog is left
		// showing.
		ShadowDialog.getLatestDialog().findViewById(R.id.relieve_dialog_cancle).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
