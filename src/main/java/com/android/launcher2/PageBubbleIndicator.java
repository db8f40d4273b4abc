package com.android.launcher2;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PageBubbleIndicator {
	private boolean mAllowPagedViewAnimations = true;
	private ViewGroup mParentGroup = null;
	private ViewGroup mGrandParent = null;
	private int mPageIndicatorViewId;
	private PageIndicator mPageIndicator;

	public void initIndicator(TypedArray a) {

		// If the attribute is absent, -1 is stored and attachedToWindow never looks up an
		// indicator.
		mPageIndicatorViewId = a.getResourceId(9, -1);
	}

	/**
	 * Called when the view is attached to the window. Looks up the PageIndicator in the
	 * grand parent and creates one marker per child of the parent group.
	 */
	public void attachedToWindow(int currentPage, ViewGroup parentGroup, ViewGroup grandParent) {
		mParentGroup = parentGroup;
		mGrandParent = grandParent;
		// Markers are built only once per attach; detachedFromWindow clears mPageIndicator so the
		// next attach rebuilds them.
		if (mPageIndicator == null && mPageIndicatorViewId > -1) {
			// The id must resolve to a PageIndicator under grandParent, or the cast or the next
			// call throws.
			mPageIndicator = (PageIndicator) mGrandParent.findViewById(mPageIndicatorViewId);

			// Clearing first keeps the marker count equal to the child count if the view already
			// held markers.
			mPageIndicator.removeAllMarkers(mAllowPagedViewAnimations);

			ArrayList<PageIndicator.PageMarkerResources> markers = new ArrayList<PageIndicator.PageMarkerResources>();
			// Marker i stands for child i, so page indexes map directly to marker indexes.
			for (int i = 0; i < mParentGroup.getChildCount(); ++i) {
				markers.add(getPageIndicatorMarker(i));
			}

			mPageIndicator.addMarkers(markers, mAllowPagedViewAnimations);

			View.OnClickListener pageListener = getPageIndicatorClickListener();
			if (pageListener != null) {
				mPageIndicator.setOnClickListener(pageListener);
			}

			mPageIndicator.setContentDescription(getPageIndicatorDescription(mParentGroup,
					currentPage));
		}
	}

	/***
	 * called from view when view was detached from window
	 */
	public void detachedFromWindow() {
		mPageIndicator = null;
	}

	/***
	 * called from view of re-layout. update indicator status.
	 */
	public void updatePageIndicator(boolean isReordering, int currentPage) {
		if (mParentGroup != null && mPageIndicator != null) {
			mPageIndicator.setContentDescription(getPageIndicatorDescription(mParentGroup,
					currentPage));
			// While reordering, the active marker stays where it is; only the description is
			// refreshed.
			if (!isReordering) {
				mPageIndicator.setActiveMarker(currentPage);
			}
		}
	}

	/**
	 * when a child view was added, should call this function. this function will add a
	 * PageIndicator marker at the given index, unless reordering.
	 */
	public void childViewAdded(int index, boolean isReordering) {
		if (mPageIndicator != null && !isReordering) {
			mPageIndicator.addMarker(index, getPageIndicatorMarker(index),
					mAllowPagedViewAnimations);
		}
	}

	/***
	 * when child view was removed from indicator, should call this function. this function will
	 * remove PageIndicator's marker. the index was view index.
	 */
	public void removeMarkerForView(int index, boolean isReordering) {
		if (mPageIndicator != null && !isReordering) {
			mPageIndicator.removeMarker(index, mAllowPagedViewAnimations);
		}
	}

	/***
	 * called from view, when more child view was removed. delete PageIndicator's markers.
	 */
	public void removeAllViewsInLayout() {
		if (mPageIndicator != null) {
			mPageIndicator.removeAllMarkers(mAllowPagedViewAnimations);
		}
	}

	/***
	 * get this indicator click listener.
	 */
	private View.OnClickListener getPageIndicatorClickListener() {
		return null;
	}

	/***
	 * get indicator view marker by index.
	 */
	private PageIndicator.PageMarkerResources getPageIndicatorMarker(int pageIndex) {
		return new PageIndicator.PageMarkerResources();
	}

	private String getPageIndicatorDescription(ViewGroup parentGroup, int currentPage) {
		return getCurrentPageDescription(parentGroup, currentPage);
	}

	private String getCurrentPageDescription(ViewGroup parentGroup, int currentPage) {
		// The page is shown 1-based: index 2 with 5 children formats as 3 and 5.
		return String.format(parentGroup.getContext().getString(2131558472),
				currentPage + 1, parentGroup.getChildCount());
	}
}
