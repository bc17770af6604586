/*
 * Pager adapter over a fixed list of ready-made page Views. The same View objects are added and
 * removed as the pager moves, and each page's key object is the View itself.
 */
package com.pb.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 消息页的ViewPager适配器:第0页告警消息,第1页控制消息
 */
public class AdapterMessagesViewPager extends PagerAdapter {

	private List<View> lists;

	public AdapterMessagesViewPager(List<View> lists) {
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = lists.get(position);
		// 页面可能还挂在旧的父容器上,先取下再添加
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
