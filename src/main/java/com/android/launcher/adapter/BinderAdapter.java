/*
 * Serves a list of prepared ViewGroups to a ViewPager. instantiateItem attaches the page at a
 * position to the container and returns the page itself as its key, isViewFromObject matches by
 * identity, and destroyItem detaches the page again.
 */
package com.android.launcher.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the desktop pager: each page is one ready view of the list.
 */
public class BinderAdapter extends PagerAdapter {
	/**
	 * Held by reference, not copied, so the count and the pages follow any change the caller makes
	 * to this list.
	 */
	private final ArrayList<ViewGroup> mPages;

	public BinderAdapter(ArrayList<ViewGroup> pages) {
		mPages = pages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewGroup page = mPages.get(position);
		// A page still attached to another parent makes addView throw, so each page must be
		// detached before it is instantiated again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Pages are added and removed in place, so every page is bound again after a change.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
