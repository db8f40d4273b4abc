/*
 * Moves keyboard hiding and orientation requests onto UI_HELPER_EXECUTOR, so the calling thread
 * only queues them.
 */
package com.android.launcher3.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/** Work posted to the UI helper thread so that it does not block the main thread. */
public class UiThreadHelper {

    /** Hides the keyboard of the window, off the main thread. */
    public static void hideKeyboardAsync(Context context, IBinder token) {
        // The service is looked up on the calling thread, and only the hide call runs on the
        // helper thread. A missing manager makes the queued task do nothing.
        InputMethodManager imm = context.getSystemService(InputMethodManager.class);
        Executors.UI_HELPER_EXECUTOR.execute(() -> {
            if (imm != null) {
                imm.hideSoftInputFromWindow(token, 0);
            }
        });
    }

    /** Sets the requested orientation of the activity. */
    public static void setOrientationAsync(Activity activity, int orientation) {
        setOrientationAsync(activity, orientation, false);
    }

    public static void setOrientationAsync(Activity activity, int orientation,
            boolean postAtFrontOfQueue) {
        Runnable r = () -> activity.setRequestedOrientation(orientation);
        // Posting at the front of the queue runs this request before any tasks already waiting on
        // the helper handler.
        if (postAtFrontOfQueue) {
            Executors.UI_HELPER_EXECUTOR.getHandler().postAtFrontOfQueue(r);
        } else {
            Executors.UI_HELPER_EXECUTOR.execute(r);
        }
    }
}
