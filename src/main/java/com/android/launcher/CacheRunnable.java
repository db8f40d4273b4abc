/*
 * Holds a toast and an id. Running it cancels the toast through SplitToggleHelper only when the id
 * is 5, and does nothing otherwise.
 */
package com.android.launcher;

import android.widget.Toast;

import com.oplus.splitscreen.SplitToggleHelper;

/**
 * Posted by the split screen toggle helper to the shell's background executor; id 5 cancels the
 * toast once its time is up.
 */
public class CacheRunnable implements Runnable {
    private final Toast mToast;
    private final int mId;

    public CacheRunnable(Toast toast, int id) {
        mToast = toast;
        mId = id;
    }

    @Override
    public void run() {
        if (mId == 5) {
            SplitToggleHelper.runCancelBackgroundToast(mToast);
        }
    }
}
