/*
 * Connects the recents gesture code to the launcher when the launcher shows overview itself: it
 * maps gesture end targets to launcher states and drives the launcher's state manager to them.
 * Each call reads the launcher afresh from the activity tracker, so every method copes with a
 * launcher that is not created yet. prepareRecentsUI returns a factory that moves the launcher to
 * the end target's state during the gesture. onSettledOnEndTarget and onSwipeUpToHomeComplete then
 * fix the final state. Pending runnables live on the launcher's main handler, so the remove
 * methods need a launcher to remove them from.
 */
package com.android.quickstep;

import android.view.View;

import androidx.annotation.Nullable;

import com.android.launcher.Launcher;
import com.android.launcher3.LauncherState;
import com.android.quickstep.util.ActivityInitListener;
import com.android.quickstep.util.AnimatorControllerWithResistance;
import com.android.quickstep.views.RecentsView;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The activity interface when the launcher itself shows overview.
 */
public final class LauncherActivityInterface
        extends OplusBaseActivityInterface<LauncherState, Launcher> {

    /**
     * The private constructor makes this the only instance.
     */
    public static final LauncherActivityInterface INSTANCE = new LauncherActivityInterface();

    /** Re-applies the launcher state once the activity is ready, if a state change waits. */
    @Nullable
    public Runnable mReapplyRunnable;
    /** Applies the end state of a gesture once the activity is ready. */
    @Nullable
    private Runnable mApplyStateRunnable;

    private LauncherActivityInterface() {
        super(true, LauncherState.OVERVIEW, LauncherState.BACKGROUND_APP);
    }

    @Nullable
    @Override
    public Launcher getCreatedActivity() {
        // The tracker holds the base launcher type, so the cast narrows it to the launcher
        // subclass used here.
        return (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
    }

    @Nullable
    @Override
    public <T extends RecentsView> T getVisibleRecentsView() {
        Launcher launcher = getVisibleLauncher();
        RecentsView recentsView = null;
        if (launcher != null) {
            View panel = launcher.getOverviewPanel();
            recentsView = (RecentsView) panel;
        }
        // recentsView stays null whenever the launcher is null, so this check also keeps isInState
        // from being called on a null launcher. Outside OVERVIEW the panel counts as not visible.
        if (recentsView == null || !launcher.isInState(LauncherState.OVERVIEW)) {
            return null;
        }
        return (T) recentsView;
    }

    @Nullable
    private Launcher getVisibleLauncher() {
        Launcher launcher = getCreatedActivity();
        // Being started is not enough: a launcher without window focus, such as one behind another
        // focused window, counts as not visible.
        return launcher != null && launcher.isStarted() && launcher.hasWindowFocus()
                ? launcher : null;
    }

    @Override
    public ActivityInitListener createActivityInitListener(Predicate<Boolean> onInitListener) {
        // The activity is ignored: only whether the gesture began on home reaches the caller's
        // predicate.
        return new ActivityInitListener<>(
                (activity, alreadyOnHome) -> onInitListener.test(alreadyOnHome),
                com.android.launcher3.Launcher.ACTIVITY_TRACKER);
    }

    @Override
    public AnimationFactory prepareRecentsUI(RecentsAnimationDeviceState deviceState,
            boolean activityVisible, Consumer<AnimatorControllerWithResistance> callback) {
        Launcher launcher = getCreatedActivity();
        // The start state is read before the jump below, so the factory keeps the state the
        // launcher had when the gesture began. The start state is NORMAL when no launcher exists.
        LauncherState startState = launcher == null ? LauncherState.NORMAL
                : launcher.getStateManager().getState();
        // A launcher that is not on screen jumps without animation to the background state, so the
        // gesture starts from there.
        if (launcher != null && !activityVisible) {
            launcher.getStateManager().goToState(mBackgroundState, false);
        }
        return new LauncherAnimationFactory(launcher, startState);
    }

    @Override
    public boolean switchToRecentsIfVisible(Runnable onCompleteCallback) {
        return oplusSwitchToRecentsIfVisible(null, false, onCompleteCallback);
    }

    @Override
    public LauncherState stateFromGestureEndTarget(GestureState.GestureEndTarget endTarget) {
        // A null target counts as HOME. RECENTS maps to OVERVIEW, both task targets map to
        // BACKGROUND_APP, and HOME or any other target maps to NORMAL.
        if (endTarget == null) {
            return LauncherState.NORMAL;
        }
        switch (endTarget) {
            case RECENTS:
                return LauncherState.OVERVIEW;
            case NEW_TASK:
            case LAST_TASK:
                return LauncherState.BACKGROUND_APP;
            case HOME:
            default:
                return LauncherState.NORMAL;
        }
    }

    @Nullable
    @Override
    public View onSettledOnEndTarget(GestureState.GestureEndTarget endTarget) {
        Launcher launcher = getCreatedActivity();
        if (launcher == null) {
            return null;
        }
        LauncherState state = stateFromGestureEndTarget(endTarget);
        // The jump is skipped when the launcher is already in the state. The overview panel is
        // returned either way.
        if (!launcher.isInState(state)) {
            launcher.getStateManager().goToState(state, false);
        }
        return launcher.getOverviewPanel();
    }

    @Override
    public void onSwipeUpToHomeComplete(RecentsAnimationDeviceState deviceState) {
        Launcher launcher = getCreatedActivity();
        if (launcher == null) {
            return;
        }
        launcher.getStateManager().goToState(LauncherState.NORMAL, false);
    }

    @Override
    public boolean isResumed() {
        Launcher launcher = getCreatedActivity();
        return launcher != null && launcher.hasBeenResumed();
    }

    /** Drops a pending state application so it does not run after the gesture ended. */
    public void removeApplyStateRunnable() {
        Launcher launcher = getCreatedActivity();
        if (launcher != null && mApplyStateRunnable != null) {
            launcher.getMainThreadHandler().removeCallbacks(mApplyStateRunnable);
        }
        // The field is cleared even when no launcher exists to remove the runnable from.
        mApplyStateRunnable = null;
    }

    /** Drops a pending state re-application. */
    public void removeReapplyRunnable() {
        Launcher launcher = getCreatedActivity();
        if (launcher != null && mReapplyRunnable != null) {
            launcher.getMainThreadHandler().removeCallbacks(mReapplyRunnable);
        }
        mReapplyRunnable = null;
    }

    /** Puts the full-screen progress of overview back to the state the launcher is in. */
    public void resetFullscreenProgress(Launcher launcher) {
        // Reapplies the launcher's whole current state rather than setting the progress alone.
        launcher.getStateManager().reapplyState();
    }

    /** The launcher's side of the swipe: goes to the end state the gesture settles on. */
    private final class LauncherAnimationFactory implements AnimationFactory {

        @Nullable
        private final Launcher mLauncher;
        private final LauncherState mStartState;
        /**
         * Only recorded and read back by isRecentsAttachedToAppWindow. The animate argument is
         * ignored and no view moves here.
         */
        private boolean mRecentsAttached;

        LauncherAnimationFactory(@Nullable Launcher launcher, LauncherState startState) {
            mLauncher = launcher;
            mStartState = startState;
        }

        /**
         * Nothing to prepare: the launcher's part of the transition is only the state changes made
         * in setEndTarget.
         */
        @Override
        public void createActivityInterface(long transitionLength) { }

        /**
         * Goes to the end target's state. For recents the launcher stays in its background state
         * and overview becomes its rest state: the swipe handler resets it there as the gesture
         * settles, and its finish to recents moves it on from the background state otherwise.
         */
        @Override
        public void setEndTarget(GestureState.GestureEndTarget endTarget) {
            // Without a launcher at prepare time the end target is ignored, even if a launcher is
            // created later.
            if (mLauncher == null) {
                return;
            }
            if (endTarget == GestureState.GestureEndTarget.RECENTS) {
                mLauncher.getStateManager().setRestState(mOverviewState);
            } else {
                // Other targets animate to their mapped state, for example LAST_TASK to
                // BACKGROUND_APP and HOME to NORMAL.
                mLauncher.getStateManager().goToState(stateFromGestureEndTarget(endTarget), true);
            }
        }

        @Override
        public void setRecentsAttachedToAppWindow(boolean attached, boolean animate) {
            mRecentsAttached = attached;
        }

        @Override
        public boolean isRecentsAttachedToAppWindow() {
            return mRecentsAttached;
        }
    }

    @Override
    public void closeOverlay(boolean animate) {
        Launcher launcher = getCreatedActivity();
        // The overlay manager is checked because it may be absent.
        if (launcher != null && launcher.getOverlayManager() != null) {
            launcher.getOverlayManager().hideOverlay(animate);
        }
    }
}
