/*
 * Caches the height last reported to apps and asks the taskbar window to update its layout only
 * when the stash controller's height differs from it. init reports once; the drag layer's size
 * callback and the launcher resume observer call the same method, and onDestroy detaches it so
 * later calls do nothing.
 */
package com.android.launcher3.taskbar;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.android.launcher.ILauncherLifecycleObserver;
import com.oplus.basecommon.log.LogUtils;

/**
 * Tells the window manager again how much of the screen the taskbar takes whenever its window
 * height or the height it reports to apps changes.
 */
public class TaskbarInsetsController {
    private static final String TAG = "TaskbarInsetsController";

    private final TaskbarActivityContext mContext;
    private TaskbarControllers mControllers;
    /**
     * Starts at -1, so the first check updates the layout unless the stash controller also reports
     * -1.
     */
    private int mReportedHeight = -1;

    public TaskbarInsetsController(TaskbarActivityContext context) {
        mContext = context;
    }

    public void init(TaskbarControllers controllers) {
        mControllers = controllers;
        onTaskbarWindowHeightOrInsetsChanged();
    }

    public void onDestroy() {
        mControllers = null;
    }

    public void onTaskbarWindowHeightOrInsetsChanged() {
        if (mControllers == null) {
            return;
        }
        int height = mControllers.taskbarStashController.getContentHeightToReportToApps();
        if (height != mReportedHeight) {
            LogUtils.d(TAG, "reported taskbar height " + mReportedHeight + " -> " + height);
            mReportedHeight = height;
            // The cache is updated before the layout call, so a nested call with the same height
            // stops at the comparison.
            mContext.updateWindowLayout("taskbar insets changed");
        }
    }

    /** Reports the taskbar height again when the launcher comes back (its layout may differ). */
    public static ILauncherLifecycleObserver createLauncherLifecycleObserver() {
        return new ILauncherLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                // Looks up the current taskbar at resume time and does nothing when there is none.
                TaskbarActivityContext context = TaskbarUtils.getTaskbarActivityContext();
                if (context != null) {
                    context.getControllers().taskbarInsetsController
                            .onTaskbarWindowHeightOrInsetsChanged();
                }
            }
        };
    }
}
