/*
 * Shows each alias string as a plain black TextView with 20-pixel padding on every side, built in
 * code rather than inflated from a layout.
 */
package com.pb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class MyDialogListAdapter extends BaseAdapter {

	private List<String> aliasList;
	private Context context;
	public MyDialogListAdapter(List<String> aliasList, Context context) {
			this.aliasList = aliasList;
			this.context = context;
		}
	
	@Override
	public int getCount() {
		return aliasList.size();
	}

	@Override
	public Object getItem(int position) {
		return aliasList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is made on each call, so convertView is ignored and no row state carries
		// over; setPadding takes pixels, so the padding does not scale with screen density.
		TextView textView = new TextView(context);
		textView.setText(aliasList.get(position));
		textView.setPadding(20, 20, 20, 20);
		textView.setTextColor(Color.BLACK);
		return textView;
	}

}
