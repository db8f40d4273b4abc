/*
 * Passes the task view, channel and value unchanged to TaskViewAlphaHelper.setAlpha, so the value
 * is set as an alpha.
 */
package com.android.launcher3;

import android.view.View;

/** Sets the alpha of a task view for one of the transitions that fade it. */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static void setTaskViewProperty(View taskView, int channel, float value) {
        TaskViewAlphaHelper.setAlpha(taskView, channel, value);
    }
}
