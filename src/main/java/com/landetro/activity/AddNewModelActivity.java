/*
 * Screen for building a new custom mode and posting it to the server. The user names it, picks a
 * color, switches temperature, humidity, PM2.5 and VOC on or off with thresholds set on four range
 * bars, and sets four timed slots, each with on and off times, a day mask and an enable switch.
 * onCreate must run initView before initData, because initData reads the intent extras, seeds
 * defaults into the bars and toggles, and attaches listeners to the views initView looked up;
 * showPopupwind then builds the color picker. The listeners keep every choice in fields as strings
 * or 0/1 flags. The save branch of onClick joins them into colon-separated strings and posts them
 * through Url.saveMyselfModel, and an errmsg of "success" ends the screen with result code 101.
 */
package com.landetro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.AirConditionActivity;
import com.pb.itisforlife.R;
import com.pb.itisforlife.WedDeviceActivity;
import com.pb.itisforlife.application.App;
import com.pb.view.MyToggleButton;
import com.pb.view.SeekBarPressureFour;
import com.pb.view.SeekBarPressureOne;
import com.pb.view.SeekBarPressureThree;
import com.pb.view.SeekBarPressureTow;
import com.pb.view.VerticalScrollView;
import com.landetro.myequipment.helper.HttpHelper;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;
import com.landetro.myequipment.util.LogUtil;

import java.util.HashMap;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Registers itself as the single click listener for every button, icon and color swatch, so
 * onClick routes by view id; any new clickable view needs both a setOnClickListener call and a
 * case there.
 */
public class AddNewModelActivity extends Activity implements OnClickListener {

	private VerticalScrollView sv_touch;
	private ImageButton ib_back_equipment;
	/**
	 * Temperature state cycles 2 -> 0 -> 1 -> 2 in onClick. switchTemModel draws it, and the same
	 * click sets coldOrHotModel: "0" for 0, "1" for 1 and "" for 2. Starting at 2 means a new mode
	 * sends no temperature thresholds until the user taps the icon.
	 */
	private int selectTemModelNum = 2;
	/**
	 * Humidity, PM and VOC flags toggle between 1 and 0, start at 1, and a 0 blanks that sensor's
	 * value in the save request.
	 */
	private int selectHumModelNum = 1;
	private int selectPmModelNum = 1;
	private int selectVocModelNum = 1;
	/**
	 * Link flags are 0 or 1, derived only from the *LinkInfo extras in settingLinkStates, and pick
	 * the link icon drawable; tapping a link icon does not change them.
	 */
	private int selectTemModelNumLink = 0;
	private int selectHumModelNumLink = 0;
	private int selectPmModelNumLink = 0;
	private int selectVocModelNumLink = 0;
	/**
	 * Each sensor has a main icon that toggles the sensor and a "_last" icon that opens the
	 * linking screen.
	 */
	private ImageView selector_temp;
	private ImageView selector_temp_last;
	private ImageView selector_humity;
	private ImageView selector_humity_last;
	private ImageView selector_pm;
	private ImageView selector_pm_last;
	private ImageView selector_voc;
	private ImageView selector_voc_last;
	private SeekBarPressureOne seekBar_tg1;
	/**
	 * Color picker popup, built once in showPopupwind and shown under the tapped color view; each
	 * swatch click dismisses it.
	 */
	private PopupWindow pop;
	private SeekBarPressureTow seekBar_tg2;
	private SeekBarPressureThree seekBar_tg3;
	private SeekBarPressureFour seekBar_tg4;
	/**
	 * Enable switches for the four timed slots; their listeners write "1" or "0" into timeClockOne
	 * to timeClockFour.
	 */
	private MyToggleButton toggle_button_one;
	private MyToggleButton toggle_button_tow;
	private MyToggleButton toggle_button_three;
	private MyToggleButton toggle_button_four;
	private TextView tv_hour_title;
	private TextView tv_min_title;
	private ImageButton tv_save_model;
	/**
	 * Start-time labels; their text must be in "HH:MM" form because the save step strips the colon
	 * and the dialogs parse it with substring(0, 2) and substring(3).
	 */
	private TextView tv_select_time_one;
	private TextView tv_select_time_tow;
	private TextView tv_select_time_three;
	private TextView tv_select_time_four;
	/**
	 * End-time labels, read the same way as the start labels.
	 */
	private TextView tv_select_time_one_off;
	private TextView tv_select_time_tow_off;
	private TextView tv_select_time_three_off;
	private TextView tv_select_time_four_off;
	/**
	 * Name box, filtered and held to two characters by the TextWatcher in initView; save refuses
	 * to run while its trimmed text is empty.
	 */
	private EditText editTexts_model_name;
	private ImageButton color_one;
	private ImageButton color_tow;
	private ImageButton color_three;
	private ImageButton color_four;
	private ImageButton color_five;
	private ImageButton color_six;
	private ImageButton color_seven;
	private ImageButton color_eight;
	private ImageButton color_nine;
	/**
	 * Shows the chosen color swatch; a click on it or on selector_model_color opens pop.
	 */
	private ImageView model_color;
	private ImageView selector_model_color;
	/**
	 * Hex color string sent with the mode; initData sets it to the same value color_one uses, and
	 * each swatch click replaces it.
	 */
	private String colorMyself;
	/**
	 * Slot numbering sent unchanged with every save, one number per slot in the same order as the
	 * other colon-joined slot strings.
	 */
	private String clockTimeGroup = "1:2:3:4";
	// 开启
	private String timeClockOne = "1";
	/**
	 * Slot switches start with only slot one enabled, so the default enable string sent on save is
	 * "1:0:0:0".
	 */
	private String timeClockTow = "0";
	private String timeClockThree = "0";
	private String timeClockFour = "0";
	/**
	 * Day icons for slot 1, Sunday first; slots 2 to 4 follow with the same layout from their own
	 * include.
	 */
	private ImageView iv_select_time1_sunday;
	private ImageView iv_select_time1_monday;
	private ImageView iv_select_time1_tuesday;
	private ImageView iv_select_time1_wednesday;
	private ImageView iv_select_time1_thurday;
	private ImageView iv_select_time1_friday;
	private ImageView iv_select_time1_saturday;

	private ImageView iv_select_time2_sunday;
	private ImageView iv_select_time2_monday;
	private ImageView iv_select_time2_tuesday;
	private ImageView iv_select_time2_wednesday;
	private ImageView iv_select_time2_thurday;
	private ImageView iv_select_time2_friday;
	private ImageView iv_select_time2_saturday;

	private ImageView iv_select_time3_sunday;
	private ImageView iv_select_time3_monday;
	private ImageView iv_select_time3_tuesday;
	private ImageView iv_select_time3_wednesday;
	private ImageView iv_select_time3_thurday;
	private ImageView iv_select_time3_friday;
	private ImageView iv_select_time3_saturday;

	private ImageView iv_select_time4_sunday;
	private ImageView iv_select_time4_monday;
	private ImageView iv_select_time4_tuesday;
	private ImageView iv_select_time4_wednesday;
	private ImageView iv_select_time4_thurday;
	private ImageView iv_select_time4_friday;
	private ImageView iv_select_time4_saturday;

	/**
	 * One 0/1 flag per slot and day; initData sets all to 1, each click flips one, and save
	 * concatenates them in Sunday-to-Saturday order.
	 */
	private int selectTime1SundayNum;
	private int selectTime1MondayNum;
	private int selectTime1TuesdayNum;
	private int selectTime1WednesdayNum;
	private int selectTime1ThursdayNum;
	private int selectTime1FridayNum;
	private int selectTime1SaturdayNum;

	private int selectTime2SundayNum;
	private int selectTime2MondayNum;
	private int selectTime2TuesdayNum;
	private int selectTime2WednesdayNum;
	private int selectTime2ThursdayNum;
	private int selectTime2FridayNum;
	private int selectTime2SaturdayNum;

	private int selectTime3SundayNum;
	private int selectTime3MondayNum;
	private int selectTime3TuesdayNum;
	private int selectTime3WednesdayNum;
	private int selectTime3ThursdayNum;
	private int selectTime3FridayNum;
	private int selectTime3SaturdayNum;

	private int selectTime4SundayNum;
	private int selectTime4MondayNum;
	private int selectTime4TuesdayNum;
	private int selectTime4WednesdayNum;
	private int selectTime4ThursdayNum;
	private int selectTime4FridayNum;
	private int selectTime4SaturdayNum;
	/**
	 * Trimmed text of the name box, read only when saving.
	 */
	private String modelTypeName;
	/**
	 * Mode type id taken from the "mid" extra and sent with the save request.
	 */
	private String modelTypeId;
	private String eIdNum;
	/**
	 * VOC threshold as "0", "1" or "2", produced by snapping the VOC bar to 0, 50 or 100 when the
	 * thumb is released.
	 */
	private String vocLinkTouch;
	/**
	 * Created in onCreate and used for the asynchronous save POST; its callbacks run later, after
	 * onClick has returned.
	 */
	private HttpUtils httpUtils;
	private String userId;
	/**
	 * Day mask built on save: four groups of seven digits joined by ":", for example
	 * "1111111:1111111:1111111:1111111" with the defaults.
	 */
	private String weekDay;
	/**
	 * Temperature and humidity bounds as strings, seeded in initSeekBar and rewritten from the bar
	 * values each time a thumb is released.
	 */
	private String temLinkTouchUp;
	private String temLinkTouchDown;
	private String humLinkTouchUp;
	private String humLinkTouchDown;
	/**
	 * PM2.5 threshold as a string, taken straight from the PM bar's high value on release.
	 */
	private String pmLinkTouch;
	/**
	 * Empty while the temperature state is 2; the save branch uses this emptiness, not
	 * selectTemModelNum, to decide whether to blank the temperature bounds.
	 */
	private String coldOrHotModel = "";
	/**
	 * Colon-joined start and end times of the four slots with inner colons removed, for example
	 * "0830:0900:...", built on save.
	 */
	private String clockOnTime;
	private String clockOffTime;
	/**
	 * Colon-joined slot enable flags built on save from timeClockOne to timeClockFour.
	 */
	private String clockTimeOpenOrClose;
	/**
	 * Cold/hot hint popup, rebuilt on every temperature tap by showModelPopupwind and dismissed
	 * about half a second after it appears.
	 */
	private PopupWindow popModel;
	/**
	 * Device id and group from the extras, forwarded unchanged to the linking screens.
	 */
	private String eGroupNum;
	/**
	 * Link states from the extras; "0" means not linked and any other value, including a missing
	 * one, counts as linked.
	 */
	private String tmpLinkInfo;
	private String humLinkInfo;
	private String pmLinkInfo;
	private String vocLinkInfo;
	/**
	 * Passed on only to the temperature linking screen.
	 */
	private String deviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android accepts requestWindowFeature only before content is set, so this call has to
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉最上面导航栏
		setContentView(R.layout.activity_add_new_model);
		// The activity adds itself to the app-wide list, and finish and onDestroy remove it again.
		App.getInstance().getAllActivity().add(this);

		// Translucent status bar from API 19 on; initView pads the top bar by the status bar
		// height so its buttons sit below it.
		if (Build.VERSION.SDK_INT >= 19) {
			// 如果是4.4及以 上版本，
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		httpUtils = new HttpUtils();
		// initView must come first, because initData dereferences the views it assigns.
		initView();
		initData();
		showPopupwind();
	}

	/**
	 * Inflates a fresh popup holding one image and picks the cold drawable for state 0 and the hot
	 * drawable otherwise; showing and dismissing it are left to the onClick temperature branch.
	 */
	private void showModelPopupwind(int selectTemModelNum) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View viewPop = layoutInflater.inflate(
				R.layout.popupwind_select_model_type, null);
		ImageView iv_show_model_cold_hot = (ImageView) viewPop
				.findViewById(R.id.iv_show_model_cold_hot);
		popModel = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Outside touches and a non-null background together let a tap outside close the popup.
		popModel.setOutsideTouchable(true);
		popModel.setFocusable(true);
		popModel.setBackgroundDrawable(new BitmapDrawable());
		if (selectTemModelNum == 0) {
			iv_show_model_cold_hot.setBackgroundResource(R.drawable.notice_cold);
		} else {
			iv_show_model_cold_hot.setBackgroundResource(R.drawable.notice_hot);
		}
	}

	/**
	 * Builds the color picker popup once and makes all nine swatches report to onClick, where each
	 * case sets colorMyself, updates model_color and dismisses the popup.
	 */
	private void showPopupwind() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View viewPop = layoutInflater.inflate(
				R.layout.popupwind_select_model_color, null);
		color_one = (ImageButton) viewPop.findViewById(R.id.color_one);
		color_tow = (ImageButton) viewPop.findViewById(R.id.color_tow);
		color_three = (ImageButton) viewPop.findViewById(R.id.color_three);
		color_four = (ImageButton) viewPop.findViewById(R.id.color_four);
		color_five = (ImageButton) viewPop.findViewById(R.id.color_five);
		color_six = (ImageButton) viewPop.findViewById(R.id.color_six);
		color_seven = (ImageButton) viewPop.findViewById(R.id.color_seven);
		color_eight = (ImageButton) viewPop.findViewById(R.id.color_eight);
		color_nine = (ImageButton) viewPop.findViewById(R.id.color_nine);

		// The popup wraps its content, and the swatch fields stay bound to this one inflated view
		// for the activity's lifetime.
		pop = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		color_one.setOnClickListener(this);
		color_tow.setOnClickListener(this);
		color_three.setOnClickListener(this);
		color_four.setOnClickListener(this);
		color_five.setOnClickListener(this);
		color_six.setOnClickListener(this);
		color_seven.setOnClickListener(this);
		color_eight.setOnClickListener(this);
		color_nine.setOnClickListener(this);
	}

	/**
	 * Last integer thumb values reported by the bars while dragging; the release callbacks turn
	 * them into the string fields that are sent on save.
	 */
	private int humLinkTouchUpNum;
	private int pmLinkTouchNum;
	private int humLinkTouchDownNum;
	private int temLinkTouchUpNum;
	private int temLinkTouchDownNum;

	/**
	 * Set true while the humidity bar is being dragged and false on release.
	 */
	private boolean isScreen;

	/**
	 * Looks up every view from the layout, with slot and day views looked up inside their include
	 * containers, adds the name filter and pads the top bar by the status bar height.
	 */
	private void initView() {
		ib_back_equipment = (ImageButton) findViewById(R.id.ib_back_equipment);
		sv_touch = (VerticalScrollView) findViewById(R.id.sv_touch);

		// 湿度
		seekBar_tg2 = (SeekBarPressureTow) findViewById(R.id.seekBar_tg2);
		// 温度
		seekBar_tg1 = (SeekBarPressureOne) findViewById(R.id.seekBar_tg1);
		// PM2.5
		seekBar_tg3 = (SeekBarPressureThree) findViewById(R.id.seekBar_tg3);
		// VOC
		seekBar_tg4 = (SeekBarPressureFour) findViewById(R.id.seekBar_tg4);
		selector_model_color = (ImageView) findViewById(R.id.selector_model_color);
		selector_temp = (ImageView) findViewById(R.id.selector_temp);
		selector_temp_last = (ImageView) findViewById(R.id.selector_temp_last);

		selector_humity = (ImageView) findViewById(R.id.selector_humity);
		selector_humity_last = (ImageView) findViewById(R.id.selector_humity_last);

		selector_pm = (ImageView) findViewById(R.id.selector_pm);
		selector_pm_last = (ImageView) findViewById(R.id.selector_pm_last);

		selector_voc = (ImageView) findViewById(R.id.selector_voc);
		selector_voc_last = (ImageView) findViewById(R.id.selector_voc_last);

		// 选择时间
		tv_select_time_one = (TextView) findViewById(R.id.include_time1)
				.findViewById(R.id.tv_select_time_one);
		// Each slot's labels are searched inside that slot's include view, so the same layout can
		// repeat under different containers.
		tv_select_time_tow = (TextView) findViewById(R.id.include_time2)
				.findViewById(R.id.tv_select_time_tow);
		tv_select_time_three = (TextView) findViewById(R.id.include_time3)
				.findViewById(R.id.tv_select_time_three);
		tv_select_time_four = (TextView) findViewById(R.id.include_time4)
				.findViewById(R.id.tv_select_time_four);

		// 结束时间
		tv_select_time_one_off = (TextView) findViewById(R.id.include_time1)
				.findViewById(R.id.tv_select_time_one_off);
		tv_select_time_tow_off = (TextView) findViewById(R.id.include_time2)
				.findViewById(R.id.tv_select_time_tow_off);
		tv_select_time_three_off = (TextView) findViewById(R.id.include_time3)
				.findViewById(R.id.tv_select_time_three_off);
		tv_select_time_four_off = (TextView) findViewById(R.id.include_time4)
				.findViewById(R.id.tv_select_time_four_off);

		// 定时开关
		toggle_button_one = (MyToggleButton) findViewById(R.id.toggle_button_one);
		toggle_button_tow = (MyToggleButton) findViewById(R.id.toggle_button_tow);
		toggle_button_three = (MyToggleButton) findViewById(R.id.toggle_button_three);
		toggle_button_four = (MyToggleButton) findViewById(R.id.toggle_button_four);
		// 保存模式
		tv_save_model = (ImageButton) findViewById(R.id.tv_save_model);
		editTexts_model_name = (EditText) findViewById(R.id.editTexts_model_name);
		// Keeps the name free of characters rejected by App.stringFilter and no longer than two
		// characters, with the cursor kept at the end.
		editTexts_model_name.addTextChangedListener(new TextWatcher() {
			// Length seen in onTextChanged, read in afterTextChanged to decide whether to cut the
			// text.
			private int cou = 0;
			int selectionEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This value is overwritten by the current length at the end of the method.
				cou = before + count;
				String editable = editTexts_model_name.getText().toString();
				String str = App.getInstance().stringFilter(editable);
				// Text is replaced only when the filter changed it; setText fires this watcher
				// again, and the second pass finds nothing to change, so the calls stop there.
				if (!editable.equals(str)) {
					editTexts_model_name.setText(str);
				}
				// Moving the cursor to the end sets selectionEnd, which afterTextChanged uses as
				// the end of the cut.
				editTexts_model_name.setSelection(editTexts_model_name
						.length());
				// Measured after filtering, so afterTextChanged judges the filtered text.
				cou = editTexts_model_name.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 限制编辑文本字符的个数
				if (cou > 2) {
					// Example: typing a third character into "ab" gives a length of 3 and a cursor
					// at 3, so delete(2, 3) leaves "ab".
					selectionEnd = editTexts_model_name.getSelectionEnd();
					// Deleting from the Editable fires the watcher again, and that pass sees a
					// length of 2 and stops.
					s.delete(2, selectionEnd);
				}
			}

		});
		model_color = (ImageView) findViewById(R.id.model_color);
		// 周日重复
		iv_select_time1_sunday = (ImageView) findViewById(R.id.include_weekdays1)
				.findViewById(R.id.iv_select_time1_sunday);
		iv_select_time1_monday = (ImageView) findViewById(R.id.include_weekdays1)
				.findViewById(R.id.iv_select_time1_monday);
		iv_select_time1_tuesday = (ImageView) findViewById(R.id.include_weekdays1)
				.findViewById(R.id.iv_select_time1_tuesday);
		iv_select_time1_wednesday = (ImageView) findViewById(R.id.include_weekdays1)
				.findViewById(R.id.iv_select_time1_wednesday);
		iv_select_time1_thurday = (ImageView) findViewById(R.id.include_weekdays1)
				.findViewById(R.id.iv_select_time1_thurday);
		iv_select_time1_friday = (ImageView) findViewById(R.id.include_weekdays1)
				.findViewById(R.id.iv_select_time1_friday);
		iv_select_time1_saturday = (ImageView) findViewById(R.id.include_weekdays1)
				.findViewById(R.id.iv_select_time1_saturday);

		// The slot 2 day icons are searched inside include_weekdays2; the ids differ per slot, so
		// onClick can tell the slots apart.
		iv_select_time2_sunday = (ImageView) findViewById(R.id.include_weekdays2)
				.findViewById(R.id.iv_select_time2_sunday);
		iv_select_time2_monday = (ImageView) findViewById(R.id.include_weekdays2)
				.findViewById(R.id.iv_select_time2_monday);
		iv_select_time2_tuesday = (ImageView) findViewById(R.id.include_weekdays2)
				.findViewById(R.id.iv_select_time2_tuesday);
		iv_select_time2_wednesday = (ImageView) findViewById(R.id.include_weekdays2)
				.findViewById(R.id.iv_select_time2_wednesday);
		iv_select_time2_thurday = (ImageView) findViewById(R.id.include_weekdays2)
				.findViewById(R.id.iv_select_time2_thurday);
		iv_select_time2_friday = (ImageView) findViewById(R.id.include_weekdays2)
				.findViewById(R.id.iv_select_time2_friday);
		iv_select_time2_saturday = (ImageView) findViewById(R.id.include_weekdays2)
				.findViewById(R.id.iv_select_time2_saturday);

		iv_select_time3_sunday = (ImageView) findViewById(R.id.include_weekdays3)
				.findViewById(R.id.iv_select_time3_sunday);
		iv_select_time3_monday = (ImageView) findViewById(R.id.include_weekdays3)
				.findViewById(R.id.iv_select_time3_monday);
		iv_select_time3_tuesday = (ImageView) findViewById(R.id.include_weekdays3)
				.findViewById(R.id.iv_select_time3_tuesday);
		iv_select_time3_wednesday = (ImageView) findViewById(R.id.include_weekdays3)
				.findViewById(R.id.iv_select_time3_wednesday);
		iv_select_time3_thurday = (ImageView) findViewById(R.id.include_weekdays3)
				.findViewById(R.id.iv_select_time3_thurday);
		iv_select_time3_friday = (ImageView) findViewById(R.id.include_weekdays3)
				.findViewById(R.id.iv_select_time3_friday);
		iv_select_time3_saturday = (ImageView) findViewById(R.id.include_weekdays3)
				.findViewById(R.id.iv_select_time3_saturday);

		iv_select_time4_sunday = (ImageView) findViewById(R.id.include_weekdays4)
				.findViewById(R.id.iv_select_time4_sunday);
		iv_select_time4_monday = (ImageView) findViewById(R.id.include_weekdays4)
				.findViewById(R.id.iv_select_time4_monday);
		iv_select_time4_tuesday = (ImageView) findViewById(R.id.include_weekdays4)
				.findViewById(R.id.iv_select_time4_tuesday);
		iv_select_time4_wednesday = (ImageView) findViewById(R.id.include_weekdays4)
				.findViewById(R.id.iv_select_time4_wednesday);
		iv_select_time4_thurday = (ImageView) findViewById(R.id.include_weekdays4)
				.findViewById(R.id.iv_select_time4_thurday);
		iv_select_time4_friday = (ImageView) findViewById(R.id.include_weekdays4)
				.findViewById(R.id.iv_select_time4_friday);
		iv_select_time4_saturday = (ImageView) findViewById(R.id.include_weekdays4)
				.findViewById(R.id.iv_select_time4_saturday);
		// 获取到包含自定义状态栏的控件
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_bar);
		// 标题
		TextView tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);

		// Example: a status bar of 75 px gives side and bottom padding of 25 px, a top of 112 px
		// on the buttons and 100 px on the title.
		int statusBarHeight = App.getInstance().getStatusBarHeight(this);
		tv_save_model
				.setPadding(statusBarHeight / 3, statusBarHeight * 3 / 2,
						statusBarHeight / 3, statusBarHeight / 3);
		ib_back_equipment.setPadding(statusBarHeight / 3,
				statusBarHeight * 3 / 2, statusBarHeight / 3,
				statusBarHeight / 3);
		tv_activity_title
				.setPadding(statusBarHeight / 3, statusBarHeight * 4 / 3,
						statusBarHeight / 3, statusBarHeight / 3);
	}

	/**
	 * Sets the day flags and reads the extras, then seeds bar defaults, slot switches and link
	 * icons, then wires the click and bar listeners. initSeekBar has to run before any save,
	 * because it gives the threshold strings their starting values.
	 */
	private void initData() {
		// All 28 day flags start at 1, matching what save sends when the user changes nothing; the
		// icons are not redrawn here, so the layout's starting images must show every day as
		// selected.
		selectTime1SaturdayNum = 1;
		selectTime1FridayNum = 1;
		selectTime1ThursdayNum = 1;
		selectTime1WednesdayNum = 1;
		selectTime1TuesdayNum = 1;
		selectTime1MondayNum = 1;
		selectTime1SundayNum = 1;
		selectTime2SaturdayNum = 1;
		selectTime2FridayNum = 1;
		selectTime2ThursdayNum = 1;
		selectTime2WednesdayNum = 1;
		selectTime2TuesdayNum = 1;
		selectTime2MondayNum = 1;
		selectTime2SundayNum = 1;
		selectTime3SaturdayNum = 1;
		selectTime3FridayNum = 1;
		selectTime3ThursdayNum = 1;
		selectTime3WednesdayNum = 1;
		selectTime3TuesdayNum = 1;
		selectTime3MondayNum = 1;
		selectTime3SundayNum = 1;
		selectTime4SaturdayNum = 1;
		selectTime4FridayNum = 1;
		selectTime4ThursdayNum = 1;
		selectTime4WednesdayNum = 1;
		selectTime4TuesdayNum = 1;
		selectTime4MondayNum = 1;
		selectTime4SundayNum = 1;
		// The launching intent must carry extras; getExtras can return null, and the calls below
		// dereference the bundle without a check.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Each extra is cast to String, so the caller has to put these keys as strings.
		userId = (String) bundle.get("userId");
		modelTypeId = (String) bundle.get("mid");
		eIdNum = (String) bundle.get("eIdNum");
		eGroupNum = (String) bundle.get("eGroupNum");
		tmpLinkInfo = (String) bundle.get("tmpLinkInfo");
		humLinkInfo = (String) bundle.get("humLinkInfo");
		pmLinkInfo = (String) bundle.get("pmLinkInfo");
		vocLinkInfo = (String) bundle.get("vocLinkInfo");
		deviceType = (String) bundle.get("deviceType");
		// Same hex value that the color_one case assigns, so saving without opening the picker
		// sends the first swatch's color.
		colorMyself = "#F56C6C";
		initSeekBar();
		// Reflects the timeClock defaults on the toggles and attaches their listeners before any
		// user input.
		settingClockTimeKey();
		// Link icons follow the extras, so a linked sensor shows its linked drawable as soon as
		// the screen opens.
		settingLinkStates();
		ib_back_equipment.setOnClickListener(this);
		model_color.setOnClickListener(this);
		selector_model_color.setOnClickListener(this);
		tv_save_model.setOnClickListener(this);

		selector_temp.setOnClickListener(this);
		selector_temp_last.setOnClickListener(this);
		selector_humity.setOnClickListener(this);
		selector_humity_last.setOnClickListener(this);
		selector_pm.setOnClickListener(this);
		selector_pm_last.setOnClickListener(this);
		selector_voc.setOnClickListener(this);
		selector_voc_last.setOnClickListener(this);
		tv_select_time_one.setOnClickListener(this);
		tv_select_time_tow.setOnClickListener(this);
		tv_select_time_three.setOnClickListener(this);
		tv_select_time_four.setOnClickListener(this);
		tv_select_time_one_off.setOnClickListener(this);
		tv_select_time_tow_off.setOnClickListener(this);
		tv_select_time_three_off.setOnClickListener(this);
		tv_select_time_four_off.setOnClickListener(this);

		iv_select_time1_sunday.setOnClickListener(this);
		iv_select_time1_monday.setOnClickListener(this);
		iv_select_time1_tuesday.setOnClickListener(this);
		iv_select_time1_wednesday.setOnClickListener(this);
		iv_select_time1_thurday.setOnClickListener(this);
		iv_select_time1_friday.setOnClickListener(this);
		iv_select_time1_saturday.setOnClickListener(this);

		iv_select_time2_sunday.setOnClickListener(this);
		iv_select_time2_monday.setOnClickListener(this);
		iv_select_time2_tuesday.setOnClickListener(this);
		iv_select_time2_wednesday.setOnClickListener(this);
		iv_select_time2_thurday.setOnClickListener(this);
		iv_select_time2_friday.setOnClickListener(this);
		iv_select_time2_saturday.setOnClickListener(this);

		iv_select_time3_sunday.setOnClickListener(this);
		iv_select_time3_monday.setOnClickListener(this);
		iv_select_time3_tuesday.setOnClickListener(this);
		iv_select_time3_wednesday.setOnClickListener(this);
		iv_select_time3_thurday.setOnClickListener(this);
		iv_select_time3_friday.setOnClickListener(this);
		iv_select_time3_saturday.setOnClickListener(this);

		iv_select_time4_sunday.setOnClickListener(this);
		iv_select_time4_monday.setOnClickListener(this);
		iv_select_time4_tuesday.setOnClickListener(this);
		iv_select_time4_wednesday.setOnClickListener(this);
		iv_select_time4_thurday.setOnClickListener(this);
		iv_select_time4_friday.setOnClickListener(this);
		iv_select_time4_saturday.setOnClickListener(this);

		// Bar listeners save raw thumb values while dragging and build the string fields only on
		// release, so a save during a drag uses the last released values.
		seekBar_tg4
				.setOnSeekBarChangeListener(new SeekBarPressureFour.OnSeekBarChangeListener4() {
					@Override
					public void onProgressChanged(SeekBarPressureFour seekBar,
							double progressLow, double progressHigh) {
						// Only the high thumb is tracked for VOC. Its value lives in vocLinkTouchNum,
						// which is declared further down the class.
						vocLinkTouchNum = (int) progressHigh;
					}

					@Override
					public void onProgressBefore(SeekBarPressureFour seekBar) {
					}

					@Override
					public void onProgressAfter(SeekBarPressureFour seekBar) {
						// Buckets the truncated high value: 0-33 gives 0 and "0", 34-66 gives 50
						// and "1", anything above gives 100 and "2". Example: a release at 40.7 is
						// cast to 40, snaps to 50 and stores "1".
						if (vocLinkTouchNum >= 0 && vocLinkTouchNum <= 33) {
							seekBar.setProgressHigh(0);
							vocLinkTouch = "0";
						} else if (vocLinkTouchNum >= 34 && vocLinkTouchNum <= 66) {
							seekBar.setProgressHigh(50);
							vocLinkTouch = "1";
						} else {
							seekBar.setProgressHigh(100);
							vocLinkTouch = "2";
						}
					}

				});

		// The PM bar keeps only its high thumb; on release the integer is stored as text without
		// any scaling.
		seekBar_tg3
				.setOnSeekBarChangeListener(new SeekBarPressureThree.OnSeekBarChangeListener3() {
					@Override
					public void onProgressChanged(SeekBarPressureThree seekBar,
							double progressLow, double progressHigh) {
						// The double is truncated, so 49.9 becomes 49.
						pmLinkTouchNum = (int) progressHigh;
					}

					@Override
					public void onProgressBefore(SeekBarPressureThree seekBar) {
					}

					@Override
					public void onProgressAfter(SeekBarPressureThree seekBar) {
						pmLinkTouch = pmLinkTouchNum + "";
					}

				});

		// The temperature bar stores both thumbs as integers and writes both strings on release,
		// so the low and high strings always change together.
		seekBar_tg1
				.setOnSeekBarChangeListener(new SeekBarPressureOne.OnSeekBarChangeListener1() {
					@Override
					public void onProgressChanged(SeekBarPressureOne seekBar,
							double progressLow, double progressHigh) {
						temLinkTouchUpNum = (int) progressHigh;
						temLinkTouchDownNum = (int) progressLow;
					}

					@Override
					public void onProgressBefore(SeekBarPressureOne seekBar) {
					}

					@Override
					public void onProgressAfter(SeekBarPressureOne seekBar) {
						// The values are stored exactly as the bar reports them, with no
						// conversion back to degrees here.
						temLinkTouchDown = temLinkTouchDownNum + "";
						temLinkTouchUp = temLinkTouchUpNum + "";
					}

				});

		// Same pattern for humidity: both thumbs on release, plus the isScreen flag around the
		// drag.
		seekBar_tg2
				.setOnSeekBarChangeListener(new SeekBarPressureTow.OnSeekBarChangeListener2() {
					@Override
					public void onProgressChanged(SeekBarPressureTow seekBar,
							double progressLow, double progressHigh) {
						humLinkTouchUpNum = (int) progressHigh;
						humLinkTouchDownNum = (int) progressLow;
					}

					@Override
					public void onProgressBefore(SeekBarPressureTow seekBar) {
						// Raised before any progress callback of this drag arrives.
						isScreen = true;
					}

					@Override
					public void onProgressAfter(SeekBarPressureTow seekBar) {
						// Cleared before the strings are written, at the end of the gesture.
						isScreen = false;
						humLinkTouchDown = humLinkTouchDownNum + "";
						humLinkTouchUp = humLinkTouchUpNum + "";
					}

				});

	}

	/**
	 * Maps each *LinkInfo extra to a 0/1 link flag and draws the matching icon; only the exact
	 * string "0" counts as unlinked.
	 */
	private void settingLinkStates() {
		// Comparing with the literal first means a missing extra (null) does not throw and falls
		// to the linked branch.
		if ("0".equals(tmpLinkInfo)) {
			selectTemModelNumLink = 0;
		} else {
			selectTemModelNumLink = 1;
		}
		if ("0".equals(humLinkInfo)) {
			selectHumModelNumLink = 0;
		} else {
			selectHumModelNumLink = 1;
		}
		if ("0".equals(pmLinkInfo)) {
			selectPmModelNumLink = 0;
		} else {
			selectPmModelNumLink = 1;
		}
		if ("0".equals(vocLinkInfo)) {
			selectVocModelNumLink = 0;
		} else {
			selectVocModelNumLink = 1;
		}
		// switchModelLink handles only 0 and 1, which is all this method produces.
		switchModelLink(selector_temp_last, selectTemModelNumLink);
		switchModelLink(selector_humity_last, selectHumModelNumLink);
		switchModelLink(selector_pm_last, selectPmModelNumLink);
		switchModelLink(selector_voc_last, selectVocModelNumLink);
	}

	// 设置初始值
	private void initSeekBar() {
		// Draws the starting sensor icons: temperature state 2 and the other three on.
		switchTemModel(selectTemModelNum);
		switchHumModel(selectHumModelNum);
		switchPmModel(selectPmModelNum);
		switchVocModel(selectVocModelNum);
		// These locals hold the default temperature bounds after parsing.
		int temIntHeight = 0;
		int temIntLow = 0;
		// 温度默认初始值
		temLinkTouchUp = "25";
		temLinkTouchDown = "18";
		temIntHeight = Integer.parseInt(temLinkTouchUp);
		temIntLow = Integer.parseInt(temLinkTouchDown);
		// Maps 16..30 onto 0..100 with integer division: a high of 25 gives (9 * 100) / 14 = 64
		// and a low of 18 gives 200 / 14 = 14.
		seekBar_tg1.setDefaultScreenHigh((temIntHeight - 16) * 100 / 14);
		seekBar_tg1.setDefaultScreenLow((temIntLow - 16) * 100 / 14);
		// 湿度默认初始值
		humLinkTouchUp = "50";
		humLinkTouchDown = "25";
		// Humidity defaults go to the bar without scaling: 50 high and 25 low.
		seekBar_tg2.setDefaultScreenHigh((Integer.parseInt(humLinkTouchUp)));
		seekBar_tg2.setDefaultScreenLow(Integer.parseInt(humLinkTouchDown));
		// PM2.5默认初始值
		pmLinkTouch = "50";
		// With the default of 50 the bar gets 50 * 2 / 3 = 33 and the tag gets 50 % 3 = 2.
		int pmInt = Integer.parseInt(pmLinkTouch);
		seekBar_tg3.setDefaultScreenHigh(pmInt * 2 / 3);
		// The remainder is boxed into the view's tag object.
		seekBar_tg3.setTag(pmInt % 3);
		// VOC默认初始值
		vocLinkTouch = "1";
		// Switching on a string, available since Java 7, positions the VOC bar at the same stops
		// onProgressAfter snaps to.
		switch (vocLinkTouch) {
		case "0":
			seekBar_tg4.setDefaultScreenHigh(0);
			break;
		case "1":
			seekBar_tg4.setDefaultScreenHigh(50);
			break;
		case "2":
			seekBar_tg4.setDefaultScreenHigh(100);
			break;
		}
	}

	/**
	 * Sets each slot toggle from its "0"/"1" string and attaches listeners that write the string
	 * back, so the toggles and timeClockOne..Four stay in step.
	 */
	private void settingClockTimeKey() {
		// Any value other than "0" shows the toggle as on.
		if ("0".equals(timeClockOne)) {
			toggle_button_one.setCurrentState(false);
		} else {
			toggle_button_one.setCurrentState(true);
		}
		if ("0".equals(timeClockTow)) {
			toggle_button_tow.setCurrentState(false);
		} else {
			toggle_button_tow.setCurrentState(true);
		}
		if ("0".equals(timeClockThree)) {
			toggle_button_three.setCurrentState(false);
		} else {
			toggle_button_three.setCurrentState(true);
		}
		if ("0".equals(timeClockFour)) {
			toggle_button_four.setCurrentState(false);
		} else {
			toggle_button_four.setCurrentState(true);
		}
		// Listener callbacks only rewrite the strings; nothing is sent until save.
		toggle_button_one
				.setMyToggleButtonListener(new MyToggleButton.MyToggleButtonListener() {
					@Override
					public void onToggle(boolean isOpen) {
						if (isOpen) {
							timeClockOne = "1";
						} else {
							timeClockOne = "0";
						}
					}
				});
		toggle_button_tow
				.setMyToggleButtonListener(new MyToggleButton.MyToggleButtonListener() {
					@Override
					public void onToggle(boolean isOpen) {
						if (isOpen) {
							timeClockTow = "1";
						} else {
							timeClockTow = "0";
						}
					}
				});
		toggle_button_three
				.setMyToggleButtonListener(new MyToggleButton.MyToggleButtonListener() {
					@Override
					public void onToggle(boolean isOpen) {
						if (isOpen) {
							timeClockThree = "1";
						} else {
							timeClockThree = "0";
						}
					}
				});
		toggle_button_four
				.setMyToggleButtonListener(new MyToggleButton.MyToggleButtonListener() {
					@Override
					public void onToggle(boolean isOpen) {
						if (isOpen) {
							timeClockFour = "1";
						} else {
							timeClockFour = "0";
						}
					}
				});

	}

	/**
	 * Handles every registered click by view id: leaving, saving, opening the color picker,
	 * cycling sensor states, opening link screens, picking slot times and flipping day flags. Ids
	 * not listed fall through with no effect.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ib_back_equipment:
			// Goes through the overridden finish, which removes this activity from the app list
			// first.
			finish();
			break;
		case R.id.tv_save_model:
			// Right before building the request, any sensor that is switched off gets blank
			// thresholds in the request; the chosen values stay for a later save. Temperature is
			// judged by coldOrHotModel being "" rather than by selectTemModelNum.
			String temDown = temLinkTouchDown, temUp = temLinkTouchUp, humDown = humLinkTouchDown, humUp = humLinkTouchUp, pm = pmLinkTouch, voc = vocLinkTouch;
			if ("".equals(coldOrHotModel)) {
				temDown = "";
				temUp = "";
			}
			if (selectHumModelNum == 0) {
				humDown = "";
				humUp = "";
			}
			if (selectPmModelNum == 0) {
				pm = "";
			}
			if (selectVocModelNum == 0) {
				voc = "";
			}
			// Builds the day mask in slot order, Sunday to Saturday within each slot; "" + at the
			// front forces string concatenation instead of integer addition. Example: slot 1
			// without Monday gives "1011111" as its group.
			weekDay = "" + selectTime1SundayNum + selectTime1MondayNum
					+ selectTime1TuesdayNum + selectTime1WednesdayNum
					+ selectTime1ThursdayNum + selectTime1FridayNum
					+ selectTime1SaturdayNum + ":" + selectTime2SundayNum
					+ selectTime2MondayNum + selectTime2TuesdayNum
					+ selectTime2WednesdayNum + selectTime2ThursdayNum
					+ selectTime2FridayNum + selectTime2SaturdayNum + ":"
					+ selectTime3SundayNum + selectTime3MondayNum
					+ selectTime3TuesdayNum + selectTime3WednesdayNum
					+ selectTime3ThursdayNum + selectTime3FridayNum
					+ selectTime3SaturdayNum + ":" + selectTime4SundayNum
					+ selectTime4MondayNum + selectTime4TuesdayNum
					+ selectTime4WednesdayNum + selectTime4ThursdayNum
					+ selectTime4FridayNum + selectTime4SaturdayNum;
			// Read after the thresholds are chosen but before anything is sent; an empty name
			// stops the save with a toast and no request.
			modelTypeName = editTexts_model_name.getText().toString().trim();
			if (TextUtils.isEmpty(modelTypeName)) {
				Toast.makeText(AddNewModelActivity.this, "请输入模式名称", Toast.LENGTH_SHORT).show();
				// Leaves the switch, so no request is sent until a name is entered.
				break;
			}
			// Shown before the request starts, because the reply arrives later on the callback.
			Toast.makeText(AddNewModelActivity.this, "正在保存模式,请稍后", Toast.LENGTH_SHORT).show();
			// Example: start labels "08:30", "09:00", "10:15" and "11:45" give
			// "0830:0900:1015:1145".
			clockOnTime = tv_select_time_one.getText().toString()
					.replace(":", "")
					+ ":"
					+ tv_select_time_tow.getText().toString().replace(":", "")
					+ ":"
					+ tv_select_time_three.getText().toString()
							.replace(":", "")
					+ ":"
					+ tv_select_time_four.getText().toString()
							.replace(":", "");
			// Built the same way from the four end labels, so positions in both strings refer to
			// the same slot.
			clockOffTime = tv_select_time_one_off.getText().toString()
					.replace(":", "")
					+ ":"
					+ tv_select_time_tow_off.getText().toString()
							.replace(":", "")
					+ ":"
					+ tv_select_time_three_off.getText().toString().replace(
							":", "")
					+ ":"
					+ tv_select_time_four_off.getText().toString().replace(":",
							"");

			// Example: only slots one and three enabled give "1:0:1:0".
			clockTimeOpenOrClose = timeClockOne + ":" + timeClockTow + ":"
					+ timeClockThree + ":" + timeClockFour;
			// The local temDown/temUp/humDown/humUp/pm/voc copies go out here, not the fields, so
			// blanked sensors send "" while their fields keep the chosen values.
			String saveMyselfModelUrl = Url.saveMyselfModel(userId, colorMyself,
					modelTypeId, modelTypeName, temUp,
					temDown, humUp, humDown,
					pm, voc, coldOrHotModel, clockOnTime,
					clockOffTime, clockTimeGroup, clockTimeOpenOrClose, weekDay);
			// Asynchronous POST; onClick returns at once, and the screen stays open until the
			// callback handles the reply.
			httpUtils.send(HttpRequest.HttpMethod.POST, saveMyselfModelUrl,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String message) {
							Toast.makeText(AddNewModelActivity.this, "网络连接失败,请稍后重试",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// An empty body or "{}" is treated as a server error and only shows a
							// toast.
							if (!TextUtils.isEmpty(responseInfo.result) && !"{}".equals(responseInfo.result)) {
							HashMap<String, Object> saveMyselfModelResultMap = JsonUtil
									.parseJsonToMap(responseInfo.result);
							// Reads errmsg with toString, so the reply must contain that key.
							String msgResult = saveMyselfModelResultMap.get(
									"errmsg").toString();
							// Only "success" and "system busy" are handled; any other errmsg
							// leaves the screen open without a message.
							switch (msgResult) {
							case "success":
								// The returned model id is read into a local and not used further
								// in this method.
								String modelId = (String) saveMyselfModelResultMap.get(
										"model_id");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Result code 101 goes to whichever activity started this
										// one for a result, and finish closes the screen.
										setResult(101);
										finish();
									}
								});
								break;
							// Server busy: a toast only, and the entered data stays so the user
							// can save again.
							case "system busy":
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(AddNewModelActivity.this,
												"系统繁忙", Toast.LENGTH_SHORT).show();
									}
								});
								break;
							}
							}else{
								// Empty or "{}" replies end here with a toast.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(AddNewModelActivity.this, "服务器出错,请稍后重试", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});

			break;
		case R.id.model_color:
		case R.id.selector_model_color:
			// The picker drops down under whichever view was tapped, model_color or
			// selector_model_color.
			pop.showAsDropDown(v);
			break;
		case R.id.selector_temp:
			// Example cycle from the default: 2 -> 3 wraps to 0 with "0", then 1 with "1", then 2
			// with "", which blanks the temperature bounds again.
			selectTemModelNum++;
			if (selectTemModelNum == 3) {
				selectTemModelNum = 0;
				coldOrHotModel = selectTemModelNum + "";
			} else if (selectTemModelNum == 2) {
				coldOrHotModel = "";
			} else {
				coldOrHotModel = selectTemModelNum + "";
			}
			// The icon is redrawn before the hint is built, so the icon and the hint always show
			// the same state.
			switchTemModel(selectTemModelNum);
			// 为了提醒用户冷暖切换，提示用户
			showModelPopupwind(selectTemModelNum);
			// 只提示冷或者热的提示
			if (selectTemModelNum < 2) {
				// The hint appears only for cold or hot, offset upward by one and a half icon
				// heights; state 2 gets no hint.
				popModel.showAsDropDown(v, 0, -v.getHeight() * 3 / 2);
				if (popModel.isShowing()) {
					// A background thread waits about 500 ms and then dismisses the popup on the
					// UI thread, because PopupWindow has to be touched from the UI thread.
					new Thread() {
						public void run() {
							try {
								Thread.sleep(500);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										popModel.dismiss();
									}
								});
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
			break;
		// Temperature linking opens AirConditionActivity. The humidity, PM and VOC branches below
		// open WedDeviceActivity. Each passes its reading (val_tmp, val_hum, val_pm, val_voc) as
		// whereFrom and forwards the device id and group received in the extras.
		case R.id.selector_temp_last:
			Bundle bundleTmp = new Bundle();
			bundleTmp.putString("whereFrom", "val_tmp");
			bundleTmp.putString("deviceId", eIdNum);
			bundleTmp.putString("gname", eGroupNum);
			// Only the temperature link passes deviceType, taken from the extras.
			bundleTmp.putString("deviceType", deviceType);
			Intent intentTmp = new Intent(AddNewModelActivity.this,
					AirConditionActivity.class);
			intentTmp.putExtras(bundleTmp);
			startActivity(intentTmp);
			break;
		case R.id.selector_humity:
			// The humidity, PM and VOC cases use the same wrap: a count of 2 resets to 0, so each
			// tap flips between 1 and 0.
			selectHumModelNum++;
			if (selectHumModelNum == 2) {
				selectHumModelNum = 0;
			}
			switchHumModel(selectHumModelNum);
			break;
		case R.id.selector_humity_last:
			Bundle bundleHum = new Bundle();
			bundleHum.putString("whereFrom", "val_hum");
			bundleHum.putString("deviceId", eIdNum);
			bundleHum.putString("gname", eGroupNum);
			Intent intentHum = new Intent(AddNewModelActivity.this,
					WedDeviceActivity.class);
			intentHum.putExtras(bundleHum);
			startActivity(intentHum);
			break;
		case R.id.selector_pm:
			selectPmModelNum++;
			if (selectPmModelNum == 2) {
				selectPmModelNum = 0;
			}
			switchPmModel(selectPmModelNum);
			break;
		case R.id.selector_pm_last:
			Bundle bundlePm = new Bundle();
			bundlePm.putString("whereFrom", "val_pm");
			bundlePm.putString("deviceId", eIdNum);
			bundlePm.putString("gname", eGroupNum);
			Intent intentPm = new Intent(AddNewModelActivity.this,
					WedDeviceActivity.class);
			intentPm.putExtras(bundlePm);
			startActivity(intentPm);
			break;
		case R.id.selector_voc:
			selectVocModelNum++;
			if (selectVocModelNum == 2) {
				selectVocModelNum = 0;
			}
			switchVocModel(selectVocModelNum);
			break;
		case R.id.selector_voc_last:
			Bundle bundleVoc = new Bundle();
			bundleVoc.putString("whereFrom", "val_voc");
			bundleVoc.putString("deviceId", eIdNum);
			bundleVoc.putString("gname", eGroupNum);
			Intent intentVoc = new Intent(AddNewModelActivity.this,
					WedDeviceActivity.class);
			intentVoc.putExtras(bundleVoc);
			startActivity(intentVoc);
			break;
		// Each start picker receives the slot's current end text as its limit, and each end picker
		// receives the start text.
		case R.id.tv_select_time_one:
			showDialogSelectModelTimeStart(tv_select_time_one,
					tv_select_time_one_off.getText().toString());
			break;
		case R.id.tv_select_time_one_off:
			// Logs the slot 1 start label before its end picker opens.
			LogUtil.e(this, "____" + tv_select_time_one.getText().toString());
			showDialogSelectModelTime(tv_select_time_one_off,
					tv_select_time_one.getText().toString());
			break;
		case R.id.tv_select_time_tow:
			showDialogSelectModelTimeStart(tv_select_time_tow,
					tv_select_time_tow_off.getText().toString());
			break;
		case R.id.tv_select_time_tow_off:
			showDialogSelectModelTime(tv_select_time_tow_off,
					tv_select_time_tow.getText().toString());
			break;
		case R.id.tv_select_time_three:
			showDialogSelectModelTimeStart(tv_select_time_three,
					tv_select_time_three_off.getText().toString());
			break;
		case R.id.tv_select_time_three_off:
			showDialogSelectModelTime(tv_select_time_three_off,
					tv_select_time_three.getText().toString());
			break;
		case R.id.tv_select_time_four:
			showDialogSelectModelTimeStart(tv_select_time_four,
					tv_select_time_four_off.getText().toString());
			break;
		case R.id.tv_select_time_four_off:
			showDialogSelectModelTime(tv_select_time_four_off,
					tv_select_time_four.getText().toString());
			break;
		// The 28 day cases below all flip one flag between 1 and 0 and redraw that icon with the
		// helper for its weekday.
		case R.id.iv_select_time1_sunday:
			selectTime1SundayNum++;
			if (selectTime1SundayNum == 2) {
				selectTime1SundayNum = 0;
			}
			switchSundayBac(selectTime1SundayNum, iv_select_time1_sunday);
			break;
		case R.id.iv_select_time1_monday:
			selectTime1MondayNum++;
			if (selectTime1MondayNum == 2) {
				selectTime1MondayNum = 0;
			}
			switchMondayBac(selectTime1MondayNum, iv_select_time1_monday);
			break;
		case R.id.iv_select_time1_tuesday:
			selectTime1TuesdayNum++;
			if (selectTime1TuesdayNum == 2) {
				selectTime1TuesdayNum = 0;
			}
			switchTuesdayBac(selectTime1TuesdayNum, iv_select_time1_tuesday);
			break;
		case R.id.iv_select_time1_wednesday:
			selectTime1WednesdayNum++;
			if (selectTime1WednesdayNum == 2) {
				selectTime1WednesdayNum = 0;
			}
			switchWednesdayBac(selectTime1WednesdayNum,
					iv_select_time1_wednesday);
			break;
		case R.id.iv_select_time1_thurday:
			selectTime1ThursdayNum++;
			if (selectTime1ThursdayNum == 2) {
				selectTime1ThursdayNum = 0;
			}
			switchThurdayBac(selectTime1ThursdayNum, iv_select_time1_thurday);
			break;
		case R.id.iv_select_time1_friday:
			selectTime1FridayNum++;
			if (selectTime1FridayNum == 2) {
				selectTime1FridayNum = 0;
			}
			switchFridayBac(selectTime1FridayNum, iv_select_time1_friday);
			break;
		case R.id.iv_select_time1_saturday:
			selectTime1SaturdayNum++;
			if (selectTime1SaturdayNum == 2) {
				selectTime1SaturdayNum = 0;
			}
			switchSaturdayBac(selectTime1SaturdayNum, iv_select_time1_saturday);
			break;

		case R.id.iv_select_time2_sunday:
			selectTime2SundayNum++;
			if (selectTime2SundayNum == 2) {
				selectTime2SundayNum = 0;
			}
			switchSundayBac(selectTime2SundayNum, iv_select_time2_sunday);
			break;
		case R.id.iv_select_time2_monday:
			selectTime2MondayNum++;
			if (selectTime2MondayNum == 2) {
				selectTime2MondayNum = 0;
			}
			switchMondayBac(selectTime2MondayNum, iv_select_time2_monday);
			break;
		case R.id.iv_select_time2_tuesday:
			selectTime2TuesdayNum++;
			if (selectTime2TuesdayNum == 2) {
				selectTime2TuesdayNum = 0;
			}
			switchTuesdayBac(selectTime2TuesdayNum, iv_select_time2_tuesday);
			break;
		case R.id.iv_select_time2_wednesday:
			selectTime2WednesdayNum++;
			if (selectTime2WednesdayNum == 2) {
				selectTime2WednesdayNum = 0;
			}
			switchWednesdayBac(selectTime2WednesdayNum,
					iv_select_time2_wednesday);
			break;
		case R.id.iv_select_time2_thurday:
			selectTime2ThursdayNum++;
			if (selectTime2ThursdayNum == 2) {
				selectTime2ThursdayNum = 0;
			}
			switchThurdayBac(selectTime2ThursdayNum, iv_select_time2_thurday);
			break;
		case R.id.iv_select_time2_friday:
			selectTime2FridayNum++;
			if (selectTime2FridayNum == 2) {
				selectTime2FridayNum = 0;
			}
			switchFridayBac(selectTime2FridayNum, iv_select_time2_friday);
			break;
		case R.id.iv_select_time2_saturday:
			selectTime2SaturdayNum++;
			if (selectTime2SaturdayNum == 2) {
				selectTime2SaturdayNum = 0;
			}
			switchSaturdayBac(selectTime2SaturdayNum, iv_select_time2_saturday);
			break;

		case R.id.iv_select_time3_sunday:
			selectTime3SundayNum++;
			if (selectTime3SundayNum == 2) {
				selectTime3SundayNum = 0;
			}
			switchSundayBac(selectTime3SundayNum, iv_select_time3_sunday);
			break;
		case R.id.iv_select_time3_monday:
			selectTime3MondayNum++;
			if (selectTime3MondayNum == 2) {
				selectTime3MondayNum = 0;
			}
			switchMondayBac(selectTime3MondayNum, iv_select_time3_monday);
			break;
		case R.id.iv_select_time3_tuesday:
			selectTime3TuesdayNum++;
			if (selectTime3TuesdayNum == 2) {
				selectTime3TuesdayNum = 0;
			}
			switchTuesdayBac(selectTime3TuesdayNum, iv_select_time3_tuesday);
			break;
		case R.id.iv_select_time3_wednesday:
			selectTime3WednesdayNum++;
			if (selectTime3WednesdayNum == 2) {
				selectTime3WednesdayNum = 0;
			}
			switchWednesdayBac(selectTime3WednesdayNum,
					iv_select_time3_wednesday);
			break;
		case R.id.iv_select_time3_thurday:
			selectTime3ThursdayNum++;
			if (selectTime3ThursdayNum == 2) {
				selectTime3ThursdayNum = 0;
			}
			switchThurdayBac(selectTime3ThursdayNum, iv_select_time3_thurday);
			break;
		case R.id.iv_select_time3_friday:
			selectTime3FridayNum++;
			if (selectTime3FridayNum == 2) {
				selectTime3FridayNum = 0;
			}
			switchFridayBac(selectTime3FridayNum, iv_select_time3_friday);
			break;
		case R.id.iv_select_time3_saturday:
			selectTime3SaturdayNum++;
			if (selectTime3SaturdayNum == 2) {
				selectTime3SaturdayNum = 0;
			}
			switchSaturdayBac(selectTime3SaturdayNum, iv_select_time3_saturday);
			break;

		case R.id.iv_select_time4_sunday:
			selectTime4SundayNum++;
			if (selectTime4SundayNum == 2) {
				selectTime4SundayNum = 0;
			}
			switchSundayBac(selectTime4SundayNum, iv_select_time4_sunday);
			break;
		case R.id.iv_select_time4_monday:
			selectTime4MondayNum++;
			if (selectTime4MondayNum == 2) {
				selectTime4MondayNum = 0;
			}
			switchMondayBac(selectTime4MondayNum, iv_select_time4_monday);
			break;
		case R.id.iv_select_time4_tuesday:
			selectTime4TuesdayNum++;
			if (selectTime4TuesdayNum == 2) {
				selectTime4TuesdayNum = 0;
			}
			switchTuesdayBac(selectTime4TuesdayNum, iv_select_time4_tuesday);
			break;
		case R.id.iv_select_time4_wednesday:
			selectTime4WednesdayNum++;
			if (selectTime4WednesdayNum == 2) {
				selectTime4WednesdayNum = 0;
			}
			switchWednesdayBac(selectTime4WednesdayNum,
					iv_select_time4_wednesday);
			break;
		case R.id.iv_select_time4_thurday:
			selectTime4ThursdayNum++;
			if (selectTime4ThursdayNum == 2) {
				selectTime4ThursdayNum = 0;
			}
			switchThurdayBac(selectTime4ThursdayNum, iv_select_time4_thurday);
			break;
		case R.id.iv_select_time4_friday:
			selectTime4FridayNum++;
			if (selectTime4FridayNum == 2) {
				selectTime4FridayNum = 0;
			}
			switchFridayBac(selectTime4FridayNum, iv_select_time4_friday);
			break;
		case R.id.iv_select_time4_saturday:
			selectTime4SaturdayNum++;
			if (selectTime4SaturdayNum == 2) {
				selectTime4SaturdayNum = 0;
			}
			switchSaturdayBac(selectTime4SaturdayNum, iv_select_time4_saturday);
			break;
		// The nine swatch cases each set a selected drawable on model_color, store a hex string
		// and close the picker.
		case R.id.color_one:
			model_color.setBackgroundResource(R.drawable.color_selected_one);
			colorMyself = "#F56C6C";
			pop.dismiss();
			break;
		case R.id.color_tow:
			model_color.setBackgroundResource(R.drawable.color_selected_tow);
			colorMyself = "#FF7D00";
			pop.dismiss();
			break;
		case R.id.color_three:
			model_color.setBackgroundResource(R.drawable.color_selected_three);
			colorMyself = "#FDC702";
			pop.dismiss();
			break;
		case R.id.color_four:
			model_color.setBackgroundResource(R.drawable.color_selected_four);
			colorMyself = "#01E1CA";
			pop.dismiss();
			break;
		case R.id.color_five:
			model_color.setBackgroundResource(R.drawable.color_selected_five);
			colorMyself = "#5AE101";
			pop.dismiss();
			break;
		case R.id.color_six:
			model_color.setBackgroundResource(R.drawable.color_selected_six);
			colorMyself = "#4CCDFF";
			pop.dismiss();
			break;
		case R.id.color_seven:
			model_color.setBackgroundResource(R.drawable.color_selected_seven);
			colorMyself = "#3F83FF";
			pop.dismiss();
			break;
		case R.id.color_eight:
			model_color.setBackgroundResource(R.drawable.color_selected_eight);
			colorMyself = "#9665FF";
			pop.dismiss();
			break;
		case R.id.color_nine:
			model_color.setBackgroundResource(R.drawable.color_selected_nine);
			colorMyself = "#FF65B5";
			pop.dismiss();
			break;

		}

	}

	/**
	 * Truncated high value of the VOC bar, written during drags and bucketed on release.
	 */
	private int vocLinkTouchNum;

	/**
	 * Day icon helpers: 1 draws the yellow drawable, anything else the white one. The drawable
	 * suffix is 7 for Sunday and 1 to 6 for Monday to Saturday.
	 */
	private void switchSundayBac(int selectTimeSundayNum,
			ImageView iv_select_time_sunday) {
		if (selectTimeSundayNum == 1) {
			iv_select_time_sunday
					.setBackgroundResource(R.drawable.timingyellow_7);
		} else {
			iv_select_time_sunday
					.setBackgroundResource(R.drawable.timingwhite_7);
		}
	}

	private void switchMondayBac(int selectTimeMondayNum,
			ImageView iv_select_time_monday) {
		if (selectTimeMondayNum == 1) {
			iv_select_time_monday
					.setBackgroundResource(R.drawable.timingyellow_1);
		} else {
			iv_select_time_monday
					.setBackgroundResource(R.drawable.timingwhite_1);
		}
	}

	private void switchTuesdayBac(int selectTimeTuesdayNum,
			ImageView iv_select_time_tuesday) {
		if (selectTimeTuesdayNum == 1) {
			iv_select_time_tuesday
					.setBackgroundResource(R.drawable.timingyellow_2);
		} else {
			iv_select_time_tuesday
					.setBackgroundResource(R.drawable.timingwhite_2);
		}
	}

	private void switchWednesdayBac(int selectTimeWednesdayNum,
			ImageView iv_select_time_wednesday) {
		if (selectTimeWednesdayNum == 1) {
			iv_select_time_wednesday
					.setBackgroundResource(R.drawable.timingyellow_3);
		} else {
			iv_select_time_wednesday
					.setBackgroundResource(R.drawable.timingwhite_3);
		}
	}

	private void switchThurdayBac(int selectTimeThursdayNum,
			ImageView iv_select_time_thurday) {
		if (selectTimeThursdayNum == 1) {
			iv_select_time_thurday
					.setBackgroundResource(R.drawable.timingyellow_4);
		} else {
			iv_select_time_thurday
					.setBackgroundResource(R.drawable.timingwhite_4);
		}
	}

	private void switchFridayBac(int selectTimeFridayNum,
			ImageView iv_select_time_friday) {
		if (selectTimeFridayNum == 1) {
			iv_select_time_friday
					.setBackgroundResource(R.drawable.timingyellow_5);
		} else {
			iv_select_time_friday
					.setBackgroundResource(R.drawable.timingwhite_5);
		}
	}

	private void switchSaturdayBac(int selectTimeSaturdayNum,
			ImageView iv_select_time_saturday) {
		if (selectTimeSaturdayNum == 1) {
			iv_select_time_saturday
					.setBackgroundResource(R.drawable.timingyellow_6);
		} else {
			iv_select_time_saturday
					.setBackgroundResource(R.drawable.timingwhite_6);
		}
	}

	/**
	 * Builds the same save URL as onClick from its parameters, hands it to HttpHelper.post and
	 * returns whatever string that call returns.
	 */
	private String saveMyselfModel(String userId, String colorMyself,
			String modelTypeId, String modelTypeName, String temLinkTouchUp,
			String temLinkTouchDown, String humLinkTouchUp,
			String humLinkTouchDown, String pmLinkTouch, String vocLinkTouch,
			String coldOrHotModel, String clockOnTime, String clockOffTime,
			String clockTimeGroup, String clockTimeOpenOrClose, String weekDay) {
		String saveMyselfModelUrl = Url.saveMyselfModel(userId, colorMyself,
				modelTypeId, modelTypeName, temLinkTouchUp, temLinkTouchDown,
				humLinkTouchUp, humLinkTouchDown, pmLinkTouch, vocLinkTouch,
				coldOrHotModel, clockOnTime, clockOffTime, clockTimeGroup,
				clockTimeOpenOrClose, weekDay);
		String postSaveMyselfModelResult = HttpHelper.post(saveMyselfModelUrl);
		return postSaveMyselfModelResult;
	}

	// 切换link状态
	@SuppressWarnings("deprecation")
	private void switchModelLink(ImageView selectorLast,
			int selectModelNumLink) {
		// Values other than 0 and 1 leave the background unchanged.
		switch (selectModelNumLink) {
		case 0:
			selectorLast.setBackgroundResource(R.drawable.off_link_age);
			break;
		case 1:
			selectorLast.setBackgroundResource(R.drawable.on_link_age);
			break;
		}
	}

	// 空气质量
	@SuppressWarnings("deprecation")
	private void switchVocModel(int selectVocModelNum) {
		// The VOC, PM and humidity icons each have two drawables, for 0 and 1; other values leave
		// the icon unchanged.
		switch (selectVocModelNum) {
		case 0:
			selector_voc.setBackgroundResource(R.drawable.voc_no);
			break;
		case 1:
			selector_voc.setBackgroundResource(R.drawable.voc_on);
			break;
		}
	}

	// PM2.5
	@SuppressWarnings("deprecation")
	private void switchPmModel(int selectPmModelNum) {
		switch (selectPmModelNum) {
		case 0:
			selector_pm.setBackgroundResource(R.drawable.pm_no);
			break;
		case 1:
			selector_pm.setBackgroundResource(R.drawable.pm_on);
			break;
		}
	}

	// 湿度
	@SuppressWarnings("deprecation")
	private void switchHumModel(int selectHumModelNum) {
		switch (selectHumModelNum) {
		case 0:
			selector_humity.setBackgroundResource(R.drawable.humity_no);
			break;
		case 1:
			selector_humity.setBackgroundResource(R.drawable.humity_on);
			break;
		}
	}

	// 温度
	@SuppressWarnings("deprecation")
	private void switchTemModel(int selectTemModelNum) {

		// Three temperature states, 0 to 2; the cycle in onClick never produces another value.
		switch (selectTemModelNum) {
		case 0:
			selector_temp.setBackgroundResource(R.drawable.set_cold);
			break;
		case 1:
			selector_temp.setBackgroundResource(R.drawable.set_heat);
			break;
		case 2:
			selector_temp.setBackgroundResource(R.drawable.tempretur_no);
			break;
		}

	}

	/* 设置时间段的开始时间 */
	@SuppressLint("InlinedApi")
	private void showDialogSelectModelTimeStart(final TextView viewTime,
			String offTime) {
		// Start-time picker for one slot. Parses the end time it may not pass, opens a dialog with
		// hour 0..23 and minute 0..59 pickers preset to the current start, and on confirm writes
		// "HH:MM" to the label only if the new start is not later than the end.
		int offHourTimeInt = 0;
		int offMinTimeInt = 0;
		String oldText = viewTime.getText().toString();
		// Both labels must be in "HH:MM" form; substring(0, 2) and substring(3) throw or misread
		// anything shorter or shaped differently.
		String oldTextHour = oldText.substring(0, 2);
		String oldTextMin = oldText.substring(3);
		String offHourTime = offTime.substring(0, 2);
		String offMinTime = offTime.substring(3);
		// A leading zero is cut before parsing, so "08" becomes "8" and then 8.
		if ("0".equals(offHourTime.substring(0, 1))) {
			offHourTimeInt = Integer.parseInt(offHourTime.substring(1));
		} else {
			offHourTimeInt = Integer.parseInt(offHourTime);
		}
		if ("0".equals(offMinTime.substring(0, 1))) {
			offMinTimeInt = Integer.parseInt(offMinTime.substring(1));
		} else {
			offMinTimeInt = Integer.parseInt(offMinTime);
		}
		// The dialog is created before the view is inflated, and the view is attached only after
		// show.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View view = View.inflate(this, R.layout.dialog_model_time_select, null);
		TextView bt_submit = (TextView) view.findViewById(R.id.bt_submit);
		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
		// Shared fields, reassigned on every dialog open; the picker and submit listeners read
		// these fields, so they use the labels of whichever dialog was opened last.
		tv_hour_title = (TextView) view.findViewById(R.id.tv_hour_title);
		tv_min_title = (TextView) view.findViewById(R.id.tv_min_title);
		NumberPicker np_hour = (NumberPicker) view
				.findViewById(R.id.model_time_select_numberPicker_hour);
		NumberPicker np_min = (NumberPicker) view
				.findViewById(R.id.model_time_select_numberPicker_min);
		// 最小值
		np_hour.setMinValue(0);
		np_min.setMinValue(0);
		// 最大值
		np_hour.setMaxValue(23);
		np_min.setMaxValue(59);
		np_hour.setFocusable(true);
		np_hour.setFocusableInTouchMode(true);
		np_min.setFocusable(true);
		np_min.setFocusableInTouchMode(true);
		// 循环
		np_hour.addNumberPickerMove(true);
		np_min.addNumberPickerMove(true);

		// 不重复
		np_hour.setDuplicateNum(true);
		np_min.setDuplicateNum(true);
		// 设置默认值
		tv_hour_title.setText(oldTextHour);
		tv_min_title.setText(oldTextMin);
		int oldHour = 0;
		int oldMin = 0;
		if ("0".equals(oldTextHour.substring(0, 1))) {
			oldHour = Integer.parseInt(oldTextHour.substring(1));
		} else {
			oldHour = Integer.parseInt(oldTextHour);
		}

		if ("0".equals(oldTextMin.substring(0, 1))) {
			oldMin = Integer.parseInt(oldTextMin.substring(1));
		} else {
			oldMin = Integer.parseInt(oldTextMin);
		}
		// 设置初始值
		np_hour.setValue(oldHour); // 设置初始值

		np_min.setValue(oldMin); // 设置初始值

		// 设置NumberPicker数据更新监听
		np_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {// oldVal：NumberPicker上一次的值，newVal:最新的值
				// Values up to 9 get a leading zero, so the titles keep the two-digit form the
				// submit handler and the save step expect: 7 becomes "07".
				if (newVal <= 9) {
					tv_hour_title.setText("0" + newVal);
				} else {
					tv_hour_title.setText(String.valueOf(newVal));
				}
			}
		});
		np_min.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {// oldVal：NumberPicker上一次的值，newVal:最新的值
				if (newVal <= 9) {
					tv_min_title.setText("0" + newVal);
				} else {
					tv_min_title.setText(String.valueOf(newVal));
				}
			}
		});

		bt_submit.setTextColor(Color.WHITE);
		bt_cancel.setTextColor(Color.WHITE);

		// 此处的目的就是弹出键盘，需要显示而且无法获得焦点
		dialog.setView(new EditText(this));
		// The dialog is shown first so its window exists before the width is set and the real
		// content replaces the placeholder EditText.
		dialog.show();
		WindowManager windowManager = dialog.getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.height = LayoutParams.WRAP_CONTENT;
		// Width is 80% of the display: 864 px on a 1080 px wide screen.
		params.width = (int) (display.getWidth() * 0.8);
		dialog.getWindow().setAttributes(params);
		dialog.setContentView(view);
		// The limit is copied to final locals, because Java requires captured locals in anonymous
		// classes to be final.
		final int offHour = offHourTimeInt;
		final int offMin = offMinTimeInt;

		bt_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tv_sub_hour = tv_hour_title.getText().toString();
				String tv_sub_min = tv_min_title.getText().toString();
				int setHour = 0;
				int setMin = 0;
				if ("0".equals(tv_sub_hour.substring(0, 1))) {
					setHour = Integer.parseInt(tv_sub_hour.substring(1));
				} else {
					setHour = Integer.parseInt(tv_sub_hour);
				}
				if ("0".equals(tv_sub_min.substring(0, 1))) {
					setMin = Integer.parseInt(tv_sub_min.substring(1));
				} else {
					setMin = Integer.parseInt(tv_sub_min);
				}
				// Hours decide first: a start hour after the end hour is refused and the dialog
				// stays open, and an earlier hour is accepted whatever the minutes are.
				if (offHour < setHour) {
					Toast.makeText(AddNewModelActivity.this, "开始时间不能晚于终止时间", Toast.LENGTH_SHORT)
							.show();
				} else if (offHour > setHour) {
					viewTime.setText(tv_hour_title.getText() + ":"
							+ tv_min_title.getText());
					dialog.dismiss();
				} else {
					// With equal hours, minutes decide, and an equal time is accepted. Example:
					// end 17:30, start 17:45 is refused and 17:30 is accepted.
					if (setMin > offMin) {
						Toast.makeText(AddNewModelActivity.this, "开始时间不能晚于终止时间",
								Toast.LENGTH_SHORT).show();
					} else {
						viewTime.setText(tv_hour_title.getText() + ":"
								+ tv_min_title.getText());
						dialog.dismiss();
					}
				}
			}
		});

		// Cancel closes the dialog and leaves the label as it was.
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/* 定时器选择时间 */
	@SuppressLint("InlinedApi")
	private void showDialogSelectModelTime(final TextView viewTime,
			String startTime) {
		// End-time picker for one slot; it mirrors the start picker but uses the slot's start time
		// as a lower bound and refuses ends earlier than the start.
		int startTimeHour = 0;
		int startTimeMin = 0;
		String oldText = viewTime.getText().toString();
		String oldTextHour = oldText.substring(0, 2);
		String oldTextMin = oldText.substring(3);
		// The start label is parsed with the same "HH:MM" rules as the start picker uses.
		String startHourTime = startTime.substring(0, 2);
		String startMinTime = startTime.substring(3);
		if ("0".equals(startHourTime.substring(0, 1))) {
			startTimeHour = Integer.parseInt(startHourTime.substring(1));
		} else {
			startTimeHour = Integer.parseInt(startHourTime);
		}
		if ("0".equals(startMinTime.substring(0, 1))) {
			startTimeMin = Integer.parseInt(startMinTime.substring(1));
		} else {
			startTimeMin = Integer.parseInt(startMinTime);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View view = View.inflate(this, R.layout.dialog_model_time_select, null);
		TextView bt_submit = (TextView) view.findViewById(R.id.bt_submit);
		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
		// These fields are overwritten here as well, so the start and end dialogs share them.
		tv_hour_title = (TextView) view.findViewById(R.id.tv_hour_title);
		tv_min_title = (TextView) view.findViewById(R.id.tv_min_title);
		NumberPicker np_hour = (NumberPicker) view
				.findViewById(R.id.model_time_select_numberPicker_hour);
		NumberPicker np_min = (NumberPicker) view
				.findViewById(R.id.model_time_select_numberPicker_min);
		// 最小值
		np_hour.setMinValue(0);
		np_min.setMinValue(0);
		// 最大值
		np_hour.setMaxValue(23);
		np_hour.setFocusable(true);
		np_hour.setFocusableInTouchMode(true);
		np_min.setMaxValue(59);
		np_min.setFocusable(true);
		np_min.setFocusableInTouchMode(true);
		// 循环
		np_hour.addNumberPickerMove(true);
		np_min.addNumberPickerMove(true);
		// 不重复
		np_hour.setDuplicateNum(true);
		np_min.setDuplicateNum(true);
		// 设置默认值
		tv_hour_title.setText(oldTextHour);
		tv_min_title.setText(oldTextMin);
		int oldHour = 0;
		int oldMin = 0;
		if ("0".equals(oldTextHour.substring(0, 1))) {
			oldHour = Integer.parseInt(oldTextHour.substring(1));
		} else {
			oldHour = Integer.parseInt(oldTextHour);
		}

		if ("0".equals(oldTextMin.substring(0, 1))) {
			oldMin = Integer.parseInt(oldTextMin.substring(1));
		} else {
			oldMin = Integer.parseInt(oldTextMin);
		}

		// 设置初始值
		np_hour.setValue(oldHour); // 设置初始值

		np_min.setValue(oldMin); // 设置初始值

		// 设置NumberPicker数据更新监听
		np_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {// oldVal：NumberPicker上一次的值，newVal:最新的值
				if (newVal <= 9) {
					tv_hour_title.setText("0" + newVal);
				} else {
					tv_hour_title.setText(String.valueOf(newVal));
				}
			}
		});
		np_min.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {// oldVal：NumberPicker上一次的值，newVal:最新的值
				if (newVal <= 9) {
					tv_min_title.setText("0" + newVal);
				} else {
					tv_min_title.setText(String.valueOf(newVal));
				}
			}
		});

		bt_submit.setTextColor(Color.WHITE);
		bt_cancel.setTextColor(Color.WHITE);

		// 此处的目的就是弹出键盘，需要显示而且无法获得焦点
		dialog.setView(new EditText(this));
		dialog.show();
		WindowManager windowManager = dialog.getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = (int) (display.getWidth() * 0.8);
		dialog.getWindow().setAttributes(params);
		dialog.setContentView(view);
		final int startHour = startTimeHour;
		final int startMin = startTimeMin;

		bt_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tv_sub_hour = tv_hour_title.getText().toString();
				String tv_sub_min = tv_min_title.getText().toString();
				int setHour = 0;
				int setMin = 0;
				if ("0".equals(tv_sub_hour.substring(0, 1))) {
					setHour = Integer.parseInt(tv_sub_hour.substring(1));
				} else {
					setHour = Integer.parseInt(tv_sub_hour);
				}
				if ("0".equals(tv_sub_min.substring(0, 1))) {
					setMin = Integer.parseInt(tv_sub_min.substring(1));
				} else {
					setMin = Integer.parseInt(tv_sub_min);
				}
				// Hour comparison first: an end hour before the start hour is refused, and a later
				// hour is accepted without checking minutes.
				if (setHour < startHour) {
					Toast.makeText(AddNewModelActivity.this, "终止时间不能早于开始时间", Toast.LENGTH_SHORT)
							.show();
				} else if (setHour > startHour) {
					viewTime.setText(tv_hour_title.getText() + ":"
							+ tv_min_title.getText());
					dialog.dismiss();
				} else {
					// With equal hours the end minute may equal the start minute. Example: start
					// 09:15 accepts 09:15 and refuses 09:10.
					if (setMin < startMin) {
						Toast.makeText(AddNewModelActivity.this, "终止时间不能早于开始时间",
								Toast.LENGTH_SHORT).show();
					} else {
						viewTime.setText(tv_hour_title.getText() + ":"
								+ tv_min_title.getText());
						dialog.dismiss();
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

	/**
	 * Removes the activity from the app-wide list before the framework finishes it; every exit
	 * through finish, including back and a successful save, goes through here.
	 */
	@Override
	public void finish() {
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}

	/**
	 * Removes the activity from the list again on destroy, so it is dropped even when it ends
	 * without calling finish.
	 */
	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}

}
