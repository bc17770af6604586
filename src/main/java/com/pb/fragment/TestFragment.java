/*
 * Pager page that shows one full-size image whose drawable resource id comes from the "res"
 * argument.
 */
package com.pb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class TestFragment extends Fragment {
	
	private int res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments holding "res"; it is read once here and used
		// by onCreateView.
		res = getArguments().getInt("res");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(res);
		
		// MATCH_PARENT in both directions plus FIT_XY stretches the image over the whole page,
		// ignoring its aspect ratio.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
		imageView.setLayoutParams(lp);
		return imageView;
	}

}
