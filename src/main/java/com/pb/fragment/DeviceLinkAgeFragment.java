/*
 * Inflates the socket panel layout and uses the "mode" argument (0 when absent) to decide whether
 * the timer-task text reacts to taps.
 */
package com.pb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pb.itisforlife.R;

public class DeviceLinkAgeFragment extends  Fragment implements View.OnClickListener{
	
	private int mode;
	private TextView text_timer_task;
	private int layer;
	public View root_view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mode = getArguments().getInt("mode",0);
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.air_condition_socket, container,false);
		text_timer_task = (TextView)view.findViewById(R.id.air_condition_text_set_timer_task);
		// Only mode 1 registers the click listener; any other value hides the text but keeps its
		// space, because it is set INVISIBLE rather than GONE.
		if(mode == 1){//允许点击
			text_timer_task.setOnClickListener(this);
		}else{
			text_timer_task.setVisibility(View.INVISIBLE);
		}
		return view ;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.air_condition_text_set_timer_task:
			
			break;
		}
	}
}
