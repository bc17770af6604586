/*
 * A popup holding one ListView fed by NormalSpinerAdapter. Callers fill it with refreshData and
 * register an IOnItemSelectListener, and a tapped row reports its position and closes the popup.
 */
package com.landetro.myequipment.spinner;

import java.util.List;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pb.itisforlife.R;

/**
 * 下拉菜单弹窗:列出各项文字,点击一项后回调并关闭
 */
public class SpinerPopWindow extends PopupWindow implements OnItemClickListener {

	private NormalSpinerAdapter mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// 点击弹窗外面或返回键时关闭
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is what lets outside touches dismiss a PopupWindow on older
		// platform versions; the fully transparent colour keeps the layout's own look.
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		ListView listView = (ListView) view.findViewById(R.id.lv_spiner);
		mAdapter = new NormalSpinerAdapter(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	/**
	 * 刷新菜单项(selIndex 不用:菜单不标出选中项)
	 */
	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The popup is dismissed before the callback, so the listener runs with the popup already
		// closed. setItemListener has to be called before any row is tapped, because the listener
		// is invoked without a check.
		dismiss();
		mItemSelectListener.onItemClick(pos);
	}
}
