/*
 * A recents card for a pair of tasks. bind hands the primary task to the single-task card it
 * extends, then adds the secondary task with its own snapshot and icon views. The task ids, the
 * multiple-task check and the snap position are all derived from the secondary task and the split
 * bounds kept here. onRecycle drops the secondary task and cancels its pending loads.
 */
package com.android.quickstep.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.R;
import com.android.launcher3.util.SplitConfigurationOptions.SplitBounds;
import com.android.quickstep.util.CancellableTask;
import com.android.quickstep.util.RecentsOrientedState;
import com.android.systemui.shared.recents.model.Task;

/**
 * A card for two tasks shown side by side (a split pair): a second snapshot and icon next to the
 * first, laid out by the split bounds.
 */
public class GroupedTaskView extends OplusTaskViewImpl {

    /**
     * Null while only one task is bound; containsMultipleTasks and the second entry of getTaskIds
     * follow it.
     */
    protected Task mSecondaryTask;
    protected SplitBounds mSplitBoundsConfig;
    public TaskThumbnailView mSnapshotView2;
    public IconView mIconView2;
    /**
     * Pending loads for the second task, which onRecycle cancels and clears.
     */
    protected CancellableTask mThumbnailLoadRequest2;
    protected CancellableTask mIconLoadRequest2;

    public GroupedTaskView(Context context) {
        this(context, null);
    }

    public GroupedTaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupedTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById gives null when the layout lacks these ids, which is why bind checks the
        // snapshot view first.
        mSnapshotView2 = findViewById(R.id.bottomright_snapshot);
        mIconView2 = findViewById(R.id.bottomRight_icon);
    }

    /** Binds the pair: [primary] in the first snapshot, [secondary] in the second. */
    public void bind(Task primary, Task secondary, RecentsOrientedState orientedState,
            SplitBounds splitBoundsConfig) {
        super.bind(primary, orientedState);
        mSecondaryTask = secondary;
        mSplitBoundsConfig = splitBoundsConfig;
        // Keeps entry 0, which super.bind has just set, and adds one for the secondary task, so
        // super.bind must run before this.
        mTaskIdAttributeContainer = new TaskIdAttributeContainer[]{
                mTaskIdAttributeContainer[0],
                new TaskIdAttributeContainer(secondary, mSnapshotView2, mIconView2, -1)};
        if (mSnapshotView2 != null) {
            mSnapshotView2.bind(secondary);
        }
    }

    @Override
    public boolean containsMultipleTasks() {
        return mSecondaryTask != null;
    }

    @Override
    public int[] getTaskIds() {
        // Either slot falls back to -1 when its task or key is missing.
        return new int[]{mTask != null && mTask.key != null ? mTask.key.id : -1,
                mSecondaryTask != null && mSecondaryTask.key != null ? mSecondaryTask.key.id : -1};
    }

    /** Where the pair's divider snaps to: 0 for 30:70, 1 for 50:50, 2 for 70:30. */
    public int getSnapPosition() {
        if (mSplitBoundsConfig == null) {
            // With no split bounds the pair counts as an even split.
            return 1;
        }
        float firstPercent = mSplitBoundsConfig.appsStackedVertically
                ? mSplitBoundsConfig.topTaskPercent : mSplitBoundsConfig.leftTaskPercent;
        // Example: 0.3 gives 0, 0.5 gives 1 and 0.65 gives 2; exactly 0.4 or 0.6 falls in the
        // middle.
        return firstPercent < 0.4f ? 0 : firstPercent > 0.6f ? 2 : 1;
    }

    public void updateSplitBoundsConfig(SplitBounds splitBounds) {
        mSplitBoundsConfig = splitBounds;
        requestLayout();
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // Clearing this makes containsMultipleTasks false and the second task id -1.
        mSecondaryTask = null;
        if (mThumbnailLoadRequest2 != null) {
            mThumbnailLoadRequest2.cancel();
            mThumbnailLoadRequest2 = null;
        }
        if (mIconLoadRequest2 != null) {
            mIconLoadRequest2.cancel();
            mIconLoadRequest2 = null;
        }
    }
}
