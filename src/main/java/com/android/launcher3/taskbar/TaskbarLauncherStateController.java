/*
 * Launcher flags are set through updateStateForFlag and take effect only when applyState turns
 * them into a target alignment: 1 when the launcher is resumed, a recents animation runs or the
 * taskbar animates to the launcher, else 0. The alignment is an animated float whose every change
 * is pushed to the taskbar view controller, and the same call sets the stash controller's in-app
 * flag and applies it with the same duration. Gesture animations, recents callbacks and static
 * helpers for the current taskbar feed the flags; end callbacks wait until the alignment settles,
 * and an optional state callback records animation start and end.
 */
package com.android.launcher3.taskbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.android.launcher.ILauncherLifecycleObserver;
import com.android.launcher3.BaseQuickstepLauncher;
import com.android.quickstep.AnimatedFloat;
import com.android.launcher3.util.MultiValueAlpha;
import com.android.quickstep.MultiStateCallback;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.utils.AnimationController;

import android.app.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the launcher-side state flags of the taskbar (launcher resumed, animating towards the
 * launcher, ...) and, when they are applied, moves the taskbar icons between their own place
 * (alignment 0) and the hotseat (alignment 1) and tells the stash controller whether an app is on
 * top.
 */
public class TaskbarLauncherStateController {
    protected static final String TAG = "TaskbarLauncherStateController";

    /** Bits of {@link #mIconAlignmentStateCallback}. */
    public static final int STATE_ICON_ALIGN_ANIMATION_START = 1;
    public static final int STATE_ICON_ALIGN_ANIMATION_END = 1 << 1;
    public static final int STATE_STASH_ANIMATION_START = 1 << 2;
    public static final int STATE_STASH_ANIMATION_CANCELED = 1 << 3;
    public static final int STATE_STASH_ANIMATION_SUCCESS = 1 << 4;
    public static final int STATE_HANDLING_STASH_TRANSITION_MANUALLY = 1 << 5;
    public static final int STATE_CONFIRM_ONLY_Y_TRANSITION = 1 << 6;
    public static final int STATE_REST_ONLY_Y_TRANSITION_ALIGNMENT_STATES = 1 << 7;
    public static final int STATE_REST_ALIGNMENT_STATES = 1 << 8;
    public static final int STATE_ALL_WINDOW_ANIM_TRANSITION_END = 1 << 9;
    public static final int STATE_STASH_ALL_STATES = STATE_STASH_ANIMATION_START
            | STATE_STASH_ANIMATION_CANCELED | STATE_STASH_ANIMATION_SUCCESS;
    /**
     * Position i names bit 1 << i, so a new state bit needs its name appended at the matching
     * index.
     */
    private static final String[] STATE_NAMES = {"ICON_ALIGN_ANIMATION_START",
            "ICON_ALIGN_ANIMATION_END", "STASH_ANIMATION_START", "STASH_ANIMATION_CANCELED",
            "STASH_ANIMATION_SUCCESS", "HANDLING_STASH_TRANSITION_MANUALLY",
            "CONFIRM_ONLY_Y_TRANSITION", "REST_ONLY_Y_TRANSITION_ALIGNMENT_STATES",
            "REST_ALIGNMENT_STATES", "ALL_WINDOW_ANIM_TRANSITION_END"};

    /** Launcher flags. */
    public static final int FLAG_RESUMED = 1;
    public static final int FLAG_RECENTS_ANIMATION_RUNNING = 1 << 1;
    public static final int FLAG_ANIMATING_TO_LAUNCHER = 1 << 2;

    /** Stash controller flag: an app, not the launcher, is on top. */
    private static final long STASH_FLAG_IN_APP = 1L;
    /**
     * Milliseconds; used whenever applyState gets a negative duration, for both the alignment
     * animation and the stash controller.
     */
    private static final long DEFAULT_ALIGNMENT_DURATION = 300;

    protected TaskbarControllers mControllers;
    protected BaseQuickstepLauncher mLauncher;
    protected OplusTaskbarViewController mTaskBarViewController;
    protected MultiValueAlpha.AlphaProperty mIconAlphaForHome;
    protected MultiStateCallback mIconAlignmentStateCallback;

    /**
     * 0 is the taskbar's own layout, 1 the hotseat; each change, animated or not, calls
     * onIconAlignmentChanged.
     */
    private final AnimatedFloat mIconAlignment = new AnimatedFloat(this::onIconAlignmentChanged);
    /**
     * Callbacks waiting for the alignment to settle; drained by runIconAlignmentEndCallbacks.
     */
    private final List<Runnable> mIconAlignmentEndCallbacks = new ArrayList<>();
    private final TaskBarRecentsAnimationListener mTaskBarRecentsAnimationListener =
            new TaskBarRecentsAnimationListener();
    /**
     * Non-null only while an alignment animation started here has not yet ended.
     */
    private Animator mIconAlignmentAnimator;
    /**
     * Bit set of the FLAG_ values; changed only by updateStateForFlag and read by applyState, so a
     * change shows nothing until applyState runs.
     */
    private int mState;
    /**
     * Gates requestSyncDrawNexFrame; true until setCanSyncViews changes it.
     */
    private boolean mCanSyncViews = true;

    public void init(TaskbarControllers controllers, BaseQuickstepLauncher launcher,
            boolean isResumed) {
        mControllers = controllers;
        mLauncher = launcher;
        mTaskBarViewController = controllers.taskbarViewController;
        initStatesCallback(mTaskBarViewController.getTaskbarIconAlpha()
                .getProperty(TaskbarViewController.ALPHA_INDEX_HOME));
        // The resumed flag comes from the caller and is applied with duration 0, so the icons
        // start at their final place without animating.
        updateStateForFlag(FLAG_RESUMED, isResumed);
        applyState(0);
    }

    /** Builds the alignment state callback; the home alpha is the icons' alpha over home. */
    public void initStatesCallback(MultiValueAlpha.AlphaProperty iconAlphaForHome) {
        mIconAlphaForHome = iconAlphaForHome;
        // A new callback on each call, so states recorded on an earlier one are dropped.
        mIconAlignmentStateCallback = new MultiStateCallback(STATE_NAMES);
    }

    public MultiStateCallback getIconAlignmentStateCallback() {
        return mIconAlignmentStateCallback;
    }

    public void onDestroy() {
        if (mIconAlignmentAnimator != null) {
            // Cancelling a started animator also ends it, so its listener runs and runs any
            // waiting end callbacks before the list is cleared.
            mIconAlignmentAnimator.cancel();
        }
        mIconAlignmentEndCallbacks.clear();
        // With the holder cleared, applyState returns early, so later flag changes have no effect.
        mControllers = null;
        mLauncher = null;
    }

    public void updateStateForFlag(int flag, boolean enabled) {
        if (enabled) {
            mState |= flag;
        } else {
            mState &= ~flag;
        }
    }

    public boolean hasAnyFlag(int flagMask) {
        return (mState & flagMask) != 0;
    }

    public boolean isResumed() {
        return hasAnyFlag(FLAG_RESUMED);
    }

    /** Whether the launcher is laid out in another orientation than the taskbar's window. */
    public boolean isDifferentOrientation() {
        // Without a launcher or controllers the orientations count as equal.
        if (mLauncher == null || mControllers == null) {
            return false;
        }
        return mLauncher.getResources().getConfiguration().orientation
                != mControllers.taskbarActivityContext.getResources().getConfiguration().orientation;
    }

    /** The launcher (its hotseat) is what the taskbar icons line up with. */
    /** Whether the taskbar is animating into the launcher's hotseat. */
    public boolean isAnimatingToLauncher() {
        return hasAnyFlag(FLAG_ANIMATING_TO_LAUNCHER);
    }

    public boolean isInHotseatOnTopStates() {
        // Unlike applyState, a running recents animation alone does not count here.
        return hasAnyFlag(FLAG_RESUMED | FLAG_ANIMATING_TO_LAUNCHER);
    }

    /** Applies the flags, animated with the default duration or at once. */
    public void applyState(boolean animate) {
        applyState(animate ? -1 : 0);
    }

    /**
     * Applies the flags: icons move to the hotseat while the launcher is on top and back
     * otherwise, and the stash controller learns whether an app is on top.
     *
     * @param duration 0 applies at once, a negative value uses the default duration
     */
    public void applyState(long duration) {
        // Does nothing before init and after onDestroy, since both leave mControllers null.
        if (mControllers == null) {
            return;
        }
        boolean toLauncher = hasAnyFlag(
                FLAG_RESUMED | FLAG_RECENTS_ANIMATION_RUNNING | FLAG_ANIMATING_TO_LAUNCHER);
        float toAlignment = toLauncher ? 1f : 0f;
        // Cancelling a running alignment runs its end listener at once, which records the end
        // state and runs the waiting end callbacks before the new target is applied.
        if (mIconAlignmentAnimator != null) {
            mIconAlignmentAnimator.cancel();
            mIconAlignmentAnimator = null;
        }
        // With duration 0, or already at the target, the value is set directly and waiting
        // callbacks run now; e.g. resumed while the alignment is already 1 skips the animation.
        if (duration == 0 || mIconAlignment.value == toAlignment) {
            mIconAlignment.updateValue(toAlignment);
            runIconAlignmentEndCallbacks();
        } else {
            setAlignmentState(STATE_ICON_ALIGN_ANIMATION_START);
            if (mControllers.navbarButtonsViewController != null) {
                mControllers.navbarButtonsViewController.onIconAlignmentStarted(
                        mIconAlignment.value, toAlignment);
            }
            Animator anim = mIconAlignment.animateToValue(toAlignment);
            // Example: applyState(-1) animates over 300 ms, applyState(150) over 150 ms.
            anim.setDuration(duration < 0 ? DEFAULT_ALIGNMENT_DURATION : duration);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears the field only when this animation is still the current one.
                    if (mIconAlignmentAnimator == animation) {
                        mIconAlignmentAnimator = null;
                    }
                    setAlignmentState(STATE_ICON_ALIGN_ANIMATION_END);
                    runIconAlignmentEndCallbacks();
                }
            });
            mIconAlignmentAnimator = anim;
            anim.start();
        }
        OplusTaskbarStashController stash = mControllers.taskbarStashController;
        // Not toward the launcher means an app is on top, so the in-app flag is the negation of
        // toLauncher.
        stash.updateStateForFlag(STASH_FLAG_IN_APP, !toLauncher);
        // The stash state is applied even when the alignment did not animate; a duration of 0
        // passes through as 0.
        stash.applyState(duration < 0 ? DEFAULT_ALIGNMENT_DURATION : duration);
    }

    private void setAlignmentState(int state) {
        if (mIconAlignmentStateCallback != null) {
            mIconAlignmentStateCallback.setState(state);
        }
    }

    private void onIconAlignmentChanged() {
        if (mTaskBarViewController != null) {
            // Every animation frame is forwarded, so the icons follow the value as it moves.
            mTaskBarViewController.setLauncherIconAlignment(mIconAlignment.value);
        }
    }

    public AnimatedFloat getIconAlignment() {
        return mIconAlignment;
    }

    public boolean isIconAlignmentAnimating() {
        return mIconAlignmentAnimator != null && mIconAlignmentAnimator.isRunning();
    }

    /** Ends a running alignment at its end value. */
    public void finishIconAlignmentAnimation() {
        if (mIconAlignmentAnimator != null) {
            // end() jumps to the final value and runs the end listener, so waiting callbacks run
            // now.
            mIconAlignmentAnimator.end();
        }
    }

    /** Runs now when no alignment is moving, else when it ends. */
    public void addIconAlignmentEndCallback(Runnable callback) {
        // A callback added during an animation runs once it ends or is cancelled; otherwise it
        // runs on the caller's stack.
        if (isIconAlignmentAnimating()) {
            mIconAlignmentEndCallbacks.add(callback);
        } else {
            callback.run();
        }
    }

    private void runIconAlignmentEndCallbacks() {
        // Copied and cleared before running, so a callback that adds another or calls applyState
        // does not change the list being iterated.
        List<Runnable> callbacks = new ArrayList<>(mIconAlignmentEndCallbacks);
        mIconAlignmentEndCallbacks.clear();
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }

    /** Whether the taskbar and the hotseat may be drawn in the same frame. */
    public void setCanSyncViews(boolean canSyncViews) {
        mCanSyncViews = canSyncViews;
    }

    /** Asks the taskbar icons and the hotseat to redraw together in the next frame. */
    public void requestSyncDrawNexFrame() {
        // Skipped when syncing is off or before init.
        if (!mCanSyncViews || mTaskBarViewController == null) {
            return;
        }
        mTaskBarViewController.getTaskbarView().invalidate();
        // The hotseat is invalidated only when a launcher with a hotseat is attached.
        if (mLauncher != null && mLauncher.getHotseat() != null) {
            mLauncher.getHotseat().invalidate();
        }
    }

    /** Only the icons' Y moves (not their X) for this alignment; this base always moves both. */
    public boolean needOnlyTranslationYAlignment(boolean isTransientTaskbar,
            @Nullable Float alignmentEndValue) {
        return false;
    }

    /** A gesture animation that lines the taskbar up with the launcher started or ended. */
    public void onAnimStateChanged(AnimationController.AnimationState oldState,
            AnimationController.AnimationState newState, @Nullable TaskInfo runningTask,
            boolean existingAnimClient, boolean isFloatingWindowScene) {
        // A null state, or one without taskbar alignment, clears the flag; otherwise the state
        // decides the direction. The task and scene arguments are not used here.
        if (newState == null || !newState.getWithTaskbarAlignment()) {
            updateStateForFlag(FLAG_ANIMATING_TO_LAUNCHER, false);
        } else {
            updateStateForFlag(FLAG_ANIMATING_TO_LAUNCHER, newState.getTaskbarAlignmentToLauncher());
        }
        applyState(-1);
    }

    public TaskBarRecentsAnimationListener getTaskBarRecentsAnimationListener() {
        return mTaskBarRecentsAnimationListener;
    }

    /** Follows a recents animation the taskbar is part of. */
    public class TaskBarRecentsAnimationListener {
        /**
         * Counts as the launcher being on top, so the icons animate toward the hotseat while the
         * recents animation runs.
         */
        public void onRecentsAnimationStarted() {
            updateStateForFlag(FLAG_RECENTS_ANIMATION_RUNNING, true);
            applyState(-1);
        }

        public void onCleanUpRecentsAnimation() {
            updateStateForFlag(FLAG_RECENTS_ANIMATION_RUNNING, false);
            applyState(-1);
        }

        /** The recents animation was cancelled: the taskbar no longer follows it. */
        public void onRecentsAnimationCanceled(
                java.util.HashMap<Integer, com.android.systemui.shared.recents.model.ThumbnailData>
                        thumbnailDatas,
                com.android.quickstep.RecentsAnimationController controller,
                boolean fromInterrupt) {
            // Handled like a clean-up: the flag is cleared and the state applied with the default
            // duration; the thumbnails and controller are not used.
            onCleanUpRecentsAnimation();
        }
    }

    /** Sets or clears a flag of the current taskbar's controller, applying it when asked. */
    public static void updateState(int flag, boolean enabled, boolean applyState) {
        // Acts on whichever controller TaskbarUtils returns at call time and does nothing when
        // there is none.
        TaskbarLauncherStateController controller = TaskbarUtils.getTaskbarLauncherStateController();
        if (controller == null) {
            return;
        }
        controller.updateStateForFlag(flag, enabled);
        if (applyState) {
            // Without applyState the flag waits for the next applyState call.
            controller.applyState(-1);
        }
    }

    /** Puts the resumed flag back in line with the launcher's lifecycle when they differ. */
    public static void checkTaskbarAndLauncherState(Object launcher) {
        TaskbarLauncherStateController controller = TaskbarUtils.getTaskbarLauncherStateController();
        // Anything that is not a LifecycleOwner is ignored, since its resumed state cannot be
        // read.
        if (controller == null || !(launcher instanceof LifecycleOwner)) {
            return;
        }
        // Resumed means the lifecycle is at least RESUMED; a launcher that is only started counts
        // as not resumed.
        boolean resumed = ((LifecycleOwner) launcher).getLifecycle().getCurrentState()
                .isAtLeast(Lifecycle.State.RESUMED);
        if (resumed != controller.isResumed()) {
            LogUtils.i(TAG, "checkTaskbarAndLauncherState: resumed=" + resumed);
            controller.updateStateForFlag(FLAG_RESUMED, resumed);
            // Applied at once without animation, and only when the flag disagreed, so a matching
            // state causes no work.
            controller.applyState(0);
        }
    }

    public static ILauncherLifecycleObserver createLauncherLifecycleObserver() {
        return new TaskbarLauncherStateController$5();
    }
}
