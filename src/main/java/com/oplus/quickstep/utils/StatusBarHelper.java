/*
 * Shows or hides a window's status bar through its insets controller, and separately tells a
 * StatusBarManager to disable or re-enable status bar features. notifyStatusBarHidden keeps a
 * static flag of the last state, so only changes reach the manager. setStatusBarManager must be
 * called first for those calls to take effect. release re-enables the features before dropping the
 * manager.
 */
package com.oplus.quickstep.utils;

import android.app.StatusBarManager;
import android.view.Window;
import android.view.WindowInsets;

import com.android.common.debug.LogUtils;

public final class StatusBarHelper {
    private static final String TAG = "SurfaceFlingerHelper";
    private static boolean alreadyHidden;
    public static final StatusBarHelper INSTANCE = new StatusBarHelper();
    private static StatusBarManager statusBarManager;

    private StatusBarHelper() {
    }

    public final void hideStatusBar(Window window) {
        if (window != null) {
            window.getInsetsController().hide(WindowInsets.Type.statusBars());
        }
    }

    public final void notifyStatusBarHidden(boolean hidden) {
        int flags = 0;
        // Repeats return early; for example, hidden=true twice calls disable once. The flag is
        // updated even with no manager set, so a later call with the same state is then skipped.
        if (alreadyHidden && hidden) {
            return;
        }
        if (!alreadyHidden && !hidden) {
            return;
        }
        alreadyHidden = hidden;
        if (hidden) {
            // Status bar disable flags applied while hidden
            flags = 9568256;
        }
        StatusBarManager manager = statusBarManager;
        if (manager != null) {
            manager.disable(flags);
        }
        LogUtils.d(TAG, "notifyStatusBarHidden: isHidden = " + hidden + ", flags = " + flags);
    }

    public final void release() {
        if (alreadyHidden) {
            notifyStatusBarHidden(false);
        }
        statusBarManager = null;
    }

    public final void setStatusBarManager(StatusBarManager manager) {
        statusBarManager = manager;
    }

    public final void showStatusBar(Window window) {
        if (window != null) {
            window.getInsetsController().show(WindowInsets.Type.statusBars());
        }
    }
}
