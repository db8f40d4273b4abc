/*
 * Wraps the system's recents controller and moves most calls to the system onto the UI helper
 * executor, off the caller's thread. finishController is the one finish path. The first call marks
 * the finish as requested and tells the owner and the finished listener at once. It then finishes
 * the system animation in the background and returns to the main thread to mark the controller
 * finished and run the callbacks. Later finish calls only queue their callback, so the system is
 * asked to finish once per controller.
 */
package com.android.quickstep;

import androidx.annotation.Nullable;

import com.android.launcher3.util.Executors;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * The launcher side of a running recents animation: forwards finish, screenshot and input
 * consumer calls to the system's controller and tells its owner once the animation finished.
 */
public class RecentsAnimationController extends OplusBaseRecentsAnimationController {

    private final Consumer<RecentsAnimationController> mOnFinishedListener;
    /**
     * Emptied once, right after the system finish. After that mFinished makes
     * addPendingFinishCallback run callbacks at once instead of adding them here.
     */
    private final ArrayList<Runnable> mPendingFinishCallbacks = new ArrayList<>();

    private boolean mUseLauncherSysBarFlags = false;
    /**
     * Set on the first finishController call and never cleared, so a controller finishes once.
     */
    private boolean mFinishRequested = false;
    /**
     * Set only on the main thread after the system finish call has returned, so it always lags
     * behind mFinishRequested.
     */
    private boolean mFinished = false;
    /** The last value passed to {@link #setWillFinishToHome}. */
    public boolean mWillFinishToHome = false;

    public RecentsAnimationController(RecentsAnimationControllerCompat controller,
            Consumer<RecentsAnimationController> onFinishedListener) {
        mController = controller;
        mOnFinishedListener = onFinishedListener;
    }

    public RecentsAnimationControllerCompat getController() {
        return mController;
    }

    /** Takes a snapshot of the task, or returns null when the system has none. */
    @Nullable
    public ThumbnailData screenshotTask(int taskId) {
        return mController.screenshotTask(taskId);
    }

    public void setWillFinishToHome(boolean willFinishToHome) {
        mWillFinishToHome = willFinishToHome;
        // The field changes at once for readers on this thread, while the call to the system is
        // posted to the helper executor.
        Executors.UI_HELPER_EXECUTOR.execute(() -> mController.setWillFinishToHome(willFinishToHome));
    }

    public void setUseLauncherSystemBarFlags(boolean useLauncherSysBarFlags) {
        mUseLauncherSysBarFlags = useLauncherSysBarFlags;
    }

    public boolean getUseLauncherSystemBarFlags() {
        return mUseLauncherSysBarFlags;
    }

    public void removeTaskTarget(RemoteAnimationTargetCompat target) {
        removeTaskByTaskId(target.taskId);
    }

    public void removeTaskByTaskId(int taskId) {
        Executors.UI_HELPER_EXECUTOR.execute(() -> mController.removeTask(taskId));
    }

    public void enableInputConsumer() {
        Executors.UI_HELPER_EXECUTOR.execute(() -> mController.setInputConsumerEnabled(true));
    }

    public void disableInputConsumer() {
        Executors.UI_HELPER_EXECUTOR.execute(() -> mController.setInputConsumerEnabled(false));
    }

    public void finishAnimationToHome(boolean sendUserLeaveHint) {
        finishController(true, null, sendUserLeaveHint);
    }

    public void finishAnimationToApp() {
        finishController(false, null, false);
    }

    public void finishAnimationToApp(boolean sendUserLeaveHint) {
        finishController(false, null, sendUserLeaveHint);
    }

    public void finish(boolean toRecents) {
        finish(toRecents, null, false);
    }

    public void finish(boolean toRecents, @Nullable Runnable onFinishComplete) {
        finish(toRecents, onFinishComplete, false);
    }

    /** As finish(toRecents, onFinishComplete), for a gesture that ended at [endTarget]. */
    public void finish(boolean toRecents, @Nullable GestureState.GestureEndTarget endTarget,
            @Nullable Runnable onFinishComplete) {
        finish(toRecents, onFinishComplete, false);
    }

    public void finish(boolean toRecents, @Nullable Runnable onFinishComplete,
            boolean sendUserLeaveHint) {
        finishController(toRecents, onFinishComplete, sendUserLeaveHint);
    }

    /** Runs the callback once the animation finished, at once if it already has. */
    public void addPendingFinishCallback(Runnable callback) {
        // If the finish has already run, the callback runs now on the caller's thread. Otherwise
        // it waits and runs on the main thread after the system finish.
        if (mFinished) {
            callback.run();
        } else {
            mPendingFinishCallbacks.add(callback);
        }
    }

    public boolean isFinishRequested() {
        return mFinishRequested;
    }

    /** Finishes the system animation off the main thread, then notifies on the main thread. */
    public void finishController(boolean toRecents, @Nullable Runnable callback,
            boolean sendUserLeaveHint) {
        // A later finish, whether to home or to the app, keeps the first call's target and only
        // adds its callback. For example, finishAnimationToApp followed by finish(true, r) still
        // finishes to the app, and r runs once that finish is done.
        if (mFinishRequested) {
            if (callback != null) addPendingFinishCallback(callback);
            return;
        }
        mFinishRequested = true;
        // Recorded before anything is posted, so getFinishTargetIsLauncher answers right away.
        mFinishTargetIsLauncher = toRecents;
        if (mOnFinishedListener != null) {
            // The owner hears of the finish before the system finish starts, so listeners get
            // onRecentsAnimationFinished while the system animation may still be running.
            mOnFinishedListener.accept(this);
        }
        notifyFinishedListener();
        Executors.UI_HELPER_EXECUTOR.execute(() -> {
            // Both calls share one background task, so the input consumer is always turned off
            // before the finish call is made.
            mController.setInputConsumerEnabled(false);
            mController.finish(toRecents, sendUserLeaveHint);
            Executors.MAIN_EXECUTOR.execute(() -> {
                // Set before any callback runs, so a callback that adds another one through
                // addPendingFinishCallback has it run at once.
                mFinished = true;
                if (callback != null) callback.run();
                // The list is copied and cleared before the loop, so it ends up empty whatever the
                // callbacks do.
                ArrayList<Runnable> pending = new ArrayList<>(mPendingFinishCallbacks);
                mPendingFinishCallbacks.clear();
                for (Runnable r : pending) r.run();
            });
        });
    }

    public boolean getFinishTargetIsLauncher() {
        return mFinishTargetIsLauncher;
    }
}
