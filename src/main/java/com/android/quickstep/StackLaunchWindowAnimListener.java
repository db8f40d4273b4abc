/*
 * Drives the start and end of the window animation that launches a task from the stack layout in
 * recents. At start it stops recents scrolling and hides the task header. When needHideWindow is
 * set, it also makes the task window surface transparent through the shared stack layout transform
 * and registers a runnable built from the pending animation. It then prepares cancelling of the
 * launch through TaskViewUtils. At end, TaskViewUtils is told that the launch has ended, with the
 * same task view, target handle and transform params.
 */
package com.android.quickstep;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.android.launcher3.anim.PendingAnimation;
import com.android.quickstep.util.SurfaceTransaction;
import com.android.quickstep.util.TransformParams;
import com.android.quickstep.views.OplusRecentsViewImpl;
import com.android.quickstep.views.OplusStackTaskMenuViewImpl;
import com.android.quickstep.views.OplusStackTaskView;
import com.android.quickstep.views.OplusTaskViewImpl;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.anim.TaskHeaderViewAnimation;

class StackLaunchWindowAnimListener extends AnimatorListenerAdapter {
    /**
     * Chosen by the caller. It decides whether the start callback hides the window surface and
     * registers the end-launch-task runnable.
     */
    final boolean needHideWindow;
    final PendingAnimation pendingAnimation;
    final RecentsView recentsView;
    final TaskView taskView;
    final RemoteTargetGluer.RemoteTargetHandle targetHandle;
    final TransformParams transformParams;

    public StackLaunchWindowAnimListener(RecentsView recentsView, TaskView taskView,
            boolean needHideWindow, TransformParams transformParams,
            RemoteTargetGluer.RemoteTargetHandle targetHandle,
            PendingAnimation pendingAnimation) {
        this.recentsView = recentsView;
        this.taskView = taskView;
        this.needHideWindow = needHideWindow;
        this.transformParams = transformParams;
        this.targetHandle = targetHandle;
        this.pendingAnimation = pendingAnimation;
    }

    // Entry point for the runnable registered as the end-launch-task action.
    public static void endAnimatorSet(PendingAnimation pendingAnimation) {
        endAnimatorSetBody(pendingAnimation);
    }

    /**
     * Ending the underlying AnimatorSet jumps its animators to their final values and fires their
     * end callbacks, which include this listener's onAnimationEnd.
     */
    private static void endAnimatorSetBody(PendingAnimation pendingAnimation) {
        pendingAnimation.getAnimatorSet().end();
    }

    @Override
    public void onAnimationStart(Animator animation, boolean isReverse) {
        super.onAnimationStart(animation, isReverse);
        // A scroll still running in recents is aborted first, so the view under the launching task
        // does not keep moving while the window animates.
        if ((this.recentsView instanceof OplusRecentsViewImpl)
                && ((OplusRecentsViewImpl) this.recentsView).isScrolling()) {
            this.recentsView.abortScrollerAnimation();
        }
        // Pending header animators are cancelled before alpha is set to 0, so none of them can
        // change the header's alpha again during the launch.
        TaskHeaderViewAnimation headerAnim = ((OplusTaskViewImpl) this.taskView).getHeaderAnimation();
        if (headerAnim != null) {
            headerAnim.cancelAllAnimator();
        }
        ((OplusTaskViewImpl) this.taskView).getHeaderView().setAlpha(0.0f);
        if (this.needHideWindow) {
            // The shared stack layout transform is set to task alpha 0 before surface params are
            // built from it, so the applied transaction makes the task window surface invisible.
            TaskViewUtils.getStackLayoutTransform().setTaskAlpha(0.0f);
            SurfaceTransaction finalTransaction =
                    this.transformParams.createSurfaceParams(TaskViewUtils.getStackLayoutTransform());
            this.targetHandle.getTransformParams().applySurfaceParams(finalTransaction);
            TaskViewUtils.setEndLaunchTaskRunnable(new EndAnimatorSetRunnable(this.pendingAnimation));
            // Once the surface is hidden by alpha, the running task's hidden flag in recents is
            // cleared.
            this.recentsView.setRunningTaskHidden(false);
        }
        // This is called whether or not the window was hidden, so every stack launch gets the same
        // cancel preparation for its AnimatorSet.
        TaskViewUtils.prepareCancelLaunchTask(this.pendingAnimation.getAnimatorSet(), this.recentsView);
        LogUtils.d("TaskViewUtils", "createWindowAnimForStack: onAnimationStart, needHideWindow = " + this.needHideWindow + this.taskView.getTask());

        if (this.taskView instanceof OplusStackTaskView) {
            ((OplusStackTaskView) this.taskView).setTaskViewLaunchAnimRunning(true);
            // The stack menu view comes from a static accessor and can be null when no menu
            // exists, so it is checked before use.
            OplusStackTaskMenuViewImpl menuView = OplusStackTaskMenuViewImpl.getSStackMenuView();
            if (menuView != null) {
                menuView.handleForTaskLaunching();
                LogUtils.i("TaskViewUtils", "createWindowAnimForStack: cancel menuView adjacent anim");
            }
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        LogUtils.d("TaskViewUtils", "createWindowAnimForStack: onAnimationEnd");
        // The same view, handle and params given at construction are passed on, so the end
        // handling works on the task this listener started.
        TaskViewUtils.notifyTaskLaunchEndOrCancel(this.taskView, this.targetHandle, this.transformParams, this.recentsView);
    }
}
