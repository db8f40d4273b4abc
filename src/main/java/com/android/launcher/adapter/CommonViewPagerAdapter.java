/*
 * Follows the same pattern for a List of plain Views: each view is its own key, added to the
 * container on instantiation and removed on destruction.
 */
package com.android.launcher.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over ready-made page views.
 */
public class CommonViewPagerAdapter extends PagerAdapter {
    /**
     * Held by reference, so getCount reads the caller's list as it is at that moment.
     */
    private final List<View> views;

    public CommonViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
