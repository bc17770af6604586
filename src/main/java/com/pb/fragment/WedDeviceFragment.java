/*
 * Device fragment that adds nothing to DeviceFragmentBase; onCreate only defers to the base.
 */
package com.pb.fragment;

import android.os.Bundle;

public class WedDeviceFragment extends DeviceFragmentBase {
	
	public WedDeviceFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
	}
	
}
