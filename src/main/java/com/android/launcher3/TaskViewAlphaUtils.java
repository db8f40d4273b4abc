/*
 * Passes the task view, channel and alpha unchanged to TaskViewAlphaHelper.setAlpha. It holds no
 * state and cannot be instantiated.
 */
package com.android.launcher3;

import android.view.View;

/** Sets the alpha of a task view for one of the transitions that fade it. */
public final class TaskViewAlphaUtils {

    private TaskViewAlphaUtils() {
    }

    public static void setMultiAlpha(View taskView, int channel, float alpha) {
        TaskViewAlphaHelper.setAlpha(taskView, channel, alpha);
    }
}
