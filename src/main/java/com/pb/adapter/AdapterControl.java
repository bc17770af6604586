/*
 * Feeds a list of control messages to a list view, grouped by day. The constructor and
 * notifyDataSetChanged scan the list and record in dateList the position where each new day
 * starts. getView shows the date label only at those positions. Each create_date is read as a day
 * prefix of 10 characters, then one separator character, then a time part.
 */
package com.pb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pb.itisforlife.R;
import com.landetro.myequipment.bean.ControlResult.ControlMessages;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterControl extends BaseAdapter{

	/**
	 * The caller's list itself is kept, not a copy, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	private List<ControlMessages> listControl;
	private Context context;
	private List<Integer> dateList;
	/**
	 * Holds the day prefix of the previous item during a scan. Because it starts as null, the
	 * first item always opens a group.
	 */
	private String preDate=null;
	
	public AdapterControl(Context context,List<ControlMessages> listControl) {
		super();
		this.context = context;
		this.listControl = listControl;
		dateList = new ArrayList<Integer>();
		// Example: day prefixes A, A, B give dateList [0, 2]. Every create_date must have at least
		// 10 characters, or substring throws.
		for (ControlMessages cm : listControl) {
			String wDate = cm.getCreate_date().substring(0,10);
			if(!wDate.equals(preDate)){
				preDate = wDate;
				int showPosition = listControl.indexOf(cm);
				dateList.add(showPosition);
			}
		}
	}
	

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// 数据变化后重新计算显示日期的位置
		dateList.clear();
		// Reset so the rescan treats the first item as a new day again, just as the constructor
		// does.
		preDate = null;
		for (ControlMessages cm : listControl) {
			String wDate = cm.getCreate_date().substring(0,10);
			if(!wDate.equals(preDate)){
				preDate = wDate;
				int showPosition = listControl.indexOf(cm);
				dateList.add(showPosition);
			}
		}
	}


	@Override
	public int getCount() {
		return listControl.size();
	}

	@Override
	public Object getItem(int position) {
		return listControl.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder viewholder;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.control_message_wei_item, null);
			TextView tv_control_date = (TextView) view.findViewById(R.id.tv_control_date);
			TextView tv_control_time = (TextView) view.findViewById(R.id.tv_control_time);
			TextView tv_control_desc = (TextView) view.findViewById(R.id.tv_control_desc);
			viewholder = new ViewHolder(tv_control_date, tv_control_time, tv_control_desc);
			view.setTag(viewholder);
		} else {
			view = convertView;
			viewholder = (ViewHolder) view.getTag();
		}
		ControlMessages cMessages = listControl.get(position);
		String mTime = cMessages.getCreate_date();
		String wDate;
		String wTime;
		wDate = mTime.substring(0,10);
		// Skips index 10, the separator between date and time, so create_date needs at least 11
		// characters here.
		wTime = mTime.substring(11);
		// Only rows that start a day show the date label; every other row hides it with GONE.
		if(dateList.contains(position)){
			viewholder.tv_control_date.setVisibility(View.VISIBLE);
		}else{
			viewholder.tv_control_date.setVisibility(View.GONE);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		// Today's date is formatted on each call in the same yyyy-MM-dd shape as the prefix, so
		// the two can be compared as strings.
		if(date.equals(wDate)){
			viewholder.tv_control_date.setText("今天");
		}else{
			// Dropping the first five characters removes the year and its dash, leaving the MM-dd
			// part.
			viewholder.tv_control_date.setText(wDate.substring(5));
		}
		// Even rows put the time in tv_control_time and creator plus description in
		// tv_control_desc. Odd rows swap the two texts.
		if(position%2==0){
			viewholder.tv_control_time.setText(wTime);
			viewholder.tv_control_desc.setText(cMessages.getCreate_by()+cMessages.getDescription());
		}else{
			viewholder.tv_control_time.setText(cMessages.getCreate_by()+cMessages.getDescription());
			viewholder.tv_control_desc.setText(wTime);
		}
		return view;
	}
	
	class ViewHolder{
		TextView tv_control_date;
		TextView tv_control_time;
		TextView tv_control_desc;
		
		public ViewHolder(TextView tv_control_date, TextView tv_control_time,
				TextView tv_control_desc) {
			super();
			this.tv_control_date = tv_control_date;
			this.tv_control_time = tv_control_time;
			this.tv_control_desc = tv_control_desc;
		}
	}

}
