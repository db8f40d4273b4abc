/*
 * Adds to a split stage's task listener a control bar and a minimal task overlay drawn over the
 * stage root leash. It also adds checks that decide whether a task may stay in split screen, and
 * helpers that search or evict the stage's child tasks. The owning listener forwards root and
 * child task events here. These events create the control bar manager when the split feature is
 * on, inflate or release the bar and overlay as the root shows or hides, and pass resizes and
 * hidden flags to the bar. The child task map and root leash are read straight from the listener,
 * and surface changes go into the caller's transaction or one run through the sync queue.
 */
package com.android.wm.shell.splitscreen;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceControl;
import android.view.SurfaceSession;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.common.SyncTransactionQueue;
import com.android.wm.shell.common.split.SplitDecorManager;
import com.oplus.splitscreen.OplusRunningTaskInfo;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.applock.AppLockManager;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.splitscreen.util.StackDividerStatisticUtils;

import java.util.List;

class StageTaskListenerExt {
    /**
     * Message code whose delivery clears the last unsupported package, which ends the quiet period
     * after a warning.
     */
    private static final int MSG_TOAST = 1;
    private static final String SAFECENTER_PASSWORD_ACTIVITY = "com.oplus.safecenter.privacy.view.password.AppUnlockPasswordActivity";
    private static final String TAG = "StageTaskListenerExt";
    private SplitControlBarManager.ControlBarListener mControlBarListener;
    /**
     * Read once at construction. When false, no control bar manager is created, so the
     * null-guarded control bar calls do nothing.
     */
    private final boolean mEnable = SplitToggleHelper.getInstance().hasColorSplitFeature();
    private final Context mContext;
    /**
     * Package last warned about as unsupported. A repeat for the same package gets no new warning
     * until the delayed MSG_TOAST resets this field to empty.
     */
    private String mLastNoSupportPkg = "";
    private MinimalTaskOverlay mMinimalTaskOverlay;
    private SplitControlBarManager mSplitControlBarManager;
    private SplitDecorManager mSplitDecorManager = null;
    private final StageTaskListener mStageTaskListener;
    private final SyncTransactionQueue mSyncQueue;
    /**
     * Created on the constructing thread, so the no-argument Handler constructor binds it to that
     * thread's looper.
     */
    private Handler mHandler = new ToastHandler();

    class ToastHandler extends Handler {
        ToastHandler() {
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            // 1 is MSG_TOAST, which checkSupportsSplitScreen sends three seconds after a warning.
            if (msg.what == 1) {
                StageTaskListenerExt.resetLastNoSupportPkg(StageTaskListenerExt.this);
            }
        }
    }

    /**
     * Static so the inner handler can reset its enclosing instance. Setting the field to empty
     * lets the next unsupported package, even the same one, trigger a warning again.
     */
    public static void resetLastNoSupportPkg(StageTaskListenerExt stageTaskListenerExt) {
        stageTaskListenerExt.mLastNoSupportPkg = "";
    }

    public StageTaskListenerExt(Context context, StageTaskListener stageTaskListener, SyncTransactionQueue syncTransactionQueue) {
        this.mContext = context;
        this.mStageTaskListener = stageTaskListener;
        this.mSyncQueue = syncTransactionQueue;
    }

    /**
     * Called only when root visibility flips. Without a control bar manager it returns at once, so
     * the minimal overlay is also left untouched in that case. On show, the bar is inflated at the
     * root task's window bounds and the overlay is rebuilt from its last state before their
     * parents are updated. On hide, the bar is released and the overlay is either kept or
     * released.
     */
    private void onRootTaskVisibleChanged(ActivityManager.RunningTaskInfo runningTaskInfo) {
        SplitControlBarManager splitControlBarManager = this.mSplitControlBarManager;
        if (splitControlBarManager == null) {
            return;
        }
        if (runningTaskInfo.isVisible) {
            splitControlBarManager.inflate(this.mContext, this.mStageTaskListener.mRootLeash, runningTaskInfo.configuration.windowConfiguration.getBounds());
            MinimalTaskOverlay minimalTaskOverlay = this.mMinimalTaskOverlay;
            if (minimalTaskOverlay != null) {
                minimalTaskOverlay.reInflateWithLastState(runningTaskInfo, this.mStageTaskListener.mRootLeash);
            }
            // Parent updates are deferred to the sync queue rather than applied directly, so they
            // land in the transaction the queue supplies.
            this.mSyncQueue.runInSync(transaction -> {
                updateControlBarParent(transaction);
                updateMinimalTaskOverlayParent(transaction);
            });
            return;
        }
        this.mSyncQueue.runInSync(transaction -> {
            this.mSplitControlBarManager.release(transaction);
            if (this.mMinimalTaskOverlay != null) {
                // A sleeping task keeps its overlay, attached back to the root leash
                if (runningTaskInfo.isSleeping) {
                    updateMinimalTaskOverlayParent(transaction, true);
                } else {
                    this.mMinimalTaskOverlay.release(transaction);
                }
            }
        });
    }

    private void updateControlBarParent(SurfaceControl.Transaction t) {
        updateControlBarParent(-1, t);
    }

    private void updateMinimalTaskOverlayParent(SurfaceControl.Transaction t) {
        updateMinimalTaskOverlayParent(t, false);
    }

    public void addControlBarHiddenFlag(SplitControlBarManager.HiddenFlag flag, SurfaceControl.Transaction t) {
        SplitControlBarManager splitControlBarManager = this.mSplitControlBarManager;
        if (splitControlBarManager == null) {
            return;
        }
        splitControlBarManager.addHiddenFlag(flag, t);
    }

    /**
     * Returns true only when the task reports split multi-window support and its top activity is
     * not the app-unlock password activity. Otherwise it logs, flags an exit from that activity
     * when it is the cause, may show a not-supported warning, and returns false.
     */
    public boolean checkSupportsSplitScreen(ActivityManager.RunningTaskInfo runningTaskInfo) {
        boolean safecenterFlag;
        OplusRunningTaskInfo oplusRunningTaskInfo = new OplusRunningTaskInfo(runningTaskInfo);
        ComponentName componentName = runningTaskInfo.topActivity;
        if (componentName == null || !"com.oplus.safecenter/.privacy.view.password.AppUnlockPasswordActivity".equals(componentName.flattenToShortString())) {
            safecenterFlag = false;
        } else {
            safecenterFlag = true;
        }
        if (oplusRunningTaskInfo.getIsSupportSplitScreenMultiWindow() && !safecenterFlag) {
            return true;
        }
        LogUtil.d(TAG, "checkSupportsSplitScreen, isSupportSplitScreenMultiWindowinfo=" + oplusRunningTaskInfo.getIsSupportSplitScreenMultiWindow() + ", mLastNoSupportPkg=" + this.mLastNoSupportPkg + "\ntaskInfo=" + runningTaskInfo);
        if (safecenterFlag) {
            SplitToggleHelper.getInstance().setExitFromSafeCenter(true);
        }
        String str = this.mLastNoSupportPkg;
        if (str != null) {
            ComponentName componentName2 = runningTaskInfo.topActivity;
            // The warning is shown only when the top activity is known, its package differs from
            // the last warned one, and the app lock manager allows a toast. Example: two calls for
            // the same package within three seconds warn once, and a call after the reset at 3000
            // ms warns again.
            if (!(componentName2 == null || str.equals(componentName2.getPackageName()) || !AppLockManager.getInstance().shouldShowToast(runningTaskInfo.topActivity.getPackageName(), false))) {
                this.mLastNoSupportPkg = runningTaskInfo.topActivity.getPackageName();
                this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(1), 3000);
                SplitToggleHelper.getInstance().showAppNotSupportWarn("", -1);
            }
        }
        return false;
    }

    public void disableMinimalTaskOverlay(SurfaceControl.Transaction t) {
        if (this.mMinimalTaskOverlay != null) {
            this.mMinimalTaskOverlay.release(t);
            this.mMinimalTaskOverlay = null;
        }
    }

    /**
     * The overlay is created lazily from the root task's configuration and a new surface session.
     * Every call re-inflates it with the given bounds and flag, but its parent is updated only on
     * the call that created it. disableMinimalTaskOverlay clears it, so the next call builds a new
     * one.
     */
    public void enableMinimalTaskOverlay(Rect rect, Rect rect2, boolean z, SurfaceControl.Transaction transaction, MinimalTaskOverlay.Listener listener) {
        boolean z2;
        if (this.mMinimalTaskOverlay == null) {
            this.mMinimalTaskOverlay = new MinimalTaskOverlay(this.mContext, this.mStageTaskListener.mRootTaskInfo.configuration, new SurfaceSession(), listener);
            z2 = true;
        } else {
            z2 = false;
        }
        this.mMinimalTaskOverlay.inflate(this.mContext, this.mStageTaskListener.mRootLeash, rect, rect2, z, this.mStageTaskListener.mRootTaskInfo, transaction);
        if (z2) {
            updateMinimalTaskOverlayParent(transaction);
        }
    }

    /**
     * Reparents to a null parent each child whose real activity's package is not in the list.
     * Children with no real activity stay.
     */
    public void evictALLChildrenWithoutStartPkg(WindowContainerTransaction windowContainerTransaction, List<String> list) {
        for (int size = this.mStageTaskListener.mChildrenTaskInfo.size() - 1; size >= 0; size--) {
            ActivityManager.RunningTaskInfo valueAt = this.mStageTaskListener.mChildrenTaskInfo.valueAt(size);
            if (valueAt != null) {
                ComponentName componentName = valueAt.realActivity;
                if (componentName != null && !list.contains(componentName.getPackageName())) {
                    windowContainerTransaction.reparent(valueAt.token, null, false);
                }
            }
        }
    }

    /**
     * Keeps only the given task, compared by reference, and moves every other child out with a
     * null parent. A task info that is not the stored object therefore evicts all children.
     */
    public void evictAllChildren(WindowContainerTransaction windowContainerTransaction, ActivityManager.RunningTaskInfo runningTaskInfo) {
        for (int size = this.mStageTaskListener.mChildrenTaskInfo.size() - 1; size >= 0; size--) {
            ActivityManager.RunningTaskInfo valueAt = this.mStageTaskListener.mChildrenTaskInfo.valueAt(size);
            if (valueAt != runningTaskInfo) {
                windowContainerTransaction.reparent(valueAt.token, null, false);
            }
        }
    }

    /**
     * Keeps children by task id instead. Example: with ids 5, 7 and 9 and the list [7], tasks 5
     * and 9 are reparented.
     */
    public void evictAllChildren(WindowContainerTransaction windowContainerTransaction, List<Integer> list) {
        for (int size = this.mStageTaskListener.mChildrenTaskInfo.size() - 1; size >= 0; size--) {
            ActivityManager.RunningTaskInfo valueAt = this.mStageTaskListener.mChildrenTaskInfo.valueAt(size);
            if (!list.contains(Integer.valueOf(valueAt.taskId))) {
                windowContainerTransaction.reparent(valueAt.token, null, false);
            }
        }
    }

    /**
     * Linear scan from the last index; returns null when no child has the id.
     */
    public ActivityManager.RunningTaskInfo findTaskInfo(int i) {
        for (int size = this.mStageTaskListener.mChildrenTaskInfo.size() - 1; size >= 0; size--) {
            ActivityManager.RunningTaskInfo valueAt = this.mStageTaskListener.mChildrenTaskInfo.valueAt(size);
            if (valueAt != null && valueAt.taskId == i) {
                return valueAt;
            }
        }
        return null;
    }

    public Rect getSplitControlBarLocalBounds() {
        SplitControlBarManager splitControlBarManager = this.mSplitControlBarManager;
        if (splitControlBarManager != null) {
            return splitControlBarManager.getControlBarLocalBound();
        }
        return null;
    }

    public Rect getSplitControlBarRootBounds() {
        SplitControlBarManager splitControlBarManager = this.mSplitControlBarManager;
        if (splitControlBarManager != null) {
            return splitControlBarManager.getSplitControlBarRootBounds();
        }
        return null;
    }

    public int getTopChildTaskId() {
        return -1;
    }

    /**
     * Scans from the last index and returns the top activity package of the first child that has
     * top activity info, or null if none does.
     */
    public String getTopChildTaskPackageName() {
        for (int size = this.mStageTaskListener.mChildrenTaskInfo.size() - 1; size >= 0; size--) {
            ActivityManager.RunningTaskInfo valueAt = this.mStageTaskListener.mChildrenTaskInfo.valueAt(size);
            if (!(valueAt == null || valueAt.topActivityInfo == null)) {
                return valueAt.topActivityInfo.packageName;
            }
        }
        return null;
    }

    public boolean hasChildTask() {
        return this.mStageTaskListener.mChildrenTaskInfo.size() > 0;
    }

    public boolean isIncludeTask(int i) {
        for (int size = this.mStageTaskListener.mChildrenTaskInfo.size() - 1; size >= 0; size--) {
            ActivityManager.RunningTaskInfo valueAt = this.mStageTaskListener.mChildrenTaskInfo.valueAt(size);
            if (valueAt != null && valueAt.taskId == i) {
                return true;
            }
        }
        return false;
    }

    public boolean isMinimalTaskOverlayEnabled() {
        return this.mMinimalTaskOverlay != null;
    }

    /**
     * A real task id is passed here, while the vanished and visibility paths pass -1.
     */
    public void onChildrenTaskAppeared(int i, SurfaceControl.Transaction transaction) {
        updateControlBarParent(i, transaction);
    }

    public void onChildrenTaskVanished(int i, SurfaceControl.Transaction transaction) {
        updateControlBarParent(transaction);
    }

    public void onResizeStart(Rect rect) {
    }

    public void onResized(Rect rect, SurfaceControl.Transaction transaction) {
        SplitControlBarManager splitControlBarManager = this.mSplitControlBarManager;
        if (splitControlBarManager != null) {
            splitControlBarManager.onResized(rect, transaction);
        }
    }

    /**
     * The control bar listener must be set before this call, because it is handed to the manager
     * only at construction.
     */
    public void onRootTaskAppeared(ActivityManager.RunningTaskInfo runningTaskInfo, SurfaceSession surfaceSession, SplitDecorManager splitDecorManager) {
        this.mSplitDecorManager = splitDecorManager;
        if (this.mEnable) {
            this.mSplitControlBarManager = new SplitControlBarManager(this.mContext, runningTaskInfo.configuration, surfaceSession, this.mControlBarListener);
        }
    }

    /**
     * The first argument is the previous info and the second the new one. Only a visibility flip
     * is acted on, using the new info.
     */
    public void onRootTaskInfoChanged(ActivityManager.RunningTaskInfo runningTaskInfo, ActivityManager.RunningTaskInfo runningTaskInfo2) {
        if (runningTaskInfo.isVisible != runningTaskInfo2.isVisible) {
            onRootTaskVisibleChanged(runningTaskInfo2);
        }
    }

    /**
     * Releases the bar and overlay surfaces but keeps both references.
     */
    public void onRootTaskVanished(SurfaceControl.Transaction transaction) {
        SplitControlBarManager splitControlBarManager = this.mSplitControlBarManager;
        if (splitControlBarManager != null) {
            splitControlBarManager.release(transaction);
        }
        MinimalTaskOverlay minimalTaskOverlay = this.mMinimalTaskOverlay;
        if (minimalTaskOverlay != null) {
            minimalTaskOverlay.release(transaction);
        }
    }

    /**
     * When the task reports no split multi-window support, this records an undock statistic for it
     * and sets exit type 8 on the toggle helper. Null input is ignored.
     */
    public void onTaskInfoChanged(ActivityManager.RunningTaskInfo runningTaskInfo) {
        if (runningTaskInfo != null && !new OplusRunningTaskInfo(runningTaskInfo).getIsSupportSplitScreenMultiWindow()) {
            StackDividerStatisticUtils.onSplitScreenUndockInfoWithTask(this.mContext, runningTaskInfo, 1);
            SplitToggleHelper.getInstance().setExitType(8);
        }
    }

    public void relaeseSplitControlBar() {
        this.mSyncQueue.runInSync(transaction -> this.mSplitControlBarManager.release(transaction));
    }

    public void removeControlBarHiddenFlag(SplitControlBarManager.HiddenFlag hiddenFlag, SurfaceControl.Transaction transaction) {
        SplitControlBarManager splitControlBarManager = this.mSplitControlBarManager;
        if (splitControlBarManager == null) {
            return;
        }
        splitControlBarManager.removeHiddenFlag(hiddenFlag, transaction);
    }

    public void setControlBarListener(SplitControlBarManager.ControlBarListener controlBarListener) {
        this.mControlBarListener = controlBarListener;
    }

    public void setDividerShow(boolean z) {
        SplitControlBarManager splitControlBarManager = this.mSplitControlBarManager;
        if (splitControlBarManager == null) {
            return;
        }
        splitControlBarManager.setDividerShow(z);
    }

    public void updateFocusIfNeed(boolean z) {
        SplitControlBarManager splitControlBarManager = this.mSplitControlBarManager;
        if (splitControlBarManager != null) {
            splitControlBarManager.updateFocusIfNeed(z);
        }
    }

    private void updateControlBarParent(int i, SurfaceControl.Transaction transaction) {
        if (this.mSplitControlBarManager != null && this.mSplitControlBarManager.getControlBarSurface() != null && i == -1) {
            getTopChildTaskId();
        }
    }

    /**
     * Both overlay leashes must be valid, or nothing is done. With the flag set, both go under the
     * stage root leash. Otherwise they go under the top child task, and only when its id is
     * positive.
     */
    private void updateMinimalTaskOverlayParent(SurfaceControl.Transaction transaction, boolean z) {
        SurfaceControl backgroundLeash;
        if (this.mMinimalTaskOverlay != null) {
            SurfaceControl leash = this.mMinimalTaskOverlay.getLeash();
            if (leash != null && leash.isValid() && (backgroundLeash = this.mMinimalTaskOverlay.getBackgroundLeash()) != null && backgroundLeash.isValid()) {
                if (z) {
                    transaction.reparent(leash, this.mStageTaskListener.mRootLeash);
                    transaction.reparent(backgroundLeash, this.mStageTaskListener.mRootLeash);
                    return;
                }
                int topChildTaskId = getTopChildTaskId();
                if (topChildTaskId > 0) {
                    this.mStageTaskListener.reparentChildSurfaceToTask(topChildTaskId, leash, transaction);
                    this.mStageTaskListener.reparentChildSurfaceToTask(topChildTaskId, backgroundLeash, transaction);
                }
            }
        }
    }
}
