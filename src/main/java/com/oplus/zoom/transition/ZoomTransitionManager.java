/*
 * Runs zoom-window surface animations one after another through a single ZoomWindowAnimator. Three
 * entry points (a remote-animation path, a direct path and a shell-transition path) each wrap a
 * request in an ActiveTransition keyed by a rising sequence id. Each entry point starts the
 * request at once if nothing is held, or queues it otherwise. The animator reports back to that
 * ActiveTransition; a normal end removes the entry and starts the oldest queued one, while
 * cancelTransition cancels every entry and empties the queue. Every animation is driven through
 * one shared SurfaceControl.Transaction, and queue changes happen under the lock of
 * mRunningTransition.
 */
package com.oplus.zoom.transition;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;

import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.transition.Transitions;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.zoom.OplusZoomFeature;
import com.oplus.zoom.animation.ZoomAnimationInfo;
import com.oplus.zoom.animation.ZoomAnimationUtils;
import com.oplus.zoom.animation.ZoomWindowAnimator;
import com.oplus.zoom.common.LogD;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.zoomstate.ZoomStateManager;

public class ZoomTransitionManager {
    private static final String TAG = "ZoomAnimation";
    /**
     * Doubles as queue and lock. SparseArray keeps keys sorted ascending, so with rising sequence
     * ids valueAt(0) is the earliest entry. The animating entry stays here until it ends, so a
     * nonzero size means something is running or waiting.
     */
    private final SparseArray<ActiveTransition> mRunningTransition = new SparseArray<ActiveTransition>();
    private final ZoomWindowAnimator mAnimator;
    private final ZoomStateManager mZoomStateManager;
    private final ShellExecutor mMainExecutor;
    private final ShellExecutor mAnimExecutor;
    /**
     * One transaction is handed to every animation; ActiveTransition.start merges any shell start
     * transaction into it.
     */
    private SurfaceControl.Transaction mTransaction;
    /**
     * Incremented under the lock before each new ActiveTransition and used as its key, so later
     * requests sort after earlier ones.
     */
    private int mSeqId;
    /**
     * Volatile because isTransitionRunning reads it without the lock. It is set true on every
     * enqueue and cleared only when the queue drains or is cancelled.
     */
    private volatile boolean mHasTransitionRunning = false;
    /**
     * Only stored and returned in this class.
     */
    private boolean mForceHideZoomWindow;

    public ZoomTransitionManager(Context context, ZoomStateManager stateManager,
            ShellExecutor mainExecutor, ShellExecutor animExecutor) {
        mZoomStateManager = stateManager;
        mMainExecutor = mainExecutor;
        mAnimExecutor = animExecutor;
        mTransaction = new SurfaceControl.Transaction();
        mAnimator = new ZoomWindowAnimator(context, this, animExecutor);
    }

    /**
     * With canceled true this does nothing, so cancelTransition can loop over the array while each
     * cancel calls back here; that caller clears the array itself.
     */
    private void onTransitionEnd(int seqId, boolean canceled) {
        synchronized (mRunningTransition) {
            if (!canceled) {
                if (mRunningTransition.contains(seqId)) {
                    mRunningTransition.remove(seqId);
                }
                // schedule next transition
                startNextTransition();
            }
        }
    }

    private void startNextTransition() {
        synchronized (mRunningTransition) {
            if (mRunningTransition.size() != 0) {
                // After the finished key is removed, index 0 is the smallest remaining id. For
                // example, with entries 3, 4 and 5, ending 3 leaves 4 at index 0, and 4 is
                // started.
                final ActiveTransition pendingTransition = mRunningTransition.valueAt(0);
                if (pendingTransition != null) {
                    pendingTransition.start();
                    LogD.d(TAG, "startNextTransition");
                }
            } else {
                mHasTransitionRunning = false;
                LogD.d(TAG, "next transition is null set mHasTransitionRunning to false");
            }
        }
    }

    /**
     * Each cancel re-enters this monitor through onTransitionEnd(seqId, true). Java monitors are
     * reentrant, and that call leaves the array untouched, so the indices stay valid until the
     * clear below.
     */
    public void cancelTransition() {
        synchronized (mRunningTransition) {
            for (int i = 0; i < mRunningTransition.size(); i++) {
                final ActiveTransition activeTransition = mRunningTransition.valueAt(i);
                if (activeTransition != null) {
                    activeTransition.cancel();

                }
            }
            mRunningTransition.clear();
            mHasTransitionRunning = false;
            LogD.d(TAG, "cancelTransition mHasTransitionRunning = " + mHasTransitionRunning);
        }
    }

    public boolean isForceHideZoomWindow() {
        return mForceHideZoomWindow;
    }

    public boolean isTransitionRunning() {
        LogD.d(TAG, "isTransitionRunning mHasTransitionRunning = " + mHasTransitionRunning);
        return mHasTransitionRunning;
    }

    public void setForceHideZoomWindow(boolean forceHideZoomWindow) {
        this.mForceHideZoomWindow = forceHideZoomWindow;
    }

    public boolean startRemoteTransition(int transit, RemoteAnimationTarget[] targets,
            SurfaceControl drivingLeash, Rect bound,
            final ZoomTransitionController.FinishCallback transitionFinishCallback) {
        // The animation description comes from the state manager, not from the caller.
        ZoomAnimationInfo animInfo = mZoomStateManager.getZoomWindowAnimInfo();
        if (animInfo == null) {
            LogD.w(TAG, "startRemoteTransition no need to start a animation");
            return false;
        } else {
            // Type 104 returns true without animating, so the caller sees the request as handled
            // and transitionFinishCallback is not invoked here.
            if (104 == animInfo.getType()) {
                LogD.d(TAG, "skip transition:" + animInfo.getType());
                return true;
            }
            synchronized (mRunningTransition) {
                final ActiveTransition pendingTransition = new ActiveTransition(
                        ++mSeqId, drivingLeash, animInfo, bound);
                // On this path, drag-background release goes to the OplusZoomFeature singleton,
                // and the end is reported to the remote controller's callback.
                pendingTransition.setFinishCallback(new FinishCallback() {
                    @Override
                    public void notifyReleaseDragBg() {
                        LogD.d(TAG, "notifyReleaseDragBg remote");
                        OplusZoomFeature.getInstance().release();
                    }

                    @Override
                    public void onTransitionEnd() {
                        transitionFinishCallback.onAnimationFinish();
                    }
                });
                pendingTransition.setAnimTarget(targets);
                if (mRunningTransition.size() == 0) {
                    pendingTransition.start();
                    mRunningTransition.put(mSeqId, pendingTransition);
                    LogD.d(TAG, "startRemoteTransition");
                } else {
                    mRunningTransition.put(mSeqId, pendingTransition);
                    LogD.d(TAG,
                            "RemoteTransition running, put transition in mRunningTransition : mSeqId= "
                                    + mSeqId);
                }
                mHasTransitionRunning = true;
            }
            return true;
        }
    }

    /**
     * Filters before queuing. For example, type 150 returns early, type 106 goes on unless on a
     * tablet from a package other than android or systemui, and type 250 goes on.
     */
    public void startTransition(ZoomAnimationInfo animInfo, SurfaceControl rootLeash, Rect bound) {
        if (animInfo == null) {
            LogD.d(TAG, "can not start surface animation");
            return;
        } else if (animInfo.getType() < 200 &&
                animInfo.getType() != 106) {
            LogD.d(TAG, "type < TRANSIT_SCALE_AND_POSITION, go to start window Transition");
            return;
        } else if (SplitToggleHelper.getInstance().isTabletDevice()
                && animInfo.getType() == 106) {
            if (!"android".equals(animInfo.getCallPkg())
                    && !"com.android.systemui".equals(animInfo.getCallPkg())) {
                LogD.d(TAG, "no zoom animation,pkg:" + animInfo.getCallPkg());
                return;
            }
        }
        // While the zoom state is exiting, only closing transition types are animated.
        if (mZoomStateManager.isExiting()
                && !ZoomAnimationUtils.isClosingTransition(animInfo.getType())) {
            LogD.d(TAG, "no zoom animation,exiting");
            return;
        }

        synchronized (mRunningTransition) {
            final ActiveTransition pendingTransition = new ActiveTransition(++mSeqId, rootLeash,
                    animInfo, bound);
            // On the direct path, start and finish are reported to the state manager, with the
            // finish receiving the same animInfo.
            pendingTransition.setFinishCallback(new FinishCallback() {
                @Override
                public void notifyReleaseDragBg() {
                    mZoomStateManager.onTransitionStart();
                }

                @Override
                public void onTransitionEnd() {
                    mZoomStateManager.onTransitionFinish(animInfo);
                }
            });
            if (mRunningTransition.size() == 0) {
                // zoomOrms runs only when a transition starts immediately; queued ones started
                // later by startNextTransition do not call it.
                ZoomUtil.zoomOrms();
                pendingTransition.start();
                mRunningTransition.put(mSeqId, pendingTransition);
                LogD.d(TAG, "startTransition");
            } else {
                mRunningTransition.put(mSeqId, pendingTransition);
                LogD.d(TAG,
                        "transition running, put transition in mRunningTransition : mSeqId= "
                                + mSeqId);
            }
            mHasTransitionRunning = true;
        }
    }

    /**
     * Shell-transition path. It returns false when there is no animation info or root leash. No
     * FinishCallback is set, so notifyReleaseDragBg does nothing and the end is reported only
     * through the Transitions callback.
     */
    public boolean startTransition(SurfaceControl.Transaction startT, SurfaceControl taskLeash,
            SurfaceControl rootLeash, Transitions.TransitionFinishCallback callback) {
        final ZoomAnimationInfo animInfo = mZoomStateManager.getZoomWindowAnimInfo();
        if (animInfo == null || rootLeash == null) {
            LogD.d(TAG, "can not startTransition animInfo = " + animInfo);
            return false;
        } else {
            synchronized (mRunningTransition) {
                final ActiveTransition pendingTransition = new ActiveTransition(++mSeqId, rootLeash,
                        animInfo, mZoomStateManager.getCurrentBound());
                pendingTransition.setTaskLeash(taskLeash);
                pendingTransition.setTransitionFinishCallback(callback);
                pendingTransition.setStartTransition(startT);
                if (mRunningTransition.size() == 0) {
                    ZoomUtil.zoomOrms();
                    pendingTransition.start();
                    mRunningTransition.put(mSeqId, pendingTransition);
                    LogD.d(TAG, "startTransition for rootLeash = " + rootLeash);
                } else {
                    mRunningTransition.put(mSeqId, pendingTransition);
                    LogD.d(TAG,
                            "transition running, TransitionFinishCallback, put transition in mRunningTransition : mSeqId= "
                                    + mSeqId);
                }
                mHasTransitionRunning = true;
            }
            return true;
        }
    }

    /**
     * One queued or running animation. It holds what the animator needs and the callbacks to fire
     * when it ends; the animator calls it back as the ZoomAnimationCallback.
     */
    public final class ActiveTransition implements ZoomWindowAnimator.ZoomAnimationCallback {
        int seqId;
        ZoomAnimationInfo animInfo;
        /**
         * running is set by start; cancel makes a later onAnimationEnd skip its end handling.
         */
        boolean running = false;
        boolean cancel = false;
        FinishCallback finishCallback;
        RemoteAnimationTarget[] targets;
        SurfaceControl rootTaskSurface;
        SurfaceControl taskSurface;
        Rect taskBound;
        SurfaceControl.Transaction mStartT;
        Transitions.TransitionFinishCallback transitionFinishCallback;

        public ActiveTransition(int seqId, SurfaceControl rootTaskSurface,
                ZoomAnimationInfo animInfo, Rect bound) {
            this.seqId = seqId;
            this.rootTaskSurface = rootTaskSurface;
            this.animInfo = animInfo;
            this.taskBound = bound;
        }

        public void setFinishCallback(FinishCallback finishCallback) {
            this.finishCallback = finishCallback;
        }

        public void setAnimTarget(RemoteAnimationTarget[] targets) {
            this.targets = targets;
        }

        public void setTaskLeash(SurfaceControl taskSurface) {
            this.taskSurface = taskSurface;
        }

        public void setStartTransition(SurfaceControl.Transaction startT) {
            this.mStartT = startT;
        }

        public void setTransitionFinishCallback(
                Transitions.TransitionFinishCallback transitionFinishCallback) {
            this.transitionFinishCallback = transitionFinishCallback;
        }

        public void start() {
            // The shell start transaction's pending changes are moved into the shared transaction
            // that the animator receives.
            if (mStartT != null) {
                LogD.d(TAG, " will merge " + mStartT + " to " + mTransaction);
                mTransaction.merge(mStartT);
            }
            mAnimator.startAnimation(animInfo, taskBound, rootTaskSurface, mTransaction, this);
            running = true;
        }

        public void cancel() {
            cancel = true;
            // Only a started entry has an animation to stop; a queued one just fires its
            // callbacks.
            if (running) {
                mAnimator.cancelAnimation();
            }
            if (finishCallback != null) {
                finishCallback.onTransitionEnd();
            }
            // The Transitions callback fires only in shell-transition mode and is posted to the
            // main executor.
            if (transitionFinishCallback != null && Transitions.ENABLE_SHELL_TRANSITIONS) {
                mMainExecutor.execute(this::invokeCancelCallback);
            }
            // Passing canceled true neither removes this entry nor starts the next one;
            // cancelTransition clears the array afterward.
            onTransitionEnd(seqId, true);
        }

        private void invokeCancelCallback() {
            // Both the cancel and end paths finish the shell transition with a null transaction.
            transitionFinishCallback.onTransitionFinished(null);
        }

        private void invokeEndCallback() {
            transitionFinishCallback.onTransitionFinished(null);
        }

        /**
         * ZoomAnimationCallback interface
         */
        @Override
        public void notifyReleaseDragBg() {
            LogD.d(TAG, "notifyReleaseDragBg ");
            if (finishCallback != null) {
                finishCallback.notifyReleaseDragBg();
            }
        }

        @Override
        public void onAnimationStart(SurfaceControl rootSurface, SurfaceControl.Transaction transaction) {
            LogD.d(TAG, "onAnimationStart, seqId: " + seqId);
            // Opening types show the zoom decor view in the animation transaction. Closing types
            // hide it and turn off the shadow-radius readiness.
            if (ZoomAnimationUtils.isOpeningTransition(animInfo.getType())) {
                mZoomStateManager.showZoomDecorView(transaction);
            } else if (ZoomAnimationUtils.isClosingTransition(animInfo.getType())) {
                mZoomStateManager.hideZoomDecorView(transaction);
                mZoomStateManager.setReadyForShadowsRadius(false);
            }

            // In legacy remote-animation mode, each non-null target leash is made fully opaque.
            if (targets != null && !Transitions.ENABLE_SHELL_TRANSITIONS) {
                for (RemoteAnimationTarget target : targets) {
                    if (target == null) {
                        continue;
                    }
                    SurfaceControl leash = target.leash;
                    if (leash != null) {
                        transaction.setAlpha(leash, 1f);
                    }
                }
            }

            // In shell mode, the task surface is made visible and, if the root leash is valid,
            // reparented under it so it follows the root's animated transform.
            if (taskSurface != null && taskSurface.isValid() && Transitions.ENABLE_SHELL_TRANSITIONS) {
                transaction.setAlpha(taskSurface, 1f);
                if (rootTaskSurface != null && rootTaskSurface.isValid()) {
                    transaction.reparent(taskSurface, rootTaskSurface);
                }
            }
        }

        @Override
        public void onAnimationCancel(SurfaceControl rootSurface, SurfaceControl.Transaction transaction) {
            LogD.d(TAG, "onAnimationCancel, seqId: " + seqId);
        }

        @Override
        public void onAnimationEnd(SurfaceControl rootSurface, SurfaceControl.Transaction transaction) {
            LogD.d(TAG, "onAnimationEnd, seqId: " + seqId);
            // This runs before the cancel check, so a cancelled opening animation still marks
            // shadows as ready.
            if (ZoomAnimationUtils.isOpeningTransition(animInfo.getType())) {
                mZoomStateManager.setReadyForShadowsRadius(true);
            }
            // cancel() has already fired the callbacks, so firing them again here is avoided.
            if (cancel) {
                return;
            }
            if (finishCallback != null) {
                finishCallback.onTransitionEnd();
            }
            if (transitionFinishCallback != null && Transitions.ENABLE_SHELL_TRANSITIONS) {
                mMainExecutor.execute(this::invokeEndCallback);
            }
            // Removes this entry and starts the next queued one, or clears mHasTransitionRunning
            // if none remain.
            onTransitionEnd(seqId, false);
        }
    }

    /**
     * Per-request hooks that let each entry point route drag-background release and transition end
     * to its own receiver.
     */
    public interface FinishCallback {
        void onTransitionEnd();

        void notifyReleaseDragBg();
    }

}
