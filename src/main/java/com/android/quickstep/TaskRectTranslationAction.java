/*
 * Adapts the orientation handler's two-int action to a TaskViewSimulator, passing x and y straight
 * to setTaskRectTranslation.
 */
package com.android.quickstep;

import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.quickstep.util.TaskViewSimulator;

/**
 * Sets the translation of the simulated task rect, in the orientation's primary and secondary
 * directions.
 */
public class TaskRectTranslationAction
        implements PagedOrientationHandler.Int2DAction<TaskViewSimulator> {

    @Override
    public void call(TaskViewSimulator target, int x, int y) {
        target.setTaskRectTranslation(x, y);
    }
}
