// Stand-in for the system UI shared library's TaskStackChangeListeners: the registry that tells
// every registered TaskStackChangeListener about task stack changes.
package com.android.systemui.shared.system;

import android.app.ActivityManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub calls its listeners directly, on the caller's thread, from its own onTask methods and
 * never registers with the activity task manager, unlike the shared library class, which listens
 * to the system and dispatches through a handler.
 */
public class TaskStackChangeListeners {
    private static final TaskStackChangeListeners INSTANCE = new TaskStackChangeListeners();

    /** Posts the registry's messages to its handler, at raised priority when needed. */
    public interface MessagePostHelper {
        void postWithHighPrio(Handler handler, int message);

        void postWithHighPrio(Handler handler, int message, int param1, int param2, Object obj);

        void postWithHighPrio(Handler handler, int message, Object obj);

        void postWithHighPrio(Handler handler, Runnable runnable, long delayMillis);
    }

    private final List<TaskStackChangeListener> mListeners = new ArrayList<>();
    private MessagePostHelper mMessagePostHelper;

    public static TaskStackChangeListeners getInstance() {
        return INSTANCE;
    }

    public void setMessagePostHelper(MessagePostHelper helper) {
        mMessagePostHelper = helper;
    }

    public synchronized void registerTaskStackListener(TaskStackChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unregisterTaskStackListener(TaskStackChangeListener listener) {
        mListeners.remove(listener);
    }

    private synchronized List<TaskStackChangeListener> listeners() {
        return new ArrayList<>(mListeners);
    }

    public void onTaskStackChanged() {
        for (TaskStackChangeListener l : listeners()) {
            l.onTaskStackChanged();
        }
    }

    public void onTaskRemoved(int taskId) {
        for (TaskStackChangeListener l : listeners()) {
            l.onTaskRemoved(taskId);
        }
    }

    public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {
        for (TaskStackChangeListener l : listeners()) {
            l.onTaskMovedToFront(taskInfo);
        }
    }

    public void onTaskMovedToBack(ActivityManager.RunningTaskInfo taskInfo) {
        for (TaskStackChangeListener l : listeners()) {
            l.onTaskMovedToBack(taskInfo);
        }
    }
}
