/*
 * Tests the screen that edits a saved mode, opened from the settings button of list row index 4,
 * which is seeded mode 5. setUp seeds the server through ModelAddActivityTest, opens the list and
 * takes the edit screen from FakeServer.next(). Tests change fields, save or delete, and read the
 * models row back; reload() then hands the edit screen's own result code to the list and settles,
 * so the list's count and labels reflect the server. Two tests follow the temperature button's
 * cycle from the saved heat mode, and one checks the link shortcuts.
 */
package com.landetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pb.itisforlife.R;
import com.pb.server.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeModelSettingActivityTest {

	private FakeServer server;
	private ModelAddActivity list;
	private Activity change;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		ModelAddActivityTest.seed(server);
		list = ModelAddActivityTest.openList();
		// the settings button of the own mode (row 5) opens the edit screen
		ModelAddActivityTest.row(list, 4).findViewById(R.id.tv_model_setting).performClick();
		change = FakeServer.next();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * It passes on whatever result code the edit screen set, so the same helper serves both saving
	 * and deleting.
	 */
	private void reload() {
		shadowOf(list).receiveResult(new Intent(list, ChangeModelSettingActivity.class), shadowOf(change).getResultCode(), null);
		FakeServer.settle();
	}

	@Test
	public void editedModeIsSavedAndTheListReloads() {
		// The first slot shows 08:00 from the seeded mode, which confirms the screen loaded the
		// saved values.
		assertEquals("08:00", ((TextView) change.findViewById(R.id.tv_select_time_one)).getText().toString());
		((EditText) change.findViewById(R.id.editTexts_model_name)).setText("午休");
		change.findViewById(R.id.selector_model_color).performClick();
		PopupWindow colours = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The second colour of the popup is stored as #FF7D00.
		colours.getContentView().findViewById(R.id.color_tow).performClick();
		// Clicking Sunday on slot 2 clears the last weekday digit, giving 1111110.
		change.findViewById(R.id.iv_select_time2_sunday).performClick();
		change.findViewById(R.id.tv_change).performClick();
		FakeServer.settle();

		Map<String, Object> mode = server.find("models", "model_id", "5");
		assertEquals("午休", mode.get("model_name"));
		assertEquals("#FF7D00", mode.get("color"));
		// Fields left untouched are sent with their saved values: 27, 30, 90, VOC 2 and heat mode
		// 1.
		assertEquals("27", mode.get("tmp_up_val"));
		assertEquals("30", mode.get("hum_down_val"));
		assertEquals("90", mode.get("pm_val"));
		assertEquals("2", mode.get("voc_val"));
		assertEquals("1", mode.get("hot_cold_mode"));
		List<?> time = (List<?>) mode.get("time");
		assertEquals("0930", ((Map<?, ?>) time.get(0)).get("off_time"));
		assertEquals("1000001", ((Map<?, ?>) time.get(0)).get("weekday"));
		assertEquals("1111110", ((Map<?, ?>) time.get(1)).get("weekday"));
		// Slots 3 and 4 keep their saved switch states.
		assertEquals("0", ((Map<?, ?>) time.get(2)).get("is_task_on"));
		assertEquals("1", ((Map<?, ?>) time.get(3)).get("is_task_on"));

		assertTrue(change.isFinishing());
		reload();
		assertEquals("午休", ModelAddActivityTest.text(ModelAddActivityTest.row(list, 4), R.id.tv_model_iamge));
	}

	@Test
	public void deletedModeLeavesTheList() {
		// Deleting removes mode 5 from the server, and after the reload the list holds four rows.
		change.findViewById(R.id.tv_delete).performClick();
		FakeServer.settle();
		assertNull(server.find("models", "model_id", "5"));
		assertTrue(change.isFinishing());
		reload();
		assertEquals(4, ((android.widget.ListView) list.findViewById(R.id.lv)).getAdapter().getCount());
	}

	@Test
	public void temperatureButtonContinuesFromTheSavedHeatMode() {
		// heat -> off: the temperature limits are blanked
		change.findViewById(R.id.selector_temp).performClick();
		change.findViewById(R.id.tv_change).performClick();
		FakeServer.settle();
		Map<String, Object> mode = server.find("models", "model_id", "5");
		assertEquals("", mode.get("hot_cold_mode"));
		assertEquals("", mode.get("tmp_up_val"));
	}

	@Test
	public void limitsOfASensorSwitchedOffAndOnAgainAreKept() {
		// heat -> off, saved without a name: refused; then cold and a name: the saved limits are sent
		EditText name = (EditText) change.findViewById(R.id.editTexts_model_name);
		name.setText("");
		change.findViewById(R.id.selector_temp).performClick();
		change.findViewById(R.id.tv_change).performClick();
		change.findViewById(R.id.selector_temp).performClick();
		name.setText("睡眠");
		change.findViewById(R.id.tv_change).performClick();
		FakeServer.settle();
		Map<String, Object> mode = server.find("models", "model_id", "5");
		assertEquals("0", mode.get("hot_cold_mode"));
		assertEquals("27", mode.get("tmp_up_val"));
		assertEquals("20", mode.get("tmp_down_val"));
	}

	@Test
	public void linkShortcutsOpenTheLinkScreenOfTheirReading() {
		change.findViewById(R.id.selector_temp_last).performClick();
		Intent air = shadowOf(change).getNextStartedActivity();
		assertEquals("val_tmp", air.getStringExtra("whereFrom"));
		assertEquals("2", air.getStringExtra("deviceType"));
		change.findViewById(R.id.selector_pm_last).performClick();
		Intent wed = shadowOf(change).getNextStartedActivity();
		assertEquals("val_pm", wed.getStringExtra("whereFrom"));
		assertEquals("D1", wed.getStringExtra("deviceId"));
	}
}
