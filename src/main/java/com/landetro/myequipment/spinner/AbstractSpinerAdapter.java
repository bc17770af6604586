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
 * 下拉菜单的适配器:每项显示一行文字,记住当前选中的位置
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	/**
	 * 下拉菜单选中某项的回调
	 */
	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	private Context mContext;
	private List<T> mObjects = new ArrayList<T>();
	private int mSelectItem = 0;
	private LayoutInflater mInflater;

	public AbstractSpinerAdapter(Context context) {
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * 换成新的数据并刷新列表
	 * 
	 * @param objects
	 *            菜单项
	 * @param selIndex
	 *            选中项的位置
	 */
	public void refreshData(List<T> objects, int selIndex) {
		mObjects = objects != null ? objects : new ArrayList<T>();
		if (selIndex < 0) {
			selIndex = 0;
		}
		if (selIndex >= mObjects.size()) {
			selIndex = mObjects.size() - 1;
		}
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	public int getSelectItem() {
		return mSelectItem;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos).toString();
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spiner_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_spiner_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String item = (String) getItem(pos);
		viewHolder.mTextView.setText(item);
		return convertView;
	}

	public static class ViewHolder {
		public TextView mTextView;
	}
}
