/*
 * Watches the default display and decides whether a change in its size or size range came with a
 * navigation-mode change, then tells a callback on the main executor. Display events arrive on the
 * UI helper looper. They are compared against the real size and size range captured in the
 * constructor. A size change counts only if the navigation mode differs from the cached one, or if
 * onNavigationModeChanged ran less than 1000 ms earlier. The callback is one-shot: notifyChange
 * clears it before posting, so later changes set the flag but notify no one.
 */
package com.android.launcher.provider;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Display;
import android.view.WindowManager;

import com.android.common.config.ScreenInfo;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.util.DisplayController.NavigationMode;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;

import java.util.function.Consumer;

public class OplusSysUINavigationModeMonitor implements DisplayManager.DisplayListener {
    private static final long NAV_MODE_CHANGED_TIMEOUT = 1000;
    private static final String TAG = "OplusSysUINavigationModeMonitor";
    /**
     * Shared by all instances, so a mode change seen by one monitor opens the 1000 ms window for
     * every monitor. It stays -1 until the first mode change, and the time check skips that value.
     */
    private static long sNavModeChangedTime = -1;
    private final Context mContext;
    private final int mDisplayId;
    private boolean mNavigationModeChanged;
    private Consumer<Context> mCallback;
    private final Point mLargestSize;
    private final Point mRealSize;
    private NavigationMode mSysUINavigationMode;
    private final Point mSmallestSize;
    private final Point mTmpPoint1 = new Point();
    private final Point mTmpPoint2 = new Point();

    public OplusSysUINavigationModeMonitor(Context context, Consumer<Context> callback) {
        this.mContext = context.getApplicationContext();
        Display display = getDefaultDisplay(context);
        this.mDisplayId = display.getDisplayId();
        Point point = new Point();
        this.mRealSize = point;
        display.getRealSize(point);
        this.mSmallestSize = new Point();
        this.mLargestSize = new Point();
        display.getCurrentSizeRange(this.mSmallestSize, this.mLargestSize);
        this.mCallback = callback;
        this.mSysUINavigationMode = DisplayController.getNavigationMode(this.mContext);
        // Display events are delivered on the UI helper looper, not the main thread.
        this.mContext.getSystemService(DisplayManager.class).registerDisplayListener(this, new Handler(OplusExecutors.getUI_HELPER_EXECUTOR().getLooper()));
    }

    private Display getDefaultDisplay(Context context) {
        return context.getSystemService(WindowManager.class).getDefaultDisplay();
    }

    /**
     * True from the moment a change is detected until the callback has run on the main executor.
     */
    public boolean isNavigationModeChanged() {
        return this.mNavigationModeChanged;
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public void onDisplayAdded(int displayId) {
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public void onDisplayRemoved(int displayId) {
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public void onDisplayChanged(int displayId) {
        // Only the default display captured at construction is considered.
        if (displayId != this.mDisplayId) {
            return;
        }
        ScreenInfo.initScreenData(this.mContext);
        Display display = getDefaultDisplay(this.mContext);
        display.getRealSize(this.mTmpPoint1);
        NavigationMode navigationMode = DisplayController.getNavigationMode(this.mContext);
        // For example, a mode change recorded at uptime 5000 followed by this event at 5600 gives
        // 600, which is below 1000, so the event is treated as caused by the mode change.
        long uptimeMillis = SystemClock.uptimeMillis() - sNavModeChangedTime;
        boolean navModeChanged = false;
        if (sNavModeChangedTime > 0 && uptimeMillis < 1000) {
            navModeChanged = true;
        }
        if (navigationMode != this.mSysUINavigationMode) {
            navModeChanged = true;
        }
        // a plain rotation (swapped width and height) is not treated as a size change
        if (!this.mRealSize.equals(this.mTmpPoint1) && !this.mRealSize.equals(this.mTmpPoint1.y, this.mTmpPoint1.x)) {
            LogUtils.d(TAG, String.format("Display size changed from %s to %s", this.mRealSize, this.mTmpPoint1) + " navModeChangedTime:" + uptimeMillis);
            if (navModeChanged) {
                LogUtils.d(TAG, "1 navigation mode changed from " + this.mSysUINavigationMode + " to " + navigationMode);
                this.mNavigationModeChanged = true;
                notifyChange();
            }
        } else {
            // The temporary points are reused here to hold the new smallest and largest sizes.
            display.getCurrentSizeRange(this.mTmpPoint1, this.mTmpPoint2);
            // A change in either bound of the size range counts, even when the real size is
            // unchanged.
            if (!this.mSmallestSize.equals(this.mTmpPoint1) || !this.mLargestSize.equals(this.mTmpPoint2)) {
                LogUtils.d(TAG, String.format("Available size changed from [%s, %s] to [%s, %s]", this.mSmallestSize, this.mLargestSize, this.mTmpPoint1, this.mTmpPoint2) + " navModeChangedTime:" + uptimeMillis);
                if (navModeChanged) {
                    LogUtils.d(TAG, "2 navigation mode changed from " + this.mSysUINavigationMode + " to " + navigationMode);
                    this.mNavigationModeChanged = true;
                    notifyChange();
                }
            }
        }
    }

    /**
     * The callback is cleared under the lock before being posted, so concurrent callers cannot run
     * it twice.
     */
    private synchronized void notifyChange() {
        Consumer<Context> consumer = this.mCallback;
        if (consumer != null) {
            this.mCallback = null;
            Executors.MAIN_EXECUTOR.execute(() -> invokeCallback(this, consumer));
        }
    }

    /**
     * Records the time of the change for the 1000 ms window in onDisplayChanged. It notifies right
     * away without waiting for a display event.
     */
    public void onNavigationModeChanged(NavigationMode navigationMode) {
        if (navigationMode != this.mSysUINavigationMode) {
            NavigationMode previousMode = this.mSysUINavigationMode;
            this.mSysUINavigationMode = navigationMode;
            sNavModeChangedTime = SystemClock.uptimeMillis();
            ScreenInfo.initScreenData(this.mContext);
            this.mNavigationModeChanged = true;
            LogUtils.d(TAG, "3 navigation mode changed from " + previousMode + " to " + navigationMode);
            notifyChange();
        }
    }

    public static void invokeCallback(OplusSysUINavigationModeMonitor monitor, Consumer callback) {
        monitor.dispatchChange(callback);
    }

    /**
     * The flag is cleared only after the callback returns, so isNavigationModeChanged stays true
     * while the callback runs.
     */
    private void dispatchChange(Consumer<Context> callback) {
        callback.accept(this.mContext);
        this.mNavigationModeChanged = false;
    }

    /**
     * Failures are logged and not rethrown, so calling this more than once does not crash.
     */
    public void unregister() {
        try {
            this.mContext.getSystemService(DisplayManager.class).unregisterDisplayListener(this);
        } catch (Exception e) {
            LogUtils.e(TAG, "Failed to unregister config monitor", e);
        }
    }
}
