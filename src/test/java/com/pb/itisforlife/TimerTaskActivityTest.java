/*
 * Drives TimerTaskActivity against FakeServer, whose devices and socktasks tables setUp fills with
 * a socket s1, a sensor e1 and four tasks of s1. Each test opens the screen and reads the four
 * task rows through the row helpers. It edits a row with the day images and the hour and minute
 * pickers, then saves with the certain button. It then checks the recorded request strings and the
 * stored rows; tearDown stops the server after every test.
 */
package com.pb.itisforlife;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.pb.server.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimerTaskActivityTest {

	private FakeServer server;
	private TimerTaskActivity timer;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		server.insert("devices", "devid", "s1", "devtype", "4", "name", "插座");
		server.insert("devices", "devid", "e1", "devtype", "2", "name", "传感器");
		// Each task is weekday flags, start and end as HHmm, and an on flag; task 3 is all zeros,
		// so its row shows no days.
		task("1", "1000100", "0800", "1830", "1");
		task("2", "0111110", "0630", "0700", "0");
		task("3", "0000000", "0000", "0000", "0");
		task("4", "1111111", "2200", "2359", "1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Every task belongs to socket s1, and its no is the row, 1 to 4, that the screen shows it in.
	 */
	private void task(String no, String weekday, String on, String off, String isOn) {
		server.insert("socktasks", "devid", "s1", "no", no, "weekday", weekday, "on_time", on, "off_time", off, "is_task_on", isOn);
	}

	/** Opens the screen the way a bound socket page's timer text does. */
	private void open(String deviceId) {
		// The device id picks whose tasks the GetSockTask request loads; whereFrom is
		// airCondition, as when the screen opens from a socket page.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimerTaskActivity.class).putExtra("whereFrom", "airCondition")
				.putExtra("deviceId", deviceId);
		timer = Robolectric.buildActivity(TimerTaskActivity.class, intent).setup().get();
		// Settling after setup lets the GetSockTask reply reach the rows before a test reads them.
		FakeServer.settle();
	}

	private View row(int n) {
		// n is 1-based, so 0 or more than 4 throws ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.timer_task_include1, R.id.timer_task_include2, R.id.timer_task_include3, R.id.timer_task_include4 };
		return timer.findViewById(ids[n - 1]);
	}

	private String days(int n) {
		return ((TextView) row(n).findViewById(R.id.timer_task_textview_day)).getText().toString();
	}

	private String times(int n) {
		return ((TextView) row(n).findViewById(R.id.timer_task_textview_time)).getText().toString();
	}

	private boolean on(int n) {
		return row(n).findViewById(R.id.timer_task_image_switch).isSelected();
	}

	private String label(int id) {
		return ((TextView) timer.findViewById(id)).getText().toString();
	}

	/** Taps the up arrow of a picker (R.id.numberPicker_left: hours, numberPicker_right: minutes) times times. */
	private void up(int picker, int times) {
		// The increment button is a child of the NumberPicker with the platform id
		// android:id/increment, looked up at run time because the app's R has no such id; each
		// click adds one to the picker.
		View button = timer.findViewById(picker).findViewById(Resources.getSystem().getIdentifier("increment", "id", "android"));
		for (int i = 0; i < times; i++) {
			button.performClick();
		}
	}

	@Test
	public void theFourTasksComeFromTheSocket() {
		open("s1");
		// Opening sends exactly one request, with the device id as d.
		assertEquals("GetSockTask?{d=s1}", server.requests.get(0));
		assertEquals("三日", days(1));
		assertEquals("08:00---18:30", times(1));
		assertTrue(on(1));
		assertEquals("二三四五六", days(2));
		assertEquals("06:30---07:00", times(2));
		assertFalse(on(2));
		assertEquals("", days(3));
		assertEquals("一二三四五六日", days(4));
		assertEquals("22:00---23:59", times(4));
		assertTrue(on(4));
	}

	@Test
	public void editedTaskIsSavedAndComesBack() {
		open("s1");
		row(2).findViewById(R.id.timer_task_text_index).performClick();
		assertTrue(timer.findViewById(R.id.timer_task_image_friday).isSelected());
		assertFalse(timer.findViewById(R.id.timer_task_image_monday).isSelected());
		// Monday and Sunday were off and Wednesday on, so these taps flip three flags: 0111110
		// becomes the 1111011 saved below, which puts Wednesday fifth and Monday and Sunday at the
		// two ends of the weekday string.
		timer.findViewById(R.id.timer_task_image_monday).performClick();
		timer.findViewById(R.id.timer_task_image_wednesday).performClick();
		timer.findViewById(R.id.timer_task_image_sunday).performClick();
		assertEquals("一二四五六日", days(2));

		// The pickers start at 00:00, not at the row's 06:30, so 7 hour taps and 30 minute taps
		// give 07:30.
		timer.findViewById(R.id.timer_task_text_starttime).performClick();
		assertEquals(View.VISIBLE, timer.findViewById(R.id.timer_task_relative_double_numberpicker).getVisibility());
		up(R.id.numberPicker_left, 7);
		up(R.id.numberPicker_right, 30);
		assertEquals("07:30", label(R.id.timer_task_text_starttime));
		// The end label uses the same pickers, which still hold 07:30: 15 more hour taps and 29
		// minute taps reach 22:59.
		timer.findViewById(R.id.timer_task_text_endtime).performClick();
		up(R.id.numberPicker_left, 15);
		up(R.id.numberPicker_right, 29);
		assertEquals("22:59", label(R.id.timer_task_text_endtime));
		assertEquals("07:30---22:59", times(2));
		// Task 2 was off; this tap turns it on, giving the second 1 in ito.
		row(2).findViewById(R.id.timer_task_image_switch).performClick();
		assertEquals("三日", days(1));
		assertEquals("08:00---18:30", times(1));

		timer.findViewById(R.id.time_task_certain).performClick();
		FakeServer.settle();
		// All four rows go out in one request, each field joined with colons in row order;
		// untouched rows keep their loaded values.
		assertEquals("SetSockTask?{d=s1, n=1:2:3:4, w=1000100:1111011:0000000:1111111, on=0800:0730:0000:2200, off=1830:2259:0000:2359, ito=1:1:0:1}",
				server.requests.get(1));
		Map<String, Object> task = server.findAll("socktasks", "no", "2").get(0);
		assertEquals("2259", task.get("off_time"));

		// Reopening loads from the server again, so these checks prove the save was stored, not
		// just drawn.
		open("s1");
		assertEquals("一二四五六日", days(2));
		assertEquals("07:30---22:59", times(2));
		assertTrue(on(2));
	}

	@Test
	public void choosingDaysOrTimesBeforeATaskChangesNoTask() {
		open("s1");
		// With no row chosen, a day tap only warns and leaves the image unselected.
		timer.findViewById(R.id.timer_task_image_monday).performClick();
		assertEquals("请先点击选择定时任务", ShadowToast.getTextOfLatestToast());
		assertFalse(timer.findViewById(R.id.timer_task_image_monday).isSelected());
		timer.findViewById(R.id.timer_task_text_starttime).performClick();
		// The pickers still move the label, but no row's time changes.
		up(R.id.numberPicker_left, 9);
		assertEquals("09:00", label(R.id.timer_task_text_starttime));
		assertEquals("08:00---18:30", times(1));
		assertEquals("06:30---07:00", times(2));
		// the same tap closes the pickers
		timer.findViewById(R.id.timer_task_text_starttime).performClick();
		assertEquals(View.GONE, timer.findViewById(R.id.timer_task_relative_double_numberpicker).getVisibility());
		// Only the opening GetSockTask was sent.
		assertEquals(1, server.requests.size());
	}

	@Test
	public void aDeviceThatIsNoSocketIsRefused() {
		open("e1");
		// e1 has devtype 2 where s1 has 4; the refusal shows on load and the rows keep their 00:00
		// defaults.
		assertEquals("不是智能插座或者该智能插座不在该组中", ShadowToast.getTextOfLatestToast());
		assertEquals("00:00---00:00", times(1));
		// Resetting the toasts makes the later toast check prove a second refusal rather than the
		// one from loading.
		ShadowToast.reset();
		// rows the server did not fill still save
		timer.findViewById(R.id.time_task_certain).performClick();
		FakeServer.settle();
		assertEquals("SetSockTask?{d=e1, n=1:2:3:4, w=0000000:0000000:0000000:0000000, on=0000:0000:0000:0000, off=0000:0000:0000:0000, ito=0:0:0:0}",
				server.requests.get(1));
		assertEquals("不是智能插座或者该智能插座不在该组中", ShadowToast.getTextOfLatestToast());
		assertTrue(server.findAll("socktasks", "devid", "e1").isEmpty());
	}
}
