/*
 * Brings the launcher to its rest state once a task launch out of recents ends. onAnimationStart
 * marks the launch as started and reports it to TaskViewUtils. A zero-length animation is
 * cancelled there at once, which sets isCanceled. onAnimationEnd then either ends the pending
 * animation and moves to the rest state straight away, or posts the same move 25 ms later. The
 * delayed runnable is kept in TaskViewUtils' shared reference and cleared once it runs.
 */
package com.android.quickstep;

import android.animation.Animator;
import android.view.View;

import com.android.common.util.AppFeatureUtils;
import com.android.launcher.togglebar.LayoutSettingsHelper;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler;
import com.android.launcher3.anim.NullableAnimatorListenerAdapter;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.statemanager.BaseState;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.util.DisplayController;
import com.android.quickstep.views.OplusRecentsViewImpl;
import com.android.quickstep.views.OplusTaskViewImpl;
import com.android.quickstep.views.RecentsView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.quickstep.utils.RecentsViewAnimUtil;

class LaunchRestStateAnimListener extends NullableAnimatorListenerAdapter {
    /**
     * Read only for the cell-layout-adjustment case, where a cancelled launch whose rest state is
     * TOGGLE_BAR skips the move to rest.
     */
    private boolean isCanceled = false;
    private boolean isStarted = false;
    final PendingAnimation pendingAnimation;
    final RecentsView recentsView;
    final StateManager stateManager;
    final View view;

    public LaunchRestStateAnimListener(RecentsView recentsView, StateManager stateManager,
            PendingAnimation pendingAnimation, View view) {
        this.recentsView = recentsView;
        this.stateManager = stateManager;
        this.pendingAnimation = pendingAnimation;
        this.view = view;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("TaskViewUtils", "composeRecentsLaunchAnimator onAnimationCancel");
        }
        this.isCanceled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!this.isStarted) {
            return;
        }
        // Cleared first so a second end callback for the same start returns at the check above,
        // and taskLaunchEnd runs once per start.
        this.isStarted = false;
        if (this.recentsView instanceof OplusRecentsViewImpl) {
            TaskViewUtils.taskLaunchEnd((OplusRecentsViewImpl) this.recentsView);
        }
        // The immediate path runs unless system animations are disabled while the state is still
        // OVERVIEW. For example, with animations enabled and state NORMAL it runs now; with
        // animations disabled and state OVERVIEW it falls through to the 25 ms delayed reset.
        if (!AppLaunchAnimSpeedHandler.isSystemDisableAnimation() || this.stateManager.getState() != LauncherState.OVERVIEW) {
            RecentsViewAnimUtil.INSTANCE.setForceNotScaleWallpaperByLaunchTask(true);
            this.pendingAnimation.createPlaybackController().dispatchOnEnd();
            // The gesture flag and the state are read before moving to rest, so they can be
            // compared with the state afterwards.
            boolean isGustureActive = (this.recentsView instanceof OplusRecentsViewImpl) && ((OplusRecentsViewImpl) this.recentsView).isGustureActive();
            BaseState beforeState = this.stateManager.getState();
            // Three-button navigation with a pending BACKGROUND_APP state skips the move to rest.
            boolean specialState = false;
            // The force-skip flag is set just around the rest move below and cleared again after
            // it, so it affects only this reset.
            if (DisplayController.hasNavigationBar() && RecentsViewAnimUtil.INSTANCE.isInGoRecentsAnim() && (this.recentsView instanceof OplusRecentsViewImpl)) {
                ((OplusRecentsViewImpl) this.recentsView).setForceSkipSetCurrentTaskAtReset(true);
            }
            if (AppFeatureUtils.INSTANCE.isSupportMultiTapMenu() && this.recentsView != null && this.recentsView.mActivity != null) {
                // specialState needs all of these to hold: multi-tap menu support, a non-null
                // recents view and activity, three-button navigation, and a staging state of
                // BACKGROUND_APP.
                if (DisplayController.getNavigationMode(this.recentsView.mActivity) == DisplayController.NavigationMode.THREE_BUTTONS && this.stateManager.getStateManagerInjector() != null && this.stateManager.getStateManagerInjector().getStagingState() == LauncherState.BACKGROUND_APP) {
                    specialState = true;
                }
            }
            if (LayoutSettingsHelper.isCurrentCellLayoutInAdjustment()) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("TaskViewUtils", "composeRecentsLaunchAnimator,onAnimationEnd,1,moveToRestOrAllApps:" + beforeState + "-->" + this.stateManager.getRestState());
                }
                // Here the rest move is skipped when specialState holds. It is also skipped when
                // the launch was cancelled and the rest state is TOGGLE_BAR. A cancelled launch
                // whose rest state is anything else still moves to rest.
                if (!specialState && (!this.isCanceled || this.stateManager.getRestState() != LauncherState.TOGGLE_BAR)) {
                    this.stateManager.moveToRestOrAllApps();
                    // reapplyState follows the move so the resulting state is applied again even
                    // when the move changed nothing.
                    this.stateManager.reapplyState();
                }
            } else {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("TaskViewUtils", "composeRecentsLaunchAnimator,onAnimationEnd,2,moveToRestOrAllApps:" + beforeState + "-->" + this.stateManager.getRestState());
                }
                if (!specialState) {
                    this.stateManager.moveToRestOrAllApps();
                    this.stateManager.reapplyState();
                }
            }
            if (this.recentsView instanceof OplusRecentsViewImpl) {
                ((OplusRecentsViewImpl) this.recentsView).setForceSkipSetCurrentTaskAtReset(false);
            }
            BaseState afterState = this.stateManager.getState();
            LogUtils.i("TaskViewUtils", "TVU composeRecentsLaunchAnimator onAnimationEnd; isGustureActive:" + isGustureActive + "; stateBeforeRest:" + beforeState + "; stateAfterRest:" + afterState);
            // A live gesture that began in BACKGROUND_APP must stay there. If the move to rest
            // left that state, it is restored without animation.
            if (isGustureActive && beforeState == LauncherState.BACKGROUND_APP && afterState != LauncherState.BACKGROUND_APP) {
                this.stateManager.goToState(LauncherState.BACKGROUND_APP, false);
            }
            // The wallpaper flag set at the start of this path is reset here, so it covers only
            // the state changes above.
            RecentsViewAnimUtil.INSTANCE.setForceNotScaleWallpaperByLaunchTask(false);
            if (this.view instanceof OplusTaskViewImpl) {
                ((OplusTaskViewImpl) this.view).setLastOnClickTimeMillis(0L);
            }
            return;
        }
        // The same shared reference is written and then read to post the runnable.
        // moveToRestStateBody sets it back to null after it has run.
        TaskViewUtils.getStateResetRunnableRef().set((Runnable) () -> moveToRestState(this.stateManager));
        Executors.MAIN_EXECUTOR.getHandler().postDelayed((Runnable) TaskViewUtils.getStateResetRunnableRef().get(), 25L);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.isStarted = true;
        if (this.recentsView instanceof OplusRecentsViewImpl) {
            TaskViewUtils.taskLaunchStart((OplusRecentsViewImpl) this.recentsView);
        }
        super.onAnimationStart(animation);
        // A zero-duration animation is cancelled right after starting. Standard Android animators
        // then call onAnimationCancel before onAnimationEnd, so isCanceled is already true when
        // the end logic runs.
        if (animation != null && animation.getDuration() == 0) {
            animation.cancel();
        }
    }

    public static void moveToRestState(final StateManager stateManager) {
        moveToRestStateBody(stateManager);
    }

    private static void moveToRestStateBody(StateManager stateManager) {
        LogUtils.d("TaskViewUtils", "moveToRestState " + stateManager.getState());
        stateManager.moveToRestOrAllApps();
        stateManager.reapplyState();
        // Clearing the shared reference shows there is no longer a reset waiting to run.
        TaskViewUtils.getStateResetRunnableRef().set(null);
    }
}
