/*
 * Routes window-manager shell transitions that involve zoom-mode tasks, windowing mode 100, to
 * per-root-task animators, and tracks remote animations until every listener that accepted one
 * reports back. handleRequest claims certain zoom and rotation requests, and startAnimation hands
 * each zoom change's leash to the root task manager of its parent task. onRemoteTransitionStart
 * groups targets by parent task id and offers each group to the registered listeners. It records
 * the parents that were accepted in a RemoteTransition stored under the transition's task id.
 * Finish callbacks remove those parents, and ZoomController.onTransitionEnd fires once none remain
 * or none were accepted.
 */
package com.oplus.zoom.transition;

import android.app.ActivityManager;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.window.TransitionInfo;
import android.window.TransitionRequestInfo;
import android.window.WindowContainerTransaction;

import com.android.systemui.shared.system.ChangeIndexHelper;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.transition.Transitions;
import com.oplus.zoom.ZoomController;
import com.oplus.zoom.ZoomRootTaskController;
import com.oplus.zoom.common.LogD;

import java.util.concurrent.CopyOnWriteArraySet;

public class ZoomTransitionController implements Transitions.TransitionHandler {
    private static final String TAG = "ZoomAnimation";

    /**
     * onTransitionStart returns true to take the targets of one parent task; the FinishCallback it
     * receives must be invoked later, or the transition never ends.
     */
    public interface IZoomTransitionListener {
        boolean onTransitionStart(int taskId, int seqId, RemoteAnimationTarget[] targets,
                FinishCallback callback);

        void onTransitionCancel(int taskId, int seqId);
    }

    public interface FinishCallback {
        void onAnimationFinish();
    }

    /**
     * Holds the parent task ids whose listeners still owe a finish callback; the transition is
     * done when the set is empty.
     */
    public final class RemoteTransition {
        /**
         * A copy-on-write set lets onRemoteTransitionCancel iterate it while finish callbacks
         * remove entries.
         */
        final CopyOnWriteArraySet<Integer> handlers = new CopyOnWriteArraySet<>();
        int seqId;

        public RemoteTransition(int taskId) {
            seqId = taskId;
        }

        public void addHandler(Integer seqId) {
            handlers.add(seqId);
        }

        public boolean allDone() {
            return handlers.isEmpty();
        }

        public CopyOnWriteArraySet<Integer> getHandlers() {
            return handlers;
        }

        public boolean hasHandler(Integer seqId) {
            return handlers.contains(seqId);
        }

        public void removeHandler(Integer seqId) {
            handlers.remove(seqId);
        }
    }

    /**
     * Listeners keyed by the id given at registration; onRemoteTransitionStart tries them in
     * ascending key order.
     */
    private final SparseArray<IZoomTransitionListener> mTransitionListener = new SparseArray<>();
    /**
     * Pending remote transitions keyed by the task id passed to onRemoteTransitionStart.
     */
    private final SparseArray<RemoteTransition> mRunningTransition = new SparseArray<>();
    private ZoomController mZoomController;
    private ShellExecutor mAnimExecutor;
    private final Transitions mTransition;
    private ZoomRootTaskController mZoomRootTaskController;

    public ZoomTransitionController(ZoomController controller, Transitions transitions,
            ShellExecutor executor, ZoomRootTaskController zoomRootTaskController) {
        mZoomController = controller;
        mAnimExecutor = executor;
        mTransition = transitions;
        // Registering here lets Transitions offer this handler requests and animations.
        mTransition.addHandler(this);
        mZoomRootTaskController = zoomRootTaskController;
    }

    /**
     * Returns an array as long as the input, with matches packed at the front and nulls after; for
     * parents [5, 7, 5] and parentTaskId 5 the result is [first, third, null].
     */
    private RemoteAnimationTarget[] collectTargetInSameParent(RemoteAnimationTarget[] targets,
                                                              int parentTaskId) {
        RemoteAnimationTarget[] filteredTargets = new RemoteAnimationTarget[targets.length];
        int index = 0;
        for (RemoteAnimationTarget target : targets) {
            if (target != null && target.taskInfo != null
                    && target.taskInfo.parentTaskId == parentTaskId) {
                filteredTargets[index] = target;
                index++;
            }
        }
        return filteredTargets;
    }

    private boolean isZoomTransitionChange(TransitionInfo.Change change) {
        // windowing mode 100 is the zoom window mode
        if (change.getTaskInfo() != null && change.getTaskInfo().getWindowingMode() == 100) {
            return change.getContainer() != null;
        }
        // Each non-zoom change is logged at warning level before it is rejected.
        LogD.w(TAG, "isZoomTransitionChange change = " + change);
        return false;
    }

    /**
     * A transition is refused when any flag bit in mask 0xb900 is set or its type is 5.
     */
    private boolean isZoomTransitionRequest(TransitionInfo info) {
        if ((info.getFlags() & 0xb900) != 0 || info.getType() == 5) {
            LogD.d(TAG, "info.getFlags =" + info.getFlags() + " info.getType = " + info.getType());
            return false;
        }
        return true;
    }

    /**
     * A non-null, empty WindowContainerTransaction tells Transitions this handler takes the
     * transition. That happens for a zoom-mode trigger task of type 3, 101 or 1, or for a type-6
     * request with no trigger task whose display rotation changes. Otherwise null passes it to
     * other handlers.
     */
    @Override
    public WindowContainerTransaction handleRequest(IBinder iBinder,
            TransitionRequestInfo transitionRequestInfo) {
        if (transitionRequestInfo.getTriggerTask() != null
                && transitionRequestInfo.getTriggerTask().getWindowingMode() == 100) {
            if (transitionRequestInfo.getType() == 3
                    || transitionRequestInfo.getType() == 101
                    || transitionRequestInfo.getType() == 1) {
                return new WindowContainerTransaction();
            }
        } else if (transitionRequestInfo.getTriggerTask() == null) {
            TransitionRequestInfo.DisplayChange displayChange =
                    transitionRequestInfo.getDisplayChange();
            if (transitionRequestInfo.getType() == 6 && displayChange != null
                    && displayChange.getStartRotation() != displayChange.getEndRotation()) {
                return new WindowContainerTransaction();
            }
        }
        return null;
    }

    /**
     * Called through the FinishCallback lambda, with the transition's task id first and the parent
     * id second; the end is reported only after the last parent has finished.
     */
    public void onRemoteAnimationFinish(int callbackSeqId, int taskId) {
        LogD.d(TAG, "onRemoteTransitionEnd");
        RemoteTransition runningTransition = mRunningTransition.get(callbackSeqId);
        if (runningTransition != null) {
            runningTransition.removeHandler(taskId);
            if (runningTransition.allDone()) {
                mRunningTransition.remove(callbackSeqId);
                mZoomController.onTransitionEnd(callbackSeqId);
            }
        }
    }

    /**
     * Notifies the listener registered under each pending handler id, then drops the entry even if
     * no transition was stored.
     */
    public void onRemoteTransitionCancel(int taskId, IRemoteAnimationFinishedCallback callback) {
        LogD.d(TAG, "onRemoteTransitionCancel");
        RemoteTransition runningTransition = mRunningTransition.get(taskId);
        if (runningTransition != null) {
            CopyOnWriteArraySet<Integer> handlers = runningTransition.getHandlers();
            for (Integer handlerId : handlers) {
                IZoomTransitionListener listener = mTransitionListener.get(handlerId);
                if (listener != null) {
                    listener.onTransitionCancel(taskId, handlerId);
                }
            }
        }
        mRunningTransition.remove(taskId);
    }

    /**
     * A parent joins the set only when a listener accepts it, so a parent that no listener takes
     * is offered again for its later targets.
     */
    public void onRemoteTransitionStart(int taskId, RemoteAnimationTarget[] targets) {
        LogD.d(TAG, "onRemoteTransitionStart");
        RemoteTransition runningTransition = new RemoteTransition(taskId);
        for (RemoteAnimationTarget target : targets) {
            if (target != null && target.taskInfo != null) {
                if (runningTransition.hasHandler(target.taskInfo.parentTaskId)) {
                    continue;
                }
                int handlerTaskId = target.taskInfo.parentTaskId;
                RemoteAnimationTarget[] targetCollection =
                        collectTargetInSameParent(targets, handlerTaskId);
                // The first listener that returns true owns this parent; later listeners are not
                // asked.
                for (int i = 0; i < mTransitionListener.size(); i++) {
                    IZoomTransitionListener listener = mTransitionListener.valueAt(i);
                    LogD.d(TAG, "target parentTaskId: " + handlerTaskId);
                    if (listener != null && listener.onTransitionStart(taskId,
                            handlerTaskId, targetCollection, () ->
                            onRemoteAnimationFinish(taskId, handlerTaskId))) {
                        runningTransition.addHandler(handlerTaskId);
                        break;
                    }
                }
            }
        }

        // If no listener accepted anything, nothing will call back, so the end is reported at
        // once.
        if (!runningTransition.allDone()) {
            mRunningTransition.put(taskId, runningTransition);
        } else {
            mZoomController.onTransitionEnd(taskId);
        }
    }

    /**
     * Registering under an existing id replaces the earlier listener.
     */
    public void registerTransitionListener(int taskId, IZoomTransitionListener listener) {
        LogD.d(TAG, "registerTransitionListener taskId = " + taskId);
        mTransitionListener.put(taskId, listener);
    }

    /**
     * Returns true only when at least one root task manager started an animation. In that case
     * finishCallback passes to those managers.
     */
    @Override
    public boolean startAnimation(IBinder transition, TransitionInfo info,
            SurfaceControl.Transaction t, SurfaceControl.Transaction finishT,
            Transitions.TransitionFinishCallback finishCallback) {
        if (!isZoomTransitionRequest(info)) return false;
        // The outer loop only checks that some change is in zoom mode; the first such change runs
        // the inner pass and returns.
        for (int i = ChangeIndexHelper.lastChangeIndex(info, 1); i >= 0; --i) {
            TransitionInfo.Change change = info.getChanges().get(i);
            if (change.getTaskInfo() == null
                    || change.getTaskInfo().getWindowingMode() != 100) {
                continue;
            }
            // A one-element array lets the lambda below record its result; once any matching change
            // starts an animation, the result stays true.
            boolean[] animHandle = new boolean[]{false};
            // The inner pass walks every change from the lastChangeIndex position down to 0, not
            // only the one found above.
            for (int j = ChangeIndexHelper.lastChangeIndex(info, 1);
                 j >= 0; --j) {
                TransitionInfo.Change c = info.getChanges().get(j);
                // A change of mode 6 whose rotation differs makes the whole transition fall back
                // to other handlers, even after animations were started for earlier changes.
                if (c.getMode() == 6
                        && c.getStartRotation() != c.getEndRotation()) {
                    return false;
                }
                if (isZoomTransitionChange(c)) {
                    ActivityManager.RunningTaskInfo taskInfo = c.getTaskInfo();
                    if (taskInfo == null) {
                        continue;
                    }
                    // A parent id of 0 counts as having no parent task, so such changes are
                    // skipped.
                    int parentTaskId = taskInfo.hasParentTask() ? taskInfo.parentTaskId : 0;
                    if (parentTaskId == 0) {
                        continue;
                    }
                    SurfaceControl taskLeash = c.getLeash();
                    LogD.w(TAG, "ZoomTransitionController startAnimation taskLeash = " + taskLeash);
                    // Results are ORed, so one successful start among several parents is enough to
                    // return true.
                    mZoomRootTaskController.forSpecifiedRootTaskManager(parentTaskId, rootTaskManager -> {
                        LogD.w(TAG, "ZoomTransitionController startAnimation taskId = " + parentTaskId);
                        animHandle[0] |= rootTaskManager.startAnimation(t, taskLeash, finishCallback);
                    });
                }
            }
            boolean hasAnim = animHandle[0];
            // When nothing animates, the start transaction is still applied so the surfaces reach
            // their new state, although false is returned.
            if (!hasAnim) {
                LogD.w(TAG, " has no anim for this TransitionInfo" + info);
                t.apply();
            }
            return hasAnim;
        }
        return false;
    }

    /**
     * Passing this handler makes Transitions deliver the resulting animation to startAnimation
     * here.
     */
    public void startZoomTransition(int wmTransitionToken, WindowContainerTransaction wct) {
        mTransition.startTransition(wmTransitionToken, wct, this);
    }

    public void unRegisterTransitionListener(int taskId) {
        LogD.d(TAG, "unRegisterTransitionListener taskId = " + taskId);
        mTransitionListener.remove(taskId);
    }
}
