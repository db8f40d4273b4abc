/*
 * Relaunches the tasks of a split card from overview. The card form reads the two task ids and the
 * snap position from a GroupedTaskView and passes them to the id form with stage 0 and divider -1.
 * The id form builds basic ActivityOptions, asks the system to start the first task from recents,
 * logs every input with the result and hands that result to the callback.
 */
package com.android.quickstep.views;

import android.app.ActivityOptions;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.oplus.basecommon.log.LogUtils;

import java.util.function.Consumer;

/**
 * The place of the split screen in overview; it also starts the two tasks of a split card side
 * by side again.
 */
public class SplitPlaceholderView extends FrameLayout {

    private static final String TAG = "SplitPlaceholderView";

    public SplitPlaceholderView(Context context) {
        this(context, null);
    }

    public SplitPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the pair of the card; [callback] hears whether it started. */
    public void launchTasks(GroupedTaskView taskView, Consumer<Boolean> callback,
            boolean freezeTaskList) {
        // Index 1 is read unchecked, so getTaskIds must return at least two ids or this throws
        // ArrayIndexOutOfBoundsException.
        int[] taskIds = taskView.getTaskIds();
        launchTasks(taskIds[0], taskIds[1], 0, callback, freezeTaskList,
                taskView.getSnapPosition(), -1);
    }

    /**
     * Starts the pair of [taskId1] and [taskId2]: the system takes the first task from recents
     * as one of a pair and brings its partner back beside it.
     */
    public void launchTasks(int taskId1, int taskId2, int stagePosition,
            Consumer<Boolean> callback, boolean freezeTaskList, int snapPosition,
            int dividerOrientation) {
        ActivityOptions options = ActivityOptions.makeBasic();
        if (freezeTaskList) {
            options.setFreezeRecentTasksReordering();
        }
        // Only taskId1 goes to the system; taskId2 and the layout values reach only the log line
        // below.
        boolean started = ActivityManagerWrapper.getInstance()
                .startActivityFromRecents(taskId1, options, false, true);
        LogUtils.i(TAG, "launchTasks: " + taskId1 + ", " + taskId2 + ", stage=" + stagePosition
                + ", snap=" + snapPosition + ", divider=" + dividerOrientation
                + ", started=" + started);
        // A null callback is allowed; the result is then only logged.
        if (callback != null) {
            callback.accept(started);
        }
    }
}
