/*
 * Listens to the unlock animation that runs when the keyguard is dismissed. On start it records
 * the render animator, takes a GPU boost handle, opens a SurfaceFlinger boost long enough for the
 * hotseat delay plus its duration, raises the frame rate target, and turns on multi-node and
 * hardware layers for the given container and the cell layout's container. It also finishes any
 * running taskbar icon-alignment and background-alpha animations. On end, which cancel also routes
 * through, it restores drag layer alpha when that applies, undoes each start step, clears the
 * workspace's animation references, removes the state listener, and tells SystemUI from a pool
 * thread that the unlock animation ended.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.SystemClock;

import com.android.common.LauncherApplication;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.RenderNodeHelper;
import com.android.keyguardservice.KeyGuardDismissedUtils;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.taskbar.OplusTaskbarLauncherStateController;
import com.android.launcher3.taskbar.TaskbarDragLayerController;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.quickstep.SystemUiProxy;
import com.oplus.animation.OplusAsyncAnimatorUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.quickstep.utils.TracePrintUtil;
import com.oplus.systemui.shared.system.RemoteAnimFrameRateManager;

class OplusWorkspace$11 extends AnimatorListenerAdapter {
    final int page;
    final OplusWorkspace workspace;
    final StateManager.StateListener stateListener;
    final CellLayout cellLayout;
    final ShortcutAndWidgetContainer shortcutAndWidgetContainer;
    /**
     * Uptime at animation start, used only to log how long the animation took; it stays -1 until
     * onAnimationStart runs.
     */
    private long mStartTime = -1;
    /**
     * GPU boost handle; -1 means no boost is held.
     */
    private int mGpuBoostFd = -1;

    public OplusWorkspace$11(final OplusWorkspace workspace, int page, final ShortcutAndWidgetContainer sawIn, final CellLayout dlIn, final StateManager.StateListener callbackIn) {
        this.workspace = workspace;
        this.page = page;
        this.shortcutAndWidgetContainer = sawIn;
        this.cellLayout = dlIn;
        this.stateListener = callbackIn;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("OplusWorkspace", "doUnlockAnim onAnimationCancel");
        }
        // Cancel reuses the end path, so boosts, layers and listeners are released on either
        // outcome.
        onAnimationEnd(animation);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("OplusWorkspace", "doUnlockAnim onAnimationStart, currentPage = " + this.page);
        }
        RenderNodeHelper.INSTANCE.recordRenderNodeAnimator(OplusWorkspace.getDismissKeyguardRenderAnimator(this.workspace));
        // The handle is kept so that onAnimationEnd can release this exact event.
        this.mGpuBoostFd = LauncherBooster.getGpu().requestEvent(408);
        boolean isFoldExpandOrTablet = KeyGuardDismissedUtils.isFoldScreenExpandOrTablet(this.workspace.mLauncher);
        LauncherBooster.SurfaceFlingerBoost boost = LauncherBooster.getSf();
        int delayTime = KeyGuardDismissedUtils.getHotseatDelay(isFoldExpandOrTablet);
        // The boost window covers the hotseat's start delay plus its animation length, both chosen
        // by whether the device is an expanded foldable or a tablet.
        boost.open(KeyGuardDismissedUtils.getHotseatAnimationDuration(isFoldExpandOrTablet) + delayTime);
        this.mStartTime = SystemClock.uptimeMillis();
        // This target is paired with the reset call in onAnimationEnd.
        RemoteAnimFrameRateManager.setFrameRateTarget(-1, 20202);
        if (LauncherAnimConfig.isAdaptiveAnimation()) {
            LauncherBooster.getSf().notifySFAnimating(true);
        }
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.KEYGUARD_DISMISS);
        KeyGuardDismissedUtils.setMultiNodeEnable(this.shortcutAndWidgetContainer, true);
        KeyGuardDismissedUtils.setHardwareLayer(this.shortcutAndWidgetContainer, true);
        // The cell layout's container is only touched when it exists; the end path repeats the
        // same check before undoing it.
        if (!(this.cellLayout == null || this.cellLayout.getShortcutsAndWidgets() == null)) {
            KeyGuardDismissedUtils.setMultiNodeEnable(this.cellLayout.getShortcutsAndWidgets(), true);
            KeyGuardDismissedUtils.setHardwareLayer(this.cellLayout.getShortcutsAndWidgets(), true);
        }
        OplusTaskbarLauncherStateController lc = TaskbarUtils.getTaskbarLauncherStateController();
        // In-flight taskbar animations are finished at once so that they are in their final state
        // while the unlock animation plays.
        if (lc != null && lc.isIconAlignmentAnimating()) {
            lc.finishIconAlignmentAnimation();
        }
        TaskbarDragLayerController taskbarDragLayerController = TaskbarUtils.getTaskbarDragLayerController();
        if (taskbarDragLayerController != null && taskbarDragLayerController.getTaskbarBackgroundAlpha() != null && taskbarDragLayerController.getTaskbarBackgroundAlpha().isAnimating()) {
            taskbarDragLayerController.getTaskbarBackgroundAlpha().finishAnimation();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        RenderNodeHelper.INSTANCE.removeRenderNodeAnimator(OplusWorkspace.getDismissKeyguardRenderAnimator(this.workspace));
        // Drag layer alpha is forced to 1 only if the render animator is still set, the drag layer
        // exists, the launcher is in NORMAL state, and no drag or move toward overview is under
        // way.
        if (!(OplusWorkspace.getDismissKeyguardRenderAnimator(this.workspace) == null || this.workspace.mLauncher.getDragLayer() == null || !this.workspace.mLauncher.isInState(LauncherState.NORMAL)
                || this.workspace.mLauncher.getDragLayer().isDraggingStateOrAnimatingToOverview())) {
            LogUtils.d("OplusWorkspace", "doUnlockAnim onAnimationEnd,setAlphaWithoutAnim=1.0f");
            OplusAsyncAnimatorUtils.setAlpha(this.workspace.mLauncher.getDragLayer(), 1.0f);
            this.workspace.mLauncher.getDragLayer().getAnimationImpl().setAlphaWithoutAnim(1.0f, 128);
            this.workspace.mLauncher.getDragLayer().setAlpha(1.0f);
        }
        // Clears the running flag before cleanup so other code stops treating the unlock animation
        // as active.
        KeyGuardDismissedUtils.setUnlockAnimRunning(false);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("OplusWorkspace", "doUnlockAnim onAnimationEnd cost=" + (SystemClock.uptimeMillis() - this.mStartTime) + "ms");
        }
        // The handle is reset after release, so a second pass through this method does not release
        // it again.
        if (this.mGpuBoostFd != -1) {
            LauncherBooster.getGpu().releaseEvent(this.mGpuBoostFd);
            this.mGpuBoostFd = -1;
        }
        // Clears the workspace's animation set and render animator, then drops the state listener
        // registered for this run.
        OplusWorkspace.clearDismissKeyguardAnimSet(this.workspace);
        OplusWorkspace.clearDismissKeyguardRenderAnimator(this.workspace);
        this.workspace.mLauncher.getStateManager().removeStateListener(this.stateListener);
        KeyGuardDismissedUtils.setHardwareLayer(this.shortcutAndWidgetContainer, false);
        KeyGuardDismissedUtils.setMultiNodeEnable(this.shortcutAndWidgetContainer, false);
        ShortcutAndWidgetContainer cellLayoutContainer = null;
        if (!(this.cellLayout == null || this.cellLayout.getShortcutsAndWidgets() == null)) {
            cellLayoutContainer = this.cellLayout.getShortcutsAndWidgets();
            KeyGuardDismissedUtils.setMultiNodeEnable(cellLayoutContainer, false);
            KeyGuardDismissedUtils.setHardwareLayer(cellLayoutContainer, false);
        }
        // Receives null for the cell layout container when there was none.
        KeyGuardDismissedUtils.resetViewsAndStatus(this.shortcutAndWidgetContainer, cellLayoutContainer, this.workspace.mLauncher.getHotseat());
        KeyGuardDismissedUtils.clearCardLayerTypes();
        RemoteAnimFrameRateManager.setFrameRateTarget(-2, 20202);
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.KEYGUARD_DISMISS);
        if (LauncherAnimConfig.isAdaptiveAnimation()) {
            LauncherBooster.getSf().notifySFAnimating(false);
        }
        // The SystemUI notification runs on a pool thread instead of the thread delivering the
        // animation callback.
        Executors.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public final void run() {
                OplusWorkspace$11.runUnlockAnimationEndCallback();
            }
        });
    }

    public static void runUnlockAnimationEndCallback() {
        onUnlockAnimationEnd();
    }

    private static void onUnlockAnimationEnd() {
        SystemUiProxy.INSTANCE.get(LauncherApplication.getAppContext()).onLauncherUnlockAnimationEnd();
    }
}
