/*
 * Lays out predicted items as equal-width icons in a horizontal LinearLayout. setPredictedApps and
 * updatePredictionAppsNumPerRow both store state and then call applyPredictedApps. That method
 * grows the child list as needed, binds each visible icon to its item and hides the rest. Children
 * are reused across updates and never removed, so shrinking the list only hides icons, and the
 * whole row disappears when there is nothing to show.
 */
package com.android.launcher3.appprediction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of predicted apps at the top of all apps: one icon per predicted app, at most as many
 * as the row has columns; the icons share the width equally.
 */
public class PredictionRowView extends LinearLayout {

    private static final int DEFAULT_NUM_PER_ROW = 4;

    /**
     * Holds the latest prediction list, which may contain more items than the row shows.
     */
    private final List<ItemInfo> mPredictedApps = new ArrayList<>();
    private int mNumPredictedAppsPerRow = DEFAULT_NUM_PER_ROW;

    public PredictionRowView(Context context) {
        this(context, null);
    }

    public PredictionRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Shows the predicted apps (the first ones that fit the row). */
    public void setPredictedApps(List<? extends ItemInfo> apps) {
        mPredictedApps.clear();
        if (apps != null) {
            mPredictedApps.addAll(apps);
        }
        applyPredictedApps();
    }

    public List<ItemInfo> getPredictedApps() {
        // Returns the stored list itself, so changes made by callers affect the next
        // applyPredictedApps.
        return mPredictedApps;
    }

    /** Sets how many apps the row shows. */
    public void updatePredictionAppsNumPerRow(int numPerRow) {
        // Zero, negative or unchanged counts are ignored and do not rebind.
        if (numPerRow > 0 && numPerRow != mNumPredictedAppsPerRow) {
            mNumPredictedAppsPerRow = numPerRow;
            applyPredictedApps();
        }
    }

    /** Uses the side padding of the all apps grid, so the icons line up with its columns. */
    public void updatePredictionAppsPaddings(DeviceProfile dp) {
        // Without a profile or its all apps settings, the padding stays as it was.
        if (dp == null || dp.allapps() == null) {
            return;
        }
        int padding = dp.allapps().getAllAppsLeftRightPadding();
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    private void applyPredictedApps() {
        // For example, 6 predictions with 4 per row gives 4, and 2 predictions give 2.
        int count = Math.min(mPredictedApps.size(), mNumPredictedAppsPerRow);
        while (getChildCount() < count) {
            BubbleTextView icon = new BubbleTextView(getContext());
            // A zero width with weight 1 makes each visible icon take an equal share of the row's
            // width.
            addView(icon, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i >= count || !(child instanceof BubbleTextView)) {
                // Children past the count are set GONE so they take no space. A child that is not
                // a BubbleTextView keeps its visibility, and no item is bound to it.
                child.setVisibility(i >= count ? GONE : child.getVisibility());
                continue;
            }
            BubbleTextView icon = (BubbleTextView) child;
            ItemInfo info = mPredictedApps.get(i);
            // Each item type uses its own binder; plain ItemInfoWithIcon items get only their icon
            // and label, so the tag is set separately.
            if (info instanceof AppInfo) {
                icon.applyFromApplicationInfo((AppInfo) info);
            } else if (info instanceof WorkspaceItemInfo) {
                icon.applyFromWorkspaceItem((WorkspaceItemInfo) info, false, false);
            } else if (info instanceof ItemInfoWithIcon) {
                icon.applyIconAndLabel((ItemInfoWithIcon) info);
                icon.setTag(info);
            }
            icon.setVisibility(VISIBLE);
        }
        // A GONE row takes no space when no prediction is shown.
        setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
