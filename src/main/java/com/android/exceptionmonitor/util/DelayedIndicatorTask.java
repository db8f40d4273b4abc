/*
 * Runs later against a view and checks that the view is still visible and the launcher is in its
 * normal state. Only when every check passes does it tell the card's plugin interface that no
 * popup is showing.
 */
package com.android.exceptionmonitor.util;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.card.groupcard.GroupCardView;

import garsatia.app.groupcard.plugininterface.IGroupCard;

/**
 * Posted when a group card view shows its indicator: once the delay has passed, a view that is
 * still attached and shown on the home screen (and not minimized by split screen) tells its card
 * again that no popup covers it, so the indicator stays shown after the card settled.
 */
public class DelayedIndicatorTask implements Runnable {

    private final Object mView;

    public DelayedIndicatorTask(Object view, int kind) {
        mView = view;
    }

    @Override
    public void run() {
        // The view is held as an Object, so any other type turns the task into a no-op.
        if (!(mView instanceof GroupCardView)) {
            return;
        }
        GroupCardView view = (GroupCardView) mView;
        Launcher launcher = view.getLauncher();
        // Checked when the task runs rather than when it is posted, because the view may have been
        // detached or hidden during the delay. The launcher may also have left its normal state by
        // then.
        if (!view.isAttachedToWindow() || !view.isShown() || view.isInSplitMinimizeMode() || launcher == null
                || !launcher.isInState(LauncherState.NORMAL)) {
            return;
        }
        IGroupCard card = view.getGroupCard();
        // A view with no card attached does nothing.
        if (card != null) {
            card.onPopupStateChange(false);
        }
    }
}
