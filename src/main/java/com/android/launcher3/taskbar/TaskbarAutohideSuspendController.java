/*
 * Keeps the suspend reasons as bits in one int and calls the system UI proxy only when the set
 * goes from empty to non-empty or back, so overlapping or repeated reasons cause no extra calls.
 * onDestroy clears every bit and, if any was set, reports not suspended.
 */
package com.android.launcher3.taskbar;

import android.content.Context;

import com.android.quickstep.SystemUiProxy;
import com.oplus.basecommon.log.LogUtils;

/**
 * Keeps the reasons (flags) for which the system must not auto-hide the taskbar, and tells the
 * system whenever "any reason set" changes.
 */
public class TaskbarAutohideSuspendController {
    private static final String TAG = "TaskbarAutohideSuspendController";

    private final Context mContext;
    private int mAutohideSuspendFlags;

    public TaskbarAutohideSuspendController(Context context) {
        mContext = context;
    }

    public void onDestroy() {
        if (mAutohideSuspendFlags != 0) {
            mAutohideSuspendFlags = 0;
            notifySuspended(false);
        }
    }

    /** Sets or clears one reason. */
    public void updateFlag(int flag, boolean enabled) {
        int before = mAutohideSuspendFlags;
        if (enabled) {
            mAutohideSuspendFlags |= flag;
        } else {
            mAutohideSuspendFlags &= ~flag;
        }
        // Notifies only on a zero/non-zero change: with 0b01 set, setting 0b10 gives 0b11 and no
        // call, and clearing 0b01 then leaves 0b10, still no call.
        if ((before != 0) != (mAutohideSuspendFlags != 0)) {
            notifySuspended(mAutohideSuspendFlags != 0);
        }
    }

    public boolean isSuspended() {
        return mAutohideSuspendFlags != 0;
    }

    private void notifySuspended(boolean suspended) {
        LogUtils.d(TAG, "autohide suspended: " + suspended + ", flags=" + mAutohideSuspendFlags);
        SystemUiProxy.INSTANCE.get(mContext).notifyTaskbarAutohideSuspend(suspended);
    }
}
