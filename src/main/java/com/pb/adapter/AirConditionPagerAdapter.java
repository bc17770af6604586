/*
 * Pages two fragments with a FragmentPagerAdapter: getCount is fixed at 2 and getItem returns the
 * first or second element of the supplied list, or null for any other position. The list must come
 * through the two-argument constructor and hold at least two fragments.
 */
package com.pb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class AirConditionPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentList;
	
	public AirConditionPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public AirConditionPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		if (position ==0) {
		return fragmentList.get(0);
		}else if (position == 1) return fragmentList.get(1);
		
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
