/*
 * Tracks one zoom root task and the child tasks inside it, and forwards display, rotation, IME,
 * split-drag and transition events to a per-session zoom state manager. onZoomEnter records the
 * root task and builds a fresh ZoomStateManager, and onZoomExit passes on the exit and drops it,
 * so most forwarding methods need a prior onZoomEnter. Child task callbacks keep a SparseArray of
 * leash and task info, queue a reparent of each new child leash under the state manager's root
 * leash, then recompute overall visibility and focus, reporting only changes. Requests that reach
 * outside the session go to the root task controller.
 */
package com.oplus.zoom;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.window.DisplayAreaInfo;
import android.window.WindowContainerToken;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.common.SyncTransactionQueue;
import com.android.wm.shell.shared.TransitionUtil;
import com.android.wm.shell.transition.Transitions;
import com.oplus.zoom.common.LogD;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.transition.ZoomTransitionController;
import com.oplus.zoom.ui.IZoomUiManager;
import com.oplus.zoom.zoomstate.IZoomStateManager;
import com.oplus.zoom.zoomstate.ZoomStateManager;
import com.oplus.zoomwindow.OplusZoomTaskInfo;

public class ZoomRootTaskManager implements ZoomTransitionController.IZoomTransitionListener {
    private static final String TAG = "ZoomController";
    /**
     * Last overall focus reported to the state manager, compared against each recomputation.
     */
    private boolean mHasFocus;
    private ActivityManager.RunningTaskInfo mRootTaskInfo;
    private boolean mVisible;
    /**
     * Starts at 0, not -1, so the first recomputation with no visible child still differs (-1 vs
     * 0) and reports visibility false once.
     */
    private int mVisibleTask;
    private IZoomStateManager mZoomStateManager;
    private final Context mContext;
    private final ZoomRootTaskController mRootTaskController;
    private final SyncTransactionQueue mSyncQueue;
    private final ShellExecutor mMainExecutor;
    private final ShellExecutor mAnimExecutor;
    /**
     * Keyed by task id; SparseArray keeps keys ascending, so the backward loops below visit the
     * highest task id first, which is what "top" means here, not z-order.
     */
    private final SparseArray<State> mChildTasks = new SparseArray<>();

    private IZoomUiManager mUiManager;

    /**
     * Latest leash and task info for one child task.
     */
    public static class State {
        SurfaceControl mLeash;
        ActivityManager.RunningTaskInfo mTaskInfo;
    }

    public ZoomRootTaskManager(final Context context,
            final SyncTransactionQueue syncQueue,
            final ShellExecutor mainExecutor,
            final ShellExecutor animExecutor, final IZoomUiManager uiManager,
            final ZoomRootTaskController rootTaskController) {
        mContext = context;
        mSyncQueue = syncQueue;
        mMainExecutor = mainExecutor;
        mAnimExecutor = animExecutor;
        mUiManager = uiManager;
        mRootTaskController = rootTaskController;
    }

    /**
     * A repeated task id replaces the earlier entry; the reparent runs through the sync queue so
     * it is applied in order with other queued window transactions.
     */
    private void initChildTask(ActivityManager.RunningTaskInfo taskInfo,
            SurfaceControl taskLeash) {
        LogD.d(TAG, "initChildTask taskInfo = " + taskInfo);
        final State state = new State();
        state.mTaskInfo = taskInfo;
        state.mLeash = taskLeash;
        mChildTasks.put(taskInfo.taskId, state);

        mSyncQueue.runInSync(transaction -> reparentToRootLeash(taskLeash, transaction));
    }

    /**
     * Returns without change when the child leash is missing or invalid, or when no session
     * exists; scale, crop and position are reset so the child sits at the root leash origin and
     * inherits only the root's transform.
     */
    private void reparentToRootLeash(SurfaceControl childLeash,
            SurfaceControl.Transaction transaction) {
        if (childLeash == null || !childLeash.isValid()) {
            return;
        }

        if (mZoomStateManager == null || !mZoomStateManager.getRootLeash().isValid()) {
            return;
        }

        transaction.reparent(childLeash, mZoomStateManager.getRootLeash())
                .setScale(childLeash, 1, 1)
                .setWindowCrop(childLeash, null)
                .setPosition(childLeash, 0, 0);

        // Shows the leash explicitly only on the non-shell-transition path; with shell transitions
        // visibility is left untouched here.
        if (!Transitions.ENABLE_SHELL_TRANSITIONS) {
            transaction.show(childLeash);
        }
    }

    /**
     * Ignores ids not yet recorded; only the task info is replaced, the stored leash is kept.
     */
    private void onChildTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo) {
        State state = mChildTasks.get(taskInfo.taskId);

        if (state == null) {
            return;
        }

        mSyncQueue.runInSync(transaction -> {
            if (state.mLeash != null && state.mLeash.isValid()) {
                if (!Transitions.ENABLE_SHELL_TRANSITIONS) {
                    transaction.show(state.mLeash);
                }
            }
        });

        // Stored right away, while the queued show runs later, so the visibility and focus
        // recomputation that follows already sees this info.
        state.mTaskInfo = taskInfo;

        LogD.d(TAG, "onChildTaskChanged taskInfo = " + taskInfo);
    }

    /**
     * Focus is true if any child is focused; the state manager is told only when that flag flips,
     * and it must exist at this point.
     */
    private void updateChildTaskFocusStateIfNeed() {
        boolean hasFocus = false;

        for (int i = mChildTasks.size() - 1; i >= 0; i--) {
            final State state = mChildTasks.valueAt(i);
            if (state.mTaskInfo.isFocused) {
                hasFocus = true;
                break;
            }
        }

        if (mHasFocus == hasFocus) {
            return;
        }

        mHasFocus = hasFocus;
        mZoomStateManager.onChildTaskFocusChanged(mHasFocus);
    }

    /**
     * Picks the highest-id visible child. Reports when either the flag or the chosen task changes,
     * though only the flag is passed: with children 5 and 9 visible, hiding 9 moves the choice
     * from 9 to 5 and re-reports true.
     */
    private void updateChildTaskVisibilityIfNeed() {
        int visibleTask = -1;
        boolean isVisible = false;

        for (int i = mChildTasks.size() - 1; i >= 0; i--) {
            State state = mChildTasks.valueAt(i);
            if (state.mTaskInfo.isVisible) {
                visibleTask = state.mTaskInfo.taskId;
                isVisible = true;
                break;
            }
        }

        if (mVisible == isVisible && visibleTask == mVisibleTask) {
            return;
        }

        mVisible = isVisible;
        mVisibleTask = visibleTask;

        mZoomStateManager.onChildTaskVisibilityChanged(mVisible);
    }

    public ActivityManager.RunningTaskInfo getChildTaskInfo(int childTaskId) {
        State state = mChildTasks.get(childTaskId);
        return state != null ? state.mTaskInfo : null;
    }

    public SurfaceControl getChildTaskLeash(int childTaskId) {
        State state = mChildTasks.get(childTaskId);
        return state != null ? state.mLeash : null;
    }

    public OplusZoomTaskInfo getCurrentZoomTaskInfo() {
        return mZoomStateManager.getZoomTaskInfo();
    }

    /**
     * Returns the highest-id visible child, else the highest-id child, else -1; for ids 3
     * (visible) and 7 (hidden) the result is 3, with neither visible it is 7.
     */
    public int getTopVisibleZoomTask() {
        int firstTask = -1;

        for (int i = mChildTasks.size() - 1; i >= 0; i--) {
            State state = mChildTasks.valueAt(i);
            if (state.mTaskInfo.isVisible) {
                LogD.d(TAG, "getTopZoomVisibleTaskLeash mTaskInfo = " + state.mTaskInfo);
                return state.mTaskInfo.taskId;
            }
        }

        if (mChildTasks.size() != 0) {
            firstTask = mChildTasks.valueAt(mChildTasks.size() - 1).mTaskInfo.taskId;
        }

        return firstTask;
    }

    /**
     * Needs mRootTaskInfo, which is set by onZoomEnter.
     */
    public boolean isWaitForFixRotationEnd() {
        return mRootTaskController.isWaitForFixRotationEnd(mRootTaskInfo.displayId);
    }

    public void notifyZoomRotateChanged(int currRotation, int destRotation,
            OplusZoomTaskInfo sCurrentZoomTaskInfo) {
        mRootTaskController.notifyZoomRotateChanged(currRotation, destRotation, sCurrentZoomTaskInfo);
    }

    /**
     * Besides informing the controller, the info is stored in ZoomUtil's static field and its
     * scale rect in TransitionUtil, so other readers see this latest state.
     */
    public void notifyZoomStateChange(OplusZoomTaskInfo sCurrentZoomTaskInfo) {
        mRootTaskController.notifyZoomStateChange(sCurrentZoomTaskInfo);
        ZoomUtil.sCurrentZoomTaskInfo = sCurrentZoomTaskInfo;
        TransitionUtil.setOplusZoomTaskScaleRect(sCurrentZoomTaskInfo.scaleRect);
    }

    public void onConfigChanged(Configuration newConfig) {
        // A null configuration is dropped rather than forwarded.
        if (newConfig != null) {
            mZoomStateManager.onConfigChanged(newConfig);
        }
    }

    public void onDisplayChanged(int displayId, int newRotation, Configuration newConfig) {
        // Events for any display other than the root task's are ignored; the same filter guards
        // the rotation and IME callbacks below.
        if (displayId != mRootTaskInfo.displayId) {
            return;
        }

        mZoomStateManager.onDisplayChanged(newRotation, newConfig);
    }

    public void onFixedRotationFinished(int displayId) {
        if (displayId != mRootTaskInfo.displayId) {
            return;
        }

        mZoomStateManager.onFixedRotationFinished();
    }

    public void onFixedRotationStarted(int displayId, int newRotation) {
        if (displayId != mRootTaskInfo.displayId) {
            return;
        }

        mZoomStateManager.onFixedRotationStarted(newRotation);
    }

    public void onImePositionChanged(int displayId, boolean shown, int imeShownHeight, boolean animation) {
        if (displayId != mRootTaskInfo.displayId) {
            return;
        }

        mZoomStateManager.onImePositionChanged(shown, imeShownHeight, animation);
    }

    public void onRecentHomeClicked() {
        mZoomStateManager.onRecentHomeClicked();
    }

    public void onRotateDisplay(int displayId, int fromRotation, int toRotation,
            DisplayAreaInfo displayAreaInfo, WindowContainerTransaction wct) {
        if (displayId != mRootTaskInfo.displayId) {
            return;
        }

        mZoomStateManager.onRotateDisplay(fromRotation, toRotation, wct);
    }

    public void onSplitDragAnimationEnd(boolean needReset) {
        mZoomStateManager.onSplitDragAnimationEnd(needReset);
    }

    public void onSplitDragAnimationStart(boolean needReset) {
        mZoomStateManager.onSplitDragAnimationStart(needReset);
    }

    /**
     * The root task itself is not kept as a child; each new child is recorded and the overall
     * visibility and focus recomputed.
     */
    public void onTaskAppeared(ActivityManager.RunningTaskInfo taskInfo, SurfaceControl leash) {
        if (mRootTaskInfo.taskId != taskInfo.taskId) {
            initChildTask(taskInfo, leash);
            updateChildTaskVisibilityIfNeed();
            updateChildTaskFocusStateIfNeed();
        }
    }

    public void onTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo, SurfaceControl leash) {
        // Root task updates replace mRootTaskInfo, so later display filters use its current
        // display id.
        if (mRootTaskInfo.taskId == taskInfo.taskId) {
            mRootTaskInfo = taskInfo;
            mZoomStateManager.onTaskInfoChanged(taskInfo);
        } else {
            // An unrecorded child is treated as newly appeared, so info changes do not depend on a
            // prior onTaskAppeared.
            if (!mChildTasks.contains(taskInfo.taskId)) {
                initChildTask(taskInfo, leash);
            } else {
                onChildTaskInfoChanged(taskInfo);
            }
        }

        // Runs after root updates as well as child updates.
        updateChildTaskVisibilityIfNeed();
        updateChildTaskFocusStateIfNeed();
    }

    /**
     * Ids not recorded as children, including the root task, change nothing.
     */
    public void onTaskVanished(ActivityManager.RunningTaskInfo taskInfo) {
        if (mChildTasks.contains(taskInfo.taskId)) {
            mChildTasks.remove(taskInfo.taskId);
            updateChildTaskVisibilityIfNeed();
            updateChildTaskFocusStateIfNeed();
        }
    }

    @Override
    public void onTransitionCancel(int transitionType, int zoomTaskId) {
        // Only the zoom task this manager owns is handled.
        if (mRootTaskInfo.taskId != zoomTaskId) {
            return;
        }

        mZoomStateManager.cancelRemoteTransition(transitionType);
    }

    @Override
    public boolean onTransitionStart(int transitionType, int zoomTaskId, RemoteAnimationTarget[] app,
            ZoomTransitionController.FinishCallback finishCallback) {
        // Returning false tells the transition controller this manager did not take the
        // transition; otherwise the state manager decides.
        if (mRootTaskInfo.taskId != zoomTaskId) {
            return false;
        }

        return mZoomStateManager.startRemoteTransition(transitionType, app, finishCallback);
    }

    /**
     * mRootTaskInfo is set before the manager is built so display filters work once it starts;
     * each session gets a new manager, while the child map and cached visibility and focus are
     * left as they were.
     */
    public void onZoomEnter(OplusZoomTaskInfo zoomTaskInfo,
            ActivityManager.RunningTaskInfo taskInfo, SurfaceControl leash) {
        mRootTaskInfo = taskInfo;
        mZoomStateManager = new ZoomStateManager(mContext, mSyncQueue, mMainExecutor,
                mAnimExecutor, mUiManager, this);
        mZoomStateManager.onZoomEnter(zoomTaskInfo, taskInfo, leash);
    }

    public void onZoomExit(ActivityManager.RunningTaskInfo taskInfo) {
        mZoomStateManager.onZoomExit(taskInfo);
        // Dropped after the exit call, so later forwarding calls need a new onZoomEnter.
        mZoomStateManager = null;
    }

    public void onZoomTaskChanged(OplusZoomTaskInfo zoomTaskInfo) {
        mZoomStateManager.onZoomInfoChanged(zoomTaskInfo);
    }

    public void onZoomTaskEvent(int eventCode) {
        mZoomStateManager.onZoomTaskEvent(eventCode);
    }

    public void requestAnimationStart() {
        mRootTaskController.requestAnimationStart();
    }

    public void requestChangeZoomState(int state, boolean animation, boolean notifyResult) {
        // Goes through the state manager's request path for changes that come from outside it.
        mZoomStateManager.requestChangeZoomStateFromOutside(state, animation, notifyResult);
    }

    public void requestChangeZoomTask(WindowContainerToken currZoomWct, int newZoomTaskId,
            boolean moveHome) {
        mRootTaskController.requestChangeZoomTask(currZoomWct, newZoomTaskId, moveHome);
    }

    public void setInputToken(WindowContainerToken wct, IBinder token) {
        mRootTaskController.setInputToken(wct, token);
    }

    public boolean startAnimation(SurfaceControl.Transaction transaction,
            SurfaceControl inputSurface, Transitions.TransitionFinishCallback finishCallback) {
        // The state manager's result is returned unchanged to the caller.
        return mZoomStateManager.startTransition(transaction, inputSurface, finishCallback);
    }
}
