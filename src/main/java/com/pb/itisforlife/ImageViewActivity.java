/*
 * Shows the viewpager_item layout as its own screen and keeps itself in App's activity list from
 * creation until finish or destroy.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pb.itisforlife.application.App;

public class ImageViewActivity extends Activity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		App.getInstance().getAllActivity().add(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		getLayoutInflater().inflate(R.layout.viewpager_item, layout, false);
		
		setContentView(R.layout.viewpager_item);
	}
	
	@Override
	public void finish()
	{
		// Removed here and again in onDestroy, since an activity can be destroyed without finish
		// being called.
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}
	
	@Override
	protected void onDestroy()
	{
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}
}
