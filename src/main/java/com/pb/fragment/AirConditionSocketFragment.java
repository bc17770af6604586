/*
 * Air-conditioner socket screen; its behaviour comes from DeviceSocketFragmentBase.
 */
package com.pb.fragment;

import android.os.Bundle;

/**
 * 空调插座
 */
public class AirConditionSocketFragment extends DeviceSocketFragmentBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
