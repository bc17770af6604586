/*
 * A view that listens to a ViewPager's page events and forwards them to a second listener.
 */
package com.pb.view;

import android.support.v4.view.ViewPager;

/**
 * 跟随ViewPager显示当前页的指示器
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	/** 指示器收到的翻页事件再转给该监听 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
