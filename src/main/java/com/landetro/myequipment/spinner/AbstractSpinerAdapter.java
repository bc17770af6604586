/*
 * Backs the dropdown list. It keeps a list of items, shows each as one TextView row from
 * spiner_item_layout, and rebinds recycled rows through a ViewHolder.
 */
package com.landetro.myequipment.spinner;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pb.itisforlife.R;

/**
 * 下拉菜单的适配器:每项显示一行文字
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	/**
	 * 下拉菜单选中某项的回调
	 */
	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	/**
	 * Starts empty so getCount works before refreshData. refreshData replaces the reference
	 * instead of copying it, so later changes to the caller's list show after the next
	 * notifyDataSetChanged.
	 */
	private List<T> mObjects = new ArrayList<T>();
	private LayoutInflater mInflater;

	public AbstractSpinerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 换成新的数据并刷新列表
	 */
	public void refreshData(List<T> objects) {
		mObjects = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the item's toString, not the item itself; getView relies on this when it casts
		// the result to String.
		return mObjects.get(pos).toString();
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spiner_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_spiner_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mTextView.setText((String) getItem(pos));
		return convertView;
	}

	/**
	 * Caches the row's TextView in the view tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView mTextView;
	}
}
