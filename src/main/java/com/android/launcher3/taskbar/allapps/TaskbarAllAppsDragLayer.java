/*
 * Root view of the taskbar all-apps window; its touches go only to the window context's drag
 * controller, once recreateControllers has installed it.
 */
package com.android.launcher3.taskbar.allapps;

import android.content.Context;

import com.android.launcher3.util.TouchController;
import com.android.launcher3.views.BaseDragLayer;

/** Root view of the taskbar's all-apps window; drags inside it go to the window's controller. */
public class TaskbarAllAppsDragLayer extends BaseDragLayer<TaskbarAllAppsContext> {

    public TaskbarAllAppsDragLayer(Context context) {
        super(context, null, 1 /* alphaChannelCount */);
    }

    public void recreateControllers() {
        // Call this again whenever the context's drag controller is replaced, because the array
        // keeps the instance that was current at call time.
        mControllers = new TouchController[] {mActivity.getDragController()};
    }
}
