/*
 * Process-wide singleton that keeps at most one split-screen recommendation view current and at
 * most one waiting to replace it. showSplitRecommendationIfNeed builds a new view each time. If
 * one is current, the new view is parked as pending and the current one is asked to dismiss;
 * otherwise it is shown at once. The dismiss callback attached to every view clears the current
 * slot and promotes any pending view, and removeSplitRecommendation drops the pending view before
 * dismissing. All three paths hold the controller's monitor, so both view fields change only under
 * that lock.
 */
package com.oplus.splitremind;

import android.app.AppGlobals;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemProperties;
import android.util.Slog;
import android.view.WindowManager;

import com.oplus.splitscreen.ISplitRecommendationCallback;

public class SplitRemindController {
    public static final boolean DEBUG_PANIC = SystemProperties.getBoolean("persist.sys.assert.panic", false);
    private static final String TAG = "SplitRemindController";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before construction has finished.
     */
    private static volatile SplitRemindController sInstance;
    private Context mContext;
    private boolean mInit = false;
    private Handler mHandler;
    private WindowManager mWindowManager;
    private SplitRemindView mPendingSplitRemindView;
    private SplitRemindView mSplitRemindView = null;

    private SplitRemindController() {
        init();
    }

    public static SplitRemindController getInstance() {
        if (sInstance == null) {
            synchronized (SplitRemindController.class) {
                if (sInstance == null) {
                    sInstance = new SplitRemindController();
                }
            }
        }
        return sInstance;
    }

    private void init() {
        // The private constructor is the only caller, so this runs once per instance, and the flag
        // only guards a repeat.
        if (mInit) {
            return;
        }
        mInit = true;
        Slog.d(TAG, "SplitRemindController init");
        // Views and the window service are obtained from the process's initial application, and
        // the handler posts to the main thread.
        mContext = AppGlobals.getInitialApplication();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mHandler = new Handler(Looper.getMainLooper());
    }

    public synchronized void removeSplitRecommendation(IBinder token, String reason) {
        if (mSplitRemindView != null) {
            Slog.d(TAG, "removeSplitRecommendation reason = " + reason + ", status = " + mSplitRemindView.getStatus());
            // Pending is cleared before dismissing, so the dismiss callback finds nothing to
            // promote and no view follows.
            mPendingSplitRemindView = null;
            mSplitRemindView.dismiss(true, false);
        }
    }

    public synchronized void showSplitRecommendationIfNeed(String topPackageName,
            String bottomPackageName, ISplitRecommendationCallback callback, Bundle options) {
        if (mSplitRemindView != null) {
            Slog.d(TAG, "showSplitRecommendationIfNeed status = " + mSplitRemindView.getStatus()
                + "\n left = " + topPackageName + "\n right = " + bottomPackageName);
        }

        final SplitRemindView splitRemindView = new SplitRemindView(mContext, mWindowManager, this,
                topPackageName, bottomPackageName, callback, options, mHandler);
        splitRemindView.setOnDismissCallback(mOnDismissCallback);

        if (mSplitRemindView != null) {
            // A later call that arrives before this dismiss completes overwrites the field, so
            // only the newest request is shown and earlier pending views are dropped unshown.
            mPendingSplitRemindView = splitRemindView;
            mSplitRemindView.dismiss(true, false);
        } else {
            mSplitRemindView = splitRemindView;
            mSplitRemindView.show();
        }
    }

    private final SplitRemindView.OnDismissCallback mOnDismissCallback = new SplitRemindView.OnDismissCallback() {
        @Override
        public void onDismiss() {
            // This locks the controller instance, the same monitor the synchronized methods hold,
            // so these are mutually exclusive.
            synchronized (SplitRemindController.this) {
                // Java monitors are reentrant, so a dismiss that calls back on the same thread
                // from inside a synchronized method does not deadlock. Clearing first means a
                // later request with nothing pending is shown directly.
                mSplitRemindView = null;
                if (mPendingSplitRemindView != null) {
                    mSplitRemindView = mPendingSplitRemindView;
                    mPendingSplitRemindView = null;
                    mSplitRemindView.show();
                }
            }
        }
    };
}
