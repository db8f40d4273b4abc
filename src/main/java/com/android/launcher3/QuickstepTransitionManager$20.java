/*
 * Listens for the end of an app transition animation and does its cleanup only when this
 * animation's id still matches the manager's current id, so an ended older transition changes
 * nothing. A matching end marks the transition finished, resets the floating icon container,
 * removes blockable listener views from the drag layer, runs and clears the queued end callbacks,
 * then starts the drawer-mode transition.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.view.View;

import com.android.launcher.monitor.event.IEventMonitorHandler;
import com.android.launcher3.anim.NullableAnimatorListenerAdapter;
import com.android.launcher3.views.BlockableListenerView;
import com.android.quickstep.LauncherBackAnimationController;
import com.android.quickstep.util.animation.MultiAnimatorSet;
import com.oplus.basecommon.log.LogUtils;

import java.util.Objects;

class QuickstepTransitionManager$20 extends NullableAnimatorListenerAdapter {
    final QuickstepTransitionManager manager;
    final MultiAnimatorSet animator;


    public QuickstepTransitionManager$20(QuickstepTransitionManager manager, MultiAnimatorSet animator) {
        this.manager = manager;
        this.animator = animator;

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The event monitor is reset on every end, including ends of transitions that are no
        // longer current.
        IEventMonitorHandler.Companion.getHandler().onReset(1);
        if (getAnimationId() == QuickstepTransitionManager.getCurrentAnimationId(this.manager)) {
            LogUtils.i("QuickstepTransition", "All app transition ended.");
            QuickstepTransitionManager.onAppTransitionEnded(this.manager);
            LauncherBackAnimationController launcherBackAnimationController = QuickstepTransitionManager.getBackAnimationController(this.manager);
            BaseQuickstepLauncher launcher = this.manager.mLauncher;
            if (launcher instanceof com.android.launcher.Launcher) {
                com.android.launcher.Launcher xLauncher = (com.android.launcher.Launcher) launcher;
                // The floating icon container is reset only while it is unfinished, a back
                // controller exists and no back gesture is in progress.
                if (!(xLauncher.getFloatingIconContainer().isFinished() || launcherBackAnimationController == null || launcherBackAnimationController.isBackInProgress())) {
                    xLauncher.getFloatingIconContainer().reset();
                }
            }
            OplusDragLayer dragLayerTmp = this.manager.mLauncher.getDragLayer();
            // Listener views are cleaned up only when a back controller exists, no back gesture is
            // in progress, the drag layer exists and its recorder list is non-empty.
            if (!(launcherBackAnimationController == null || launcherBackAnimationController.isBackInProgress() || dragLayerTmp == null || dragLayerTmp.mListenerViewRecorders.isEmpty())) {
                // Walks the children from last to first, so removing one does not shift the
                // indices still to be visited.
                for (int i = dragLayerTmp.getChildCount() - 1; i >= 0; i--) {
                    View child = dragLayerTmp.getChildAt(i);
                    if (child instanceof BlockableListenerView) {
                        dragLayerTmp.removeView(child);
                    }
                }
                LogUtils.e("QuickstepTransition", "mListenerViewRecorders : " + dragLayerTmp.mListenerViewRecorders.toString());
                dragLayerTmp.mListenerViewRecorders.clear();
            }
            // Null callbacks are skipped and the rest run in list order on this thread; the list
            // is cleared afterwards so each callback runs only once.
            QuickstepTransitionManager.getAnimationEndCallbacks(this.manager).stream().filter(Objects::nonNull)
                    .forEach(QuickstepTransitionManager$20::executeRunnable);
            QuickstepTransitionManager.getAnimationEndCallbacks(this.manager).clear();
            // The drawer-mode transition is told whether this animation opened an app.
            this.manager.executeDrawerModeTransition(this.animator.isAppOpenType());
        }
    }

    public static void executeRunnable(Runnable run) {
        runCallback(run);
    }

    private static void runCallback(Runnable run) {
        run.run();
    }
}
