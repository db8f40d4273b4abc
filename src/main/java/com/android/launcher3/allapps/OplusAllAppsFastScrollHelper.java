/*
 * Turns fast-scroll section jumps into smooth scrolls that snap the target to the top. Each call
 * to smoothScrollToSection starts a scroll unless it asks for the position already in flight, and
 * onFastScrollCompleted clears that remembered target. If onFastScrollCompleted is never called
 * when a drag ends, a later jump to the same section is ignored.
 */
package com.android.launcher3.allapps;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolls an all apps list to the section the fast scroller points at, smoothly, with the
 * section's first app at the top.
 */
public class OplusAllAppsFastScrollHelper {

    private final AllAppsRecyclerView mRv;
    private final AlphabeticalAppsList<?> mApps;
    private int mTargetPosition = RecyclerView.NO_POSITION;

    public OplusAllAppsFastScrollHelper(AllAppsRecyclerView rv, AlphabeticalAppsList<?> apps) {
        mRv = rv;
        mApps = apps;
    }

    /** Scrolls to the first item of {@code info}'s section. */
    public void smoothScrollToSection(int scrollY, int availableScrollHeight,
            AlphabeticalAppsList.FastScrollSectionInfo info) {
        if (info == null || info.fastScrollToItem == null) {
            return;
        }
        int position = info.fastScrollToItem.position;
        // Skips a repeat request for the current target, so repeated calls for one section do not
        // restart the scroll; it also returns before a layout manager is attached.
        if (position == mTargetPosition || mRv.getLayoutManager() == null) {
            return;
        }
        mTargetPosition = position;
        LinearSmoothScroller scroller = new LinearSmoothScroller(mRv.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START puts the target item's top at the list's top, instead of only
                // bringing it into view.
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        mRv.getLayoutManager().startSmoothScroll(scroller);
    }

    /** The fast scroll ended: the next section scroll starts afresh. */
    public void onFastScrollCompleted() {
        mTargetPosition = RecyclerView.NO_POSITION;
    }
}
