/*
 * Tracks one recents animation at a time, from the first gesture until it finishes or is canceled.
 * startRecentsAnimation ends or clears any earlier animation, builds new callbacks that notify the
 * gesture state, this manager and an optional listener, and then launches the recents activity.
 * Through its own listener role the manager stores the controller and targets when the animation
 * starts. Any cancel or finish leads to cleanUpRecentsAnimation, which releases the targets and
 * resets all shared state. continueRecentsAnimation moves the same callbacks to a later gesture,
 * so that gesture joins the running animation instead of starting a new one.
 */
package com.android.quickstep;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.android.launcher3.util.Executors;
import com.android.quickstep.touch.TaskWindowSpringScrollController;

/**
 * Starts the recents animation of a gesture and keeps it, so a following gesture can continue
 * it and the service can finish or cancel it.
 */
public class TaskAnimationManager extends OplusBaseTaskAnimationManager
        implements RecentsAnimationCallbacks.RecentsAnimationListener {

    /** Whether the recents animation runs through shell transitions. */
    public static final boolean ENABLE_SHELL_TRANSITIONS = true;

    public final Context mCtx;
    /**
     * Built with this manager in the constructor, so it exists exactly as long as the manager
     * does.
     */
    private final TaskWindowSpringScrollController mTaskWindowSpringScrollerController;

    /**
     * Set only in onRecentsAnimationStart and cleared in cleanUpRecentsAnimation, so it is
     * non-null exactly while an animation runs; isRecentsAnimationRunning depends on this.
     */
    @Nullable
    private RecentsAnimationController mController;
    /**
     * Set as soon as a start is requested, before any controller arrives, so callbacks without a
     * controller mean a start is still pending.
     */
    @Nullable
    private RecentsAnimationCallbacks mCallbacks;
    @Nullable
    private RecentsAnimationTargets mTargets;
    /**
     * The gesture currently registered on mCallbacks; continueRecentsAnimation removes it before
     * adding the next one.
     */
    private GestureState mLastGestureState = GestureState.DEFAULT_STATE;
    @Nullable
    private RecentsAnimationCallbacks.RecentsAnimationListener mStateListener;
    @Nullable
    private Runnable mLiveTileCleanUpHandler;
    private boolean mLiveTileRestartListenerEnabled;
    /**
     * False from a start request until cleanup, so it is true whenever no animation is requested
     * or running.
     */
    private boolean mRecentsAnimationFinished = true;
    private boolean mDividerShown = true;

    public TaskAnimationManager(Context ctx) {
        mCtx = ctx;
        mTaskWindowSpringScrollerController = new TaskWindowSpringScrollController(this);
    }

    public TaskWindowSpringScrollController getTaskWindowSpringScrollerController() {
        return mTaskWindowSpringScrollerController;
    }

    /**
     * Starts the recents activity for the gesture; the listener, if any, hears of the animation.
     */
    public RecentsAnimationCallbacks startRecentsAnimation(GestureState gestureState,
            Intent intent, @Nullable RecentsAnimationCallbacks.RecentsAnimationListener listener) {
        // If an animation is running, it is finished back to the app, which also cleans up; if
        // only callbacks are pending, they are cleared so their listeners do not hear the new
        // animation.
        if (mController != null) {
            finishRunningRecentsAnimation(false);
        } else if (mCallbacks != null) {
            cleanUpRecentsAnimation();
        }
        SystemUiProxy systemUiProxy = SystemUiProxy.INSTANCE.get(mCtx);
        RecentsAnimationCallbacks newCallbacks = new RecentsAnimationCallbacks(systemUiProxy,
                false);
        mCallbacks = newCallbacks;
        mLastGestureState = gestureState;
        mRecentsAnimationFinished = false;
        newCallbacks.addListener(gestureState);
        // Registering the manager itself is what lets onRecentsAnimationStart store the controller
        // and targets.
        newCallbacks.addListener(this);
        if (listener != null) {
            newCallbacks.addListener(listener);
        }
        gestureState.setState(GestureState.STATE_RECENTS_ANIMATION_INITIALIZED);
        ActivityOptions options = ActivityOptions.makeBasic();
        startRecentsActivityWithCallback(intent, SystemClock.uptimeMillis(), options,
                newCallbacks);
        return newCallbacks;
    }

    /** Hands the running animation to the next gesture and returns its callbacks. */
    @Override
    public RecentsAnimationCallbacks continueRecentsAnimation(GestureState gestureState) {
        super.continueRecentsAnimation(gestureState);
        // Null when no animation was requested or it was already cleaned up; the caller then gets
        // null back.
        if (mCallbacks == null) {
            return null;
        }
        mCallbacks.removeListener(mLastGestureState);
        mLastGestureState = gestureState;
        mCallbacks.addListener(gestureState);
        // The new gesture joins an animation already requested, so it gets both flags at once
        // rather than waiting for a start event.
        gestureState.setState(GestureState.STATE_RECENTS_ANIMATION_INITIALIZED
                | GestureState.STATE_RECENTS_ANIMATION_STARTED);
        return mCallbacks;
    }

    /** Adds a listener (usually the swipe handler) that should hear of the running animation. */
    public void notifyRecentsAnimationState(
            RecentsAnimationCallbacks.RecentsAnimationListener listener) {
        // Stored even when no callbacks exist; cleanUpRecentsAnimation clears it again.
        mStateListener = listener;
        if (mCallbacks == null) {
            return;
        }
        mCallbacks.addListener(listener);
        // Replays the start to a listener that arrives late, so it still receives the controller
        // and targets.
        if (mController != null && mTargets != null) {
            listener.onRecentsAnimationStart(mController, mTargets);
        }
    }

    @Override
    public RecentsAnimationCallbacks getCallbacks() {
        return mCallbacks;
    }

    @Nullable
    public RecentsAnimationCallbacks getCurrentCallbacks() {
        return mCallbacks;
    }

    @Nullable
    public RecentsAnimationController getController() {
        return mController;
    }

    public GestureState getLastGestureState() {
        return mLastGestureState;
    }

    public boolean isRecentsAnimationRunning() {
        return mController != null;
    }

    public boolean isRecentsAnimationAlreadyFinished() {
        return mRecentsAnimationFinished;
    }

    /** Finishes the running animation, to home or back to the app. */
    public void finishRunningRecentsAnimation(boolean toHome) {
        if (mController != null) {
            // Kept in a local because cleanUpRecentsAnimation, called below, nulls mController
            // before the posted finish runs.
            RecentsAnimationController controller = mController;
            if (mCallbacks != null) {
                // Listeners hear of the cancel, along with the direction, before the finish itself
                // is posted.
                mCallbacks.notifyAnimationCanceled(controller, toHome);
            }
            Executors.MAIN_EXECUTOR.execute(() -> {
                if (toHome) {
                    controller.finishAnimationToHome(true);
                } else {
                    controller.finishAnimationToApp();
                }
            });
            // Cleanup runs right away, ahead of the finish posted to the main executor.
            cleanUpRecentsAnimation();
        }
    }

    /** Cancels the animation the shell started, as when shell itself ends the transition. */
    public void cancelRecentsAnimationByWmShell() {
        if (mCallbacks != null) {
            // mController may still be null here if the shell cancels before the start arrived.
            mCallbacks.notifyAnimationCanceled(mController, false);
        }
        cleanUpRecentsAnimation();
    }

    public void setLiveTileCleanUpHandler(Runnable cleanUpHandler) {
        mLiveTileCleanUpHandler = cleanUpHandler;
    }

    public void enableLiveTileRestartListener() {
        mLiveTileRestartListenerEnabled = true;
    }

    /** Records whether the split divider is shown, so it can be restored after the gesture. */
    public void resetDividerShownState(boolean shown) {
        mDividerShown = shown;
    }

    @Override
    public void cleanUpRecentsAnimation() {
        // The handler runs at most once and is then dropped.
        if (mLiveTileCleanUpHandler != null) {
            mLiveTileCleanUpHandler.run();
            mLiveTileCleanUpHandler = null;
        }
        if (mCallbacks != null) {
            // Removing every listener keeps late events from the old animation away from the
            // gesture and the swipe handler.
            mCallbacks.removeAllListeners();
        }
        if (mTargets != null) {
            mTargets.release();
        }
        mController = null;
        mCallbacks = null;
        mTargets = null;
        mStateListener = null;
        mLiveTileRestartListenerEnabled = false;
        mRecentsAnimationFinished = true;
    }

    @Override
    public void onRecentsAnimationStart(RecentsAnimationController controller,
            RecentsAnimationTargets targets) {
        mController = controller;
        mTargets = targets;
    }

    @Override
    public void onRecentsAnimationCanceled(
            java.util.HashMap<Integer, com.android.systemui.shared.recents.model.ThumbnailData>
                    thumbnailDatas) {
        cleanUpRecentsAnimation();
    }

    @Override
    public void onRecentsAnimationFinished(RecentsAnimationController controller) {
        cleanUpRecentsAnimation();
    }
}
