/*
 * Static, stateless helper: setAlpha writes the value straight to the view, so the last call wins
 * whatever channel it names, and a null view is ignored.
 */
package com.android.launcher3;

import android.view.View;

/** Sets the alpha of a task view for one of the transitions that fade it. */
public final class TaskViewAlphaHelper {

    private TaskViewAlphaHelper() {
    }

    /** The channel says which transition fades the view; the view keeps one alpha. */
    public static void setAlpha(View taskView, int channel, float alpha) {
        if (taskView != null) {
            taskView.setAlpha(alpha);
        }
    }
}
