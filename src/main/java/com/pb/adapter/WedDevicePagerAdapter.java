package com.pb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages two fragments in a fixed order: page 0 shows fragmentList[0] and page 1 shows
 * fragmentList[1]. Paging needs the two-argument constructor, because the one-argument form leaves
 * fragmentList null.
 */
public class WedDevicePagerAdapter extends FragmentPagerAdapter{

	private List<Fragment> fragmentList;
	
	public WedDevicePagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public WedDevicePagerAdapter(FragmentManager fm,List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList=fragmentList;
	}


	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		if(position==0){
			fragment = fragmentList.get(0);
		}
		else if(position == 1)
		{
			fragment = fragmentList.get(1);
		}

		return fragment;
	}

	@Override
	public int getCount() {
		
		// Always two pages, whatever the list size, so the list must hold at least two fragments.
		return 2;
	}
	


}
