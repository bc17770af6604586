/*
 * Socket device fragment that adds nothing to DeviceSocketFragmentBase; onCreate only defers to
 * the base.
 */
package com.pb.fragment;

import android.os.Bundle;

public class WedDeviceSocketFragment extends DeviceSocketFragmentBase {

	public WedDeviceSocketFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
