/*
 * Implements the task-stack posting hook: each overload enqueues a message or runnable on the
 * given Handler. The CPU booster is asked on every call. When it reports that the thread needs
 * speeding up, the enqueue is handed to the UI helper executor; otherwise it is done right away on
 * the calling thread. Either way the work runs on the handler's own thread; only the thread that
 * does the enqueueing changes.
 */
package com.android.launcher;

import android.os.Handler;

import com.android.systemui.shared.system.TaskStackChangeListeners;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.LauncherBooster;

public class MessagePostHelperImpl implements TaskStackChangeListeners.MessagePostHelper {
    @Override
    public void postWithHighPrio(Handler handler, int message, int param1, int param2, Object obj) {
        // On the executor path the send runs asynchronously, so the method returns before the
        // message is in the queue.
        if (LauncherBooster.getCpu().isThreadNeedToSpeedUp()) {
            OplusExecutors.getUI_HELPER_EXECUTOR().execute(() -> handler.obtainMessage(
                    message, param1, param2, obj).sendToTarget());
        } else {
            handler.obtainMessage(message, param1, param2, obj).sendToTarget();
        }
    }

    @Override
    public void postWithHighPrio(Handler handler, int message, Object obj) {
        if (LauncherBooster.getCpu().isThreadNeedToSpeedUp()) {
            OplusExecutors.getUI_HELPER_EXECUTOR()
                    .execute(() -> handler.obtainMessage(message, obj).sendToTarget());
        } else {
            handler.obtainMessage(message, obj).sendToTarget();
        }
    }

    @Override
    public void postWithHighPrio(Handler handler, Runnable runnable, long delayMillis) {
        // On the executor path the delay starts when the executor runs postDelayed, not when this
        // method was called.
        if (LauncherBooster.getCpu().isThreadNeedToSpeedUp()) {
            OplusExecutors.getUI_HELPER_EXECUTOR().execute(
                    () -> handler.postDelayed(runnable, delayMillis));
        } else {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    @Override
    public void postWithHighPrio(Handler handler, int message) {
        if (LauncherBooster.getCpu().isThreadNeedToSpeedUp()) {
            OplusExecutors.getUI_HELPER_EXECUTOR()
                    .execute(() -> handler.obtainMessage(message).sendToTarget());
        } else {
            handler.obtainMessage(message).sendToTarget();
        }
    }
}
