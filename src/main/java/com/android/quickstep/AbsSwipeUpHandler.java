/*
 * Each swipe-up flag is a single bit handed out in declaration order, and its name sits at the
 * matching index, so the MultiStateCallback can fire the finish routines once a full combination
 * of bits is set. The flow runs like this. onActivityInit and onLauncherStart bring the activity,
 * its recents view and the animation factory. onRecentsAnimationStart brings the controller and
 * the window targets. onGestureEnded goes through handleNormalGestureEnd and calculateEndTarget to
 * pick a target, then animateToProgressInternal animates mCurrentShift there. When GestureState
 * reports the animation and the scroll done, onSettledOnEndTarget sets the bits or resumes or
 * starts a task, and each path ends in the gesture end callback. Many public hooks return "not
 * handled" defaults for handlers built on this one.
 */
package com.android.quickstep;

import static com.android.quickstep.GestureState.GestureEndTarget.HOME;
import static com.android.quickstep.GestureState.GestureEndTarget.LAST_TASK;
import static com.android.quickstep.GestureState.GestureEndTarget.NEW_TASK;
import static com.android.quickstep.GestureState.GestureEndTarget.RECENTS;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.HapticFeedbackConstants;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;
import com.android.quickstep.util.ActiveGestureLog;
import com.android.quickstep.util.TaskViewSimulator;

import com.android.launcher3.statemanager.BaseState;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.quickstep.util.ActivityInitListener;
import com.android.quickstep.util.AnimatorControllerWithResistance;
import com.android.quickstep.util.MotionPauseDetector;
import com.android.quickstep.views.RecentsView;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * Drives one swipe up from an app: follows the finger with the app window and the activity's
 * overview, decides where the gesture ends, and finishes the recents animation there.
 */
public abstract class AbsSwipeUpHandler<T extends StatefulActivity<S>, Q extends RecentsView,
        S extends BaseState<S>> extends SwipeUpAnimationLogic
        implements RecentsAnimationCallbacks.RecentsAnimationListener,
        android.view.View.OnApplyWindowInsetsListener {

    private static final String TAG = "AbsSwipeUpHandler";

    /**
     * Names of the state flags in creation order: the name at index i belongs to flag 1 << i. This
     * list must be declared before the flags, because static fields initialize in text order and
     * each flag's initializer adds to it.
     */
    private static final ArrayList<String> STATE_NAMES = new ArrayList<>();

    /**
     * Hands each caller the next unused bit: the first call returns 1 << 0 = 1 and the fifth
     * returns 1 << 4 = 16. An int has only 32 positions, so a 32nd flag would land on the sign bit
     * and a 33rd would shift by 32, wrap to 1 and collide with STATE_LAUNCHER_PRESENT.
     */
    private static int getNextStateFlag(String name) {
        STATE_NAMES.add(name);
        return 1 << (STATE_NAMES.size() - 1);
    }

    // Launcher UI related states
    public static final int STATE_LAUNCHER_PRESENT = getNextStateFlag("STATE_LAUNCHER_PRESENT");
    public static final int STATE_LAUNCHER_STARTED = getNextStateFlag("STATE_LAUNCHER_STARTED");
    public static final int STATE_LAUNCHER_DRAWN = getNextStateFlag("STATE_LAUNCHER_DRAWN");
    public static final int STATE_LAUNCHER_BIND_TO_SERVICE =
            getNextStateFlag("STATE_LAUNCHER_BIND_TO_SERVICE");

    // Internal initialization states
    public static final int STATE_APP_CONTROLLER_RECEIVED =
            getNextStateFlag("STATE_APP_CONTROLLER_RECEIVED");

    // Interaction finish states
    public static final int STATE_SCALED_CONTROLLER_HOME =
            getNextStateFlag("STATE_SCALED_CONTROLLER_HOME");
    public static final int STATE_SCALED_CONTROLLER_RECENTS =
            getNextStateFlag("STATE_SCALED_CONTROLLER_RECENTS");
    public static final int STATE_HANDLER_INVALIDATED =
            getNextStateFlag("STATE_HANDLER_INVALIDATED");
    /**
     * Set by onGestureStarted once the finger passes the slop; isGestureNotFinish reads it
     * together with STATE_GESTURE_COMPLETED.
     */
    public static final int STATE_GESTURE_STARTED = getNextStateFlag("STATE_GESTURE_STARTED");
    public static final int STATE_GESTURE_CANCELLED = getNextStateFlag("STATE_GESTURE_CANCELLED");
    public static final int STATE_GESTURE_COMPLETED = getNextStateFlag("STATE_GESTURE_COMPLETED");
    public static final int STATE_CAPTURE_SCREENSHOT =
            getNextStateFlag("STATE_CAPTURE_SCREENSHOT");
    public static final int STATE_SCREENSHOT_CAPTURED =
            getNextStateFlag("STATE_SCREENSHOT_CAPTURED");
    public static final int STATE_SCREENSHOT_VIEW_SHOWN =
            getNextStateFlag("STATE_SCREENSHOT_VIEW_SHOWN");
    public static final int STATE_RESUME_LAST_TASK = getNextStateFlag("STATE_RESUME_LAST_TASK");
    /**
     * Set when the gesture settles on NEW_TASK. From then on handleTaskAppeared finishes the
     * animation when the task appears, and hasStartedNewTask reports true.
     */
    public static final int STATE_START_NEW_TASK = getNextStateFlag("STATE_START_NEW_TASK");
    public static final int STATE_CURRENT_TASK_FINISHED =
            getNextStateFlag("STATE_CURRENT_TASK_FINISHED");
    public static final int STATE_FINISH_WITH_NO_END = getNextStateFlag("STATE_FINISH_WITH_NO_END");
    public static final int STATE_PARALLEL_ANIM_FINISHED =
            getNextStateFlag("STATE_PARALLEL_ANIM_FINISHED");
    public static final int STATE_ALIGN_RUNNING_TASK_VIEW_WITH_ANIM =
            getNextStateFlag("STATE_ALIGN_RUNNING_TASK_VIEW_WITH_ANIM");
    public static final int STATE_START_NEW_APP_OR_SHORTCUT =
            getNextStateFlag("STATE_START_NEW_APP_OR_SHORTCUT");

    /**
     * Bits 0, 2 and 1 of the first three flags: 1 | 4 | 2 = 7.
     */
    public static final int LAUNCHER_UI_STATES =
            STATE_LAUNCHER_PRESENT | STATE_LAUNCHER_DRAWN | STATE_LAUNCHER_STARTED;

    /** The share of the drag length past which a released swipe goes to overview. */
    public static final float MIN_PROGRESS_FOR_OVERVIEW = 0.7f;
    /** Longest settle animation, in ms. */
    private static final long MAX_SETTLE_DURATION = 350;
    /** A fling faster than this, in px per ms, is a fling. */
    private static final float FLING_THRESHOLD_VELOCITY = 1f;

    public final TaskAnimationManager mTaskAnimationManager;
    public final BaseActivityInterface<S, T> mActivityInterface;
    public final InputConsumerController mInputConsumerProxy;
    public final ActivityInitListener mActivityInitListener;
    /**
     * This handler's state bits. The combinations registered in the constructor fire the finish
     * routines once every bit of a combination is present.
     */
    public final MultiStateCallback mStateCallback;
    public final boolean mContinuingLastGesture;
    public final long mTouchTimeMs;

    // The fields below are null while no activity, recents view or animation is there; the
    // phone maker's handler checks them where it needs to, so they carry no nullability mark.
    public T mActivity;

    /**
     * The window's offset follows the recents scroll, so the scroll is computed even while the
     * recents view is not visible (views skip it then).
     */
    public void computeRecentsScrollIfInvisible() {
        // Does nothing without a recents view or while the view is visible.
        if (mRecentsView != null && mRecentsView.getVisibility() != android.view.View.VISIBLE) {
            mRecentsView.computeScroll();
        }
    }

    public void setIsLikelyToStartNewTask(boolean isLikelyToStartNewTask) {
        mIsLikelyToStartNewTask = isLikelyToStartNewTask;
    }

    /** Where the gesture ends, once it has ended; null before. */
    public GestureState.GestureEndTarget getEndTarget() {
        return mGestureState.getEndTarget();
    }

    /** Touches reached the recents animation's input consumer after the gesture: it is let go. */
    public void cleanInputConsumer() {
        // The callback is cleared before the consumer is destroyed, so no touch reaches this
        // handler during the teardown.
        mInputConsumerProxy.setRecentsAnimationInputConsumerCallback(null);
        mInputConsumerProxy.destroy();
    }

    /** Stops the activity's insets from reaching this handler once the gesture is done. */
    public void resetLauncherListeners() {
        // Late in a gesture the activity or its root view may already be gone; if either is
        // missing there is no listener to clear.
        if (mActivity != null && mActivity.getRootView() != null) {
            mActivity.getRootView().setOnApplyWindowInsetsListener(null);
        }
    }
    /**
     * Set together with mActivity in onActivityInit and cleared with it on destroy or reset. Many
     * methods treat null here as "nothing to update".
     */
    public Q mRecentsView;
    /**
     * Non-null from onRecentsAnimationStart until the animation is cancelled or finished. Every
     * finish path checks it and, without it, still ends the gesture.
     */
    public RecentsAnimationController mRecentsAnimationController;
    public RecentsAnimationTargets mRecentsAnimationTargets;

    /** The targets of the running recents animation, or null when none runs. */
    public RecentsAnimationTargets getRecentsAnimationTargets() {
        return mRecentsAnimationTargets;
    }

    // Where the simulated slide of the current gesture came from (home key, back key...), NONE for
    // a real gesture.
    private com.oplus.quickstep.utils.SimulateSource mSimulateSource =
            com.oplus.quickstep.utils.SimulateSource.NONE;

    /** Records where the simulated slide of this gesture came from. */
    public void setIsSimulateSlideFromHome(com.oplus.quickstep.utils.SimulateSource source) {
        // A null source is stored as NONE, so the checks below never see null.
        mSimulateSource = source == null ? com.oplus.quickstep.utils.SimulateSource.NONE : source;
    }

    public com.oplus.quickstep.utils.SimulateSource getSimulateSource() {
        return mSimulateSource;
    }

    /** Whether this gesture is a slide simulated from the home key. */
    public boolean isSimulateSlideFromHome() {
        return mSimulateSource == com.oplus.quickstep.utils.SimulateSource.SIMULATE_FROM_HOME;
    }

    /** Whether this gesture is a slide simulated from the back key. */
    public boolean isSimulateSlideFromBack() {
        return mSimulateSource == com.oplus.quickstep.utils.SimulateSource.SIMULATE_FROM_BACK;
    }

    /** Whether the launcher has drawn and the recents animation controller has been received. */
    public boolean isLauncherDrawnAndRecentsAnimReady() {
        // The mask combines bit 2 and bit 4: 4 | 16 = 20.
        return mStateCallback.hasStates(STATE_LAUNCHER_DRAWN | STATE_APP_CONTROLLER_RECEIVED);
    }
    public BaseActivityInterface.AnimationFactory mAnimationFactory;
    public AnimatorControllerWithResistance mLauncherTransitionController;
    public Animator mParallelRunningAnim;
    public RunningWindowAnim[] mRunningWindowAnim;
    public ThumbnailData mTaskSnapshot;
    @Nullable
    public Runnable mGestureEndCallback;
    /**
     * Snapshots keyed by task id. updateThumbnail, applyGroupTaskScreenshots and the snapshots
     * handed over on cancel fill it, and a later snapshot of the same task replaces the earlier
     * one.
     */
    public final HashMap<Integer, ThumbnailData> mTaskSnapshotCache = new HashMap<>();

    /**
     * Whether the activity was already on home when it was initialized; it is passed to
     * prepareRecentsUI.
     */
    public boolean mWasLauncherAlreadyVisible;
    public boolean mGestureStarted;
    public boolean mCanceled;
    /**
     * Updated by the motion-pause listener. A paused finger attaches overview to the window and
     * pulls the end target towards RECENTS in calculateEndTarget.
     */
    public boolean mIsMotionPaused;
    public boolean mIsLikelyToStartNewTask;
    public boolean mIsSwipingPipToHome;
    /**
     * When false, a slow release at or past MIN_PROGRESS_FOR_OVERVIEW goes to RECENTS instead of
     * HOME.
     */
    public boolean mCanSlowSwipeGoHome = true;
    /**
     * Once true, updateLauncherTransitionProgress stops moving the overview animation and
     * canCreateNewOrUpdateExistingLauncherTransitionController returns false. Nothing in this
     * class sets it back.
     */
    public boolean mHasEndedLauncherTransition;
    public boolean mHasMotionEverBeenPaused;

    public AbsSwipeUpHandler(Context context, RecentsAnimationDeviceState deviceState,
            TaskAnimationManager taskAnimationManager, GestureState gestureState,
            long touchTimeMs, boolean continuingLastGesture,
            InputConsumerController inputConsumer) {
        super(context, deviceState, gestureState);
        mActivityInterface = gestureState.getActivityInterface();
        // The init listener calls onActivityInit once the activity exists, and that call's return
        // value decides whether the listener stays registered.
        mActivityInitListener = mActivityInterface.createActivityInitListener(this::onActivityInit);
        mContinuingLastGesture = continuingLastGesture;
        mTaskAnimationManager = taskAnimationManager;
        mTouchTimeMs = touchTimeMs;
        mInputConsumerProxy = inputConsumer;
        // The names array has one entry per flag in bit order, so each bit's name sits at its own
        // index.
        mStateCallback = new MultiStateCallback(STATE_NAMES.toArray(new String[0]));
        // The gesture settles on its end target once its window animation and the recents scroll
        // are done; settled at home or in recents, the recents animation finishes there.
        mGestureState.runOnceAtState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED
                | GestureState.STATE_RECENTS_SCROLLING_FINISHED, this::onSettledOnEndTarget);
        // Finishing to home waits for three bits: the activity, the recents controller and the
        // settled home target. Whichever of them arrives last triggers the finish, and it runs
        // only once. The mask is 1 | 16 | 32 = 49.
        mStateCallback.runOnceAtState(STATE_LAUNCHER_PRESENT | STATE_APP_CONTROLLER_RECEIVED
                | STATE_SCALED_CONTROLLER_HOME, this::finishCurrentTransitionToHome);
        // Same wait for recents, with bit 6 in place of bit 5: 1 | 16 | 64 = 81.
        mStateCallback.runOnceAtState(STATE_LAUNCHER_PRESENT | STATE_APP_CONTROLLER_RECEIVED
                | STATE_SCALED_CONTROLLER_RECENTS, this::finishCurrentTransitionToRecents);
    }

    /**
     * Starts the swipe's recents UI once the activity starts; drops the activity and its recents
     * view when the activity is destroyed mid-gesture.
     */
    protected final android.app.Application.ActivityLifecycleCallbacks mLifecycleCallbacks =
            new android.app.Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(android.app.Activity activity,
                        android.os.Bundle savedInstanceState) { }

                @Override
                public void onActivityStarted(android.app.Activity activity) {
                    // The activity was not yet on screen at its init: the recents UI is made now.
                    if (mActivity == activity) {
                        onLauncherStart();
                    }
                }

                @Override
                public void onActivityResumed(android.app.Activity activity) { }

                @Override
                public void onActivityPaused(android.app.Activity activity) { }

                @Override
                public void onActivityStopped(android.app.Activity activity) { }

                @Override
                public void onActivitySaveInstanceState(android.app.Activity activity,
                        android.os.Bundle outState) { }

                @Override
                public void onActivityDestroyed(android.app.Activity activity) {
                    // Only the activity this handler holds is dropped; the callbacks stay
                    // registered with it.
                    if (mActivity != activity) {
                        return;
                    }
                    // The recents view belongs to that activity, so it goes too. Later calls find
                    // both null and skip their work.
                    mRecentsView = null;
                    mActivity = null;
                }
            };

    /** Builds what the home side of a swipe to home animates. */
    public abstract HomeAnimationFactory createHomeAnimationFactory(
            java.util.ArrayList<android.os.IBinder> launchCookies, long duration,
            boolean isTargetTranslucent, boolean appCanEnterPip,
            @Nullable RemoteAnimationTargetCompat runningTaskTarget, int lastRunningTaskId);

    /** Listens for the activity again, if an earlier end of the gesture stopped listening. */
    public void initWhenReady() {
        // Asking first avoids registering twice; a listener that is already waiting is left alone.
        if (!mActivityInitListener.isRegistered()) {
            mActivityInitListener.register();
        }
    }

    /** The intent of the activity that the recents animation starts. */
    public android.content.Intent getLaunchIntent() {
        return mGestureState.getOverviewIntent();
    }

    /** Called once the activity exists; returns whether the listener should stay registered. */
    public boolean onActivityInit(Boolean alreadyOnHome) {
        // Returning true keeps the listener registered, so a later call with a different activity
        // is handled too. A call with the same activity again changes nothing.
        T createdActivity = mActivityInterface.getCreatedActivity();
        if (createdActivity == null || mActivity == createdActivity) {
            return true;
        }
        // The lifecycle callbacks move from the old activity to the new one, so only one activity
        // reports its start and destruction to this handler.
        if (mActivity != null) {
            mActivity.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
        mActivity = createdActivity;
        mActivity.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        android.view.View panel = createdActivity.getOverviewPanel();
        // The overview panel is cast unchecked to Q, so the activity interface must pair the
        // activity with that view type.
        mRecentsView = (Q) panel;
        initTransitionEndpoints(createdActivity.getDeviceProfile());
        // Boolean.TRUE.equals turns a null flag into false.
        mWasLauncherAlreadyVisible = Boolean.TRUE.equals(alreadyOnHome);
        mStateCallback.setState(STATE_LAUNCHER_PRESENT);
        // Being already on home means the activity has started, so the recents UI is made now.
        // Otherwise onActivityStarted in mLifecycleCallbacks makes it later.
        if (Boolean.TRUE.equals(alreadyOnHome)) {
            onLauncherStart();
        }
        linkRecentsViewScroll();
        return true;
    }

    /** The activity started: prepares its overview for the swipe. */
    public void onLauncherStart() {
        mStateCallback.setState(STATE_LAUNCHER_STARTED);
        // The returned factory is what later calls go through, such as the attach state and the
        // end target; while it is null, they skip.
        mAnimationFactory = mActivityInterface.prepareRecentsUI(mDeviceState,
                mWasLauncherAlreadyVisible, this::onAnimatorPlaybackControllerCreated);
    }

    /** Keeps the controller of the activity's overview animation. */
    public void onAnimatorPlaybackControllerCreated(AnimatorControllerWithResistance anim) {
        mLauncherTransitionController = anim;
        // The new controller moves to the current shift at once, so overview does not start from
        // zero when the finger is already partway up.
        updateLauncherTransitionProgress();
    }

    /** Lets the window follow the recents view's scroll. */
    public void linkRecentsViewScroll() { }

    /** Moves the window with the recents view scroll; returns whether it moved. */
    public boolean moveWindowWithRecentsScroll() {
        // In this class the window never follows the scroll, so the answer is always false.
        return false;
    }

    public void onRecentsViewScroll() {
        moveWindowWithRecentsScroll();
    }

    public MotionPauseDetector.OnMotionPauseListener getMotionPauseListener() {
        return new MotionPauseDetector.OnMotionPauseListener() {
            @Override
            public void onMotionPauseDetected() {
                mHasMotionEverBeenPaused = true;
                onFirstMotionPaused();
            }

            @Override
            public void onMotionPauseChanged(boolean isPaused) {
                // The attach state is recomputed, animated, every time the pause state flips.
                mIsMotionPaused = isPaused;
                maybeUpdateRecentsAttachedState(true, false);
            }
        };
    }

    /** The finger stopped for the first time in this gesture. */
    public void onFirstMotionPaused() {
        performHapticFeedback();
    }

    /** Attaches overview to the app window when the gesture leans towards it. */
    public boolean maybeUpdateRecentsAttachedState(boolean animate) {
        return maybeUpdateRecentsAttachedState(animate, false);
    }

    public boolean maybeUpdateRecentsAttachedState(boolean animate, boolean moveFocusedTask) {
        // Without the factory, which onLauncherStart prepares, nothing is attached and false is
        // returned.
        if (mAnimationFactory == null) {
            return false;
        }
        // Overview attaches when the finger is paused or the shift is past the threshold. At 0.75
        // it attaches; at 0.6 it attaches only while paused; exactly 0.7 does not attach unless
        // paused.
        boolean attached = mIsMotionPaused || mCurrentShift.value > MIN_PROGRESS_FOR_OVERVIEW;
        mAnimationFactory.setRecentsAttachedToAppWindow(attached, animate);
        return attached;
    }

    /**
     * The haptic is played through the recents view, so there is none without that view.
     */
    public void performHapticFeedback() {
        if (mRecentsView != null) {
            mRecentsView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /**
     * Where the gesture's events go to scroll the recents view; the events are rotated by the
     * navigation bar's rotation.
     */
    public java.util.function.Consumer<android.view.MotionEvent> getRecentsViewDispatcher(
            float navbarRotation) {
        // The lambda reads mRecentsView on every event, so events that arrive after the activity
        // is dropped are discarded.
        return ev -> {
            if (mRecentsView == null) {
                return;
            }
            // Matrix.setRotate takes degrees and turns about the origin. The event is transformed
            // in place, so the caller's event keeps the rotation afterwards.
            if (navbarRotation != 0) {
                android.graphics.Matrix m = new android.graphics.Matrix();
                m.setRotate(navbarRotation);
                ev.transform(m);
            }
            mRecentsView.dispatchTouchEvent(ev);
        };
    }

    public void setGestureEndCallback(Runnable gestureEndCallback) {
        mGestureEndCallback = gestureEndCallback;
    }

    public GestureState getGestureState() {
        return mGestureState;
    }

    public MultiStateCallback getStateCallback() {
        return mStateCallback;
    }

    public TaskAnimationManager getTaskAnimationManager() {
        return mTaskAnimationManager;
    }

    @Nullable
    /** Whether the gesture has started and is not completed yet. */
    public boolean isGestureNotFinish() {
        // True from onGestureStarted until onGestureEnded or onGestureCancelled sets
        // STATE_GESTURE_COMPLETED.
        return mStateCallback.hasStates(STATE_GESTURE_STARTED)
                && !mStateCallback.hasStates(STATE_GESTURE_COMPLETED);
    }

    public RecentsAnimationController getRecentsAnimationController() {
        return mRecentsAnimationController;
    }

    @Nullable
    public Q getRecentsView() {
        return mRecentsView;
    }

    public BaseActivityInterface<S, T> getActivityInterface() {
        return mActivityInterface;
    }

    public boolean hasGestureStart() {
        return mGestureStarted;
    }

    @Override
    public void onRecentsAnimationStart(RecentsAnimationController controller,
            RecentsAnimationTargets targets) {
        mRecentsAnimationController = controller;
        mRecentsAnimationTargets = targets;
        // The targets go through the gluer's split-screen or single assignment. The controller bit
        // is set last, so any action it fires finds the controller, the targets and the handles
        // already in place.
        mRemoteTargetHandles = targets.isToSplitScreen
                ? mTargetGluer.assignTargetsForSplitScreen(targets)
                : mTargetGluer.assignTargets(targets);
        mStateCallback.setState(STATE_APP_CONTROLLER_RECEIVED);
    }

    @Override
    public void onRecentsAnimationCanceled(HashMap<Integer, ThumbnailData> thumbnailDatas) {
        mRecentsAnimationController = null;
        mRecentsAnimationTargets = null;
        // Snapshots handed over are kept by task id. Both bits are then set in a single call, so
        // waiters on either bit see the cancel together.
        if (thumbnailDatas != null) {
            mTaskSnapshotCache.putAll(thumbnailDatas);
        }
        mStateCallback.setStateOnUiThread(STATE_GESTURE_CANCELLED | STATE_HANDLER_INVALIDATED);
    }

    @Override
    public void onRecentsAnimationFinished(RecentsAnimationController controller) {
        // Only the references are dropped; no state bit is set.
        mRecentsAnimationController = null;
        mRecentsAnimationTargets = null;
    }

    @Override
    public boolean onTasksAppeared(RemoteAnimationTargetCompat[] appearedTaskTargets) {
        return handleTaskAppeared(appearedTaskTargets);
    }

    /** A task appeared during the animation; returns whether it was the one being started. */
    public boolean handleTaskAppeared(@Nullable RemoteAnimationTargetCompat[] appearedTaskTarget) {
        // Null or empty means nothing appeared. Only the first target is recorded as the last
        // appeared one.
        if (appearedTaskTarget == null || appearedTaskTarget.length == 0) {
            return false;
        }
        mGestureState.updateLastAppearedTaskTarget(appearedTaskTarget[0]);
        // While a new task is being started, its arrival finishes the animation without going to
        // recents, and the call reports the task handled.
        if (mStateCallback.hasStates(STATE_START_NEW_TASK)) {
            if (mRecentsAnimationController != null) {
                mRecentsAnimationController.finish(false, null);
            }
            return true;
        }
        return false;
    }

    /** Whether the task appeared before in this or the previous gesture. */
    public boolean hasTaskPreviouslyAppeared(int taskId) {
        return mGestureState.getPreviouslyAppearedTaskIds().contains(taskId);
    }

    /** Restarts a task that appeared earlier by finishing the animation back to it. */
    public void onRestartPreviouslyAppearedTask() {
        // Without a controller nothing happens.
        if (mRecentsAnimationController != null) {
            mRecentsAnimationController.finish(false, null);
        }
    }

    /** The finger went down and moved past the slop. */
    public void onGestureStarted(boolean isLikelyToStartNewTask, boolean isForceToHome) {
        // Kept for calculateEndTarget, which sends a mostly sideways release to NEW_TASK only
        // while this flag is set.
        mIsLikelyToStartNewTask = isLikelyToStartNewTask;
        mGestureStarted = true;
        mStateCallback.setStateOnUiThread(STATE_GESTURE_STARTED);
    }

    /** The gesture was cancelled: the app comes back. */
    public void onGestureCancelled() {
        // Zero displacement puts the shift back at its start. The end is then handled as a cancel:
        // calculateEndTarget returns LAST_TASK, and with no fling the settle takes the full 350
        // ms.
        updateDisplacement(0);
        mStateCallback.setStateOnUiThread(STATE_GESTURE_COMPLETED);
        handleNormalGestureEnd(0, false, new PointF(), true, false, false, false);
    }

    /** The finger lifted with the given velocity (px per ms, y negative when upward). */
    public void onGestureEnded(float endVelocity, PointF velocity) {
        onGestureEnded(endVelocity, velocity, null, false, false, false, false);
    }

    /** The finger lifted where it went down at [downPos]. */
    public void onGestureEnded(float endVelocity, PointF velocity, @Nullable PointF downPos) {
        onGestureEnded(endVelocity, velocity, downPos, false, false, false, false);
    }

    /**
     * The finger lifted; the gesture may be forced home or to overview, or count as cancelled.
     */
    public void onGestureEnded(float endVelocity, PointF velocity, @Nullable PointF downPos,
            boolean isCancel, boolean forceToHome, boolean forceToRecents,
            boolean disableReverse) {
        // A fling needs a started gesture and a speed above 1 px/ms in either direction: -1.5 is a
        // fling and 0.8 is not. A gesture that never passed the slop is never a fling, however
        // fast.
        boolean isFling = mGestureStarted && Math.abs(endVelocity) > FLING_THRESHOLD_VELOCITY;
        // Completed is set before the end target is chosen, so isGestureNotFinish is already false
        // while the settle animation runs.
        mStateCallback.setStateOnUiThread(STATE_GESTURE_COMPLETED);
        handleNormalGestureEnd(endVelocity, isFling, velocity, isCancel, forceToHome,
                forceToRecents, disableReverse);
    }

    /**
     * Actions waiting for both the controller and the activity; they run in the order they were
     * added.
     */
    private final ArrayList<Runnable> mRecentsAnimationAndLauncherBoundActions = new ArrayList<>();

    /**
     * Runs the action once the recents animation started and the activity is there (or earlier,
     * when the waiting actions are flushed).
     */
    public void runOnRecentsAnimationAndLauncherBound(Runnable action) {
        // Every call registers its own one-shot wait. The first wait to fire runs all queued
        // actions, and later ones find the list empty and return.
        mRecentsAnimationAndLauncherBoundActions.add(action);
        mStateCallback.runOnceAtState(STATE_APP_CONTROLLER_RECEIVED | STATE_LAUNCHER_PRESENT,
                this::flushOnRecentsAnimationAndLauncherBound);
    }

    /** Runs now, in order, the actions that wait for the recents animation and the activity. */
    public void flushOnRecentsAnimationAndLauncherBound() {
        if (mRecentsAnimationAndLauncherBoundActions.isEmpty()) {
            return;
        }
        // The list is copied and cleared before running. An action that queues another adds it to
        // the fresh list, for a later flush, rather than to this loop.
        ArrayList<Runnable> actions = new ArrayList<>(mRecentsAnimationAndLauncherBoundActions);
        mRecentsAnimationAndLauncherBoundActions.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    public float getCurrentShiftValue() {
        return mCurrentShift.value;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** Lets system UI draw its bars for the window or for the launcher as the shift passes half. */
    public void updateSysUiFlags(float windowProgress) {
        // Strictly above half: 0.51 gives the launcher's flags, while 0.5 keeps the app's.
        updateSysUiFlags(windowProgress > 0.5f);
    }

    /** Whether the system bars take the launcher's flags (true) or the app's (false). */
    public void updateSysUiFlags(boolean useLauncherSysBarFlags) {
        if (mRecentsAnimationController != null) {
            // Without a controller the request is dropped.
            mRecentsAnimationController.setUseLauncherSystemBarFlags(useLauncherSysBarFlags);
        }
    }

    /** Works out the end target and animates to it. */
    public void handleNormalGestureEnd(float endVelocity, boolean isFling,
            @Nullable PointF velocity, boolean isCancel, boolean forceToHome,
            boolean forceToRecents, boolean disableReverse) {
        GestureState.GestureEndTarget endTarget;
        // Forcing home wins over forcing recents when both are set.
        if (forceToHome) {
            endTarget = HOME;
        } else if (forceToRecents) {
            endTarget = RECENTS;
        } else {
            endTarget = calculateEndTarget(velocity, endVelocity, isFling, isCancel);
        }
        // This handler scrolls no recents page; a subclass that does clears the flag till it ends.
        mGestureState.setState(GestureState.STATE_RECENTS_SCROLLING_FINISHED);
        // Launcher targets settle at shift 1 and the others at 0.
        float endShift = endTarget.isLauncher ? 1 : 0;
        // Distance left in px. At shift 0.4 heading to 1 with a 1000 px drag length, that is 0.6 ×
        // 1000 = 600 px.
        float distance = Math.abs(endShift - mCurrentShift.value) * mTransitionDragLength;
        long duration = MAX_SETTLE_DURATION;
        // Only a fling shortens the settle. 600 px at 3 px/ms gives 200 ms, while 1.2 px/ms would
        // give 500 ms and is capped at 350. A release that is not a fling always takes 350 ms.
        if (isFling && Math.abs(endVelocity) > 0) {
            duration = Math.min(MAX_SETTLE_DURATION, (long) (distance / Math.abs(endVelocity)));
        }
        // A null velocity is passed on as zero.
        animateToProgress(mCurrentShift.value, endShift, duration, null, endTarget,
                velocity == null ? new PointF() : velocity, isFling, disableReverse);
    }

    /** Where the gesture ends, from the shift and the fling. */
    public GestureState.GestureEndTarget calculateEndTarget(@Nullable PointF velocity,
            float endVelocity, boolean isFlingY, boolean isCancel) {
        // The checks run in this order: cancel, sideways new task, vertical fling, then position.
        if (isCancel) {
            return LAST_TASK;
        }
        // Mostly horizontal motion counts here: velocity (2, -1) qualifies and (1, -2) does not.
        if (mIsLikelyToStartNewTask && velocity != null
                && Math.abs(velocity.x) > Math.abs(velocity.y)) {
            return NEW_TASK;
        }
        if (isFlingY) {
            // Screen y grows downward, so negative is upward. A downward fling always returns to
            // the app.
            boolean swipeUp = endVelocity < 0;
            if (!swipeUp) {
                return LAST_TASK;
            }
            return mIsMotionPaused ? RECENTS : HOME;
        }
        // A slow release at or past 0.7: shift 0.8, unpaused, with slow swipes allowed to go home,
        // ends at HOME; paused, it ends at RECENTS. Below 0.7, say at 0.5, a paused finger still
        // reaches RECENTS and otherwise the app comes back.
        if (mCurrentShift.value >= MIN_PROGRESS_FOR_OVERVIEW) {
            return mIsMotionPaused || !mCanSlowSwipeGoHome ? RECENTS : HOME;
        }
        return mIsMotionPaused ? RECENTS : LAST_TASK;
    }

    /** Animates the shift to the end and finishes the gesture at the target. */
    public void animateToProgress(float start, float end, long duration,
            @Nullable Interpolator interpolator, GestureState.GestureEndTarget target,
            PointF velocityPxPerMs, boolean isFling, boolean disableReverse) {
        animateToProgressInternal(start, end, duration, interpolator, target, velocityPxPerMs,
                isFling, disableReverse);
    }

    public void animateToProgressInternal(float start, float end, long duration,
            @Nullable Interpolator interpolator, GestureState.GestureEndTarget target,
            PointF velocityPxPerMs, boolean isFling, boolean disableReverse) {
        // The target is stored before the animation starts, so getEndTarget has it while the
        // window moves and onSettledOnEndTarget can read it.
        mGestureState.setEndTarget(target, false);
        // The factory exists only after onLauncherStart; without it the launcher side is not told
        // the target.
        if (mAnimationFactory != null) {
            mAnimationFactory.setEndTarget(target);
        }
        ObjectAnimator windowAnim = mCurrentShift.animateToValue(start, end);
        windowAnim.setDuration(duration);
        // Without an interpolator the animator keeps its default.
        if (interpolator != null) {
            windowAnim.setInterpolator(interpolator);
        }
        windowAnim.addListener(new AnimatorListenerAdapter() {
            // Animator calls onAnimationEnd after onAnimationCancel as well, and this flag tells
            // the two cases apart.
            private boolean mWasCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mWasCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared in both cases, so endRunningWindowAnim later finds nothing to end.
                mRunningWindowAnim = null;
                if (mWasCancelled) {
                    return;
                }
                // Only a natural end reports the target animation finished. Together with
                // STATE_RECENTS_SCROLLING_FINISHED, this runs onSettledOnEndTarget.
                mGestureState.setState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED);
            }
        });
        // Held so that endRunningWindowAnim and cancelCurrentAnimation can end or cancel the
        // animation midway.
        mRunningWindowAnim = new RunningWindowAnim[] {RunningWindowAnim.wrap((Animator) windowAnim)};
        windowAnim.start();
    }

    /** The window reached the end target: finishes the gesture there. */
    public void onSettledOnEndTarget() {
        GestureState.GestureEndTarget endTarget = mGestureState.getEndTarget();
        // Without a target the gesture never ended, so nothing is finished.
        if (endTarget == null) {
            return;
        }
        // The activity is told first, then the handler's bits are set. HOME and RECENTS only set a
        // bit; their finish runs when the constructor's three-bit wait completes, which also needs
        // the activity and the controller.
        mActivityInterface.onSettledOnEndTarget(endTarget);
        switch (endTarget) {
            case HOME:
                mStateCallback.setState(STATE_SCALED_CONTROLLER_HOME);
                break;
            case RECENTS:
                mStateCallback.setState(STATE_SCALED_CONTROLLER_RECENTS);
                break;
            // A new task or the last task is finished directly, without waiting for the activity.
            case NEW_TASK:
                mStateCallback.setState(STATE_START_NEW_TASK);
                startNewTask(null);
                break;
            case LAST_TASK:
                mStateCallback.setState(STATE_RESUME_LAST_TASK);
                resumeLastTask();
                break;
        }
    }

    public void finishCurrentTransitionToHome() {
        // Without a controller there is nothing to finish, so the gesture ends at once.
        if (mRecentsAnimationController == null) {
            onGestureFinished();
            return;
        }
        // As to recents, the gesture ends once the animation has finished.
        mRecentsAnimationController.finish(true, () -> {
            // The bit is set on the UI thread before home hears that the swipe is complete; the
            // end callback runs last.
            mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED);
            mActivityInterface.onSwipeUpToHomeComplete(mDeviceState);
            onGestureFinished();
        }, true);
    }

    public void finishCurrentTransitionToRecents() {
        superFinishCurrentTransitionToRecents();
    }

    /** The base finish to recents, which subclasses reach past their own override of it. */
    public final void superFinishCurrentTransitionToRecents() {
        // The screenshot-view bit is set before the finish begins.
        mStateCallback.setStateOnUiThread(STATE_SCREENSHOT_VIEW_SHOWN);
        // The controller is read once here, so onGestureFinished runs exactly once: from the
        // finish callback when there is a controller, or at the end when there is not.
        boolean finishing = mRecentsAnimationController != null;
        if (finishing) {
            // The gesture ends once the animation has finished: the input consumer takes an end
            // before that for an animation still to undo.
            mRecentsAnimationController.finish(true, () -> {
                mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED);
                onGestureFinished();
            });
        }
        // The overview is put in its final state right away, without waiting for the finish
        // callback.
        setupLauncherUiAfterSwipeUpToRecentsAnimation();
        if (!finishing) {
            onGestureFinished();
        }
    }

    /** Puts the activity's overview in its final state after the swipe reached it. */
    public void setupLauncherUiAfterSwipeUpToRecentsAnimation() {
        endLauncherTransitionController();
        mActivityInterface.onSwipeUpToRecentsComplete(true);
    }

    /** Finishes the animation back to the app the gesture started on. */
    public void resumeLastTask() {
        // Without a controller the gesture still ends; with one, it ends without waiting for the
        // finish.
        if (mRecentsAnimationController != null) {
            mRecentsAnimationController.finish(false, null);
        }
        onGestureFinished();
    }

    /**
     * Finishes the animation into overview so the next task can take the screen, then reports
     * whether that worked.
     */
    public void startNewTask(@Nullable Consumer<Boolean> resultCallback) {
        // Without a controller the callback hears false and the handler is invalidated; the
        // gesture end callback does not run on this path.
        if (mRecentsAnimationController == null) {
            if (resultCallback != null) resultCallback.accept(false);
            onStartNewTaskFailed();
            return;
        }
        // The result callback hears true only after the finish completes, while the gesture end
        // callback below runs right away.
        mRecentsAnimationController.finish(true, () -> {
            if (resultCallback != null) resultCallback.accept(true);
        });
        onGestureFinished();
    }

    public void onStartNewTaskFailed() {
        mStateCallback.setStateOnUiThread(STATE_HANDLER_INVALIDATED);
    }

    /** Ends the activity's overview animation at its end. */
    public void endLauncherTransitionController() {
        endLauncherTransitionController(false);
    }

    /** Ends the launcher's transition at its final state, or drops it where it is (cancel). */
    public void endLauncherTransitionController(boolean cancel) {
        // The flag is set even without a controller, so a controller arriving later through
        // onAnimatorPlaybackControllerCreated is kept but never moved.
        mHasEndedLauncherTransition = true;
        if (mLauncherTransitionController != null) {
            // The start is dispatched first so listeners see a start before the end or the cancel.
            mLauncherTransitionController.getNormalController().dispatchOnStart();
            if (cancel) {
                mLauncherTransitionController.getNormalController().getAnimationPlayer().cancel();
            } else {
                mLauncherTransitionController.getNormalController().getAnimationPlayer().end();
            }
            // Dropped after ending, so a second call only sets the flag again.
            mLauncherTransitionController = null;
        }
    }

    /** Ends (or cancels) every running window animation. */
    public void endRunningWindowAnim(boolean cancel) {
        if (mRunningWindowAnim != null) {
            for (RunningWindowAnim anim : mRunningWindowAnim) {
                // Null entries are skipped, and the whole array is dropped afterwards.
                if (anim == null) continue;
                if (cancel) {
                    anim.cancel();
                } else {
                    anim.end();
                }
            }
            mRunningWindowAnim = null;
        }
        // The parallel animation is always ended, never cancelled, whatever the flag says.
        if (mParallelRunningAnim != null) {
            mParallelRunningAnim.end();
            mParallelRunningAnim = null;
        }
    }

    /** Sets the overview animation to the current shift. */
    public void updateLauncherTransitionProgress() {
        if (mLauncherTransitionController == null || mHasEndedLauncherTransition) {
            return;
        }
        // A negative shift, with the window pulled below its start, is clamped to 0. The drag
        // length factor is passed along with it.
        mLauncherTransitionController.setProgress(Math.max(mCurrentShift.value, 0),
                mDragLengthFactor);
    }

    @Override
    public void updateFinalShift() {
        // The overview animation moves first, then each window is drawn at the same shift.
        updateLauncherTransitionProgress();
        applyScrollAndTransform();
    }

    /** Moves the window to where the current shift puts it. */
    public void applyScrollAndTransform() {
        // One simulator per remote target, so a split pair moves both windows with one shift.
        for (RemoteTargetGluer.RemoteTargetHandle handle : mRemoteTargetHandles) {
            handle.getTaskViewSimulator().apply(
                    handle.getTransformParams().setProgress(mCurrentShift.value));
        }
    }

    /** Stops the gesture taking the window from the user, and releases it to the next consumer. */
    public void onConsumerAboutToBeSwitched() {
        if (mActivity != null) {
            mActivityInitListener.unregister();
        }
        // Running window animations are cancelled rather than ended, so they stop where they are.
        // reset then invalidates the handler and drops the activity.
        endRunningWindowAnim(true);
        reset();
    }

    /** Starts taking the touches of the gesture from the app. */
    public void startInterceptingTouchesForGesture() {
        // Without a controller no touches are taken.
        if (mRecentsAnimationController != null) {
            mRecentsAnimationController.enableInputConsumer();
        }
    }

    private void onGestureFinished() {
        // The callback is optional; without one the gesture ends with no further call.
        if (mGestureEndCallback != null) {
            mGestureEndCallback.run();
        }
    }

    // Hooks the gesture layer above overrides; here they do nothing (or answer "not handled").

    /** Ends the running animations for an interrupting gesture, keeping the content anim if asked. */
    public void endRunningAnimForInterruptSecene(boolean keepContentAnim) {
        // The window animations are cancelled and the parallel animation is ended, as
        // endRunningWindowAnim does.
        endRunningWindowAnim(true);
    }

    /** Ends the window animation and the launcher transition, then runs the callback. */
    public void endTransitionAndRunningWindowAnim(boolean isCancelRunningWindowAnim,
            boolean isCancelTransition, @Nullable Runnable onCompleteRunnable) {
        // Window animations go first, then the launcher transition, then the callback if there is
        // one.
        endRunningWindowAnim(isCancelRunningWindowAnim);
        endLauncherTransitionController(isCancelTransition);
        if (onCompleteRunnable != null) {
            onCompleteRunnable.run();
        }
    }

    /** Whether everything animateToProgressInternal needs is there. */
    public boolean ensureAnimateToProgressInternalReady() {
        // Ready means the targets have arrived; the controller is not checked.
        return mRecentsAnimationTargets != null;
    }

    /** The activity was destroyed during the gesture. */
    public void handleActivityDestroyed() {
        mActivity = null;
        mRecentsView = null;
    }

    public void handleHideTargetsForTaskViewInterrupt() { }

    public boolean handleHideToRecentsTargets() {
        return false;
    }

    public boolean handleShowTargetsForTaskViewInterrupt() {
        return false;
    }

    public void initToRecentsState() { }

    public void initUseRecordXState(boolean isSetValue) { }

    public boolean isAnimatingToZoomWindow() {
        return false;
    }

    /** Checks whether a launcher back gesture interrupted the appeared task. */
    public void isInterruptByLauncherBack(@Nullable RecentsAnimationController rc,
            @Nullable android.window.IRemoteTransitionFinishedCallback finishedCallback) { }

    public boolean isLastAnimRecordTaskViewOpen() {
        return false;
    }

    /** A key event arrived while the gesture ran; returns whether it was taken. */
    public boolean notifyInterceptKeyEvent(@Nullable android.view.KeyEvent keyEvent) {
        return false;
    }

    /** A motion event of the gesture, for handlers that follow the finger themselves. */
    public void onMotionEvent(@Nullable android.view.MotionEvent ev) { }

    /** Sets up the input proxy that takes touches during the animation. */
    public void onSetupInputProxy() { }

    public void onStartNewTaskBefore(@Nullable com.android.systemui.shared.recents.model.Task task) {
    }

    public void onThumbnailUpdateStart() { }

    public void onThumbnailUpdateComplete(String callReason) { }

    /** A special scene may finish recents on its own; returns whether it did. */
    public boolean onTryFinishRecentsForSpecialScene(
            com.android.quickstep.util.animation.SpringAnimConstants.ReasonEndTransition reason) {
        return false;
    }

    public void onWindowAnimationStart() { }

    public void onWindowAnimationEnd(int animationId) { }

    /** The recents view has a load plan to apply for the request. */
    public void pendingApplyLoadPlan(int requestLoadId) { }

    /** Switches to the next task; the callback hears whether it worked. */
    public boolean quickSwitchToNextTask(Consumer<Boolean> callback) {
        return false;
    }

    public void resetStateForAnimationCancel() {
        // Reporting the target animation as finished lets onSettledOnEndTarget run, once recents
        // scrolling is also finished, so the gesture does not wait on a cancelled animation.
        mGestureState.setState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED);
    }

    public void resetTaskViewInterruptAlphaIfNeeded() { }

    /** Returns to the task the gesture started on; returns whether it did. */
    public boolean returnToLastTask() {
        // Always true, because resumeLastTask ends the gesture with or without a controller.
        resumeLastTask();
        return true;
    }

    /** Takes snapshots of the tasks of a group; returns whether it did. */
    public boolean screenshotGroupTask(int runningTaskId) {
        return false;
    }

    /** Shows or hides the split-screen divider. */
    public void setDividerShown(boolean shown, boolean immediate) { }

    public void setScreenshotCapturedCompleted() {
        mStateCallback.setStateOnUiThread(STATE_SCREENSHOT_CAPTURED);
    }

    public void setScreenshotCapturedState() {
        mStateCallback.setStateOnUiThread(STATE_SCREENSHOT_CAPTURED);
    }

    public void setSearchBoxAnim(GestureState.GestureEndTarget endTarget) { }

    public boolean shouldInterruptAppOpenToRecents() {
        return false;
    }

    public boolean skipTwiceScreenShot() {
        return false;
    }

    public void startQuickSearchBoxAnim() { }

    /**
     * Puts the windows at [startProgress]: [outMatrix] gets each window's matrix there, and the
     * returned rects are the parts of the windows shown (their crops).
     */
    public android.graphics.RectF[] updateProgressForStartRect(android.graphics.Matrix[] outMatrix,
            float startProgress) {
        // The shift itself moves to startProgress, so later updates continue from there.
        mCurrentShift.updateValue(startProgress);
        // One crop rect per target. outMatrix may be shorter, and then only its first entries are
        // filled.
        android.graphics.RectF[] cropRects = new android.graphics.RectF[mRemoteTargetHandles.length];
        for (int i = 0; i < mRemoteTargetHandles.length; i++) {
            RemoteTargetGluer.RemoteTargetHandle handle = mRemoteTargetHandles[i];
            TaskViewSimulator tvs = handle.getTaskViewSimulator();
            tvs.apply(handle.getTransformParams().setProgress(startProgress));
            if (i < outMatrix.length) {
                // Copies, so later apply calls on the simulator do not change what the caller
                // received.
                outMatrix[i] = new android.graphics.Matrix(tvs.getCurrentMatrix());
            }
            cropRects[i] = new android.graphics.RectF(tvs.getCurrentCropRect());
        }
        return cropRects;
    }

    /** The start rects of a swipe to picture-in-picture, per window. */
    public android.graphics.RectF[] updateProgressForStartRectInPip(
            android.graphics.Matrix[] outMatrix, float startProgress) {
        // Every entry is null and outMatrix is left unchanged. The length follows outMatrix, not
        // the number of targets.
        return new android.graphics.RectF[outMatrix.length];
    }

    /** Shows the running task's snapshot in recents in place of its window. */
    public void switchToScreenshot() {
        // A new snapshot is taken only when targets exist; the captured bit is set either way.
        if (hasTargets()) {
            updateThumbnail(mGestureState.getRunningTaskId(), false);
        }
        setScreenshotCapturedState();
    }

    /** A snapshot of the task, taken through the controller; null without one. */
    public ThumbnailData screenshotTask(RecentsAnimationController controller, int taskId) {
        // A null controller gives null instead of a snapshot.
        return controller == null ? null : controller.screenshotTask(taskId);
    }

    public BaseActivityInterface.AnimationFactory getAnimationFactory() {
        return mAnimationFactory;
    }

    /** Takes a new snapshot of the running task; returns whether one was taken. */
    public boolean updateThumbnail(int runningTaskId, boolean refreshView) {
        if (mRecentsAnimationController == null) {
            return false;
        }
        // A null snapshot leaves both the current snapshot and the cache as they were.
        ThumbnailData snapshot = mRecentsAnimationController.screenshotTask(runningTaskId);
        if (snapshot == null) {
            return false;
        }
        mTaskSnapshot = snapshot;
        mTaskSnapshotCache.put(runningTaskId, snapshot);
        return true;
    }

    /** Drops every link to the activity and the animation. */
    public void reset() {
        // The handler is invalidated first. Then the init listener and the lifecycle callbacks are
        // removed, so no later activity event reaches this handler.
        mStateCallback.setStateOnUiThread(STATE_HANDLER_INVALIDATED);
        mActivityInitListener.unregister();
        if (mActivity != null) {
            mActivity.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
        mActivity = null;
        mRecentsView = null;
    }

    /** Longest animation to a new end target, in ms. */
    public static final long MAX_SWIPE_DURATION = 340;
    /** Extra logging of the handler. */
    public static final boolean DEBUG = false;

    /** The fold state when the gesture started; finishing into split screen passes it on. */
    public boolean mFoldStateOnStart;
    /** The shift past which a three-finger swipe goes home. */
    public float mThreeFingerSwipeToHomeThreshold = MIN_PROGRESS_FOR_OVERVIEW;
    /** Whether the shift passed the overview threshold in this recents animation. */
    public boolean mPassedOverviewThreshold;
    /** Whether a touch down during the window animation asks to end it. */
    public boolean mForceEndWindowAnimAfterInputDown;
    /** Whether recents opens in parallel with the window animation. */
    public boolean mIsRecentsParallelOpening;
    private boolean mIsTwoFingerSwipeUp;
    /**
     * Starts at MAX_SWIPE_DURATION, 340 ms, until it is set.
     */
    private long mTapToNewTaskDuration = MAX_SWIPE_DURATION;

    /** Set by the input consumer for a two-finger swipe up. */
    public void setIsTwoFingerSwipeUp(boolean isTwoFingerSwipeUp) {
        mIsTwoFingerSwipeUp = isTwoFingerSwipeUp;
    }

    public boolean isTwoFingerSwipeUp() {
        return mIsTwoFingerSwipeUp;
    }

    /** How long a tap on a task animates to it, in ms. */
    public long getTapToNewTaskDuration() {
        return mTapToNewTaskDuration;
    }

    public void setTapToNewTaskDuration(long duration) {
        mTapToNewTaskDuration = duration;
    }

    public boolean isRecentsParallelOpening() {
        return mIsRecentsParallelOpening;
    }

    public void resetDownForceEndWindowAnimJudgment() {
        mForceEndWindowAnimAfterInputDown = false;
    }

    /** Cancels what the gesture animates now: its window animations and the parallel one. */
    public void cancelCurrentAnimation() {
        // Marking the gesture cancelled makes onUpdatedThumbnailDrawn call off the wait for the
        // thumbnail draw.
        mCanceled = true;
        endRunningWindowAnim(true);
        if (mParallelRunningAnim != null) {
            mParallelRunningAnim.cancel();
            mParallelRunningAnim = null;
        }
    }

    /** Whether the recents animation brought any app target. */
    public boolean hasTargets() {
        // Needs both a target set and at least one target in it.
        return mRecentsAnimationTargets != null && mRecentsAnimationTargets.hasTargets();
    }

    /** Whether this gesture already started a new task. */
    public boolean hasStartedNewTask() {
        return mStateCallback.hasStates(STATE_START_NEW_TASK);
    }

    /** The recents page of the task that appeared last, or -1. */
    public int getLastAppearedTaskIndex() {
        // -1 without a recents view; otherwise whatever the view answers for the last appeared
        // task id.
        return mRecentsView == null ? -1
                : mRecentsView.getTaskIndexForId(mGestureState.getLastAppearedTaskId());
    }

    /** The task view simulators of the remote targets, in target order. */
    public TaskViewSimulator[] getRemoteTaskViewSimulators() {
        if (mRemoteTargetHandles == null) {
            // No handles gives an empty array, never null.
            return new TaskViewSimulator[0];
        }
        TaskViewSimulator[] simulators = new TaskViewSimulator[mRemoteTargetHandles.length];
        for (int i = 0; i < mRemoteTargetHandles.length; i++) {
            simulators[i] = mRemoteTargetHandles[i].getTaskViewSimulator();
        }
        return simulators;
    }

    /** The paging orientation the gesture's windows are laid out with. */
    public com.android.launcher3.touch.PagedOrientationHandler getOrientationHandler() {
        if (mRemoteTargetHandles != null && mRemoteTargetHandles.length > 0) {
            // The first target's orientation stands for all of them; with no targets the answer is
            // portrait.
            return mRemoteTargetHandles[0].getTaskViewSimulator().getOrientationState()
                    .getOrientationHandler();
        }
        return com.android.launcher3.touch.PagedOrientationHandler.PORTRAIT;
    }

    public RecentsAnimationDeviceState getDevicesState() {
        return mDeviceState;
    }

    /** Finishes the recents animation into the home activity, then runs the callback. */
    public void finishRecentsControllerToHome(Runnable callback) {
        // The input consumer is destroyed before the finish, so no touch lands while it runs.
        mInputConsumerProxy.destroy();
        if (mRecentsAnimationController != null) {
            // Without a controller the callback runs at once, and a null callback is then skipped.
            mRecentsAnimationController.finish(true, callback, true);
        } else if (callback != null) {
            callback.run();
        }
    }

    /** Notes the end target the gesture settled on in the gesture log. */
    public void doLogGesture(GestureState.GestureEndTarget endTarget,
            @Nullable com.android.quickstep.views.TaskView targetTask) {
        // The enum prints as its constant name, as in "gesture end: HOME". The ", task=" part
        // appears only when a task view is given.
        ActiveGestureLog.INSTANCE.addLog("gesture end: " + endTarget
                + (targetTask != null ? ", task=" + targetTask : ""), false);
    }

    /** Makes the handler that runs one swipe-up gesture. */
    @FunctionalInterface
    public interface Factory {
        /**
         * Each call makes a new handler for one gesture.
         */
        AbsSwipeUpHandler<?, ?, ?> newHandler(GestureState gestureState, long touchTimeMs);
    }

    // ---- what the phone maker's handler calls on its base ----

    /** Shows or hides the running task's card in recents. */
    public void setTaskViewVisibility(int visibility) {
        // Without a recents view or a running task card, nothing changes. The value is a View
        // visibility constant.
        com.android.quickstep.views.TaskView runningTaskView =
                mRecentsView == null ? null : mRecentsView.getRunningTaskView();
        if (runningTaskView != null) {
            runningTaskView.setVisibility(visibility);
        }
    }

    /** Drops the recents view's pending animation: it will not be played now. */
    public void skipPendingAnimation() {
        if (mRecentsView != null) {
            mRecentsView.setPendingAnimation(null);
        }
    }

    /** Stops the window where it is and forgets the motion so far, before a new end target. */
    public void resetState() {
        endRunningWindowAnim(true);
        // The pause and new-task leanings are cleared, so calculateEndTarget decides afresh from
        // position and fling.
        mIsMotionPaused = false;
        mIsLikelyToStartNewTask = false;
    }

    /** The launcher transition starts playing for a new end target. */
    public void dispatchOnStart(boolean fromShiftedPosition, long duration) {
        if (mLauncherTransitionController != null) {
            // Without a controller nothing is dispatched.
            mLauncherTransitionController.getNormalController().dispatchOnStart();
        }
    }

    /** The window and the launcher transition move to [shift]. */
    public void dispatchOnMove(float shift) {
        mCurrentShift.updateValue(shift);
    }

    /** Animates to [target] from rest: no fling, no velocity, reversible. */
    public void animateToProgress(float start, float end, long duration,
            @Nullable Interpolator interpolator, GestureState.GestureEndTarget target) {
        // Zero velocity and no fling; the target still passes through animateToProgressInternal
        // like any other.
        animateToProgress(start, end, duration, interpolator, target, new PointF(), false, false);
    }

    /** The gesture heads home: the system bars take the launcher's look from now on. */
    public void optimizeSurfaceForEnteringLauncher() {
        updateSysUiFlags(true);
    }

    /** The window's way into picture-in-picture on the way home, while one runs. */
    public com.android.quickstep.util.RectFSpringAnim mSwipePipToHomeAnimator;
    public final com.android.quickstep.util.RectFSpringAnim[] mSwipePipToHomeAnimators =
            new com.android.quickstep.util.RectFSpringAnim[1];

    /**
     * The running app's window going home to become picture-in-picture: from the window's
     * current rect to where the home factory lands it.
     */
    public com.android.quickstep.util.RectFSpringAnim createWindowAnimationToPip(
            HomeAnimationFactory homeAnimationFactory, RemoteAnimationTargetCompat runningTaskTarget,
            float startProgress) {
        // Returns only the first window's animation from the home animation.
        return createWindowAnimationToHome(startProgress, homeAnimationFactory)[0];
    }

    /** Lets a window animation into picture-in-picture land before the swipe home finishes. */
    public void maybeFinishSwipeToHome() {
        // Ending the spring lands it at its end at once. Without the pip swipe flag or an
        // animator, nothing happens.
        if (mIsSwipingPipToHome && mSwipePipToHomeAnimator != null) {
            mSwipePipToHomeAnimator.end();
        }
    }

    /** The state of the activity now, as the common base of launcher and recents states. */
    public com.android.launcher3.states.OPlusBaseState getCurrentState() {
        // Null without an activity; otherwise the state manager's current state, cast to the
        // common base state type.
        return mActivity == null ? null
                : (com.android.launcher3.states.OPlusBaseState) mActivity.getStateManager().getState();
    }

    /** Whether the launcher transition may be (re)built or moved for the current end target. */
    public boolean canCreateNewOrUpdateExistingLauncherTransitionController() {
        // False without an activity, once the transition has ended, or when the target is HOME. A
        // null end target, while still dragging, allows it.
        return mActivity != null && !mHasEndedLauncherTransition
                && mGestureState.getEndTarget() != GestureState.GestureEndTarget.HOME;
    }

    /** The displacement the window follows; a transient taskbar takes none of it here. */
    public float overrideDisplacementForTransientTaskbar(float displacement) {
        return displacement;
    }

    /** The refreshed thumbnail was drawn: the screenshot view is on screen. */
    public void onUpdatedThumbnailPostDraw() {
        mStateCallback.setStateOnUiThread(STATE_SCREENSHOT_VIEW_SHOWN);
    }

    /** Whether the wait for the refreshed thumbnail's draw is called off. */
    public boolean onUpdatedThumbnailDrawn() {
        // True when the gesture was cancelled or the controller is gone; in either case nothing
        // should wait for the draw.
        return mCanceled || mRecentsAnimationController == null;
    }

    /** How the launcher transition follows the shift: scaled by the drag length factor. */
    public static float getLauncherTransitionInterpolation(AbsSwipeUpHandler<?, ?, ?> handler,
            float t) {
        // Linear: t = 0.5 with a factor of 2 gives 1.0.
        return t * handler.mDragLengthFactor;
    }

    /** Shows the screenshots of a split pair's two tasks in their cards. */
    public static void applyGroupTaskScreenshots(AbsSwipeUpHandler<?, ?, ?> handler,
            ThumbnailData runningTaskSnapshot, int runningTaskId, int otherTaskId,
            ThumbnailData otherTaskSnapshot) {
        // Each snapshot is cached under its task id, and a null one is skipped. The cards are
        // updated only when a recents view exists, and the captured bit is set in every case.
        if (runningTaskSnapshot != null) {
            handler.mTaskSnapshotCache.put(runningTaskId, runningTaskSnapshot);
        }
        if (otherTaskSnapshot != null) {
            handler.mTaskSnapshotCache.put(otherTaskId, otherTaskSnapshot);
        }
        if (handler.mRecentsView != null) {
            if (runningTaskSnapshot != null) {
                handler.mRecentsView.updateThumbnail(runningTaskId, runningTaskSnapshot, true);
            }
            if (otherTaskSnapshot != null) {
                handler.mRecentsView.updateThumbnail(otherTaskId, otherTaskSnapshot, true);
            }
        }
        handler.setScreenshotCapturedState();
    }

    /** The finish to recents, reached from a static entry point for [handler] (this one). */
    public void finishCurrentTransitionToRecentsStep(AbsSwipeUpHandler<?, ?, ?> handler) {
        handler.finishCurrentTransitionToRecents();
    }

    /** A key intercepted while no key event is at hand, for [handler] (this one). */
    public void notifyInterceptKeyEventStep(AbsSwipeUpHandler<?, ?, ?> handler) {
        handler.notifyInterceptKeyEvent(null);
    }

    /** Draws the windows again as the shift moves while their matrix is being adjusted. */
    public void updateAdjustWindowMatrixLocked(float shift) {
        if (mRemoteTargetHandles == null) {
            return;
        }
        // Each window is drawn again with its transform params as they stand; null handles are
        // skipped.
        for (RemoteTargetGluer.RemoteTargetHandle handle : mRemoteTargetHandles) {
            if (handle != null) {
                handle.getTaskViewSimulator().apply(handle.getTransformParams());
            }
        }
    }

    /** Ends the windows' and the launcher's parts of this gesture's transition together. */
    public final WindowTransitionController mWindowTransitionController =
            new WindowTransitionController();

    /**
     * An inner class, so it reaches this handler's window animations and launcher transition.
     */
    public class WindowTransitionController {
        /** Ends (or, with the flags, cancels) the window animation and the launcher transition. */
        public void finishTransition(boolean cancelWindowAnim, boolean cancelTransition) {
            // Windows first, then the launcher transition, the same order as
            // endTransitionAndRunningWindowAnim but with no callback.
            endRunningWindowAnim(cancelWindowAnim);
            endLauncherTransitionController(cancelTransition);
        }
    }

    /** Starts the new task without waiting for its result. */
    public void startNewTask() {
        startNewTask(null);
    }

    /** The activity's insets while the gesture runs: the view applies them as usual. */
    @Override
    public android.view.WindowInsets onApplyWindowInsets(android.view.View view,
            android.view.WindowInsets insets) {
        // The view applies the insets itself, and its result is returned unchanged.
        return view.onApplyWindowInsets(insets);
    }
}
