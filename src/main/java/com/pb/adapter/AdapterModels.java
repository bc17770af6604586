/*
 * Binds a list of Model records to rows of the model_item layout, showing each one's picture,
 * title and its temperature, PM2.5, humidity and VOC lines, and opens ChangeModelSettingActivity
 * from a row's setting icon. The constructor scans the link-info maps once and turns each known
 * "param" into a "1" flag. Every click later forwards those flags along with the model's settings,
 * its four time slots and the device ids. Rows with an id below 5, or every row when
 * flagMyOrOtherGroup is not "0", get a fixed picture and a hidden setting icon; the rest are drawn
 * from the model's colour string. The hosting context must be a ModelAddActivity, which receives
 * the result.
 */
package com.pb.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pb.itisforlife.R;
import com.landetro.activity.ChangeModelSettingActivity;
import com.landetro.activity.ModelAddActivity;
import com.landetro.myequipment.bean.DeviceMode;
import com.landetro.myequipment.bean.Model;

import java.util.HashMap;
import java.util.List;

	public class AdapterModels extends BaseAdapter {

	private Context context;
	private List<Model> listModels;
	/**
	 * These row views are reassigned on every getView call, so they only ever point at the last
	 * row bound; the click listener therefore works from the icon's tag, not from these fields.
	 */
	private TextView tv_model_iamge;
	private ImageView tv_model_setting;
	private TextView tv_model_title;
	private TextView tv_model_tempreture;
	private TextView tv_model_pm;
	private TextView tv_model_humidity;
	private TextView tv_model_voc;
	private String userId;
	/**
	 * Like the views, model and iModeId hold whichever row getView handled most recently.
	 */
	private Model model;
	private int iModeId;
	private List<HashMap<String, String>> listHaspMapLinkInfo;
	private String eIdNum;
	private String eGroupNum;
	/**
	 * Each flag is "0" or "1" and turns "1" when any link map names the matching param; an empty
	 * link list leaves all four at "0".
	 */
	private String tmpLinkInfo = "0";
	private String humLinkInfo = "0";
	private String pmLinkInfo = "0";
	private String vocLinkInfo = "0";
	/**
	 * Only "0" lets rows with an id of 5 or more use the per-colour drawing; any other value, null
	 * included, forces the fixed branch in getView.
	 */
	private String flagMyOrOtherGroup = "0";

	public AdapterModels(Context context, List<Model> listModels,
			String userId, List<HashMap<String, String>> listHaspMapLinkInfo, 
				String eIdNum, String eGroupNum, String flagMyOrOtherGroup) {
		this.context = context;
		this.listModels = listModels;
		this.userId = userId;
		this.listHaspMapLinkInfo = listHaspMapLinkInfo;
		this.eIdNum = eIdNum;
		this.eGroupNum = eGroupNum;
		this.flagMyOrOtherGroup = flagMyOrOtherGroup;
		
		// The list must be non-null and each map must carry a non-null "param", since a switch on
		// a null String throws NullPointerException; unknown params and duplicates leave the flags
		// as they are.
		for (HashMap<String, String> hasmLinkInfo : listHaspMapLinkInfo) {
			String linkType = hasmLinkInfo.get("param");
			switch (linkType) {
				case "val_pm":
					pmLinkInfo = "1";
					break;
				case "val_hum":
					humLinkInfo = "1";
					break;
				case "val_tmp":
					tmpLinkInfo = "1";
					break;
				case "val_voc":
					vocLinkInfo = "1";
					break;
					
				default:
					break;
			}
		}
	}

	@Override
	public int getCount() {

		return listModels.size();
	}

	@Override
	public Object getItem(int position) {
		return listModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call and convertView is not reused, so nothing set for
		// an earlier row carries over.
		View view = View.inflate(context, R.layout.model_item, null);

		tv_model_iamge = (TextView) view.findViewById(R.id.tv_model_iamge);
		tv_model_setting = (ImageView) view.findViewById(R.id.tv_model_setting);
		tv_model_title = (TextView) view.findViewById(R.id.tv_model_title);
		tv_model_tempreture = (TextView) view
				.findViewById(R.id.tv_model_tempreture);
		tv_model_pm = (TextView) view.findViewById(R.id.tv_model_pm);
		tv_model_humidity = (TextView) view.findViewById(R.id.tv_model_humidity);
		tv_model_voc = (TextView) view.findViewById(R.id.tv_model_voc);

		model = listModels.get(position);
		String model_id = model.getModel_id();
		// model_id must be a decimal integer string, or parseInt throws NumberFormatException and
		// the row cannot be built.
		iModeId = Integer.parseInt(model_id);
		String iModelColor = model.getColor();
		// Example: id 3 with flag "0" gives true | false = true, a fixed picture; id 7 with flag
		// "0" gives false and the colour branch; id 7 with flag "1" gives true, and as the switch
		// has no case 7 the layout's own background stays.
		boolean fixedModel = (iModeId < 5 ? true : false) | ("0".equals(flagMyOrOtherGroup) ? false : true);
		if(fixedModel){
			switch (iModeId) {
			case 1://春季
				tv_model_iamge.setBackgroundResource(R.drawable.springmodel);
				break;

			case 2://夏季
				tv_model_iamge.setBackgroundResource(R.drawable.summer);
				break;

			case 3://冬季
				tv_model_iamge.setBackgroundResource(R.drawable.wintermodel);
				break;

			case 4:
				tv_model_iamge.setBackgroundResource(R.drawable.nomodelimg);
				break;
			default:
				break;
			}
			// Fixed rows show no name over the picture, and INVISIBLE hides the setting icon while
			// keeping its space in the layout.
			tv_model_iamge.setText("");
			tv_model_setting.setClickable(false);
			tv_model_setting.setVisibility(View.INVISIBLE);
		}else {
			tv_model_iamge.setText(model.getModel_name());
			// The colour must equal one of these nine strings exactly, case included; any other
			// value leaves the layout's default picture and icon while the name is still shown,
			// and a null colour throws NullPointerException.
			switch (iModelColor) {
			case "#F56C6C":
				tv_model_iamge.setBackgroundResource(R.drawable.model_pic_one);
				tv_model_setting.setImageResource(R.drawable.model_setting_one);
				break;

			case "#FF7D00":
				tv_model_iamge.setBackgroundResource(R.drawable.model_pic_two);
				tv_model_setting.setImageResource(R.drawable.model_setting_two);
				break;

			case "#FDC702":
				tv_model_iamge.setBackgroundResource(R.drawable.model_pic_three);
				tv_model_setting.setImageResource(R.drawable.model_setting_three);
				break;

			case "#01E1CA":
				tv_model_iamge.setBackgroundResource(R.drawable.model_pic_four);
				tv_model_setting.setImageResource(R.drawable.model_setting_four);
				break;

			case "#5AE101":
				tv_model_iamge.setBackgroundResource(R.drawable.model_pic_five);
				tv_model_setting.setImageResource(R.drawable.model_setting_five);
				break;

			case "#4CCDFF":
				tv_model_iamge.setBackgroundResource(R.drawable.model_pic_six);
				tv_model_setting.setImageResource(R.drawable.model_setting_six);
				break;

			case "#3F83FF":
				tv_model_iamge.setBackgroundResource(R.drawable.model_pic_senven);
				tv_model_setting.setImageResource(R.drawable.model_setting_senven);
				break;

			case "#9665FF":
				tv_model_iamge.setBackgroundResource(R.drawable.model_pic_eight);
				tv_model_setting.setImageResource(R.drawable.model_setting_eight);
				break;

			case "#FF65B5":
				tv_model_iamge.setBackgroundResource(R.drawable.model_pic_nine);
				tv_model_setting.setImageResource(R.drawable.model_setting_nine);
				break;

			default:
				break;
			}
		}
		
		tv_model_title.setText(model.getModel_name() + "模式");

		// Id 1 shows the labels with no values and only fills VOC, id 4 shows dashes throughout,
		// and every other id prints the model's ranges, e.g. a low of 18 and a high of 26 give
		// 18℃-26℃.
		if (iModeId == 1) {
			tv_model_tempreture.setText("温度:℃-℃");
			tv_model_pm.setText("PM2.5:");
			tv_model_humidity.setText("湿度:%-%");
			if (model.getVoc_val() != null) {
				tv_model_voc.setText("VOC:"
						+ switchVocModel(model.getVoc_val()));
			} else {
				tv_model_voc.setText("VOC:-");
			}
		} else if (iModeId == 4){
			tv_model_tempreture.setText("温度:-");
			tv_model_pm.setText("PM2.5:-");
			tv_model_humidity.setText("湿度:-");
			tv_model_voc.setText("VOC:-");
		}else {
			tv_model_tempreture.setText("温度:" + model.getTmp_down_val() + "℃-"
					+ model.getTmp_up_val() + "℃");
			tv_model_pm.setText("PM2.5:" + model.getPm_val());
			tv_model_humidity.setText("湿度:" + model.getHum_down_val() + "%-"
					+ model.getHum_up_val() + "%");
			// TextUtils.isEmpty counts both null and "" as missing, which shows a dash.
			if (TextUtils.isEmpty(model.getVoc_val())) {
				tv_model_voc.setText("VOC:-");
			} else {
				tv_model_voc.setText("VOC:"
						+ switchVocModel(model.getVoc_val()));
			}
		}

		// Storing the position on the icon lets the listener fetch the model for its own row.
		tv_model_setting.setTag(position);
		tv_model_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int postionC = (Integer) v.getTag();
				Model model = listModels.get(postionC);
				Intent intent = new Intent(context,
						ChangeModelSettingActivity.class);
				// The id goes out as the model's raw string under the key iModeId, not as the
				// parsed int.
				intent.putExtra("iModeId", model.getModel_id());
				intent.putExtra("userId", userId);
				// Appending "" turns a null name or colour into the text "null" rather than a null
				// extra.
				intent.putExtra("model_name", model.getModel_name() + "");
				intent.putExtra("color", model.getColor() + "");
				// The time list must hold at least four maps; entries 0 to 3 become the extras
				// numbered 1 to 4, and a shorter list throws IndexOutOfBoundsException on click.
				List<HashMap<String, String>> time = model.getTime();
				HashMap<String, String> hashMapTime1 = time.get(0);
				HashMap<String, String> hashMapTime2 = time.get(1);
				HashMap<String, String> hashMapTime3 = time.get(2);
				HashMap<String, String> hashMapTime4 = time.get(3);
				intent.putExtra("off_time1", hashMapTime1.get("off_time"));
				intent.putExtra("off_time2", hashMapTime2.get("off_time"));
				intent.putExtra("off_time3", hashMapTime3.get("off_time"));
				intent.putExtra("off_time4", hashMapTime4.get("off_time"));
				intent.putExtra("on_time1", hashMapTime1.get("on_time"));
				intent.putExtra("on_time2", hashMapTime2.get("on_time"));
				intent.putExtra("on_time3", hashMapTime3.get("on_time"));
				intent.putExtra("on_time4", hashMapTime4.get("on_time"));
				intent.putExtra("task1", hashMapTime1.get("is_task_on"));
				intent.putExtra("task2", hashMapTime2.get("is_task_on"));
				intent.putExtra("task3", hashMapTime3.get("is_task_on"));
				intent.putExtra("task4", hashMapTime4.get("is_task_on"));
				intent.putExtra("weekday1", hashMapTime1.get("weekday"));
				intent.putExtra("weekday2", hashMapTime2.get("weekday"));
				intent.putExtra("weekday3", hashMapTime3.get("weekday"));
				intent.putExtra("weekday4", hashMapTime4.get("weekday"));
				intent.putExtra("hot_cold_mode", model.getHot_cold_mode());
				intent.putExtra("tmp_up_val", model.getTmp_up_val());
				intent.putExtra("tmp_down_val", model.getTmp_down_val());
				intent.putExtra("hum_up_val", model.getHum_up_val());
				intent.putExtra("hum_down_val", model.getHum_down_val());
				intent.putExtra("pm_val", model.getPm_val());
				intent.putExtra("voc_val", model.getVoc_val());
				intent.putExtra("eIdNum", eIdNum);
				intent.putExtra("eGroupNum", eGroupNum);
				intent.putExtra("tmpLinkInfo", tmpLinkInfo);
				intent.putExtra("humLinkInfo", humLinkInfo);
				intent.putExtra("pmLinkInfo", pmLinkInfo);
				intent.putExtra("vocLinkInfo", vocLinkInfo);
				// The device type comes from the host activity's own intent, whose "data" extra
				// must be a DeviceMode; the casts throw ClassCastException if the context is not a
				// ModelAddActivity, and the result comes back to it under request code 111.
				intent.putExtra("deviceType", ((DeviceMode) ((ModelAddActivity) context).getIntent().getSerializableExtra("data")).getDevtype());
				((ModelAddActivity) context).startActivityForResult(intent, 111);
			}

		});

		return view;

	}

	/**
	 * Maps VOC codes "0", "1" and "2" to their three level labels; any other code returns null,
	 * and a null argument throws NullPointerException in the switch.
	 */
	private String switchVocModel(String voc_val) {
		String state = null;

		switch (voc_val) {
		case "0":
			state = "优";
			break;

		case "1":
			state = "良";
			break;

		case "2":
			state = "差";
			break;

		default:
			break;
		}
		return state;
	}

}
