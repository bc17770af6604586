/*
 * Tests the screen that creates a mode, reached from the mode list built by ModelAddActivityTest.
 * setUp seeds the server, opens the list, clicks its add button and takes the started screen from
 * FakeServer.next(). The main test fills the name, colour, sensors and time slots, with pickTime
 * standing in for the time dialog, then checks the stored row in the models table and hands result
 * 101 back to the list to check that it reloads. The other tests cover refusal of a blank name,
 * the name filter, a slot starting after its end and the link shortcuts.
 */
package com.landetro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pb.itisforlife.AirConditionActivity;
import com.pb.itisforlife.R;
import com.pb.itisforlife.WedDeviceActivity;
import com.pb.server.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddNewModelActivityTest {

	private FakeServer server;
	/**
	 * Kept so that results can be handed back to it and its reloaded rows checked.
	 */
	private ModelAddActivity list;
	private Activity add;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		ModelAddActivityTest.seed(server);
		list = ModelAddActivityTest.openList();
		list.findViewById(R.id.tv_add_model).performClick();
		add = FakeServer.next();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Picks a time in the open time dialog, as the NumberPickers' listeners would write it, and submits. */
	private static void pickTime(String hour, String min) {
		// A time dialog must already be open, so a slot's time text is clicked just before each
		// call; otherwise the latest dialog would be an older one.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.tv_hour_title)).setText(hour);
		((TextView) dialog.findViewById(R.id.tv_min_title)).setText(min);
		dialog.findViewById(R.id.bt_submit).performClick();
	}

	@Test
	public void newModeIsSavedAndTheListReloads() {
		((EditText) add.findViewById(R.id.editTexts_model_name)).setText("阅读");
		add.findViewById(R.id.model_color).performClick();
		PopupWindow colours = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The sixth colour of the popup is stored as #4CCDFF.
		colours.getContentView().findViewById(R.id.color_six).performClick();
		// Sensors left untouched keep their defaults (humidity 50, VOC 1); one click on the PM
		// selector switches PM off, so pm_val is sent empty.
		add.findViewById(R.id.selector_temp).performClick();
		add.findViewById(R.id.selector_pm).performClick();
		add.findViewById(R.id.tv_select_time_one).performClick();
		// Times are stored as HHmm, so 08:30 becomes "0830" and 21:05 becomes "2105".
		pickTime("08", "30");
		add.findViewById(R.id.tv_select_time_one_off).performClick();
		pickTime("21", "05");
		// Clicking Monday clears the second digit of the slot's weekday string, giving 1011111;
		// Sunday is the last digit, as the edit-screen test shows.
		add.findViewById(R.id.iv_select_time1_monday).performClick();
		// Switching on the second slot is stored as is_task_on "1" in the second entry of the time
		// list.
		add.findViewById(R.id.toggle_button_tow).performClick();
		add.findViewById(R.id.tv_save_model).performClick();
		FakeServer.settle();

		Map<String, Object> mode = server.find("models", "model_name", "阅读");
		assertEquals("7", mode.get("userid"));
		assertEquals("#4CCDFF", mode.get("color"));
		assertEquals("0", mode.get("hot_cold_mode"));
		assertEquals("25", mode.get("tmp_up_val"));
		assertEquals("18", mode.get("tmp_down_val"));
		assertEquals("50", mode.get("hum_up_val"));
		assertEquals("", mode.get("pm_val"));
		assertEquals("1", mode.get("voc_val"));
		Map<?, ?> first = (Map<?, ?>) ((List<?>) mode.get("time")).get(0);
		assertEquals("0830", first.get("on_time"));
		assertEquals("2105", first.get("off_time"));
		assertEquals("1011111", first.get("weekday"));
		assertEquals("1", ((Map<?, ?>) ((List<?>) mode.get("time")).get(1)).get("is_task_on"));

		assertTrue(add.isFinishing());
		assertEquals(101, shadowOf(add).getResultCode());
		// The list does not receive the result by itself; given 101, it queries again and shows
		// six rows, with the new mode at index 5.
		shadowOf(list).receiveResult(new Intent(list, AddNewModelActivity.class), 101, null);
		FakeServer.settle();
		ListView lv = (ListView) list.findViewById(R.id.lv);
		assertEquals(6, lv.getAdapter().getCount());
		assertEquals("阅读", ModelAddActivityTest.text(ModelAddActivityTest.row(list, 5), R.id.tv_model_iamge));
	}

	@Test
	public void emptyNameIsRefused() {
		add.findViewById(R.id.selector_pm).performClick();
		((EditText) add.findViewById(R.id.editTexts_model_name)).setText("  ");
		add.findViewById(R.id.tv_save_model).performClick();
		assertEquals("请输入模式名称", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(null, server.find("models", "model_id", "6"));
		// PM 关了又开,再填上名称保存: PM 值还在
		add.findViewById(R.id.selector_pm).performClick();
		((EditText) add.findViewById(R.id.editTexts_model_name)).setText("阅读");
		add.findViewById(R.id.tv_save_model).performClick();
		FakeServer.settle();
		assertEquals("50", server.find("models", "model_name", "阅读").get("pm_val"));
	}

	@Test
	public void nameIsFilteredAndCutToTwoCharacters() {
		// The filter drops the space and the '!' and keeps only two characters: "读 书!会" becomes
		// "读书".
		EditText name = (EditText) add.findViewById(R.id.editTexts_model_name);
		name.setText("读 书!会");
		assertEquals("读书", name.getText().toString());
	}

	@Test
	public void slotStartLaterThanItsEndIsRefused() {
		add.findViewById(R.id.tv_select_time_one_off).performClick();
		pickTime("09", "00");
		add.findViewById(R.id.tv_select_time_one).performClick();
		pickTime("09", "01");
		assertEquals("开始时间不能晚于终止时间", ShadowToast.getTextOfLatestToast());
		assertEquals("00:00", ((TextView) add.findViewById(R.id.tv_select_time_one)).getText().toString());
		add.findViewById(R.id.tv_select_time_one).performClick();
		// A start equal to the end is accepted.
		pickTime("09", "00");
		assertEquals("09:00", ((TextView) add.findViewById(R.id.tv_select_time_one)).getText().toString());
	}

	@Test
	public void linkShortcutsOpenTheLinkScreenOfTheirReading() {
		add.findViewById(R.id.selector_temp_last).performClick();
		// getNextStartedActivity removes the intent it returns, so each later call sees the screen
		// started by the next click.
		Intent air = shadowOf(add).getNextStartedActivity();
		assertEquals(AirConditionActivity.class.getName(), air.getComponent().getClassName());
		assertEquals("val_tmp", air.getStringExtra("whereFrom"));
		assertEquals("2", air.getStringExtra("deviceType"));
		assertEquals("D1", air.getStringExtra("deviceId"));
		add.findViewById(R.id.selector_humity_last).performClick();
		Intent wed = shadowOf(add).getNextStartedActivity();
		assertEquals(WedDeviceActivity.class.getName(), wed.getComponent().getClassName());
		assertEquals("val_hum", wed.getStringExtra("whereFrom"));
		assertEquals("3", wed.getStringExtra("gname"));
		add.findViewById(R.id.selector_voc_last).performClick();
		assertEquals("val_voc", shadowOf(add).getNextStartedActivity().getStringExtra("whereFrom"));
	}
}
