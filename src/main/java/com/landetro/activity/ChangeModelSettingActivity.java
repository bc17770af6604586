/*
 * Edits or deletes one saved mode: its name, colour, four sensor conditions (temperature with a
 * cold/heat/none mode, a humidity range, a PM threshold and a VOC level), their link flags, and
 * four timed slots, each with on and off times, a switch and seven weekday toggles. onCreate
 * builds the views, then initData reads the current settings from the launching Intent's extras,
 * fills defaults for empty values, paints icons and seek bars, and wires one shared onClick plus
 * per-widget listeners. Edits are held in activity fields (counters, strings and text views) until
 * tv_change packs them into colon-separated strings for Url.changeMyselfModelSetting and posts
 * them asynchronously. tv_delete posts Url.deleteCurrentModel instead, and an errmsg of "success"
 * on either request returns result code 101 and finishes.
 */
package com.landetro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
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
import com.landetro.myequipment.helper.HttpHelper;
import com.landetro.myequipment.helper.Url;
import com.landetro.myequipment.util.JsonUtil;
import com.landetro.myequipment.util.LogUtil;

import net.simonvt.numberpicker.NumberPicker;

/**
 * 模式设置修改界面
 */
public class ChangeModelSettingActivity extends Activity implements View.OnClickListener {

	/**
	 * The first three buttons sit in the activity layout. color_one to color_nine live in the
	 * palette popup inflated by showPopupwind, so they are null until that method runs.
	 */
	private ImageButton ib_back_equipment, color_one, color_tow, color_three,
			color_four, color_five, color_six, color_seven, color_eight,
			color_nine, tv_change, tv_delete;
	/**
	 * tg1 holds the temperature low/high pair, tg2 the humidity pair, tg3 the single PM value and
	 * tg4 the three-step VOC level. Each one stores its value in a string field only when the
	 * thumb is released.
	 */
	private SeekBarPressureOne seekBar_tg1;
	private SeekBarPressureTow seekBar_tg2;
	private SeekBarPressureThree seekBar_tg3;
	private SeekBarPressureFour seekBar_tg4;
	/**
	 * selectTemModelNum cycles 2→0→1→2, and switchTemModel shows 0 as cold, 1 as heat and 2 as no
	 * temperature condition. The other three only flip between 0 (condition off) and 1 (on). On
	 * save a 0 blanks that sensor's values in the request, and initData overwrites all four from
	 * the extras.
	 */
	private int selectTemModelNum = 2, selectHumModelNum = 1,
			selectPmModelNum = 1, selectVocModelNum = 1;
	/**
	 * The colour palette popup is built once in onCreate and reused for every click on model_color
	 * or selector_model_color.
	 */
	private PopupWindow pop;
	/**
	 * The cold/heat hint popup is created anew by showModelPopupwind on each temperature click.
	 * The field only points at the newest one, which the 500 ms dismiss thread closes.
	 */
	private PopupWindow popModel;
	/**
	 * The last high value reported by seekBar_tg4 during a drag. onProgressAfter snaps it to one
	 * of three positions.
	 */
	private int vocLinkTouchNum;
	/**
	 * selector_temp, selector_humity, selector_pm and selector_voc act as the per-sensor condition
	 * toggles. Each "_last" view shows the link state and, when clicked, opens the matching device
	 * screen.
	 */
	private ImageView selector_model_color, selector_temp,
			selector_temp_last, selector_humity, selector_humity_last,
			selector_pm, selector_pm_last, selector_voc, selector_voc_last;
	/**
	 * Each view shows a slot's start or end time as "HH:MM". The dialogs parse that exact shape
	 * with substring(0, 2) and substring(3), so any text written here must keep two-digit hours
	 * and minutes around a single colon.
	 */
	private TextView tv_select_time_one, tv_select_time_tow,
			tv_select_time_three, tv_select_time_four, tv_select_time_one_off,
			tv_select_time_tow_off, tv_select_time_three_off,
			tv_select_time_four_off;
	/**
	 * These show and change timeClockOne to timeClockFour. Their listeners, set in
	 * settingClockTimeKey, write "1" or "0" back into those strings.
	 */
	private MyToggleButton toggle_button_one, toggle_button_tow,
			toggle_button_three, toggle_button_four;
	/**
	 * 0 or 1 per sensor, taken from the *LinkInfo extras. They only pick the on/off link icon and
	 * are not part of the save request.
	 */
	private int selectTemModelNumLink = 0, selectHumModelNumLink = 0,
			selectPmModelNumLink = 0, selectVocModelNumLink = 0;
	// 时间段分组
	private String clockTimeGroup = "1:2:3:4";
	// 时间段开关状态
	private String timeClockOne = "1", timeClockTow = "0", timeClockThree = "0",
			timeClockFour = "0";
	/**
	 * A single xUtils client shared by the save and delete requests. Its callbacks arrive later,
	 * after onClick has returned.
	 */
	private HttpUtils httpUtils;
	private EditText editTexts_model_name;
	private ImageView model_color;
	/**
	 * eIdNum and eGroupNum are passed on unchanged to the linked device screens. The four
	 * threshold fields hold whole numbers as decimal strings, because initSeekBar runs
	 * Integer.parseInt on them.
	 */
	private String eIdNum, temLinkTouchUp, temLinkTouchDown, humLinkTouchUp,humLinkTouchDown,eGroupNum;
	/**
	 * pmLinkTouch is a decimal string. vocLinkTouch is one of "0", "1" or "2". coldOrHotModel is
	 * "0", "1" or "" (no mode). The three clock fields are rebuilt on every save.
	 */
	private String pmLinkTouch, vocLinkTouch, coldOrHotModel, clockOnTime, clockOffTime, clockTimeOpenOrClose;
	/**
	 * colorMyself is one of the nine hex strings used by switchModelColor and the color_* clicks.
	 * weekDay and modelTypeName are rebuilt on save, iModelId and userId name the mode on the
	 * server, and the *LinkInfo strings come straight from the extras.
	 */
	private String colorMyself, weekDay, modelTypeName, tmpLinkInfo, humLinkInfo, pmLinkInfo, vocLinkInfo,iModelId,userId,deviceType;
	/**
	 * Working integers filled while a seek bar is dragged, then turned into the string fields
	 * above when the drag ends.
	 */
	private int temLinkTouchUpNum, temLinkTouchDownNum, humLinkTouchUpNum,humLinkTouchDownNum,pmLinkTouchNum;
	/**
	 * Set to true while the humidity bar is being dragged and back to false on release.
	 */
	private boolean isScreen;

	/**
	 * The order matters. The title feature must be requested before setContentView, initView must
	 * find the views before initData writes into them, and showPopupwind runs last because the
	 * palette is only needed once the user taps the colour.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_model_setting);
		// Adds this screen to the application-wide activity list. finish and onDestroy both take
		// it back out.
		App.getInstance().getAllActivity().add(this);

		// On API 19 and above the status bar turns translucent and the layout draws beneath it.
		// The top padding added in initView keeps the header buttons clear of the bar.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		httpUtils = new HttpUtils();
		initView();
		initData();
		showPopupwind();
	}

	/**
	 * Only looks up views and attaches the name filter. All values and click listeners are set
	 * later in initData.
	 */
	private void initView() {
		ib_back_equipment = (ImageButton) findViewById(R.id.ib_back_equipment);
		seekBar_tg2 = (SeekBarPressureTow) findViewById(R.id.seekBar_tg2);
		seekBar_tg1 = (SeekBarPressureOne) findViewById(R.id.seekBar_tg1);
		seekBar_tg3 = (SeekBarPressureThree) findViewById(R.id.seekBar_tg3);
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
		// The four slot rows are separate includes, so each time view is looked up inside its own
		// include root rather than across the whole window.
		tv_select_time_one = (TextView) this.findViewById(R.id.include_time1).findViewById(R.id.tv_select_time_one);
		tv_select_time_tow = (TextView) this.findViewById(R.id.include_time2).findViewById(R.id.tv_select_time_tow);
		tv_select_time_three = (TextView) this.findViewById(R.id.include_time3).findViewById(R.id.tv_select_time_three);
		tv_select_time_four = (TextView) this.findViewById(R.id.include_time4).findViewById(R.id.tv_select_time_four);
		
		tv_select_time_one_off = (TextView) this.findViewById(R.id.include_time1).findViewById(R.id.tv_select_time_one_off);
		tv_select_time_tow_off = (TextView) this.findViewById(R.id.include_time2).findViewById(R.id.tv_select_time_tow_off);
		tv_select_time_three_off = (TextView) this.findViewById(R.id.include_time3).findViewById(R.id.tv_select_time_three_off);
		tv_select_time_four_off = (TextView) this.findViewById(R.id.include_time4).findViewById(R.id.tv_select_time_four_off);
		toggle_button_one = (MyToggleButton) findViewById(R.id.toggle_button_one);
		toggle_button_tow = (MyToggleButton) findViewById(R.id.toggle_button_tow);
		toggle_button_three = (MyToggleButton) findViewById(R.id.toggle_button_three);
		toggle_button_four = (MyToggleButton) findViewById(R.id.toggle_button_four);
		tv_change = (ImageButton) findViewById(R.id.tv_change);
		tv_delete = (ImageButton) findViewById(R.id.tv_delete);
		editTexts_model_name = (EditText) findViewById(R.id.editTexts_model_name);
		// Filters the mode name through App.stringFilter and keeps at most two characters.
		editTexts_model_name.addTextChangedListener(new TextWatcher() {
			private int cou = 0;

			int selectionEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// cou ends up as the full text length, set at the end of this method.
				// afterTextChanged reads it to decide whether to trim.
				cou = before + count;
				// When the filter changes the text, setText fires this watcher again. The second
				// pass finds the text already filtered and leaves it alone, so the loop stops
				// after one repeat.
				String str = App.getInstance().stringFilter(editTexts_model_name.getText().toString());
				if (!editTexts_model_name.getText().toString().equals(str)) {
					editTexts_model_name.setText(str);
				}
				// Moves the cursor to the end so that, in afterTextChanged, the deleted range runs
				// from index 2 up to the real end of the text.
				editTexts_model_name.setSelection(editTexts_model_name.length());
				cou = editTexts_model_name.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: typing a third character into "ab" leaves cou at 3, so s.delete(2, 3)
				// removes it and the name stays "ab". Changing s here also fires the watcher
				// again, and it then sees length 2 and stops.
				if (cou > 2) {
					selectionEnd = editTexts_model_name.getSelectionEnd();
					s.delete(2, selectionEnd);
				}
			}
		});
		model_color = (ImageView) findViewById(R.id.model_color);

		// Seven day icons per slot, looked up inside the slot's own weekday include. The suffixes
		// are listed Sunday first, matching the digit order of the weekday strings.
		iv_select_time1_sunday = (ImageView) findViewById(R.id.include_weekdays1).findViewById(R.id.iv_select_time1_sunday);
		iv_select_time1_monday = (ImageView) findViewById(R.id.include_weekdays1).findViewById(R.id.iv_select_time1_monday);
		iv_select_time1_tuesday = (ImageView) findViewById(R.id.include_weekdays1).findViewById(R.id.iv_select_time1_tuesday);
		iv_select_time1_wednesday = (ImageView) findViewById(R.id.include_weekdays1).findViewById(R.id.iv_select_time1_wednesday);
		iv_select_time1_thurday = (ImageView) findViewById(R.id.include_weekdays1).findViewById(R.id.iv_select_time1_thurday);
		iv_select_time1_friday = (ImageView) findViewById(R.id.include_weekdays1).findViewById(R.id.iv_select_time1_friday);
		iv_select_time1_saturday = (ImageView) findViewById(R.id.include_weekdays1).findViewById(R.id.iv_select_time1_saturday);
		
		iv_select_time2_sunday = (ImageView) findViewById(R.id.include_weekdays2).findViewById(R.id.iv_select_time2_sunday);
		iv_select_time2_monday = (ImageView) findViewById(R.id.include_weekdays2).findViewById(R.id.iv_select_time2_monday);
		iv_select_time2_tuesday = (ImageView) findViewById(R.id.include_weekdays2).findViewById(R.id.iv_select_time2_tuesday);
		iv_select_time2_wednesday = (ImageView) findViewById(R.id.include_weekdays2).findViewById(R.id.iv_select_time2_wednesday);
		iv_select_time2_thurday = (ImageView) findViewById(R.id.include_weekdays2).findViewById(R.id.iv_select_time2_thurday);
		iv_select_time2_friday = (ImageView) findViewById(R.id.include_weekdays2).findViewById(R.id.iv_select_time2_friday);
		iv_select_time2_saturday = (ImageView) findViewById(R.id.include_weekdays2).findViewById(R.id.iv_select_time2_saturday);
		
		iv_select_time3_sunday = (ImageView) findViewById(R.id.include_weekdays3).findViewById(R.id.iv_select_time3_sunday);
		iv_select_time3_monday = (ImageView) findViewById(R.id.include_weekdays3).findViewById(R.id.iv_select_time3_monday);
		iv_select_time3_tuesday = (ImageView) findViewById(R.id.include_weekdays3).findViewById(R.id.iv_select_time3_tuesday);
		iv_select_time3_wednesday = (ImageView) findViewById(R.id.include_weekdays3).findViewById(R.id.iv_select_time3_wednesday);
		iv_select_time3_thurday = (ImageView) findViewById(R.id.include_weekdays3).findViewById(R.id.iv_select_time3_thurday);
		iv_select_time3_friday = (ImageView) findViewById(R.id.include_weekdays3).findViewById(R.id.iv_select_time3_friday);
		iv_select_time3_saturday = (ImageView) findViewById(R.id.include_weekdays3).findViewById(R.id.iv_select_time3_saturday);
		
		iv_select_time4_sunday = (ImageView) findViewById(R.id.include_weekdays4).findViewById(R.id.iv_select_time4_sunday);
		iv_select_time4_monday = (ImageView) findViewById(R.id.include_weekdays4).findViewById(R.id.iv_select_time4_monday);
		iv_select_time4_tuesday = (ImageView) findViewById(R.id.include_weekdays4).findViewById(R.id.iv_select_time4_tuesday);
		iv_select_time4_wednesday = (ImageView) findViewById(R.id.include_weekdays4).findViewById(R.id.iv_select_time4_wednesday);
		iv_select_time4_thurday = (ImageView) findViewById(R.id.include_weekdays4).findViewById(R.id.iv_select_time4_thurday);
		iv_select_time4_friday = (ImageView) findViewById(R.id.include_weekdays4).findViewById(R.id.iv_select_time4_friday);
		iv_select_time4_saturday = (ImageView) findViewById(R.id.include_weekdays4).findViewById(R.id.iv_select_time4_saturday);
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_bar);
		TextView tv_activity_title=(TextView) findViewById(R.id.tv_activity_title);
		// Header padding scales with the status bar height. For a 72 px bar the buttons get 108 px
		// on top and 24 px on each side, and the title gets 96 px on top, so the content clears
		// the translucent bar.
		int statusBarHeight = App.getInstance().getStatusBarHeight(ChangeModelSettingActivity.this);
		tv_change.setPadding(statusBarHeight/3,statusBarHeight*3/2, statusBarHeight/3, statusBarHeight/3);
		tv_delete.setPadding(statusBarHeight/3,statusBarHeight*3/2, statusBarHeight/3, statusBarHeight/3);
		ib_back_equipment.setPadding(statusBarHeight/3, statusBarHeight*3/2, statusBarHeight/3, statusBarHeight/3);
		tv_activity_title.setPadding(statusBarHeight/3, statusBarHeight*4/3, statusBarHeight/3, statusBarHeight/3);
	}

	/**
	 * One 0/1 flag per weekday for slot 1, Sunday first. Together with the three blocks below they
	 * make the 28 digits joined into weekDay on save. Any group whose extra was null keeps its
	 * default of 0.
	 */
	private int selectTime1SundayNum, selectTime1MondayNum,
			selectTime1TuesdayNum, selectTime1WednesdayNum,
			selectTime1ThursdayNum, selectTime1FridayNum,
			selectTime1SaturdayNum;

	private int selectTime2SundayNum, selectTime2MondayNum,
			selectTime2TuesdayNum, selectTime2WednesdayNum,
			selectTime2ThursdayNum, selectTime2FridayNum,
			selectTime2SaturdayNum;

	private int selectTime3SundayNum, selectTime3MondayNum,
			selectTime3TuesdayNum, selectTime3WednesdayNum,
			selectTime3ThursdayNum, selectTime3FridayNum,
			selectTime3SaturdayNum;

	private int selectTime4SundayNum, selectTime4MondayNum,
			selectTime4TuesdayNum, selectTime4WednesdayNum,
			selectTime4ThursdayNum, selectTime4FridayNum,
			selectTime4SaturdayNum;

	/**
	 * The icons for the flags above. A flag of 1 shows the yellow drawable and anything else shows
	 * the white one.
	 */
	private ImageView iv_select_time1_sunday, iv_select_time1_monday,
			iv_select_time1_tuesday, iv_select_time1_wednesday,
			iv_select_time1_thurday, iv_select_time1_friday,
			iv_select_time1_saturday;

	private ImageView iv_select_time2_sunday, iv_select_time2_monday,
	iv_select_time2_tuesday, iv_select_time2_wednesday,
	iv_select_time2_thurday, iv_select_time2_friday,
	iv_select_time2_saturday;

	private ImageView iv_select_time3_sunday, iv_select_time3_monday,
	iv_select_time3_tuesday, iv_select_time3_wednesday,
	iv_select_time3_thurday, iv_select_time3_friday,
	iv_select_time3_saturday;

	private ImageView iv_select_time4_sunday, iv_select_time4_monday,
	iv_select_time4_tuesday, iv_select_time4_wednesday,
	iv_select_time4_thurday, iv_select_time4_friday,
	iv_select_time4_saturday;

	/**
	 * Every bundle.get(...).toString() below needs the key to be present, because a missing key
	 * throws NullPointerException before any default applies. Only the keys read with a (String)
	 * cast may be absent and leave a null field.
	 */
	private void initData() {
		// 初始化设备数据
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The keys read with a cast are not parsed here. A missing *LinkInfo becomes null, which
		// settingLinkStates treats as linked.
		eIdNum = (String) bundle.get("eIdNum");
		eGroupNum = (String) bundle.get("eGroupNum");
		tmpLinkInfo = (String) bundle.get("tmpLinkInfo");
		humLinkInfo = (String) bundle.get("humLinkInfo");
		pmLinkInfo = (String) bundle.get("pmLinkInfo");
		vocLinkInfo =(String) bundle.get("vocLinkInfo");
		deviceType = (String) bundle.get("deviceType");
		// The extra key is "iModeId" while the field is iModelId. Both this id and userId are
		// converted with toString, so non-String extras are accepted.
		iModelId = bundle.get("iModeId").toString();
		userId=bundle.get("userId").toString();
		String modelName = bundle.get("model_name").toString();
		editTexts_model_name.setText(modelName);
		String color = bundle.get("color").toString();
		// Debug logging of the raw colour, PM value and mode id. The suffix just makes these lines
		// easy to find in the log.
		LogUtil.e(this, color+ "8888888");
		
		LogUtil.e(this, bundle.get("pm_val")+ "8888888");
		LogUtil.e(this, iModelId+ "8888888");
		colorMyself = color;
		// An unknown colour leaves model_color with its layout background, yet colorMyself still
		// keeps that string and it is sent on save.
		switchModelColor(color);
		// Each time extra is expected as four digits. Inserting a colon at index 2 turns "0830"
		// into "08:30", the shape the time dialogs parse. A string shorter than two characters
		// makes insert throw.
		String onTime1 = bundle.get("on_time1").toString();
		StringBuffer sb1 = new StringBuffer(onTime1);
		tv_select_time_one.setText(sb1.insert(2, ":").toString());
		String onTime2 = bundle.get("on_time2").toString();
		StringBuffer sb2 = new StringBuffer(onTime2);
		tv_select_time_tow.setText(sb2.insert(2, ":").toString());
		String onTime3 = bundle.get("on_time3").toString();
		StringBuffer sb3 = new StringBuffer(onTime3);
		tv_select_time_three.setText(sb3.insert(2, ":").toString());
		String onTime4 = bundle.get("on_time4").toString();
		StringBuffer sb4 = new StringBuffer(onTime4);
		tv_select_time_four.setText(sb4.insert(2, ":").toString());

		String offTime1 = bundle.get("off_time1").toString();
		StringBuffer ot1 = new StringBuffer(offTime1);
		tv_select_time_one_off.setText(ot1.insert(2, ":").toString());
		String offTime2= bundle.get("off_time2").toString();
		StringBuffer ot2 = new StringBuffer(offTime2);
		tv_select_time_tow_off.setText(ot2.insert(2, ":").toString());
		String offTime3 = bundle.get("off_time3").toString();
		StringBuffer ot3 = new StringBuffer(offTime3);
		tv_select_time_three_off.setText(ot3.insert(2, ":").toString());
		String offTime4 = bundle.get("off_time4").toString();
		StringBuffer ot4 = new StringBuffer(offTime4);
		tv_select_time_four_off.setText(ot4.insert(2, ":").toString());
		
		// Each slot switch is "0" for off. Any other value, "1" included, turns the toggle on in
		// settingClockTimeKey.
		timeClockOne = bundle.get("task1").toString();
		timeClockTow = bundle.get("task2").toString();
		timeClockThree = bundle.get("task3").toString();
		timeClockFour = bundle.get("task4").toString();
		// An empty upper temperature becomes 25. It must be numeric, because initSeekBar parses
		// it.
		temLinkTouchUp = bundle.get("tmp_up_val").toString();
		if ("".equals(temLinkTouchUp)) {
			temLinkTouchUp = "25";
		}
		temLinkTouchDown = bundle.get("tmp_down_val").toString();
		if ("".equals(temLinkTouchDown)) {
			temLinkTouchDown = "18";
			// The icon and counter set here are replaced from hot_cold_mode below.
			selectTemModelNum = 2;
			switchTemModel(selectTemModelNum);
		}
		humLinkTouchUp = bundle.get("hum_up_val").toString();
		if ("".equals(humLinkTouchUp)) {
			humLinkTouchUp = "50";
		}
		// Only the lower humidity value decides whether the humidity condition starts on. An empty
		// upper value with a filled lower value still starts it as 1, with the upper value
		// defaulting to 50.
		humLinkTouchDown = bundle.get("hum_down_val").toString();
		if ("".equals(humLinkTouchDown)) {
			humLinkTouchDown = "25";
			selectHumModelNum = 0;
			switchHumModel(selectHumModelNum);
		} else {
			selectHumModelNum = 1;
			switchHumModel(selectHumModelNum);
		}
		// An empty PM value sets it to 50 and switches the PM condition off. Otherwise the
		// condition starts on with the given value.
		pmLinkTouch = bundle.get("pm_val").toString();
		if (TextUtils.isEmpty(pmLinkTouch)) {
			pmLinkTouch = "50";
			selectPmModelNum = 0;
			switchPmModel(selectPmModelNum);
		} else {
			selectPmModelNum = 1;
			switchPmModel(selectPmModelNum);
		}
		// An empty VOC value sets the middle level "1" and switches the condition off. A non-empty
		// value is used as it is, and initSeekBar only places the thumb for "0", "1" or "2".
		vocLinkTouch = bundle.get("voc_val").toString();
		if (TextUtils.isEmpty(vocLinkTouch)) {
			vocLinkTouch = "1";
			selectVocModelNum = 0;
			switchVocModel(selectVocModelNum);
		} else {
			selectVocModelNum = 1;
			switchVocModel(selectVocModelNum);
		}
		 // coldOrHotModel keeps the raw string for the save request, while temModelNum drives the
		 // icon. "1" gives heat, for example, and "" keeps coldOrHotModel empty, so the
		 // temperature bounds are blanked on save.
		 String hcm=bundle.get("hot_cold_mode").toString();
		 coldOrHotModel =hcm;
		 int temModelNum;
		 if("".equals(hcm)){
			 temModelNum=2;
		 }else {
			 temModelNum=Integer.parseInt(hcm);
		 }
		// Runs after any switchTemModel call made above, so the icon and the counter always
		// reflect hot_cold_mode. An empty value shows the "no mode" icon (2), and a non-numeric
		// value throws.
		selectTemModelNum = temModelNum;
		switchTemModel(temModelNum);
		// This must run after the defaults above. It parses the threshold strings, so a
		// non-numeric extra such as "25.5" throws here.
		initSeekBar();
		// Paints the four slot switches from the task flags, then attaches the listeners that
		// write user changes back into those flags.
		settingClockTimeKey();
		settingLinkStates();
		// Each weekday extra is read with toString, so a missing key throws here. The null checks
		// inside initWeekdays therefore never skip a slot for a missing key.
		String weekDay1=bundle.get("weekday1").toString();
		String weekDay2=bundle.get("weekday2").toString();
		String weekDay3=bundle.get("weekday3").toString();
		String weekDay4=bundle.get("weekday4").toString();
		initWeekdays(weekDay1, weekDay2, weekDay3, weekDay4);
		// One click handler, this activity's onClick, serves every button, selector, time view and
		// day icon, and tells them apart by view id.
		ib_back_equipment.setOnClickListener(this);
		model_color.setOnClickListener(this);
		selector_model_color.setOnClickListener(this);
		tv_change.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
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

		// During the drag only the high value is recorded. The release snaps the thumb and stores
		// the matching level string.
		seekBar_tg4.setOnSeekBarChangeListener(new SeekBarPressureFour.OnSeekBarChangeListener4() {

			@Override
			public void onProgressChanged(SeekBarPressureFour seekBar,double progressLow, double progressHigh) {
				vocLinkTouchNum = (int) progressHigh;
			}

			@Override
			public void onProgressBefore(SeekBarPressureFour seekBar) {

			}

			@Override
			public void onProgressAfter(SeekBarPressureFour seekBar) {
				// Snaps to three steps. A release at 40 falls in 34..66, so the thumb moves to 50
				// and vocLinkTouch becomes "1". A release at 80 moves it to 100 and stores "2".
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
		// The PM value is stored exactly as the bar reports it, truncated to an int. Unlike
		// initSeekBar it is not scaled back by 3/2.
		seekBar_tg3.setOnSeekBarChangeListener(new SeekBarPressureThree.OnSeekBarChangeListener3() {

			@Override
			public void onProgressChanged(SeekBarPressureThree seekBar,double progressLow, double progressHigh) {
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
		// Stores the bar's raw low and high positions as the temperature strings, truncated to
		// ints.
		seekBar_tg1.setOnSeekBarChangeListener(new SeekBarPressureOne.OnSeekBarChangeListener1() {

			@Override
			public void onProgressChanged(SeekBarPressureOne seekBar,double progressLow, double progressHigh) {
				temLinkTouchUpNum = (int) progressHigh;
				temLinkTouchDownNum = (int) progressLow;
			}

			@Override
			public void onProgressBefore(SeekBarPressureOne seekBar) {

			}

			@Override
			public void onProgressAfter(SeekBarPressureOne seekBar) {
				temLinkTouchDown = temLinkTouchDownNum + "";
				temLinkTouchUp = temLinkTouchUpNum + "";
			}
		});
		// Humidity keeps both ends. The bar's positions are used directly, the same way
		// initSeekBar sets them without scaling.
		seekBar_tg2.setOnSeekBarChangeListener(new SeekBarPressureTow.OnSeekBarChangeListener2() {

			@Override
			public void onProgressChanged(SeekBarPressureTow seekBar,double progressLow, double progressHigh) {
				humLinkTouchUpNum = (int) progressHigh;
				humLinkTouchDownNum = (int) progressLow;
			}

			@Override
			public void onProgressBefore(SeekBarPressureTow seekBar) {
				// Set to true only for the length of a humidity drag.
				isScreen = true;
			}

			@Override
			public void onProgressAfter(SeekBarPressureTow seekBar) {
				isScreen =false;
				humLinkTouchDown = humLinkTouchDownNum + "";
				humLinkTouchUp = humLinkTouchUpNum + "";
			}
		});
	}

	/**
	 * Each weekday string is read one digit per day, Sunday first. "1000001", for example, selects
	 * Sunday and Saturday for that slot. Each digit must parse as an int, and a string shorter
	 * than seven characters makes substring throw.
	 */
	private void initWeekdays(String weekDay1, String weekDay2, String weekDay3,String weekDay4) {
		if(weekDay1!=null){
		// The flag is stored before the icon is painted, so a later tap on the icon starts
		// counting from this value.
		selectTime1SundayNum = Integer.parseInt(weekDay1.substring(0, 1));
		switchSundayBac(selectTime1SundayNum,iv_select_time1_sunday);
		selectTime1MondayNum = Integer.parseInt(weekDay1.substring(1, 2));
		switchMondayBac(selectTime1MondayNum,iv_select_time1_monday);
		selectTime1TuesdayNum=Integer.parseInt(weekDay1.substring(2, 3));
		switchTuesdayBac(selectTime1TuesdayNum, iv_select_time1_tuesday);
		selectTime1WednesdayNum = Integer.parseInt(weekDay1.substring(3, 4));
		switchWednesdayBac(selectTime1WednesdayNum, iv_select_time1_wednesday);
		selectTime1ThursdayNum = Integer.parseInt(weekDay1.substring(4, 5));
		switchThurdayBac(selectTime1ThursdayNum, iv_select_time1_thurday);
		selectTime1FridayNum = Integer.parseInt(weekDay1.substring(5, 6));
		switchFridayBac(selectTime1FridayNum, iv_select_time1_friday);
		// substring(6) takes the seventh character and everything after it, so an extra trailing
		// digit would be parsed into Saturday's value.
		selectTime1SaturdayNum = Integer.parseInt(weekDay1.substring(6));
		switchSaturdayBac(selectTime1SaturdayNum, iv_select_time1_saturday);
		}
		if(weekDay2!=null){
		selectTime2SundayNum = Integer.parseInt(weekDay2.substring(0, 1));
		switchSundayBac(selectTime2SundayNum,iv_select_time2_sunday);
		selectTime2MondayNum = Integer.parseInt(weekDay2.substring(1, 2));
		switchMondayBac(selectTime2MondayNum,iv_select_time2_monday);
		selectTime2TuesdayNum=Integer.parseInt(weekDay2.substring(2, 3));
		switchTuesdayBac(selectTime2TuesdayNum, iv_select_time2_tuesday);
		selectTime2WednesdayNum = Integer.parseInt(weekDay2.substring(3, 4));
		switchWednesdayBac(selectTime2WednesdayNum, iv_select_time2_wednesday);
		selectTime2ThursdayNum = Integer.parseInt(weekDay2.substring(4, 5));
		switchThurdayBac(selectTime2ThursdayNum, iv_select_time2_thurday);
		selectTime2FridayNum = Integer.parseInt(weekDay2.substring(5, 6));
		switchFridayBac(selectTime2FridayNum, iv_select_time2_friday);
		selectTime2SaturdayNum = Integer.parseInt(weekDay2.substring(6));
		switchSaturdayBac(selectTime2SaturdayNum, iv_select_time2_saturday);
		}
		if(weekDay3!=null){
		selectTime3SundayNum = Integer.parseInt(weekDay3.substring(0, 1));
		switchSundayBac(selectTime3SundayNum,iv_select_time3_sunday);
		selectTime3MondayNum = Integer.parseInt(weekDay3.substring(1, 2));
		switchMondayBac(selectTime3MondayNum,iv_select_time3_monday);
		selectTime3TuesdayNum=Integer.parseInt(weekDay3.substring(2, 3));
		switchTuesdayBac(selectTime3TuesdayNum, iv_select_time3_tuesday);
		selectTime3WednesdayNum = Integer.parseInt(weekDay3.substring(3, 4));
		switchWednesdayBac(selectTime3WednesdayNum, iv_select_time3_wednesday);
		selectTime3ThursdayNum = Integer.parseInt(weekDay3.substring(4, 5));
		switchThurdayBac(selectTime3ThursdayNum, iv_select_time3_thurday);
		selectTime3FridayNum = Integer.parseInt(weekDay3.substring(5, 6));
		switchFridayBac(selectTime3FridayNum, iv_select_time3_friday);
		selectTime3SaturdayNum = Integer.parseInt(weekDay3.substring(6));
		switchSaturdayBac(selectTime3SaturdayNum, iv_select_time3_saturday);
		}
		if(weekDay4!=null){
		selectTime4SundayNum = Integer.parseInt(weekDay4.substring(0, 1));
		switchSundayBac(selectTime4SundayNum,iv_select_time4_sunday);
		selectTime4MondayNum = Integer.parseInt(weekDay4.substring(1, 2));
		switchMondayBac(selectTime4MondayNum,iv_select_time4_monday);
		selectTime4TuesdayNum=Integer.parseInt(weekDay4.substring(2, 3));
		switchTuesdayBac(selectTime4TuesdayNum, iv_select_time4_tuesday);
		selectTime4WednesdayNum = Integer.parseInt(weekDay4.substring(3, 4));
		switchWednesdayBac(selectTime4WednesdayNum, iv_select_time4_wednesday);
		selectTime4ThursdayNum = Integer.parseInt(weekDay4.substring(4, 5));
		switchThurdayBac(selectTime4ThursdayNum, iv_select_time4_thurday);
		selectTime4FridayNum = Integer.parseInt(weekDay4.substring(5, 6));
		switchFridayBac(selectTime4FridayNum, iv_select_time4_friday);
		selectTime4SaturdayNum = Integer.parseInt(weekDay4.substring(6));
		switchSaturdayBac(selectTime4SaturdayNum, iv_select_time4_saturday);
		}
	}

	/**
	 * Any value other than "0", including null or an empty string, counts as linked (1).
	 */
	private void settingLinkStates() {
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
		switchModelLink(selector_temp_last, selectTemModelNumLink);
		switchModelLink(selector_humity_last, selectHumModelNumLink);
		switchModelLink(selector_pm_last, selectPmModelNumLink);
		switchModelLink(selector_voc_last, selectVocModelNumLink);
	}

	/**
	 * Maps each of the nine palette strings to its selected-state drawable. The match is
	 * case-sensitive, so a lower-case hex string matches no case.
	 */
	private void switchModelColor(String modelColor) {
		switch (modelColor) {
		case "#F56C6C":
			model_color.setBackgroundResource(R.drawable.color_selected_one);
			break;
		case "#FF7D00":
			model_color.setBackgroundResource(R.drawable.color_selected_tow);
			break;
		case "#FDC702":
			model_color.setBackgroundResource(R.drawable.color_selected_three);
			break;
		case "#01E1CA":
			model_color.setBackgroundResource(R.drawable.color_selected_four);
			break;
		case "#5AE101":
			model_color.setBackgroundResource(R.drawable.color_selected_five);
			break;
		case "#4CCDFF":
			model_color.setBackgroundResource(R.drawable.color_selected_six);
			break;
		case "#3F83FF":
			model_color.setBackgroundResource(R.drawable.color_selected_seven);
			break;
		case "#9665FF":
			model_color.setBackgroundResource(R.drawable.color_selected_eight);
			break;
		case "#FF65B5":
			model_color.setBackgroundResource(R.drawable.color_selected_nine);
			break;
		}
	}
	
	/**
	 * 查询当前模式设置
	 * 
	 * @param modelId  模式Id
	 */
	@SuppressWarnings("unused")
	private String selectCurrentModelSetting(String modelId) {
		String selectCurrentModelUrl = Url.selectCurrentModel(modelId);
		String selectCurrentModelResult = HttpHelper.post(selectCurrentModelUrl);
		return selectCurrentModelResult;
	}

	/**
	 * Places the initial thumbs from the string fields, so every value reaching here must be an
	 * integer string.
	 */
	private void initSeekBar() {
		int temIntHeight=Integer.parseInt(temLinkTouchUp);
		int temIntLow=Integer.parseInt(temLinkTouchDown);
		// Temperatures 16..30 are mapped onto 0..100 with integer division. The defaults 25 and 18
		// give (9*100)/14 = 64 and (2*100)/14 = 14.
		seekBar_tg1.setDefaultScreenHigh((temIntHeight-16)*100/14);
		seekBar_tg1.setDefaultScreenLow((temIntLow-16)*100/14);
		seekBar_tg2.setDefaultScreenHigh(Integer.parseInt(humLinkTouchUp));
		seekBar_tg2.setDefaultScreenLow(Integer.parseInt(humLinkTouchDown));
		int pmInt=Integer.parseInt(pmLinkTouch);
		// PM is scaled by 2/3 before positioning. The default 50 gives 33, and its remainder 50 %
		// 3 = 2 is attached to the bar as its tag.
		seekBar_tg3.setDefaultScreenHigh(pmInt*2/3);
		seekBar_tg3.setTag(pmInt%3);
		// A VOC value outside "0".."2" matches no case and leaves the thumb where the bar first
		// put it.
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
	 * The state must be set before the listeners are attached. The start-up values then come from
	 * the extras and are not written back through the listeners.
	 */
	private void settingClockTimeKey() {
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

		// Each listener keeps one slot flag in step with its toggle. Save joins the four flags as
		// "1:0:0:1", for example.
		toggle_button_one.setMyToggleButtonListener(new MyToggleButton.MyToggleButtonListener() {
			@Override
			public void onToggle(boolean isOpen) {
				if (isOpen == true) {
					timeClockOne = "1";
				} else {
					timeClockOne = "0";
				}
			}
		});
		toggle_button_tow.setMyToggleButtonListener(new MyToggleButton.MyToggleButtonListener() {
			@Override
			public void onToggle(boolean isOpen) {
				if (isOpen == true) {
					timeClockTow = "1";
				} else {
					timeClockTow = "0";
				}
			}
		});
		toggle_button_three.setMyToggleButtonListener(new MyToggleButton.MyToggleButtonListener() {
			@Override
			public void onToggle(boolean isOpen) {
				if (isOpen == true) {
					timeClockThree = "1";
				} else {
					timeClockThree = "0";
				}
			}
		});
		toggle_button_four.setMyToggleButtonListener(new MyToggleButton.MyToggleButtonListener() {
			@Override
			public void onToggle(boolean isOpen) {
				if (isOpen == true) {
					timeClockFour = "1";
				} else {
					timeClockFour = "0";
				}
			}
		});

	}

	/**
	 * Handles every click on the screen. Sensor selectors advance their counters, "_last" views
	 * open device screens, time views open pickers, day icons flip flags, palette buttons pick a
	 * colour, and tv_change and tv_delete send requests.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back_equipment:
			finish();
			break;
		case R.id.model_color:
		case R.id.selector_model_color:
			// The palette opens just below whichever of the two colour views was tapped.
			pop.showAsDropDown(v);
			break;
		case R.id.selector_temp:
			// Advances 2→0→1→2. Mode 2 stores "" so the temperature bounds are blanked on save,
			// while modes 0 and 1 store their digit. For example, the first tap from "no mode"
			// picks cold ("0").
			selectTemModelNum++;
			if (selectTemModelNum == 3) {
				selectTemModelNum = 0;
				coldOrHotModel=selectTemModelNum+"";
			} else if (selectTemModelNum == 2) {
				coldOrHotModel="";
			}else{
				coldOrHotModel=selectTemModelNum + "";
			}
			switchTemModel(selectTemModelNum);
			showModelPopupwind(selectTemModelNum);
			if (selectTemModelNum < 2) {
				// Only cold or heat shows the hint. A negative y-offset of one and a half anchor
				// heights lifts it upward, so with a 60 px icon the hint's top sits 30 px above
				// the icon's top.
				popModel.showAsDropDown(v, 0, -v.getHeight() * 3 / 2);
				if (popModel.isShowing()) {
					// 提示显示500毫秒后自动关闭
					new Thread() {
						public void run() {
							try {
								sleep(500);
								runOnUiThread(new Runnable() {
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
		// Temperature opens AirConditionActivity, while humidity, PM and VOC open
		// WedDeviceActivity. Each passes its reading (val_tmp, val_hum, val_pm, val_voc) as origin
		// with this device and group.
		case R.id.selector_temp_last:
			Bundle bundleTmp = new Bundle();
			bundleTmp.putString("whereFrom", "val_tmp");
			bundleTmp.putString("deviceId", eIdNum);
			bundleTmp.putString("gname", eGroupNum);
			bundleTmp.putString("deviceType", deviceType);
			Intent intentTmp = new Intent(ChangeModelSettingActivity.this,
					AirConditionActivity.class);
			intentTmp.putExtras(bundleTmp);
			startActivity(intentTmp);
			break;
		case R.id.selector_humity:
			// Humidity flips between on (1) and off (0). Only the icon and the counter change, and
			// save then decides whether the range is sent.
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
			Intent intentHum = new Intent(ChangeModelSettingActivity.this,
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
			Intent intentPm = new Intent(ChangeModelSettingActivity.this,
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
			Intent intentVoc = new Intent(ChangeModelSettingActivity.this,
					WedDeviceActivity.class);
			intentVoc.putExtras(bundleVoc);
			startActivity(intentVoc);
			break;
		case R.id.tv_change:
			// 未选冷热模式时,请求里的温度上下限置空(选好的值留着,下次保存还用)
			String temDown=temLinkTouchDown, temUp=temLinkTouchUp, humDown=humLinkTouchDown, humUp=humLinkTouchUp, pm=pmLinkTouch, voc=vocLinkTouch;
			if(TextUtils.isEmpty(coldOrHotModel)){
				temDown="";
				temUp="";
			}
			if(selectHumModelNum==0){
				humDown="";
				humUp="";
			}
			if(selectPmModelNum==0){
				pm="";
			}
			if(selectVocModelNum==0){
				voc="";
			}
			// Four seven-digit groups joined by colons, in slot order and Sunday first, such as
			// "1000001:0111110:0000000:0000000".
			weekDay = selectTime1SundayNum+ "" + selectTime1MondayNum + "" + selectTime1TuesdayNum 
					+ "" + selectTime1WednesdayNum + ""+ selectTime1ThursdayNum + "" + selectTime1FridayNum + "" + selectTime1SaturdayNum+":"
					+selectTime2SundayNum+ "" + selectTime2MondayNum + "" + selectTime2TuesdayNum 
					+ "" + selectTime2WednesdayNum + ""+ selectTime2ThursdayNum + "" + selectTime2FridayNum + "" + selectTime2SaturdayNum+":"
					+selectTime3SundayNum+ "" + selectTime3MondayNum + "" + selectTime3TuesdayNum 
					+ "" + selectTime3WednesdayNum + ""+ selectTime3ThursdayNum + "" + selectTime3FridayNum + "" + selectTime3SaturdayNum+":"
					+selectTime4SundayNum+ "" + selectTime4MondayNum + "" + selectTime4TuesdayNum 
					+ "" + selectTime4WednesdayNum + ""+ selectTime4ThursdayNum + "" + selectTime4FridayNum + "" + selectTime4SaturdayNum;
			// Trimmed first, so a name made only of spaces counts as empty.
			modelTypeName = editTexts_model_name.getText().toString().trim();
			// An empty name stops the save before anything is sent.
			if (TextUtils.isEmpty(modelTypeName)) {
				Toast.makeText(ChangeModelSettingActivity.this, "请输入模式名称", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(ChangeModelSettingActivity.this, "正在保存修改,请稍候", Toast.LENGTH_SHORT).show();
			// Each "HH:MM" loses its colon and the four slots are joined with colons, so "08:30"
			// in slot one starts "0830:...". clockOffTime is built the same way from the end
			// times.
			clockOnTime = tv_select_time_one.getText().toString().replace(":","") 
					+ ":" + tv_select_time_tow.getText().toString().replace(":", "") 
					+ ":" + tv_select_time_three.getText().toString().replace(":", "")
					+ ":" + tv_select_time_four.getText().toString().replace(":", "");
			clockOffTime = tv_select_time_one_off.getText().toString().replace(":","")
					+ ":" + tv_select_time_tow_off.getText().toString().replace(":", "")
					+ ":" + tv_select_time_three_off.getText().toString().replace(":", "")
					+ ":" + tv_select_time_four_off.getText().toString().replace(":", "");
			// Joins the four switch flags in slot order, matching the fixed group string
			// "1:2:3:4".
			clockTimeOpenOrClose = timeClockOne + ":" + timeClockTow + ":" + timeClockThree + ":" + timeClockFour;
			// Every value goes into the request URL built by Url.changeMyselfModelSetting. Blank
			// strings stand for conditions that are switched off.
			String changeMyselfModelUrl = Url.changeMyselfModelSetting(iModelId, colorMyself, modelTypeName,
							temUp, temDown, humUp,humDown, pm, voc, 
							coldOrHotModel,
							clockOnTime, clockOffTime, clockTimeGroup,clockTimeOpenOrClose, weekDay);
					// Asynchronous POST. onClick returns at once, and a second tap sends another
					// request.
					httpUtils.send(HttpRequest.HttpMethod.POST, changeMyselfModelUrl,new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String message) {
							Toast.makeText(ChangeModelSettingActivity.this,"网络连接失败,请稍候重试",Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							// Only the errmsg field of the JSON reply is examined. Replies other
							// than "success" or "system busy" produce no feedback at all.
							String msgResult=JsonUtil.parseJsonToMap(response.result).get("errmsg").toString();
							switch(msgResult){
								case "success":
									// The result code and finish are posted to the UI thread, as
									// are all other view changes made from these callbacks.
									runOnUiThread(new Runnable() {
					                    public void run() {
					                        // 在这里修改UI
					                    	setResult(101);
							                ChangeModelSettingActivity.this.finish();
					                    }
					                });
									
									break;
								case "system busy":
									runOnUiThread(new Runnable() {
					                    public void run() {
					                        // 在这里修改UI
					                    	Toast.makeText(ChangeModelSettingActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
					                    }
					                });
									
									break;
							}
						}
			});
			break;
		// Sends the delete at once with no confirmation step. The reply is handled the same way as
		// the save reply.
		case R.id.tv_delete:
			Toast.makeText(ChangeModelSettingActivity.this, "正在删除模式,请稍候", Toast.LENGTH_SHORT).show();
			// Url.deleteCurrentModel takes the user id first and the mode id second.
			String deleteCurrentModelUrl = Url.deleteCurrentModel(userId, iModelId);
			httpUtils.send(HttpRequest.HttpMethod.POST, deleteCurrentModelUrl,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String message) {
					Toast.makeText(ChangeModelSettingActivity.this,"网络连接失败,请稍候重试",Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					String msgResult=JsonUtil.parseJsonToMap(response.result).get("errmsg").toString();
					switch(msgResult){
						case "success":
							runOnUiThread(new Runnable() {
			                    public void run() {
			                        // 在这里修改UI
			                    	setResult(101);
					                ChangeModelSettingActivity.this.finish();
			                    }
			                });
							break;
						case "system busy":
							runOnUiThread(new Runnable() {
			                    public void run() {
			                        // 在这里修改UI
			                    	Toast.makeText(ChangeModelSettingActivity.this, "系统繁忙", Toast.LENGTH_SHORT).show();
			                    }
			                });
							
							break;
					}
				}
			});
			break;
		// Each start picker receives its slot's current end text, and each end picker its start
		// text, so the chosen time can be checked against the other end.
		case R.id.tv_select_time_one:
			showDialogSelectModelTimeStart(tv_select_time_one,tv_select_time_one_off.getText().toString());
			break;
		case R.id.tv_select_time_one_off:
			showDialogSelectModelTime(tv_select_time_one_off,tv_select_time_one.getText().toString());
			break;
		case R.id.tv_select_time_tow:
			showDialogSelectModelTimeStart(tv_select_time_tow,tv_select_time_tow_off.getText().toString());
			break;
		case R.id.tv_select_time_tow_off:
			showDialogSelectModelTime(tv_select_time_tow_off,tv_select_time_tow.getText().toString());
			break;
		case R.id.tv_select_time_three:
			showDialogSelectModelTimeStart(tv_select_time_three,tv_select_time_three_off.getText().toString());
			break;
		case R.id.tv_select_time_three_off:
			showDialogSelectModelTime(tv_select_time_three_off,tv_select_time_three.getText().toString());
			break;
		case R.id.tv_select_time_four:
			showDialogSelectModelTimeStart(tv_select_time_four,tv_select_time_four_off.getText().toString());
			break;
		case R.id.tv_select_time_four_off:
			showDialogSelectModelTime(tv_select_time_four_off,tv_select_time_four.getText().toString());
			break;
			
		// Each day icon flips its flag between 0 and 1 and repaints. The flags are read only when
		// weekDay is built on save.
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
			switchWednesdayBac(selectTime1WednesdayNum, iv_select_time1_wednesday);
			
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
			switchWednesdayBac(selectTime2WednesdayNum, iv_select_time2_wednesday);
			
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
			switchWednesdayBac(selectTime3WednesdayNum, iv_select_time3_wednesday);
			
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
			switchWednesdayBac(selectTime4WednesdayNum, iv_select_time4_wednesday);
			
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
		// Each palette button sets the drawable and the hex string together, then closes the
		// popup. The string is what save sends.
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
	 * The day helpers all follow one rule: a flag of 1 gets the yellow drawable and anything else
	 * the white one. The drawable suffix is 7 for Sunday and 1 to 6 for Monday to Saturday.
	 */
	private void switchSundayBac(int selectTimeSundayNum,ImageView iv_select_time_sunday) {
		if (selectTimeSundayNum == 1) {
			iv_select_time_sunday.setBackgroundResource(R.drawable.timingyellow_7);
		} else {
			iv_select_time_sunday.setBackgroundResource(R.drawable.timingwhite_7);
		}
	}

	private void switchMondayBac(int selectTimeMondayNum,ImageView iv_select_time_monday) {
		if (selectTimeMondayNum == 1) {
			iv_select_time_monday.setBackgroundResource(R.drawable.timingyellow_1);
		} else {
			iv_select_time_monday.setBackgroundResource(R.drawable.timingwhite_1);
		}
	}

	private void switchTuesdayBac(int selectTimeTuesdayNum,ImageView iv_select_time_tuesday) {
		if (selectTimeTuesdayNum == 1) {
			iv_select_time_tuesday.setBackgroundResource(R.drawable.timingyellow_2);
		} else {
			iv_select_time_tuesday.setBackgroundResource(R.drawable.timingwhite_2);
		}
	}

	private void switchWednesdayBac(int selectTimeWednesdayNum,ImageView iv_select_time_wednesday) {
		if (selectTimeWednesdayNum == 1) {
			iv_select_time_wednesday.setBackgroundResource(R.drawable.timingyellow_3);
		} else {
			iv_select_time_wednesday.setBackgroundResource(R.drawable.timingwhite_3);
		}
	}

	private void switchThurdayBac(int selectTimeThursdayNum,ImageView iv_select_time_thurday) {
		if (selectTimeThursdayNum == 1) {
			iv_select_time_thurday.setBackgroundResource(R.drawable.timingyellow_4);
		} else {
			iv_select_time_thurday.setBackgroundResource(R.drawable.timingwhite_4);
		}
	}

	private void switchFridayBac(int selectTimeFridayNum,ImageView iv_select_time_friday) {
		if (selectTimeFridayNum == 1) {
			iv_select_time_friday.setBackgroundResource(R.drawable.timingyellow_5);
		} else {
			iv_select_time_friday.setBackgroundResource(R.drawable.timingwhite_5);
		}
	}

	private void switchSaturdayBac(int selectTimeSaturdayNum,ImageView iv_select_time_saturday) {
		if (selectTimeSaturdayNum == 1) {
			iv_select_time_saturday.setBackgroundResource(R.drawable.timingyellow_6);
		} else {
			iv_select_time_saturday.setBackgroundResource(R.drawable.timingwhite_6);
		}
	}

	@SuppressWarnings("unused")
	private String deleteCurrentModel(String modelId, String userId) {
		String deleteCurrentModelUrl = Url.deleteCurrentModel(userId, modelId);
		String deleteCurrentModelResult = HttpHelper.post(deleteCurrentModelUrl);
		return deleteCurrentModelResult;
	}

	@SuppressWarnings("unused")
	private String changeMyselfModel(String modelId, String colorMyself,
			String modelTypeName, String temLinkTouchUp,
			String temLinkTouchDown, String humLinkTouchUp, String humLinkTouchDown,
			String pmLinkTouch, String vocLinkTouch,
			String coldOrHotModel, String clockOnTime, String clockOffTime,
			String clockTimeGroup, String clockTimeOpenOrClose, String weekDay) {
		String changeMyselfModelUrl = Url.changeMyselfModelSetting(
				modelId, colorMyself, modelTypeName, temLinkTouchUp,
				temLinkTouchDown, humLinkTouchUp, humLinkTouchDown, 
				pmLinkTouch, vocLinkTouch, coldOrHotModel, 
				clockOnTime,clockOffTime, clockTimeGroup, clockTimeOpenOrClose, weekDay);
		String postChangeMyselfModelResult = HttpHelper.post(changeMyselfModelUrl);
		return postChangeMyselfModelResult;
	}

	/**
	 * Values other than 0 or 1 leave the link icon as it was.
	 */
	private void switchModelLink(ImageView selectorLast,int selectModelNumLink) {
		switch (selectModelNumLink) {
		case 0:
			selectorLast.setBackgroundResource(R.drawable.off_link_age);
			break;
		case 1:
			selectorLast.setBackgroundResource(R.drawable.on_link_age);
			break;
		}
	}

	/**
	 * 0 shows the VOC-off icon and 1 the on icon. Any other value changes nothing.
	 */
	private void switchVocModel(int selectVocModelNum) {
		switch (selectVocModelNum) {
		case 0:
			selector_voc.setBackgroundResource(R.drawable.voc_no);
			break;
		case 1:
			selector_voc.setBackgroundResource(R.drawable.voc_on);
			break;
		}
	}

	/**
	 * 0 shows the PM-off icon and 1 the on icon. Any other value changes nothing.
	 */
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

	/**
	 * 0 shows the humidity-off icon and 1 the on icon. Any other value changes nothing.
	 */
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

	/**
	 * Three states: 0 cold, 1 heat and 2 no temperature condition. Values outside 0..2 leave the
	 * icon unchanged.
	 */
	private void switchTemModel(int selectTemModelNum) {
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

	
	/**
	 * Inflates the nine-colour palette and routes its buttons to this activity's onClick, where
	 * the colour cases handle them.
	 */
	private void showPopupwind() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewPop = mLayoutInflater.inflate(R.layout.popupwind_select_model_color, null);
		color_one = (ImageButton) viewPop.findViewById(R.id.color_one);
		color_tow = (ImageButton) viewPop.findViewById(R.id.color_tow);
		color_three = (ImageButton) viewPop.findViewById(R.id.color_three);
		color_four = (ImageButton) viewPop.findViewById(R.id.color_four);
		color_five = (ImageButton) viewPop.findViewById(R.id.color_five);
		color_six = (ImageButton) viewPop.findViewById(R.id.color_six);
		color_seven = (ImageButton) viewPop.findViewById(R.id.color_seven);
		color_eight = (ImageButton) viewPop.findViewById(R.id.color_eight);
		color_nine = (ImageButton) viewPop.findViewById(R.id.color_nine);
		pop = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Together with a non-null background drawable, these flags let a tap outside the popup,
		// or the back key, dismiss the palette.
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

	/*
	 * 冷热模式提示的popupwind
	 */
	private void showModelPopupwind(int selectTemModelNum) {
		// Builds a fresh hint popup but does not show it. Mode 0 gets the cold notice and any
		// other value the hot notice, and onClick shows it only for modes 0 and 1.
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewPop = mLayoutInflater.inflate(R.layout.popupwind_select_model_type, null);
		ImageView iv_show_model_cold_hot = (ImageView) viewPop.findViewById(R.id.iv_show_model_cold_hot);
		popModel = new PopupWindow(viewPop, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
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
	 * These are fields rather than locals, so the picker listeners and the confirm button share
	 * them. Opening a new dialog points them at that dialog's views.
	 */
	private TextView tv_hour_title;
	private TextView tv_min_title;
	/**
	 * 选择开始时间的对话框
	 */
	private void showDialogSelectModelTimeStart(TextView viewTime,String offTime) {
		// The start picker. Both the slot's current start and its end are read from "HH:MM" text,
		// so "08:30" splits into "08" and "30".
		String oldText=viewTime.getText().toString();
		String oldTextHour=oldText.substring(0, 2);
		String oldTextMin=oldText.substring(3);
		// The end time is parsed once, when the dialog opens, and the confirm button checks the
		// new start against it.
		String offHourTime=offTime.substring(0, 2);
		String offMinTime=offTime.substring(3);
		int offHourTimeInt,offMinTimeInt;
		if("0".equals(offHourTime.substring(0, 1))){
		offHourTimeInt=Integer.parseInt(offHourTime.substring(1));
		}else{
		offHourTimeInt=Integer.parseInt(offHourTime);	
		}
		if("0".equals(offMinTime.substring(0, 1))){
		offMinTimeInt=Integer.parseInt(offMinTime.substring(1));
		}else{
			offMinTimeInt=Integer.parseInt(offMinTime);	
		}
		// The builder is only used to create an empty dialog. Its real content is set with
		// setContentView after show().
		final AlertDialog.Builder builder = new AlertDialog.Builder(ChangeModelSettingActivity.this);
		AlertDialog dialog = builder.create();
		
		View view = View.inflate(ChangeModelSettingActivity.this,
				R.layout.dialog_model_time_select, null);
		TextView bt_submit = (TextView) view.findViewById(R.id.bt_submit);
		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
		tv_hour_title = (TextView) view.findViewById(R.id.tv_hour_title);
		tv_min_title= (TextView) view.findViewById(R.id.tv_min_title);
		NumberPicker np_hour = (NumberPicker) view.findViewById(R.id.model_time_select_numberPicker_hour);
		NumberPicker np_min = (NumberPicker) view.findViewById(R.id.model_time_select_numberPicker_min);
		// Hours 0..23 and minutes 0..59, which matches the two-digit text the titles hold.
		np_hour.setMinValue(0);
		np_min.setMinValue(0);
		np_hour.setMaxValue(23);
		np_min.setMaxValue(59);
		np_hour.setFocusable(true);
		np_hour.setFocusableInTouchMode(true);
		np_min.setFocusable(true);
		np_min.setFocusableInTouchMode(true);
		np_hour.addNumberPickerMove(true);
		np_min.addNumberPickerMove(true);
		np_hour.setDuplicateNum(true);
		np_min.setDuplicateNum(true);
		// The titles, not the pickers, carry the chosen value. Confirm reads the titles, so they
		// are seeded with the current text before any picker moves.
		tv_hour_title.setText(oldTextHour);
		tv_min_title.setText(oldTextMin);
		int oldHour,oldMin;
		if("0".equals(oldTextHour.substring(0, 1))){
		oldHour=Integer.parseInt(oldTextHour.substring(1));
		}else{
			oldHour=Integer.parseInt(oldTextHour);
		}
		if("0".equals(oldTextMin.substring(0, 1))){
		oldMin=Integer.parseInt(oldTextMin.substring(1));
		}else{
			oldMin=Integer.parseInt(oldTextMin);
		}
		// The pickers start at the slot's current time. With "08:30" they show hour 8 and minute
		// 30.
		np_hour.setValue(oldHour);
		np_min.setValue(oldMin);
		// The title is padded to two digits, so 7 becomes "07" and the "HH:MM" shape is kept for
		// later parsing.
		np_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
				if (newVal <= 9) {
					tv_hour_title.setText("0" + newVal);
				} else {
					tv_hour_title.setText(String.valueOf(newVal));
				}

			}
		});
		np_min.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
				if (newVal <= 9) {
					tv_min_title.setText("0" + newVal);
				} else {
					tv_min_title.setText(String.valueOf(newVal));
				}

			}
		});

		bt_submit.setTextColor(0xffffffff);
		bt_cancel.setTextColor(0xffffffff);
		// A placeholder view is set before show(), then replaced by setContentView once the window
		// exists. The window's size attributes are likewise set only after show().
		dialog.setView(new EditText(ChangeModelSettingActivity.this));
		dialog.show();

		// Width is taken from the default display's width, so it follows the current orientation
		// when the dialog opens.
		WindowManager m = dialog.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值

		p.height = LayoutParams.WRAP_CONTENT;

		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕宽度的0.8

		dialog.getWindow().setAttributes(p); // 设置生效

		dialog.setContentView(view);
		// Copied into final locals so the anonymous confirm listener can read the end time.
		final int endHour=offHourTimeInt;
		final int endMin=offMinTimeInt;
		bt_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String tv_sub_hour=tv_hour_title.getText().toString();
				String tv_sub_min=tv_min_title.getText().toString();
				int setHour,setMin;
				
				if ("0".equals(tv_sub_hour.substring(0, 1))) {
					setHour=Integer.parseInt(tv_sub_hour.substring(1));
				} else {
					setHour=Integer.parseInt(tv_sub_hour);
				}
				if ("0".equals(tv_sub_min.substring(0, 1))) {
					setMin=Integer.parseInt(tv_sub_min.substring(1));
				} else {
					setMin=Integer.parseInt(tv_sub_min);
				}
				// A start later than the end is rejected and equal times are accepted. With an end
				// of 08:30, a start of 08:45 fails the minute check and 08:30 passes.
				if(endHour<setHour){
					Toast.makeText(ChangeModelSettingActivity.this, "开始时间不能晚于终止时间", Toast.LENGTH_SHORT).show();
				}else if(endHour>setHour){
				viewTime.setText(tv_hour_title.getText()+":"+tv_min_title.getText());
				dialog.dismiss();
				}else if(setMin>endMin){
					Toast.makeText(ChangeModelSettingActivity.this, "开始时间不能晚于终止时间", Toast.LENGTH_SHORT).show();
				}else{
					viewTime.setText(tv_hour_title.getText()+":"+tv_min_title.getText());
					dialog.dismiss();
				}
			}
		});
		// Cancel only closes the dialog. The slot text keeps its previous value.
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * 选择终止时间的对话框
	 */
	private void showDialogSelectModelTime(TextView viewTime,String startTime) {
		// The end picker mirrors the start picker, reading its own current text and the slot's
		// start time so that the end cannot come before the start.
		String oldText=viewTime.getText().toString();
		String oldTextHour=oldText.substring(0, 2);
		String oldTextMin=oldText.substring(3);
		String startHourTime=startTime.substring(0, 2);
		String startMinTime=startTime.substring(3);
		int startTimeHour,startTimeMin;
		if("0".equals(startHourTime.substring(0, 1))){
			startTimeHour=Integer.parseInt(startHourTime.substring(1));
		}else{
			startTimeHour=Integer.parseInt(startHourTime);
		}
		if("0".equals(startMinTime.substring(0, 1))){
			startTimeMin=Integer.parseInt(startMinTime.substring(1));
		}else{
			startTimeMin=Integer.parseInt(startMinTime);
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(ChangeModelSettingActivity.this);
		AlertDialog dialog = builder.create();
		View view = View.inflate(ChangeModelSettingActivity.this,
				R.layout.dialog_model_time_select, null);
		TextView bt_submit = (TextView) view.findViewById(R.id.bt_submit);
		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
		tv_hour_title = (TextView) view.findViewById(R.id.tv_hour_title);
		tv_min_title= (TextView) view.findViewById(R.id.tv_min_title);
		NumberPicker np_hour = (NumberPicker) view.findViewById(R.id.model_time_select_numberPicker_hour);
		NumberPicker np_min = (NumberPicker) view.findViewById(R.id.model_time_select_numberPicker_min);
		np_hour.setMinValue(0);
		np_min.setMinValue(0);
		np_hour.setMaxValue(23);
		np_hour.setFocusable(true);
		np_hour.setFocusableInTouchMode(true);
		np_min.setMaxValue(59);
		np_min.setFocusable(true);
		np_min.setFocusableInTouchMode(true);
		np_hour.addNumberPickerMove(true);
		np_min.addNumberPickerMove(true);
		np_hour.setDuplicateNum(true);
		np_min.setDuplicateNum(true);
		tv_hour_title.setText(oldTextHour);
		tv_min_title.setText(oldTextMin);
		int oldHour,oldMin;
		if("0".equals(oldTextHour.substring(0, 1))){
			oldHour=Integer.parseInt(oldTextHour.substring(1));
			}else{
				oldHour=Integer.parseInt(oldTextHour);
			}
			if("0".equals(oldTextMin.substring(0, 1))){
				oldMin=Integer.parseInt(oldTextMin.substring(1));
			}else{
				oldMin=Integer.parseInt(oldTextMin);
			}
			np_hour.setValue(oldHour);
			np_min.setValue(oldMin);
		np_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
				if (newVal <= 9) {
					tv_hour_title.setText("0" + newVal);
				} else {
					tv_hour_title.setText(String.valueOf(newVal));
				}

			}
		});
		np_min.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
				if (newVal <= 9) {
					tv_min_title.setText("0" + newVal);
				} else {
					tv_min_title.setText(String.valueOf(newVal));
				}

			}
		});

		bt_submit.setTextColor(0xffffffff);
		bt_cancel.setTextColor(0xffffffff);
		dialog.setView(new EditText(ChangeModelSettingActivity.this));
		dialog.show();

		WindowManager m = dialog.getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值

		p.height = LayoutParams.WRAP_CONTENT;

		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕宽度的0.8

		dialog.getWindow().setAttributes(p); // 设置生效

		dialog.setContentView(view);
		final int startHour=startTimeHour;
		final int startMin=startTimeMin;
		bt_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tv_sub_hour=tv_hour_title.getText().toString();
				String tv_sub_min=tv_min_title.getText().toString();
				int setHour,setMin;
				
				if ("0".equals(tv_sub_hour.substring(0, 1))) {
					setHour=Integer.parseInt(tv_sub_hour.substring(1));
				} else {
					setHour=Integer.parseInt(tv_sub_hour);
				}
				if ("0".equals(tv_sub_min.substring(0, 1))) {
					setMin=Integer.parseInt(tv_sub_min.substring(1));
				} else {
					setMin=Integer.parseInt(tv_sub_min);
				}
				// An end before the start is rejected and equal times are accepted. With a start
				// of 08:30, an end of 08:15 is refused, while 08:30 or 09:00 is written back.
				if(setHour<startHour){
					Toast.makeText(ChangeModelSettingActivity.this, "终止时间不能早于开始时间", Toast.LENGTH_SHORT).show();
				}else if(setHour>startHour){
				viewTime.setText(tv_hour_title.getText()+":"+tv_min_title.getText());
				dialog.dismiss();
				}else if(setMin<startMin){
					Toast.makeText(ChangeModelSettingActivity.this, "终止时间不能早于开始时间", Toast.LENGTH_SHORT).show();
				}else{
					viewTime.setText(tv_hour_title.getText()+":"+tv_min_title.getText());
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
	 * Removing the screen here takes it off the shared list as soon as it closes itself, for
	 * example after a successful save or delete.
	 */
	@Override
	public void finish() {
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}

	/**
	 * Removes the screen again on destroy, which also covers the case where it ends without
	 * finish() being called.
	 */
	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}
}
