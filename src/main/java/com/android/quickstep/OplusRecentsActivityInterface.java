/*
 * Connects the gesture code to the fallback recents activity, which serves when another app is the
 * home. It maps gesture end targets to recents states and drives the activity's state manager to
 * them. Each call reads the activity afresh from its tracker, and calls return false or null when
 * none is created. prepareRecentsUI only moves an existing activity to its background state. The
 * final state is applied when the gesture settles or when the swipe home completes.
 */
package com.android.quickstep;

import android.view.View;

import androidx.annotation.Nullable;

import com.android.quickstep.fallback.RecentsState;
import com.android.quickstep.util.ActivityInitListener;
import com.android.quickstep.util.AnimatorControllerWithResistance;
import com.android.quickstep.views.RecentsView;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The activity interface when another app is the home and the fallback recents activity shows
 * overview.
 */
public class OplusRecentsActivityInterface<T extends RecentsActivity>
        extends OplusBaseActivityInterface<RecentsState, T> {

    public static final OplusRecentsActivityInterface<RecentsActivity> INSTANCE =
            new OplusRecentsActivityInterface<>();

    private OplusRecentsActivityInterface() {
        super(false, RecentsState.DEFAULT, RecentsState.BACKGROUND_APP);
    }

    @Nullable
    @Override
    public T getCreatedActivity() {
        return (T) RecentsActivity.ACTIVITY_TRACKER.getCreatedActivity();
    }

    @Nullable
    @Override
    public <V extends RecentsView> V getVisibleRecentsView() {
        T activity = getCreatedActivity();
        // Window focus alone decides visibility, with no state check, so the panel is returned in
        // any recents state.
        if (activity != null && activity.hasWindowFocus()) {
            View panel = activity.getOverviewPanel();
            return (V) panel;
        }
        return null;
    }

    /** Whether the recents activity is created and on screen (started). */
    public boolean isRecentsActivityVisible() {
        T activity = getCreatedActivity();
        // Uses started rather than window focus, so an activity behind a focused window still
        // counts.
        return activity != null && activity.isStarted();
    }

    @Override
    public ActivityInitListener createActivityInitListener(Predicate<Boolean> onInitListener) {
        return new ActivityInitListener<>(
                (activity, alreadyOnHome) -> onInitListener.test(alreadyOnHome),
                RecentsActivity.ACTIVITY_TRACKER);
    }

    @Override
    public AnimationFactory prepareRecentsUI(RecentsAnimationDeviceState deviceState,
            boolean activityVisible, Consumer<AnimatorControllerWithResistance> callback) {
        T activity = getCreatedActivity();
        if (activity != null) {
            // The move happens even when the activity is visible, and without animation.
            activity.getStateManager().goToState(mBackgroundState, false);
        }
        // The returned factory does nothing with the transition length.
        return transitionLength -> { };
    }

    @Override
    public boolean switchToRecentsIfVisible(Runnable onCompleteCallback) {
        T activity = getCreatedActivity();
        if (activity == null || !activity.hasWindowFocus()) {
            return false;
        }
        // The callback runs right after the animated change is requested, not when the animation
        // ends.
        activity.getStateManager().goToState(RecentsState.DEFAULT, true);
        onCompleteCallback.run();
        return true;
    }

    @Override
    public RecentsState stateFromGestureEndTarget(GestureState.GestureEndTarget endTarget) {
        // Null and RECENTS both map to DEFAULT and HOME maps to HOME. The task targets and any
        // other target map to BACKGROUND_APP.
        if (endTarget == null) {
            return RecentsState.DEFAULT;
        }
        switch (endTarget) {
            case RECENTS:
                return RecentsState.DEFAULT;
            case HOME:
                return RecentsState.HOME;
            case NEW_TASK:
            case LAST_TASK:
            default:
                return RecentsState.BACKGROUND_APP;
        }
    }

    @Nullable
    @Override
    public View onSettledOnEndTarget(GestureState.GestureEndTarget endTarget) {
        T activity = getCreatedActivity();
        if (activity != null) {
            // The state is applied without comparing it with the current one.
            activity.getStateManager().goToState(stateFromGestureEndTarget(endTarget), false);
            return activity.getOverviewPanel();
        }
        return null;
    }

    @Override
    public void onSwipeUpToHomeComplete(RecentsAnimationDeviceState deviceState) {
        T activity = getCreatedActivity();
        if (activity != null) {
            activity.getStateManager().goToState(RecentsState.HOME, false);
        }
    }
}
