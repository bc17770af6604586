package com.pb.adapter;

/**
 * For pager adapters that supply an icon per page. getCount matches PagerAdapter's signature so
 * one method serves both.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
