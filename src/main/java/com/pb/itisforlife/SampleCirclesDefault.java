/*
 * Shows a three-page guide in a ViewPager with a page indicator, and the start button is visible
 * only on the last page. The mode extra decides what the button does: 0, which is also the default
 * when the extra is absent, opens the login screen before closing, and any other value just closes
 * the guide.
 */
package com.pb.itisforlife;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.pb.adapter.TestFragmentAdapter;
import com.pb.itisforlife.application.App;

/**
 * 新手引导：mode 0为首次启动，看完后去登录；mode 1从设置进入，看完后关闭
 */
public class SampleCirclesDefault extends BaseSampleActivity {

	private static final int[] IMAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simple_circles);
		App.getInstance().getAllActivity().add(this);

		// The adapter gets the drawable array, so the page count follows IMAGES.length.
		mAdapter = new TestFragmentAdapter(getSupportFragmentManager(), IMAGES);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (com.pb.view.PageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		final View start = findViewById(R.id.guide_text_start);
		// The listener is set on the indicator, which is bound to the pager, so page changes reach
		// it through the indicator.
		mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three images only position 2 shows the button; swiping back to page 1 or 0
				// hides it again.
				start.setVisibility(position == IMAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIntent().getIntExtra("mode", 0) == 0) {
					Bundle bundle = new Bundle();
					// whereFrom "load" and errorMessage "0" make LogInActivity show no error text.
					bundle.putString("whereFrom", "load");
					bundle.putString("errorMessage", "0");
					Intent intent = new Intent(SampleCirclesDefault.this, LogInActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				// The guide finishes in both modes, which also removes it from App's list.
				finish();
			}
		});
	}

	@Override
	public void finish() {
		App.getInstance().getAllActivity().remove(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
	}
}
