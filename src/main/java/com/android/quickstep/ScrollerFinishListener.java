/*
 * Listens to scroll changes in a view tree. On each change after the recents view reports that its
 * scroller has finished, it ends the shared launch-from-button animator set if that set is still
 * running.
 */
package com.android.quickstep;

import android.view.ViewTreeObserver;

import com.android.quickstep.views.RecentsView;

/**
 * While a stack-layout launch from the recents button runs, ends the button's animation once
 * recents stops scrolling.
 */
public class ScrollerFinishListener implements ViewTreeObserver.OnScrollChangedListener {

    private final RecentsView mRecentsView;

    public ScrollerFinishListener(RecentsView recentsView) {
        mRecentsView = recentsView;
    }

    @Override
    public void onScrollChanged() {
        if (mRecentsView.isScrollerFinished()) {
            android.animation.AnimatorSet set =
                    com.oplus.quickstep.utils.RecentsViewAnimUtil.getRecentLaunchFromButtonAnimatorSet();
            // When no set exists or it has already stopped, the event does nothing, so later
            // scroll events leave it alone.
            if (set != null && set.isRunning()) {
                set.end();
            }
        }
    }
}
