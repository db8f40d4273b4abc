/*
 * Lays out all apps as a grid. The adapter owns one grid layout manager whose span count equals
 * the column count, and a span lookup that reads the adapter's current items to size each row.
 * setAppsPerRow keeps mAppsPerRow and the span count equal and at least 1, and the constructor
 * calls it once with the list's column count. The layout manager can be held still for scrolling,
 * and it turns off predictive item animations while its drag flag is set.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.views.ActivityContext;

import java.util.List;

/**
 * The grid adapter of all apps: app icons laid out in rows of the grid's column count, each other
 * row taking the whole line.
 */
public class AllAppsGridAdapter<T extends Context & ActivityContext> extends BaseAllAppsAdapter<T> {

    /** The grid layout manager of all apps; it does not scroll items while one is dragged. */
    public class AppsGridLayoutManager extends GridLayoutManager {

        /**
         * Set from outside while an item is dragged; while it is true, the layout manager reports
         * predictive item animations as unsupported.
         */
        public boolean mIsInDragState = false;

        public AppsGridLayoutManager(Context context) {
            // Starts with one span; the adapter's constructor replaces the span count right after
            // it makes this manager.
            super(context, 1, GridLayoutManager.VERTICAL, false);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return !mIsInDragState && super.supportsPredictiveItemAnimations();
        }

        private boolean mCanScroll = true;

        /** Whether the list may scroll (it is held still while something else moves it). */
        public void setCanScroll(boolean canScroll) {
            mCanScroll = canScroll;
        }

        @Override
        public boolean canScrollVertically() {
            return mCanScroll && super.canScrollVertically();
        }
    }

    /** Icons take one column; every other row takes the whole line. */
    public class GridSpanSizer extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            List<AdapterItem> items = getAdapterItems();
            // A position outside the current items gets the whole line instead of throwing.
            if (position < 0 || position >= items.size()) {
                return mAppsPerRow;
            }
            int viewType = items.get(position).viewType;
            if (isIconViewType(viewType)) {
                return 1;
            }
            BaseAdapterProvider provider = getAdapterProvider(viewType);
            // A provider's row shares the line, e.g. 5 columns and 2 items per row give each 5 / 2
            // = 2 spans; Math.max turns an answer of 0 or below into 1, so there is no division by
            // zero and such a row takes the whole line.
            return provider == null ? mAppsPerRow
                    : mAppsPerRow / Math.max(1, provider.getItemsPerRow(viewType, mAppsPerRow));
        }
    }

    private final AppsGridLayoutManager mGridLayoutMgr;
    protected int mAppsPerRow = 1;

    public AllAppsGridAdapter(T activityContext, LayoutInflater inflater,
            AlphabeticalAppsList<T> apps, BaseAdapterProvider[] adapterProviders) {
        super(activityContext, inflater, apps, adapterProviders);
        mGridLayoutMgr = new AppsGridLayoutManager(activityContext);
        mGridLayoutMgr.setSpanSizeLookup(new GridSpanSizer());
        // A null list gives a single column.
        setAppsPerRow(apps == null ? 1 : apps.mNumAppsPerRowAllApps);
    }

    /** Sets the column count of the grid. */
    public void setAppsPerRow(int appsPerRow) {
        // Clamped to at least 1 because GridLayoutManager rejects a span count below 1, and the
        // span lookup divides by this value.
        mAppsPerRow = Math.max(1, appsPerRow);
        mGridLayoutMgr.setSpanCount(mAppsPerRow);
    }

    public int getAppsPerRow() {
        return mAppsPerRow;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return mGridLayoutMgr;
    }
}
