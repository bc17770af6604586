/*
 * Pager page for one room's environment device. It shows the room name on an image view, and a tap
 * opens a dialog with four readings. Each reading starts a screen carrying the group, the device
 * id and which reading was chosen. Temperature opens the air-conditioner screen and also passes
 * the device type, while humidity, PM2.5 and VOC open the other device screen.
 */
package com.pb.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pb.itisforlife.AirConditionActivity;
import com.pb.itisforlife.R;
import com.pb.itisforlife.WedDeviceActivity;
import com.pb.view.MyImageView;

public class ViewPagerFragment extends Fragment {

	
	
	private boolean isFirst;
	private MyImageView imageView;
	public String gname; //分组名称
	public String environmentDeviceId;//设备id
	public String roomName;//房间名称
	public String deviceType;//设备类型
	/**
	 * Stores the page's group, device and room details for onCreateView and initIntent; the
	 * no-argument constructor leaves them null.
	 */
	public ViewPagerFragment(String gname,String environmentDeviceId,String roomName,String deviceType) {
		this.gname = gname;
		this.environmentDeviceId=environmentDeviceId;
		this.roomName=roomName;
		this.deviceType=deviceType;
	}
	
	public ViewPagerFragment() {
		
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// The root of the viewpager_item layout must be a MyImageView for this cast to succeed.
		imageView = (MyImageView) inflater.inflate(R.layout.viewpager_item, container, false);
		imageView.setText(roomName);
		imageView.setClickable(true);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds and shows a new cancelable dialog from the start_linkage_dialog
				// layout.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.start_linkage_dialog, null);
				//温度
				TextView text_wendu = (TextView) view.findViewById(R.id.linkage_dialog_wendu);
				text_wendu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Temperature is the only reading routed to AirConditionActivity; the
						// other three go to WedDeviceActivity.
						Intent intent = initIntent("val_tmp");
						intent.setClass(getActivity(), AirConditionActivity.class);
						startActivity(intent);
					}
				});
				//湿度
				TextView text_shidu = (TextView) view.findViewById(R.id.linkage_dialog_shidu);
				text_shidu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = initIntent("val_hum");
						intent.setClass(getActivity(), WedDeviceActivity.class);
						startActivity(intent);
					}
				});
				//pm2.5
				TextView text_pm = (TextView) view.findViewById(R.id.linkage_dialog_pm);
				text_pm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = initIntent("val_pm");
						intent.setClass(getActivity(), WedDeviceActivity.class);
						startActivity(intent);
					}
				});
				//voc
				TextView text_voc = (TextView) view.findViewById(R.id.linkage_dialog_voc);
				text_voc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = initIntent("val_voc");
						intent.setClass(getActivity(), WedDeviceActivity.class);
						startActivity(intent);
					}
				});
				builder.setView(view);
				builder.setCancelable(true);
				builder.create().show();
			}
		});
		
		return imageView;
	}

	/**
	 * Builds an intent with no target class, which the caller sets afterwards. For example,
	 * "val_hum" yields gname, whereFrom "val_hum" and deviceId, with no deviceType; only "val_tmp"
	 * adds deviceType.
	 */
	private Intent initIntent(String whereFrom) {
		Bundle bundle = new Bundle();
		bundle.putString("gname", gname);
		bundle.putString("whereFrom", whereFrom);
		bundle.putString("deviceId", environmentDeviceId);
		if (whereFrom.equals("val_tmp")) {
			bundle.putString("deviceType", deviceType);
		}
		Intent intent = new Intent();
		intent.putExtras(bundle);
		return intent;
	}

	
	/**
	 * Replaces the label text only while isFirst is false.
	 */
	private void updateData(String value) {
		if (!isFirst) {
			imageView.setText(value);
		}
	}
	
}
