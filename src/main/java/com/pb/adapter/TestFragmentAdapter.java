/*
 * Builds one TestFragment per image resource id and passes the id under the "res" argument. The
 * page count is the array length, and getIconResId returns the same id.
 */
package com.pb.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pb.fragment.TestFragment;

/**
 * 新手引导的页面，每页一张图
 */
public class TestFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private int[] images;

	public TestFragmentAdapter(FragmentManager fm, int[] images) {
		super(fm);
		this.images = images;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when the page's fragment is not already held by
		// the FragmentManager, so creating a new fragment on each call is expected.
		Bundle bundle = new Bundle();
		bundle.putInt("res", images[position]);
		TestFragment fragment = new TestFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getIconResId(int index) {
		return images[index];
	}

	@Override
	public int getCount() {
		return images.length;
	}
}
