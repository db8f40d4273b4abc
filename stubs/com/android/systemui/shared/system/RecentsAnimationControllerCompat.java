// Stand-in for the system UI shared library's RecentsAnimationControllerCompat: the launcher's
// handle on a running recents transition, used to finish it.
package com.android.systemui.shared.system;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.window.TaskSnapshot;
import android.window.TransitionInfo;

import com.android.systemui.shared.recents.model.ThumbnailData;

import com.android.wm.shell.recents.IRecentsAnimationController;

/**
 * Wraps the shell's recents controller. Each call does nothing, or returns null or false, when the
 * controller is null, and it logs a RemoteException instead of throwing it. finish reuses the
 * sequence id last stored by finishPanoramicRecents, which is 0 before any such call, and sends no
 * window container transaction. finishPanoramicRecents also keeps the launcher_transition_id from
 * its options for getFinishMinimizedId.
 */
public class RecentsAnimationControllerCompat {
    private static final String TAG = "RecentsAnimationControllerCompat";
    /** Bundle key of the tasks finished into the panoramic (multi-window) view. */
    public static final String KEY_PANORAMIC_TASK = "panoramic_task_type";

    private final IRecentsAnimationController mAnimationController;
    private final TransitionInfo mInfo;
    private final boolean mIsMerged;
    private long mFinishSeqId;
    private int mFinishMinimizedId;

    public RecentsAnimationControllerCompat(IRecentsAnimationController animationController,
            TransitionInfo info, boolean isMerged) {
        mAnimationController = animationController;
        mInfo = info;
        mIsMerged = isMerged;
    }

    /** The id of the transition this controller runs, or -1 without one. */
    public int getTransitionInfoId() {
        return mInfo == null ? -1 : mInfo.getDebugId();
    }

    public int getFinishMinimizedId() {
        return mFinishMinimizedId;
    }

    public boolean isMerged() {
        return mIsMerged;
    }

    /** Writes the panoramic task type into [bundle]. */
    public void fillPanoramicTaskToBundle(Bundle bundle, int type) {
        bundle.putInt(KEY_PANORAMIC_TASK, type);
    }

    /** Lets the input consumer over the app window catch input, or stop catching it. */
    public void setInputConsumerEnabled(boolean enabled) {
        if (mAnimationController == null) {
            return;
        }
        try {
            mAnimationController.setInputConsumerEnabled(enabled);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to set input consumer enabled", e);
        }
    }

    /** A snapshot of the task, or null without a controller or a snapshot. */
    public ThumbnailData screenshotTask(int taskId) {
        if (mAnimationController == null) {
            return null;
        }
        try {
            TaskSnapshot snapshot = mAnimationController.screenshotTask(taskId);
            return snapshot == null ? null : new ThumbnailData(snapshot);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to screenshot task", e);
            return null;
        }
    }

    public void setWillFinishToHome(boolean willFinishToHome) {
        if (mAnimationController == null) {
            return;
        }
        try {
            mAnimationController.setWillFinishToHome(willFinishToHome);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to set overview reached state", e);
        }
    }

    /** Takes the task out of the transition; false without a controller or on failure. */
    public boolean removeTask(int taskId) {
        if (mAnimationController == null) {
            return false;
        }
        try {
            return mAnimationController.removeTask(taskId);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to remove remote animation target", e);
            return false;
        }
    }

    /** Ends the transition, going home ([toHome]) or back to the app. */
    public void finish(boolean toHome, boolean sendUserLeaveHint) {
        finishWithSeqId(toHome, sendUserLeaveHint, mFinishSeqId);
    }

    private boolean finishWithSeqId(boolean toHome, boolean sendUserLeaveHint, long seqId) {
        if (mAnimationController == null) {
            return false;
        }
        try {
            mAnimationController.finishWithWCT(toHome, sendUserLeaveHint, seqId, null);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to finish recents animation", e);
            return false;
        }
    }

    /**
     * Ends the transition into the panoramic view with [options]; [finishSeqId] orders this finish
     * among others. Returns whether the finish was sent.
     */
    public boolean finishPanoramicRecents(boolean toHome, boolean sendUserLeaveHint,
            long finishSeqId, int likelyEnterState, Bundle options) {
        mFinishSeqId = finishSeqId;
        mFinishMinimizedId = options == null ? 0 : options.getInt("launcher_transition_id", 0);
        return finishWithSeqId(toHome, sendUserLeaveHint, finishSeqId);
    }
}
