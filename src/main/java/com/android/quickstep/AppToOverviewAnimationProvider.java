/*
 * Builds the pieces of the recents-button transition from an app to overview. When the activity is
 * ready, the activity interface prepares the recents UI, and the factory it returns is set up for
 * RECENTS_LAUNCH_DURATION. createWindowAnimation returns a 0-to-1 progress animator of the same
 * length. The static helpers work on a RecentsView: one sets the pivot of the running task view,
 * and the others choose the page after the running task, through RecentInterruptAnimUtilKt, and
 * animate overview to it.
 */
package com.android.quickstep;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;

import androidx.annotation.Nullable;

import com.android.launcher3.statemanager.StatefulActivity;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler;
import com.oplus.quickstep.utils.RecentInterruptAnimUtilKt;

/**
 * The animation from an app to overview started by the recents button (not by a gesture): the
 * app window shrinks into its task view while overview comes in.
 */
public class AppToOverviewAnimationProvider<T extends StatefulActivity<?>> {

    /** How long the window animation to overview takes, in ms. */
    private static final long RECENTS_LAUNCH_DURATION = 250;

    private final Context mContext;
    private final RecentsAnimationDeviceState mDeviceState;
    /**
     * Not final: setActivityInterface can swap it, and onActivityReady uses whichever interface is
     * set when it runs.
     */
    private BaseActivityInterface mActivityInterface;
    @Nullable
    private BaseActivityInterface.AnimationFactory mAnimationFactory;
    private boolean mWindowAnimationStarted;
    private boolean mInterrupted;

    public AppToOverviewAnimationProvider(Context context,
            BaseActivityInterface activityInterface, RecentsAnimationDeviceState deviceState) {
        mContext = context;
        mActivityInterface = activityInterface;
        mDeviceState = deviceState;
    }

    public void setActivityInterface(BaseActivityInterface activityInterface) {
        mActivityInterface = activityInterface;
    }

    /** The activity is ready: prepares its overview; returns false so the listener is dropped. */
    public boolean onActivityReady(T activity, Boolean wasVisible) {
        // A null wasVisible counts as false, and the controller callback passed here does nothing.
        mAnimationFactory = mActivityInterface.prepareRecentsUI(mDeviceState,
                Boolean.TRUE.equals(wasVisible), controller -> { });
        // This uses the same duration as createWindowAnimation, so both take 250 ms.
        mAnimationFactory.createActivityInterface(getRecentsLaunchDuration());
        return false;
    }

    public void onWindowAnimationStart() {
        mWindowAnimationStarted = true;
    }

    /** An app opening interrupts this animation; it ends where it is. */
    public void onInterruptOpenAnim() {
        mInterrupted = true;
    }

    /** The window animation of the targets into overview. */
    public AnimatorSet createWindowAnimation(@Nullable RemoteAnimationTargets targets) {
        AnimatorSet anim = new AnimatorSet();
        // Only a bare progress animator is played, so the set lasts exactly
        // RECENTS_LAUNCH_DURATION.
        ValueAnimator progress = ValueAnimator.ofFloat(0, 1);
        progress.setDuration(getRecentsLaunchDuration());
        anim.play(progress);
        return anim;
    }

    public static long getRecentsLaunchDuration() {
        return RECENTS_LAUNCH_DURATION;
    }

    /**
     * Scales the running task view around its centre (or its top when not centred), so it meets
     * the window as it shrinks.
     */
    public static void setRunningTaskViewScalePivot(boolean center,
            @Nullable RecentsView recentsView, @Nullable OplusBaseSwipeUpHandler handler) {
        // A missing RecentsView or running task view leaves every pivot unchanged.
        if (recentsView == null) {
            return;
        }
        TaskView runningTaskView = recentsView.getRunningTaskView();
        if (runningTaskView == null) {
            return;
        }
        // For a 400 by 800 view the pivot is (200, 400) when centred and (200, 0) otherwise.
        runningTaskView.setPivotX(runningTaskView.getWidth() / 2f);
        runningTaskView.setPivotY(center ? runningTaskView.getHeight() / 2f : 0);
    }

    /** The page to focus after the running task, or -1 when there is none. */
    public static int getFocusToNextPageTarget(boolean fromGesture, RecentsView recentsView,
            @Nullable OplusBaseSwipeUpHandler handler, boolean interrupt) {
        // Only the interrupted case passes the swipe handler to the util.
        if (interrupt) {
            return RecentInterruptAnimUtilKt.computeInterruptFocusToNextPageTarget(recentsView,
                    handler);
        }
        return RecentInterruptAnimUtilKt.computeNonInterruptFocusToNextPageTarget(recentsView);
    }

    /**
     * Moves overview to the page after the running task if it should be focused; returns the
     * page it moves to, or -1.
     */
    public static int focusToNextPageIfNeed(boolean fromGesture, @Nullable RecentsView recentsView,
            @Nullable OplusBaseSwipeUpHandler handler, long duration, boolean noRunningTaskView) {
        if (recentsView == null) {
            return -1;
        }
        // This call always passes false for interrupt, so the target comes from the non-interrupt
        // computation.
        int target = getFocusToNextPageTarget(fromGesture, recentsView, handler, false);
        // A negative target means no page follows, so no animation is built.
        if (target < 0) {
            return -1;
        }
        FocusToNextPageAnim anim = new FocusToNextPageAnim(recentsView);
        anim.setNextPage(target);
        // The long duration is narrowed to int, so 300L becomes 300.
        anim.setDuration((int) duration);
        anim.start();
        return target;
    }
}
