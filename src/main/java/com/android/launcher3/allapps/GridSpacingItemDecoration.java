/*
 * Adds horizontal insets to some all apps grid items, but never when the adapter is a
 * TaskbarAllAppsGridAdapter or the recycler view shows five apps per row. RecyclerView calls
 * getItemOffsets for each child during layout, and the column count is read from the
 * AllAppsRecyclerView given at construction on every call, so a change applies on the next layout
 * pass.
 */
package com.android.launcher3.allapps;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.taskbar.allapps.TaskbarAllAppsGridAdapter;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpacing;
    public static final int FIVE_COLUM_APPS_PER_ROW = 5;
    public static final int ALL_APPS_EXTRA_PADDING = 3;
    private AllAppsRecyclerView mRecyclerView;

    public GridSpacingItemDecoration(AllAppsRecyclerView launcher, int itemDecorationSpacing) {
        mRecyclerView = launcher;
        mSpacing = itemDecorationSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With no adapter, the rect is left as passed in and the item gets no extra offset.
        if (adapter != null) {
            int viewType = holder.getItemViewType();
            boolean isTaskbarAllAppsContainer =
                    (adapter instanceof TaskbarAllAppsGridAdapter);
            // View types 2 and 256 get half the spacing on each side with integer division:
            // spacing 20 gives 10 and 10, spacing 15 gives 7 and 7.
            if (!isTaskbarAllAppsContainer && mRecyclerView.mNumAppsPerRow != FIVE_COLUM_APPS_PER_ROW &&
                    (viewType == 2 || viewType == 256)) {
                outRect.left = mSpacing / 2;
                outRect.right = mSpacing / 2;
            }

            // View type 16 never matches the test above, so += adds to the rect RecyclerView
            // zeroes before each decoration, giving 3 pixels on each side.
            if (!isTaskbarAllAppsContainer &&  viewType == 16 && mRecyclerView.mNumAppsPerRow != FIVE_COLUM_APPS_PER_ROW) {
                outRect.left += ALL_APPS_EXTRA_PADDING;
                outRect.right += ALL_APPS_EXTRA_PADDING;
            }
        }
    }
}
