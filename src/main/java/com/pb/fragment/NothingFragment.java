/*
 * Inflates one fixed placeholder layout and nothing else; the fragment keeps no state and
 * registers no listeners.
 */
package com.pb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pb.itisforlife.R;

/**
 * 首页占位页:用户还没有环境探测器时显示
 */
public class NothingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fragment_nothing, container, false);
	}
}
