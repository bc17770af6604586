/*
 * Abstract FragmentActivity base holding a fragment adapter, page indicator and view pager as
 * package-visible fields for subclasses.
 */
package com.pb.itisforlife;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.pb.adapter.TestFragmentAdapter;
import com.pb.view.PageIndicator;

import java.util.Random;

public abstract class BaseSampleActivity extends FragmentActivity {
    private static final Random RANDOM = new Random();

    TestFragmentAdapter mAdapter;

    PageIndicator mIndicator;

    ViewPager mPager;

   
    /**
     * Returns true without adding items, so the options menu is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
