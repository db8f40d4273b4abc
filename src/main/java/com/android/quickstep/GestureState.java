/*
 * Carries one swipe's facts from touch to end: the activity interface and intents taken at
 * creation, the running task, where it ends, and the tasks that appeared or were started along the
 * way. Progress is kept as bit flags in a MultiStateCallback. setEndTarget and the three
 * recents-animation callbacks set them, and other code reads them with hasState or waits on them
 * with runOnceAtState. isRecentsAnimationRunning is worked out from these flags rather than
 * stored.
 */
package com.android.quickstep;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.taskbar.inputconsumer.UnstashSwipeUpDetector;
import com.oplus.blocksdk.common.IBlockAnimClient;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * What one swipe gesture knows about itself: the running task, where it ends, and the state flags
 * that the swipe handler and the recents animation set along the way.
 */
public class GestureState implements RecentsAnimationCallbacks.RecentsAnimationListener {

    /** Where the gesture ends. */
    public enum GestureEndTarget {
        /**
         * isLauncher is true only for HOME and RECENTS, the targets that
         * isRunningAnimationToLauncher counts as ending in the launcher.
         */
        HOME(true, ProtoEndTarget.HOME),
        RECENTS(true, ProtoEndTarget.RECENTS),
        NEW_TASK(false, ProtoEndTarget.NEW_TASK),
        LAST_TASK(false, ProtoEndTarget.LAST_TASK);

        /** Whether the gesture ends in the launcher (home or overview). */
        public final boolean isLauncher;
        /** The end target as the system is told it (by its number). */
        public final ProtoEndTarget protoEndTarget;

        GestureEndTarget(boolean isLauncher, ProtoEndTarget protoEndTarget) {
            this.isLauncher = isLauncher;
            this.protoEndTarget = protoEndTarget;
        }
    }

    /** The numbers the end targets are reported by. */
    public enum ProtoEndTarget {
        /**
         * Numbered from HOME as 1 to LAST_TASK as 4, in the same order as GestureEndTarget.
         */
        HOME(1),
        RECENTS(2),
        NEW_TASK(3),
        LAST_TASK(4);

        public final int number;

        ProtoEndTarget(int number) {
            this.number = number;
        }
    }

    /**
     * Handed to every MultiStateCallback made in this class.
     */
    private static final String[] STATE_NAMES = new String[] {
            "STATE_END_TARGET_SET",
            "STATE_END_TARGET_ANIMATION_FINISHED",
            "STATE_RECENTS_ANIMATION_INITIALIZED",
            "STATE_RECENTS_ANIMATION_STARTED",
            "STATE_RECENTS_ANIMATION_CANCELED",
            "STATE_RECENTS_ANIMATION_FINISHED",
            "STATE_RECENTS_ANIMATION_ENDED",
            "STATE_RECENTS_SCROLLING_FINISHED",
            "STATE_PENDING_APPLY_LOAD_PLAN_INIT",
            "STATE_PENDING_APPLY_LOAD_PLAN_SUCCESS",
            "STATE_PENDING_APPLY_LOAD_PLAN_DONE_INVALIDATED",
    };

    public static final int STATE_END_TARGET_SET = 1 << 0;
    public static final int STATE_END_TARGET_ANIMATION_FINISHED = 1 << 1;
    public static final int STATE_RECENTS_ANIMATION_INITIALIZED = 1 << 2;
    public static final int STATE_RECENTS_ANIMATION_STARTED = 1 << 3;
    public static final int STATE_RECENTS_ANIMATION_CANCELED = 1 << 4;
    public static final int STATE_RECENTS_ANIMATION_FINISHED = 1 << 5;
    /**
     * Not a bit of its own but CANCELED | FINISHED. isRecentsAnimationRunning tests it with
     * hasAnyState, so either one ends the run.
     */
    public static final int STATE_RECENTS_ANIMATION_ENDED =
            STATE_RECENTS_ANIMATION_CANCELED | STATE_RECENTS_ANIMATION_FINISHED;
    public static final int STATE_RECENTS_SCROLLING_FINISHED = 1 << 7;
    public static final int STATE_PENDING_APPLY_LOAD_PLAN_INIT = 1 << 8;
    public static final int STATE_PENDING_APPLY_LOAD_PLAN_SUCCESS = 1 << 9;
    public static final int STATE_PENDING_APPLY_LOAD_PLAN_DONE_INVALIDATED = 1 << 10;

    /** A gesture state that belongs to no gesture. */
    public static final GestureState DEFAULT_STATE = new GestureState();

    private final BaseActivityInterface mActivityInterface;
    /**
     * Holds the flags. The copy constructor hands this same object to the copy, so both gesture
     * states see and wait on one set of flags.
     */
    private final MultiStateCallback mStateCallback;
    private final int mGestureId;
    private final Intent mHomeIntent;
    private final Intent mOverviewIntent;

    /**
     * Null until updateRunningTask is called, and getRunningTaskId then gives -1.
     */
    private TopTaskTracker.CachedTaskInfo mRunningTask;
    /**
     * Null until setEndTarget is called, and isRunningAnimationToLauncher treats null as not
     * heading to the launcher.
     */
    private GestureEndTarget mEndTarget;
    private RemoteAnimationTargetCompat mLastAppearedTaskTarget;
    /**
     * Grows with every non-null target passed to updateLastAppearedTaskTarget, and
     * updatePreviouslyAppearedTaskIds replaces it whole. The getter returns the set itself, so
     * callers' changes land here.
     */
    private final Set<Integer> mPreviouslyAppearedTaskIds = new HashSet<>();
    /**
     * Only added to by the update methods until clearPreviouslyNonHandledAppearedTargets empties
     * it, and repeated ids collapse since it is a set.
     */
    private final Set<Integer> mPreviouslyNonHandledAppearedTaskIds = new HashSet<>();
    /**
     * -1 means no task has been started in this gesture yet.
     */
    private int mLastStartedTaskId = -1;
    private int mLastStartedSecondTaskId = -1;
    private boolean mIsThreeFingerGesture;
    private boolean mOpenAnimState;

    /**
     * These public fields start at false or -1 for each new object, and the copy constructor does
     * not carry them over.
     */
    public boolean overviewToggleRecentsRunning;
    public boolean lastTaskTargetChangeToHome;
    public boolean isFlexibleAnimateToGone;
    public boolean animateToMiniWindow;
    public boolean isFinishControllerToHome;

    public boolean isFinishControllerToHome() {
        return isFinishControllerToHome;
    }
    public int lastPageWhenSettlingNewTask = -1;
    public int mTopOnCapture = -1;
    @Nullable
    public IBlockAnimClient clientAnimProxy;
    @Nullable
    public UnstashSwipeUpDetector transientTaskbarUnstashSwipeUpDetector;

    public GestureState(OverviewComponentObserver componentObserver, int gestureId) {
        // The activity interface and both intents are read from the observer once, here, and kept
        // for the gesture's life.
        mActivityInterface = componentObserver.getActivityInterface();
        mHomeIntent = componentObserver.getHomeIntent();
        mOverviewIntent = componentObserver.getOverviewIntent();
        mGestureId = gestureId;
        mStateCallback = new MultiStateCallback(STATE_NAMES);
    }

    /** Copies the other gesture's activity, intents, running task and end target. */
    public GestureState(GestureState other) {
        // The last appeared target, both appeared-id sets, the open-animation state and the public
        // fields are not copied. They start at their defaults.
        mActivityInterface = other.mActivityInterface;
        mHomeIntent = other.mHomeIntent;
        mOverviewIntent = other.mOverviewIntent;
        mGestureId = other.mGestureId;
        mRunningTask = other.mRunningTask;
        mEndTarget = other.mEndTarget;
        mLastStartedTaskId = other.mLastStartedTaskId;
        mLastStartedSecondTaskId = other.mLastStartedSecondTaskId;
        mIsThreeFingerGesture = other.mIsThreeFingerGesture;
        mStateCallback = other.mStateCallback;
    }

    public GestureState() {
        // Used for DEFAULT_STATE: no activity interface, empty intents, gesture id -1 and a state
        // callback of its own.
        mActivityInterface = null;
        mHomeIntent = new Intent();
        mOverviewIntent = new Intent();
        mGestureId = -1;
        mStateCallback = new MultiStateCallback(STATE_NAMES);
    }

    public void setClientAnimProxy(IBlockAnimClient proxy) {
        clientAnimProxy = proxy;
    }

    /** The state flags reached so far. */
    public int getState() {
        return mStateCallback.getState();
    }

    public GestureState.GestureEndTarget getEndTarget() {
        return mEndTarget;
    }

    public void setEndTarget(GestureEndTarget target) {
        setEndTarget(target, true);
    }

    /**
     * Sets where the gesture ends; with isAtomic the end-target animation is taken as finished
     * at once.
     */
    public void setEndTarget(GestureEndTarget target, boolean isAtomic) {
        // With isAtomic false only STATE_END_TARGET_SET is set, so code waiting on
        // STATE_END_TARGET_ANIMATION_FINISHED keeps waiting until that flag is set separately. The
        // one-argument setEndTarget passes true.
        mEndTarget = target;
        mStateCallback.setState(STATE_END_TARGET_SET);
        if (isAtomic) {
            mStateCallback.setState(STATE_END_TARGET_ANIMATION_FINISHED);
        }
    }

    public boolean isRunningAnimationToLauncher() {
        // True only while the recents animation has started and has been neither canceled nor
        // finished, with an end target of HOME or RECENTS.
        return isRecentsAnimationRunning() && mEndTarget != null && mEndTarget.isLauncher;
    }

    public <T extends BaseActivityInterface> T getActivityInterface() {
        return (T) mActivityInterface;
    }

    /** The activity interface as the Oplus layer declares it. */
    public OplusBaseActivityInterface getRawActivityInterface() {
        // A plain cast. On DEFAULT_STATE the interface is null, so null is returned, while an
        // interface of any other type throws ClassCastException.
        return (OplusBaseActivityInterface) mActivityInterface;
    }

    public int getGestureId() {
        return mGestureId;
    }

    public Intent getHomeIntent() {
        return mHomeIntent;
    }

    public Intent getOverviewIntent() {
        return mOverviewIntent;
    }

    public TopTaskTracker.CachedTaskInfo getRunningTask() {
        return mRunningTask;
    }

    public int getRunningTaskId() {
        return mRunningTask != null ? mRunningTask.getTaskId() : -1;
    }

    public void updateRunningTask(@Nullable TopTaskTracker.CachedTaskInfo runningTask) {
        mRunningTask = runningTask;
    }

    @Nullable
    public RemoteAnimationTargetCompat getLastAppearedTask() {
        return mLastAppearedTaskTarget;
    }

    public int getLastAppearedTaskId() {
        // -1 when no target has appeared yet or the last update passed null.
        return mLastAppearedTaskTarget != null ? mLastAppearedTaskTarget.taskId : -1;
    }

    public void updateLastAppearedTaskTarget(@Nullable RemoteAnimationTargetCompat target) {
        // A null target clears the last target but leaves the appeared-id set as it was.
        mLastAppearedTaskTarget = target;
        if (target != null) {
            mPreviouslyAppearedTaskIds.add(target.taskId);
        }
    }

    public Set<Integer> getPreviouslyAppearedTaskIds() {
        return mPreviouslyAppearedTaskIds;
    }

    public void updatePreviouslyAppearedTaskIds(Set<Integer> taskIds) {
        mPreviouslyAppearedTaskIds.clear();
        mPreviouslyAppearedTaskIds.addAll(taskIds);
    }

    public Set<Integer> getPreviouslyNonHandledAppearedTaskIds() {
        return mPreviouslyNonHandledAppearedTaskIds;
    }

    public void updatePreviouslyNonHandledAppearedTargets(Set<Integer> taskIds) {
        mPreviouslyNonHandledAppearedTaskIds.addAll(taskIds);
    }

    /** As below, for the framework's own targets. */
    public void updatePreviouslyNonHandledAppearedTargets(android.view.RemoteAnimationTarget[] targets) {
        // A null array is ignored and null entries are skipped; ids already present are not added
        // twice.
        if (targets == null) return;
        for (android.view.RemoteAnimationTarget t : targets) {
            if (t != null) {
                mPreviouslyNonHandledAppearedTaskIds.add(t.taskId);
            }
        }
    }

    public void updatePreviouslyNonHandledAppearedTargets(RemoteAnimationTargetCompat[] targets) {
        if (targets == null) return;
        for (RemoteAnimationTargetCompat t : targets) {
            mPreviouslyNonHandledAppearedTaskIds.add(t.taskId);
        }
    }

    public void clearPreviouslyNonHandledAppearedTargets() {
        mPreviouslyNonHandledAppearedTaskIds.clear();
    }

    public int getLastStartedTaskId() {
        return mLastStartedTaskId;
    }

    public int getLastStartedSecondTaskId() {
        return mLastStartedSecondTaskId;
    }

    /**
     * Leaves the second task id as it was, while the two-argument forms set both.
     */
    public void updateLastStartedTaskId(int taskId) {
        mLastStartedTaskId = taskId;
    }

    /**
     * Same as updateLastStartedTaskIds.
     */
    public void updateLastStartedTaskId(int taskId, int secondTaskId) {
        updateLastStartedTaskIds(taskId, secondTaskId);
    }

    public void updateLastStartedTaskIds(int taskId, int secondTaskId) {
        mLastStartedTaskId = taskId;
        mLastStartedSecondTaskId = secondTaskId;
    }

    public boolean isThreeFingerGesture() {
        return mIsThreeFingerGesture;
    }

    public void setIsThreeFingerGesture(boolean isThreeFingerGesture) {
        mIsThreeFingerGesture = isThreeFingerGesture;
    }

    /**
     * Same field as setIsThreeFingerGesture.
     */
    public void setThreeFingerGesture(boolean isThreeFingerGesture) {
        mIsThreeFingerGesture = isThreeFingerGesture;
    }

    public boolean getOpenAnimState() {
        return mOpenAnimState;
    }

    public void setOpenAnimState(boolean openAnimState) {
        mOpenAnimState = openAnimState;
    }

    /** Overridden where a gesture can be simulated; a real gesture is not. */
    public boolean isSimulateSlideToRecents() {
        return false;
    }

    public MultiStateCallback getStateCallback() {
        return mStateCallback;
    }

    public void setState(int stateFlag) {
        mStateCallback.setState(stateFlag);
    }

    public boolean hasState(int stateMask) {
        return mStateCallback.hasStates(stateMask);
    }

    /** Clears the flags if they are set, so a later gesture phase can wait for them again. */
    public void clearStateIfNeed(int stateMask) {
        // Clears only when hasStates reports the mask; otherwise nothing changes.
        if (mStateCallback.hasStates(stateMask)) {
            mStateCallback.clearState(stateMask);
        }
    }

    public void runOnceAtState(int stateMask, Runnable callback) {
        // The callback is held by the shared MultiStateCallback, so flags set through a copy made
        // by the copy constructor can trigger it too.
        mStateCallback.runOnceAtState(stateMask, callback);
    }

    public boolean isRecentsAnimationRunning() {
        // Needs STARTED set and no bit of ENDED, so STARTED plus CANCELED gives false.
        return mStateCallback.hasStates(STATE_RECENTS_ANIMATION_STARTED)
                && !mStateCallback.hasAnyState(STATE_RECENTS_ANIMATION_ENDED);
    }

    @Override
    public void onRecentsAnimationStart(RecentsAnimationController controller,
            RecentsAnimationTargets targets) {
        // Only the flag is set here; the controller and targets are not kept.
        mStateCallback.setState(STATE_RECENTS_ANIMATION_STARTED);
    }

    @Override
    public void onRecentsAnimationCanceled(HashMap<Integer, ThumbnailData> thumbnailDatas) {
        // The thumbnail data is not used; only the canceled flag is set.
        mStateCallback.setState(STATE_RECENTS_ANIMATION_CANCELED);
    }

    @Override
    public void onRecentsAnimationFinished(@NonNull RecentsAnimationController controller) {
        mStateCallback.setState(STATE_RECENTS_ANIMATION_FINISHED);
    }

    @Override
    public String toString() {
        // The flags appear through the state callback's own string form.
        return "GestureState{gestureId=" + mGestureId + ", runningTaskId=" + getRunningTaskId()
                + ", endTarget=" + mEndTarget + ", state=" + mStateCallback + "}";
    }
}
