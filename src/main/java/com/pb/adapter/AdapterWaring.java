/*
 * Lists warning messages in warning_message_wei_item rows, showing a date header only on the first
 * row of each run of messages that share a date. Both the constructor and notifyDataSetChanged
 * rebuild dateList, the positions where such runs start, from the first ten characters of each
 * mtime, and getView checks it to show or hide the header. The header reads as today's label when
 * the date equals the device's current date, otherwise as the part after the year. Time and
 * description swap text fields on odd rows, and flagged messages get a highlight colour.
 */
package com.pb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pb.itisforlife.R;
import com.landetro.myequipment.bean.WarningResult;
import com.landetro.myequipment.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterWaring extends BaseAdapter {

	private List<WarningResult.WarningMessages> listWarning;
	private Context context;
	/**
	 * Date of the previous message during a scan; starting at null makes the first message always
	 * open a run.
	 */
	private String preDate = null;

	/**
	 * Positions whose date differs from the one before, e.g. dates A, A, B, A give [0, 2, 3],
	 * because A after B opens a new run.
	 */
	private List<Integer> dateList;

	public AdapterWaring(Context context, List<WarningResult.WarningMessages> listWarning) {
		this.context = context;
		this.listWarning = listWarning;
		dateList = new ArrayList<>();

		for (WarningResult.WarningMessages warningMessages : listWarning) {
			// mtime needs at least ten characters here, and getView needs more than eleven for a
			// time, or substring throws StringIndexOutOfBoundsException.
			String wDate = warningMessages.getMtime().substring(0, 10);
			if (!wDate.equals(preDate)) {
				preDate = wDate;
				int showPosition = listWarning.indexOf(warningMessages);
				dateList.add(showPosition);
			}
		}
	}

	/**
	 * 当数据改变时修改位置
	 */
	public void notifyDataSetChanged() {
		// The positions are scanned again from the first row, so a refreshed list gets its own headers.
		super.notifyDataSetChanged();
		// Clearing the positions and resetting preDate makes the rescan match what the constructor
		// would build for the list as it is now.
		dateList.clear();
		preDate = null;
		for (WarningResult.WarningMessages warningMessages : listWarning) {
			String wDate = warningMessages.getMtime().substring(0, 10);
			if (!wDate.equals(preDate)) {
				preDate = wDate;
				int showPosition = listWarning.indexOf(warningMessages);
				dateList.add(showPosition);
			}
		}
	}
	
	@Override
	public int getCount() {
		return listWarning.size();
	}

	@Override
	public Object getItem(int position) {
		return listWarning.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		ViewHolder viewHolder;
		// Only a new row runs findViewById; recycled rows get their three text views back from the
		// ViewHolder tag.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.warning_message_wei_item, null);
			TextView tv_warning_date = (TextView) view
					.findViewById(R.id.tv_warning_date);
			TextView tv_warning_time = (TextView) view
					.findViewById(R.id.tv_warning_time);
			TextView tv_warning_desc = (TextView) view
					.findViewById(R.id.tv_warning_desc);
			viewHolder = new ViewHolder(tv_warning_date, tv_warning_time,
					tv_warning_desc);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		WarningResult.WarningMessages warningMessages = listWarning.get(position);
		String mTime = warningMessages.getMtime();
		// mtime is read as ten date characters, one separator, then the time, so wTime is
		// everything after index 10.
		String wDate = mTime.substring(0, 10);
		String wTime = mTime.substring(11);
		// 判断取到的数据的时间是否和前日一致,隐藏当前日的日期
		if (dateList.contains(position)) {
			// Both branches set visibility because a recycled row keeps its last state; GONE also
			// removes the header's space.
			viewHolder.tv_warning_date.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_warning_date.setVisibility(View.GONE);
		}
		// 获取系统日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// SimpleDateFormat uses the device's default time zone and locale, and the match needs
		// mtime to start in the same yyyy-MM-dd form.
		String date = sdf.format(new Date());
		if (date.equals(wDate)) {
			viewHolder.tv_warning_date.setText("今天");
		} else {
			// substring(5) drops the year and its dash, leaving month and day.
			viewHolder.tv_warning_date.setText(wDate.substring(5));
		}
		// Even rows put the time in tv_warning_time and the text in tv_warning_desc; odd rows swap
		// them, so row 3 shows the description first.
		if (position % 2 == 0) {
			viewHolder.tv_warning_time.setText(wTime);
			viewHolder.tv_warning_desc.setText(warningMessages.getName() + "的“"
					+ warningMessages.getAlias() + "”"
					+ warningMessages.getItem_name());
		} else {
			viewHolder.tv_warning_time.setText(warningMessages.getName() + "的“"
					+ warningMessages.getAlias() + "”"
					+ warningMessages.getItem_name());
			viewHolder.tv_warning_desc.setText(wTime);
		}
		
		String flag = warningMessages.getFlag();
		// Any flag other than "0", null included, gets the highlight; the else branch resets to
		// #000000 so a recycled, highlighted row loses it.
		if (!"0".equals(flag)) {
			LogUtil.e("告警位置是++++++++++", "88888888888--" + position);
			viewHolder.tv_warning_time.setTextColor(Color.parseColor("#f56c6c"));
			viewHolder.tv_warning_desc.setTextColor(Color.parseColor("#f56c6c"));
		} else {
			viewHolder.tv_warning_time.setTextColor(Color.parseColor("#000000"));
			viewHolder.tv_warning_desc.setTextColor(Color.parseColor("#000000"));
		}
		
		return view;
	}

	/**
	 * Caches the three text views of an inflated row, stored as the row's tag.
	 */
	class ViewHolder {
		TextView tv_warning_date;
		TextView tv_warning_time;
		TextView tv_warning_desc;

		public ViewHolder(TextView tv_warning_date, TextView tv_warning_time,
				TextView tv_warning_desc) {
			this.tv_warning_date = tv_warning_date;
			this.tv_warning_time = tv_warning_time;
			this.tv_warning_desc = tv_warning_desc;
		}
	}
}
