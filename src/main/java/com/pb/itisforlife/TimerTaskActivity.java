/*
 * Lets the user edit the four timer tasks of one device and send them back to the server. On
 * creation it takes deviceId from the saved state or from the launching intent, binds the four
 * included rows and the weekday, time and confirm controls, then POSTs a query whose parsed result
 * fills each row's weekday text, "start---end" time text and on/off switch. Tapping a row's label
 * stores its number in textIndex, and the weekday toggles and the hour/minute pickers edit only
 * that row. The picker writes to the start or the end label, as chosen by currentTimeOf. The
 * confirm button turns all four rows into colon-joined strings and POSTs them in one request.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.application.App;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Keeps each row's data only in its views, so the on-screen texts and switch states are the only
 * source read when the update request is built.
 */
public class TimerTaskActivity extends Activity implements View.OnClickListener {

	private ImageView image_back;
	private TextView text_endtime;
	private TextView text_starttime;

	private ImageView image_friday;
	private ImageView image_monday;
	private ImageView image_tuesday;
	private ImageView image_wednesday;
	private ImageView image_thurday;
	private ImageView image_saturday;
	private ImageView image_sunday;

	private ImageView image_include1;
	private ImageView image_include2;
	private ImageView image_include3;
	private ImageView image_include4;
	private NumberPicker number_left;
	private NumberPicker number_right;
	private TextView textright;
	private TextView text_certain;
	private TextView text_include1_index;
	private TextView text_include2_index;
	private TextView text_include3_index;
	private TextView text_include4_index;
	private TextView text_include1_data;
	private TextView text_include2_data;
	private TextView text_include3_data;
	private TextView text_include4_data;
	private TextView text_include1_time;
	private TextView text_include2_time;
	private TextView text_include3_time;
	private TextView text_include4_time;
	private View view_include1_container;
	private View view_include2_container;
	private View view_include3_container;
	private View view_include4_container;
	private HttpUtils httpUtils;

	private RelativeLayout rela_double_number_picker;

	/**
	 * Number ("1" to "4") of the row being edited, taken from the tapped label's tag; it stays
	 * null until a label is tapped, and every edit path checks it first.
	 */
	private String textIndex;
	/**
	 * Separator between the start and end time in a row's time text; time2json splits on it again
	 * when submitting.
	 */
	private static final String timeSplit = "---";
	private String deviceId;
	/**
	 * Holds "start" or "end" and is set when a time label is tapped, so the picker listeners know
	 * which label to overwrite.
	 */
	private String currentTimeOf;
	private ImageView image_bg;
	/**
	 * Picker width and item height, measured in the left picker's pre-draw listener and read by
	 * the background and minute-label listeners to size and place those views.
	 */
	int number_width = 0;
	int height = 0;
	/**
	 * Stay true after their first pre-draw, so later calls of initNumberPicker skip the guarded
	 * measuring and bring-to-front blocks.
	 */
	boolean left = false;
	boolean right = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds itself to the application's activity list; finish and onDestroy take it out again.
		App.getInstance().getAllActivity().add(this);
		// Must run before netWork, because the query URL is built from deviceId.
		getArgument(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_task);
		// The translucent status bar flag exists only from KitKat on, so older versions keep the
		// default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		initView();
		// Needs initView to have run first, since getTimerTask uses the httpUtils created there.
		netWork();
	}

	/**
	 * Binds the views and click handlers. The four rows are the same included layout, so their
	 * children share ids and are found through each include's own id.
	 */
	private void initView() {
		httpUtils = new HttpUtils();
		image_back = (ImageView) findViewById(R.id.timer_task_image_back);
		image_back.setOnClickListener(this);
		text_endtime = (TextView) findViewById(R.id.timer_task_text_endtime);
		text_starttime = (TextView) findViewById(R.id.timer_task_text_starttime);

		image_friday = (ImageView) findViewById(R.id.timer_task_image_friday);
		image_monday = (ImageView) findViewById(R.id.timer_task_image_monday);
		image_tuesday = (ImageView) findViewById(R.id.timer_task_image_tuesday);
		image_wednesday = (ImageView) findViewById(R.id.timer_task_image_wednesday);
		image_thurday = (ImageView) findViewById(R.id.timer_task_image_thurday);
		image_saturday = (ImageView) findViewById(R.id.timer_task_image_saturday);
		image_sunday = (ImageView) findViewById(R.id.timer_task_image_sunday);

		image_include1 = (ImageView) findViewById(R.id.timer_task_include1)
				.findViewById(R.id.timer_task_image_switch);
		// onClick switches on view ids that all four rows share, so these "1" to "4" tags are the
		// only way to tell rows apart.
		image_include1.setTag("1");
		image_include2 = (ImageView) findViewById(R.id.timer_task_include2)
				.findViewById(R.id.timer_task_image_switch);
		image_include2.setTag("2");
		image_include3 = (ImageView) findViewById(R.id.timer_task_include3)
				.findViewById(R.id.timer_task_image_switch);
		image_include3.setTag("3");
		image_include4 = (ImageView) findViewById(R.id.timer_task_include4)
				.findViewById(R.id.timer_task_image_switch);
		image_include4.setTag("4");

		text_include1_data = (TextView) findViewById(R.id.timer_task_include1)
				.findViewById(R.id.timer_task_textview_day);
		text_include2_data = (TextView) findViewById(R.id.timer_task_include2)
				.findViewById(R.id.timer_task_textview_day);
		text_include3_data = (TextView) findViewById(R.id.timer_task_include3)
				.findViewById(R.id.timer_task_textview_day);
		text_include4_data = (TextView) findViewById(R.id.timer_task_include4)
				.findViewById(R.id.timer_task_textview_day);
		text_include1_time = (TextView) findViewById(R.id.timer_task_include1)
				.findViewById(R.id.timer_task_textview_time);
		text_include2_time = (TextView) findViewById(R.id.timer_task_include2)
				.findViewById(R.id.timer_task_textview_time);
		text_include3_time = (TextView) findViewById(R.id.timer_task_include3)
				.findViewById(R.id.timer_task_textview_time);
		text_include4_time = (TextView) findViewById(R.id.timer_task_include4)
				.findViewById(R.id.timer_task_textview_time);

		view_include1_container = findViewById(R.id.timer_task_include1)
				.findViewById(R.id.timer_task_linear_data);
		view_include1_container.setTag("1");
		view_include2_container = findViewById(R.id.timer_task_include2)
				.findViewById(R.id.timer_task_linear_data);
		view_include2_container.setTag("2");
		view_include3_container = findViewById(R.id.timer_task_include3)
				.findViewById(R.id.timer_task_linear_data);
		view_include3_container.setTag("3");
		view_include4_container = findViewById(R.id.timer_task_include4)
				.findViewById(R.id.timer_task_linear_data);
		view_include4_container.setTag("4");

		text_include1_index = (TextView) findViewById(R.id.timer_task_include1)
				.findViewById(R.id.timer_task_text_index);
		text_include1_index.setTag("1");
		text_include2_index = (TextView) findViewById(R.id.timer_task_include2)
				.findViewById(R.id.timer_task_text_index);
		text_include2_index.setTag("2");
		// Only rows 2 to 4 get label text here; row 1 keeps the text from the layout.
		text_include2_index.setText("定时任务2");
		text_include3_index = (TextView) findViewById(R.id.timer_task_include3)
				.findViewById(R.id.timer_task_text_index);
		text_include3_index.setTag("3");
		text_include3_index.setText("定时任务3");
		text_include4_index = (TextView) findViewById(R.id.timer_task_include4)
				.findViewById(R.id.timer_task_text_index);
		text_include4_index.setTag("4");
		text_include4_index.setText("定时任务4");

		text_include4_index.setOnClickListener(this);
		text_include3_index.setOnClickListener(this);
		text_include2_index.setOnClickListener(this);
		text_include1_index.setOnClickListener(this);
		text_starttime.setOnClickListener(this);
		text_endtime.setOnClickListener(this);
		view_include1_container.setOnClickListener(this);
		view_include2_container.setOnClickListener(this);
		view_include3_container.setOnClickListener(this);
		image_include1.setOnClickListener(this);
		image_include2.setOnClickListener(this);
		image_include3.setOnClickListener(this);
		image_include4.setOnClickListener(this);
		image_friday.setOnClickListener(this);
		image_monday.setOnClickListener(this);
		image_tuesday.setOnClickListener(this);
		image_wednesday.setOnClickListener(this);
		image_thurday.setOnClickListener(this);
		image_saturday.setOnClickListener(this);
		image_sunday.setOnClickListener(this);
		text_certain = (TextView) findViewById(R.id.time_task_certain);
		text_certain.setOnClickListener(this);
		rela_double_number_picker = (RelativeLayout) findViewById(
				R.id.timer_task_include).findViewById(
				R.id.timer_task_relative_double_numberpicker);
		// The picker panel starts hidden and only opens when a start or end time label is tapped.
		rela_double_number_picker.setVisibility(View.GONE);
	}

	/**
	 * Sets hour (0 to 23) and minute (0 to 59) pickers and their listeners. It runs on every open
	 * of the panel, so each call adds another set of listeners to the same views.
	 */
	private void initNumberPicker() {
		textright = (TextView) findViewById(R.id.textview_minute);
		number_left = (NumberPicker) findViewById(R.id.numberPicker_left);
		number_right = (NumberPicker) findViewById(R.id.numberPicker_right);
		number_left.setMaxValue(23);
		number_left.setMinValue(0);
		number_left.setFocusable(true);
		number_left.setFocusableInTouchMode(true);
		number_left.addNumberPickerMove(true);
		number_left.setDuplicateNum(true);
		number_right.setMaxValue(59);
		number_right.setMinValue(0);
		number_right.setFocusable(true);
		number_right.setFocusableInTouchMode(true);
		number_right.addNumberPickerMove(true);
		number_right.setDuplicateNum(true);
		image_bg = (ImageView) findViewById(R.id.numberpicker_bg);
		image_bg.getBackground();
		image_bg.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// Waits until the left picker's listener has stored a width and an item
						// height. Then the background gets two picker widths plus 50dp (rounded to
						// pixels) plus 70 px, and is 5 px shorter than one item. With density 2
						// and width 100: 200 + 100.5 + 70 gives 370.
						if (number_width != 0 && height != 0) {
							float mar = (float) (50
									* getResources().getDisplayMetrics().density + 0.5f);
							ViewGroup.LayoutParams p = image_bg
									.getLayoutParams();
							p.width = (int) (number_width * 2 + mar + 70);
							p.height = height - 5;
							image_bg.setLayoutParams(p);
							image_bg.getViewTreeObserver()
									.removeOnPreDrawListener(this);
						}
						return true;
					}
				});
		textright.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// Sets the minute label's left margin to 20dp plus three quarters of a
						// picker width. The division is an integer one, so width 101 counts as 100
						// before the multiply; with density 2 that is 40.5 + 75, truncated to 115
						// px.
						if (number_width != 0) {

							android.widget.RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) textright
									.getLayoutParams();
							float mar = (float) (20
									* getResources().getDisplayMetrics().density + 0.5f);
							float left = mar + (number_width / 4) * 3;
							p.setMargins((int) left, 0, 0, 0);
							textright.getViewTreeObserver()
									.removeOnPreDrawListener(this);
						}
						// Returning false cancels the current drawing pass. That happens on each
						// pre-draw until number_width is known and the listener removes itself.
						return false;
					}
				});
		number_right.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// Brings the minute picker above its overlapping siblings once; the field
						// flag keeps this from running again.
						if (right != true) {
							number_right.bringToFront();
							right = true;
							number_right.getViewTreeObserver()
									.removeOnPreDrawListener(this);
						}
						return true;
					}
				});
		number_left.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// Records the hour picker's measured width and its item height on the
						// first pre-draw, which the other listeners wait for, then raises it above
						// the background.
						if (left != true) {
							number_width = number_left.getMeasuredWidth();
							height = number_left.getItemHeight();
							left = true;
							number_left.bringToFront();
							number_right.getViewTreeObserver()
									.removeOnPreDrawListener(this);
						}
						return true;
					}
				});

		number_left
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// This builds zero-padded "HH:MM" from left = hour value and right =
						// minute value. Left 7 and right 5 give "07:05". Hours run 0..23, minutes 0..59.
						String currentTime = "";
						int rightNum = number_right.getValue();
						if (rightNum >= 0 && rightNum <= 9) {
							currentTime += "0" + rightNum;

						} else {
							currentTime += rightNum;
						}
						if (newVal >= 0 && newVal <= 9) {
							currentTime = "0" + newVal + ":" + currentTime;
						} else {
							currentTime = newVal + ":" + currentTime;
						}
						// Which label gets the new time depends on the start or end time label
						// tapped last.
						if (currentTimeOf.equals("end")) {
							text_endtime.setText(currentTime);
						} else {
							text_starttime.setText(currentTime);
						}
						// Copies both labels into the selected row as "start---end"; with no row
						// selected the labels change but no row does.
						if (textIndex != null) {
							updateTimerTaskTime(text_starttime.getText()
									.toString(), text_endtime.getText()
									.toString());
						}
					}
				});
		number_right
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// Mirrors the hour listener. The hour comes from the left picker and the
						// new value is the minute, so hour 12 and minute 3 give "12:03".
						String currentTime = "";
						int leftNum = number_left.getValue();
						if (leftNum >= 0 && leftNum <= 9) {
							currentTime = "0" + leftNum + ":";
						} else {
							currentTime = leftNum + ":";
						}
						if (newVal >= 0 && newVal <= 9) {
							currentTime += "0" + newVal;
						} else {
							currentTime += newVal;
						}
						if (currentTimeOf.equals("end")) {
							text_endtime.setText(currentTime);
						} else {
							text_starttime.setText(currentTime);
						}
						if (textIndex != null) {
							updateTimerTaskTime(text_starttime.getText()
									.toString(), text_endtime.getText()
									.toString());
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The include rows reuse ids, so the index and switch cases are reached from any row, and
		// the branches below use the view's tag to pick the row.
		switch (v.getId()) {
		case R.id.time_task_certain:
			// Sends all four rows at once, not only the selected one.
			submitTimerTaskUpdata();

			break;
		case R.id.timer_task_image_back:
			finish();
			break;
		case R.id.timer_task_image_friday:
			initWeekImageViewSelect("五", v);
			break;
		case R.id.timer_task_image_monday:
			initWeekImageViewSelect("一", v);
			break;
		case R.id.timer_task_image_tuesday:
			initWeekImageViewSelect("二", v);
			break;
		case R.id.timer_task_image_wednesday:
			initWeekImageViewSelect("三", v);
			break;
		case R.id.timer_task_image_thurday:
			initWeekImageViewSelect("四", v);
			break;
		case R.id.timer_task_image_saturday:
			initWeekImageViewSelect("六", v);
			break;
		case R.id.timer_task_image_sunday:
			// Handles Sunday inline with the same toggle and checks as initWeekImageViewSelect,
			// which is used for the other six days.
			if (checkIfSelectedTimer()) {
				v.setSelected(!v.isSelected() ? true : false);
				if (v.isSelected()) {
					if (v.isSelected()) {
						updateTimerTaskDate("日", 1);
					}
				} else {
					if (!v.isSelected()) {
						updateTimerTaskDate("日", 0);
					}
				}
			}
			break;
		case R.id.timer_task_text_index:
			// Clears the highlight on every label, sets textIndex from the tag, reloads the
			// weekday toggles from that row's text and then highlights only the tapped label.
			setTextIndexSelect(false);
			String indexTag = (String) v.getTag();
			if (indexTag.equals("1")) {
				textIndex = "1";
			} else if (indexTag.equals("2")) {
				textIndex = "2";
			} else if (indexTag.equals("3")) {
				textIndex = "3";
			} else if (indexTag.equals("4")) {
				textIndex = "4";
			}
			updataWeekDayImageSelected();
			v.setSelected(true);
			break;
		case R.id.timer_task_text_starttime:
			// Each time label keeps its own selected state, which decides whether this tap opens
			// or closes the shared picker panel.
			currentTimeOf = "start";
			if (!v.isSelected()) {
				v.setSelected(true);
				initNumberPicker();
				// The pickers are set up again before the panel is shown, each time it opens.
				rela_double_number_picker.setVisibility(View.VISIBLE);
			} else {
				v.setSelected(false);
				rela_double_number_picker.setVisibility(View.GONE);
			}
			break;
		case R.id.timer_task_text_endtime:
			currentTimeOf = "end";
			if (!v.isSelected()) {
				v.setSelected(true);
				initNumberPicker();
				rela_double_number_picker.setVisibility(View.VISIBLE);
			} else {
				v.setSelected(false);
				rela_double_number_picker.setVisibility(View.GONE);
			}
			break;
		case R.id.timer_task_image_switch:
			// Toggles this row's on/off switch; imageSwitch2json reads the selected state when
			// submitting.
			v
					.setSelected(!v.isSelected() ? true : false);
		default:
			String linearTag = (String) v.getTag();
			if (linearTag.equals("1")) {

			} else if (linearTag.equals("2")) {
			} else if (linearTag.equals("3")) {
			}
			break;
		}

	}

	/**
	 * Toggles a weekday image only when a row is selected, then adds (1) or removes (0) that day
	 * in the row's weekday text to match the new state.
	 */
	private void initWeekImageViewSelect(String weekday, View view) {
		if (checkIfSelectedTimer()) {
			view.setSelected(!view.isSelected() ? true : false);
			if (view.isSelected()) {
				updateTimerTaskDate(weekday, 1);
			} else {
				if (!view.isSelected()) {
					updateTimerTaskDate(weekday, 0);
				}
			}
		}
	}

	/**
	 * Sets all seven weekday toggles to one state; used to clear them before a row's days are
	 * applied.
	 */
	private void setDayImageViewSelect(boolean selected) {
		image_friday.setSelected(selected);
		image_monday.setSelected(selected);
		image_tuesday.setSelected(selected);
		image_wednesday.setSelected(selected);
		image_thurday.setSelected(selected);
		image_saturday.setSelected(selected);
		image_sunday.setSelected(selected);
	}

	/**
	 * Sets all four row labels to one state, so only one label can be highlighted after a tap.
	 */
	private void setTextIndexSelect(boolean selected) {
		text_include1_index.setSelected(selected);
		text_include2_index.setSelected(selected);
		text_include3_index.setSelected(selected);
		text_include4_index.setSelected(selected);
	}

	/**
	 * 检测是否选择了修改哪个定时任务
	 * 
	 * @return
	 */
	private boolean checkIfSelectedTimer() {
		// Returns true once textIndex is set; otherwise it shows a prompt toast and returns false,
		// so callers make no change.
		boolean selected = false;
		if (textIndex == "" || textIndex == null) {
			selected = false;
			Toast.makeText(TimerTaskActivity.this, "请先点击选择定时任务", Toast.LENGTH_SHORT).show();
		} else {
			selected = true;
		}
		return selected;
	}

	/**
	 * 更新指定的定时任务的日期
	 * 
	 * @param insertDay
	 * @param added
	 */
	private void updateTimerTaskDate(String insertDay, int added) {
		// Edits the selected row's weekday text, which holds day characters in Monday-to-Sunday
		// order, each at most once.
		if (textIndex == null) {
			Toast.makeText(this, "请先选择定时器", Toast.LENGTH_SHORT).show();
		} else {
			TextView textview = null;
			if (textIndex.equals("1")) {
				textview = text_include1_data;
			} else if (textIndex.equals("2")) {
				textview = text_include2_data;
			} else if (textIndex.equals("3")) {
				textview = text_include3_data;
			} else if (textIndex.equals("4")) {
				textview = text_include4_data;
			} else {
				Toast.makeText(this, "请先点击选择定时任务", Toast.LENGTH_SHORT).show();
				return;
			}
			// Days are compared as numbers 1 (一) to 7 (日); a character that is not a day maps to
			// 0.
			int currentDay = string2num(insertDay);
			String oldText = textview.getText().toString();
			StringBuilder stringBuilder = new StringBuilder(oldText);
			// Removal deletes the matching character. Because each day appears once, the builder
			// and oldText indexes still match when it is found; "一三五" without "三" becomes "一五".
			if (added == 0) {
				for (int i = 0; i < oldText.length(); i++) {
					int temDay = string2num(oldText.substring(i, i + 1));
					if (temDay == currentDay) {
						stringBuilder.delete(i, i + 1);
						textview.setText(stringBuilder);
					}
				}
			} else if (added == 1) {
				// An empty row just takes the day. A day already in the text is left alone, so
				// adding twice has no effect.
				if (oldText.length() == 0) {
					textview.setText(insertDay);
				} else {
					if (!oldText.contains(insertDay)) {
						// Inserts before the first day with a larger number, or appends at the
						// last character, which keeps the order. Adding "四" to "一三五" stops at "五"
						// (5 > 4) and gives "一三四五".
						for (int i = 0; i < oldText.length(); i++) {
							int temDay = string2num(oldText.substring(i, i + 1));
							if (temDay > currentDay) {
								stringBuilder.insert(i, insertDay);
								textview.setText(stringBuilder.toString());
								break;
							}

							if (i == oldText.length() - 1) {
								stringBuilder.append(insertDay);
								textview.setText(stringBuilder.toString());
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 更新时间
	 * 
	 * @param start
	 * @param end
	 */
	private void updateTimerTaskTime(String start, String end) {
		// Writes "start---end" into the time text of the row chosen by textIndex; any other value
		// changes nothing.
		if (start == null || end == null) {
			Log.i("123", "2222222222222");
		}
		if (textIndex == null) {
			Toast.makeText(this, "请先选择定时器", Toast.LENGTH_SHORT).show();
		} else if (textIndex.equals("1")) {
			text_include1_time.setText(start + timeSplit + end);
		} else if (textIndex.equals("2")) {
			text_include2_time.setText(start + timeSplit + end);
		} else if (textIndex.equals("3")) {
			text_include3_time.setText(start + timeSplit + end);
		} else if (textIndex.equals("4")) {
			text_include4_time.setText(start + timeSplit + end);
		}
	}

	/**
	 * 把中国的数字转化为1~7
	 * 
	 * @param date
	 * @return
	 */
	private int string2num(String date) {
		// Returns 0 for anything that is not one of the seven day characters; updateTimerTaskDate
		// relies on this when comparing.
		int day = 0;
		if ("一".equals(date)) {
			day = 1;
		} else if ("二".equals(date)) {
			day = 2;
		} else if ("三".equals(date)) {
			day = 3;
		} else if ("四".equals(date)) {
			day = 4;
		} else if ("五".equals(date)) {
			day = 5;
		} else if ("六".equals(date)) {
			day = 6;
		} else if ("日".equals(date)) {
			day = 7;
		}
		return day;
	}

	/**
	 * 把1~7转化成中文
	 * 
	 * @param day
	 * @return
	 */
	private String num2string(int day) {
		// Returns an empty string for values outside 1 to 7.
		String dayName = "";
		if (day == 1) {
			dayName = "一";
		} else if (day == 2) {
			dayName = "二";
		} else if (day == 3) {
			dayName = "三";
		} else if (day == 4) {
			dayName = "四";
		} else if (day == 5) {
			dayName = "五";
		} else if (day == 6) {
			dayName = "六";
		} else if (day == 7) {
			dayName = "日";
		}
		return dayName;
	}

	/**
	 * 把1000100转成三日
	 * 
	 * @param data
	 * @return
	 */
	private String string2weekday(String data) {
		// Character i of the 7-character bit string stands for day 7 - i, so index 0 is Sunday and
		// index 6 is Monday. The days are collected from Sunday down and then reversed to read
		// Monday first: "1000100" gives "日三", reversed to "三日".
		StringBuilder weekDay = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			if (data.substring(i, i + 1).equals("1")) {
				weekDay.append(num2string(7 - i));
			}
		}
		weekDay.reverse();
		return weekDay.toString();
	}

	/**
	 * 把一二三四转化成0001111
	 * 
	 * @param weekday
	 * @return
	 */
	private String weekdy2string(String weekday) {
		// The inverse of string2weekday: Monday sets position 6 and Sunday position 0, so an empty
		// row gives "0000000". Characters that are not day names are ignored.
		StringBuilder tag = new StringBuilder("0000000");
		for (int i = 0; i < weekday.length(); i++) {
			if (weekday.substring(i, i + 1).equals("一")) {
				tag.replace(6, 7, "1");
			} else if (weekday.substring(i, i + 1).equals("二")) {
				tag.replace(5, 6, "1");
			} else if (weekday.substring(i, i + 1).equals("三")) {
				tag.replace(4, 5, "1");
			} else if (weekday.substring(i, i + 1).equals("四")) {
				tag.replace(3, 4, "1");
			} else if (weekday.substring(i, i + 1).equals("五")) {
				tag.replace(2, 3, "1");
			} else if (weekday.substring(i, i + 1).equals("六")) {
				tag.replace(1, 2, "1");
			} else if (weekday.substring(i, i + 1).equals("日")) {
				tag.replace(0, 1, "1");
			}
		}
		return tag.toString();
	}

	/**
	 * Reads the day text of the row in textIndex and selects the matching weekday toggles. The
	 * caller sets textIndex just before this, so it is not null here.
	 */
	private void updataWeekDayImageSelected() {
		if (textIndex.equals("1")) {
			String tag = (String) text_include1_data.getText();
			updataWeekDayImageSelected(tag);
		} else if (textIndex.equals("2")) {
			String tag = (String) text_include2_data.getText();
			updataWeekDayImageSelected(tag);
		} else if (textIndex.equals("3")) {
			String tag = (String) text_include3_data.getText();
			updataWeekDayImageSelected(tag);
		} else if (textIndex.equals("4")) {
			String tag = (String) text_include4_data.getText();
			updataWeekDayImageSelected(tag);
		}
	}

	private void updataWeekDayImageSelected(String data) {
		// All toggles are cleared first, so days from a previously selected row do not stay
		// selected.
		setDayImageViewSelect(false);
		for (int i = 0; i < data.length(); i++) {
			String weekDay = data.substring(i, i + 1);
			if (weekDay.equals("一")) {
				image_monday.setSelected(true);
			} else if (weekDay.equals("二")) {
				image_tuesday.setSelected(true);
			} else if (weekDay.equals("三")) {
				image_wednesday.setSelected(true);
			} else if (weekDay.equals("四")) {
				image_thurday.setSelected(true);
			} else if (weekDay.equals("五")) {
				image_friday.setSelected(true);
			} else if (weekDay.equals("六")) {
				image_saturday.setSelected(true);
			} else if (weekDay.equals("日")) {
				image_sunday.setSelected(true);
			}
		}
	}

	/**
	 * 把1040转化成10:40
	 * 
	 * @param data
	 * @return
	 */
	private String string2time(String data) {
		// Puts a colon after the first two characters, so the input needs at least two characters;
		// "0830" gives "08:30".
		StringBuilder builder = new StringBuilder(data);
		builder.insert(2, ":");
		return builder.toString();
	}

	/**
	 * 把10:40变成1040
	 * 
	 * @param time
	 * @return
	 */
	private String time2string(String time) {
		// Empty or null input is taken as "00:00". The character at index 2 is then dropped, so
		// "10:40" gives "1040" and a missing time "0000".
		if ("".equals(time)) {
			time = "00:00";
		} else if (time == null) {
			time = "00:00";
		}
		StringBuilder builder = new StringBuilder(time);
		builder.delete(2, 3);
		return builder.toString();
	}

	/**
	 * 把界面上的时间段拆成on_time和off_time并格式化
	 * 
	 * @param data
	 * @return
	 */
	private String[] time2json(String data) {
		// The split splits on the literal "---", since it has no regex metacharacters.
		// "10:40---12:00" gives {"1040", "1200"}. There are always two parts: a missing time
		// (empty text, or "10:40---" with no end) becomes "0000".
		String[] on_off = Arrays.copyOf(data.split(timeSplit), 2);
		// Arrays.copyOf has already made the array length 2, so the loop below always handles both
		// slots, padded nulls included.
		if (on_off.length == 0) {
			return null;
		}
		for (int i = 0; i < on_off.length; i++) {
			on_off[i] = time2string(on_off[i]);
		}
		return on_off;
	}

	private String intiTimr2json(String time2json_outcome) {
		return null;
	}

	/**
	 * 把string的0或1转换成boolean
	 * 
	 * @param data
	 * @return
	 */
	private boolean string2boolean(String data) {
		// Only "1" gives true; "0" and any other value give false.
		boolean isOn = false;
		if (data.equals("1")) {
			isOn = true;
		} else if (data.equals("0")) {
			isOn = false;
		}
		return isOn;
	}

	/**
	 * 状态开关变成json串
	 * 
	 * @return
	 */
	private String imageSwitch2json() {
		// Joins the four switch states in row order with ":", so rows 1 and 4 on give "1:0:0:1".
		String imageSwitch = "";
		if (image_include1.isSelected()) {
			imageSwitch += "1";
		} else {
			imageSwitch += "0";
		}
		if (image_include2.isSelected()) {
			imageSwitch += ":1";
		} else {
			imageSwitch += ":0";
		}
		if (image_include3.isSelected()) {
			imageSwitch += ":1";
		} else {
			imageSwitch += ":0";
		}
		if (image_include4.isSelected()) {
			imageSwitch += ":1";
		} else {
			imageSwitch += ":0";
		}
		return imageSwitch;
	}

	private void netWork() {
		// The query URL comes from Constants using deviceId; the toast handler is passed on for
		// JsonAnalyle to use.
		getTimerTask(Constants.selectSocketTimerTask(deviceId), TimerTaskActivity.this, handler);
	}

	/**
	 * 数据初始化定时任务界面
	 * 
	 * @param timeList
	 */
	private void initTimerTaskView(List<Map<String, Object>> timeList) {
		// Fills the rows in list order: map i goes to row i + 1, using the keys "weekday",
		// "on_time", "off_time" and "is_task_on".
		TextView text_data = null;
		TextView text_time = null;
		ImageView image_switch = null;
		for (int i = 0; i < timeList.size(); i++) {
			if (i==0) {
				text_data = text_include1_data;
				text_time = text_include1_time;
				image_switch = image_include1;
			}else if (i==1) {
				text_data = text_include2_data;
				text_time = text_include2_time;
				image_switch = image_include2;
			}else if (i==2) {
				text_data = text_include3_data;
				text_time = text_include3_time;
				image_switch = image_include3;
			}else if (i==3) {
				text_data = text_include4_data;
				text_time = text_include4_time;
				image_switch = image_include4;
			}
			String weekDay = (String) timeList.get(i).get("weekday");
			Log.i("===", "weekday"+weekDay);
			text_data.setText(string2weekday(weekDay));
			Log.i("===", "修改后的数据"+text_data.getText().toString());
			// The row's tag keeps the raw 7-character day string from the server, while its text
			// shows the day characters.
			text_data.setTag(weekDay);
			String time_ontime = string2time((String) timeList.get(i).get(
					"on_time"));
			String time_offtime = string2time((String) timeList.get(i).get(
					"off_time"));
			// Times arrive as four-digit strings and are shown as "HH:MM---HH:MM", the same form
			// time2json parses when submitting.
			text_time.setText(time_ontime + timeSplit + time_offtime);
			boolean isSel = string2boolean((String) timeList.get(i).get(
					"is_task_on"));
			image_switch.setSelected(isSel);
		}
	}

	/**
	 * Shows msg.obj as a short toast when arg2 is 6; other messages are ignored. Both requests
	 * pass it to JsonAnalyle.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg2 == 6) {
				Toast.makeText(TimerTaskActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	private void getTimerTask(String url, final Context context,
			final Handler handler) {
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				Toast.makeText(context, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The list is parsed only when JsonAnalyle.jsonAnalyse returns true. The rows are
				// filled through runOnUiThread because they are views of this activity.
				if (JsonAnalyle.jsonAnalyse(response.result, context,
						null, handler)) {
					Log.i("===", "定时任务的数据"+response.result);
					final List<Map<String, Object>> timeList = JsonAnalyle
							.getTimerTask(response.result);
					Log.i("===", "定时任务map的size"+timeList.size());
					runOnUiThread(new Runnable() {
						public void run() {
							initTimerTaskView(timeList);
						}
					});
				}
			}
		});
	}

	private void submitTimerTaskUpdata() {
		// The four rows are always sent as groups "1:2:3:4", matching the colon-joined order of
		// the other fields.
		String groupName = "1" + ":" + "2" + ":" + "3" + ":"
				+ "4";
		// Each row's day text becomes a 7-character bit string with Sunday first, so rows "一" and
		// "日" give "0000001" and "1000000".
		String weekday = weekdy2string(text_include1_data.getText()
				.toString())
				+ ":"
				+ weekdy2string(text_include2_data.getText().toString())
				+ ":"
				+ weekdy2string(text_include3_data.getText().toString())
				+ ":"
				+ weekdy2string(text_include4_data.getText().toString());
		// Index [0] of each time text becomes the on time and [1] the off time; "08:00---18:30"
		// gives "0800" and "1830", and a missing time goes as "0000".
		String onTime = time2json(text_include1_time.getText().toString())[0]
				+ ":"
				+ time2json(text_include2_time.getText().toString())[0]
				+ ":"
				+ time2json(text_include3_time.getText().toString())[0]
				+ ":"
				+ time2json(text_include4_time.getText().toString())[0];
		// time2json parses each row's text again for the off time; index [1] is the end of the
		// "start---end" text.
		String offTime = time2json(text_include1_time.getText().toString())[1]
				+ ":"
				+ time2json(text_include2_time.getText().toString())[1]
				+ ":"
				+ time2json(text_include3_time.getText().toString())[1]
				+ ":"
				+ time2json(text_include4_time.getText().toString())[1];
		String switchOnOff = imageSwitch2json();

		// All six fields go into the URL built by Constants; requestTimerTask sends it as a POST.
		String url = Constants.setSocketTimerTask(deviceId, groupName, weekday,
				onTime, offTime, switchOnOff);
		requestTimerTask(url, TimerTaskActivity.this, handler);
	}
	private void requestTimerTask(String url, final Context context,
			final Handler handler) {
		// Makes a new HttpUtils for each submit instead of using the field created in initView.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
				Toast.makeText(context, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The response only goes to JsonAnalyle with the toast handler; its return value
				// is not used and the rows are not reloaded.
				JsonAnalyle.jsonAnalyse(response.result, context, null, handler);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

		});

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves deviceId so that getArgument can restore it when the activity is re-created.
		outState.putString("deviceId", deviceId);
	}

	private void getArgument(Bundle bundle) {
		// A null bundle means a fresh start, so deviceId comes from the launching intent's extras;
		// otherwise it comes from the saved state.
		if (bundle == null) {
			deviceId = getIntent().getExtras().getString("deviceId");
		} else {
			deviceId = bundle.getString("deviceId");
		}
	}

	@Override
	public void finish() {
		// Removes the activity from the application list before finishing; onDestroy does the same
		// removal again.
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}
}
