/*
 * Runs a one-shot home-screen entry animation as a static state machine with states -1 (default),
 * 1 (preparing), 2 (ready) and 3 (running). prepareWsnAnimation hides the drag layer at alpha 0.
 * doWsnAnimation accepts only state 2, then posts to the main thread, which sets state 3, records
 * the start time and calls doWsnAnim. doWsnAnim builds the render animator once through
 * initWsnAnimation, adds unlock animations for the current page and its two-panel pair to the
 * shared AnimatorSet, and starts it. onAnimationEnd restores alpha, clears both shared animator
 * fields and returns the state to -1. Most failure paths also set alpha back to 1 and the state to
 * -1, so the home screen is not left invisible.
 */
package com.android.launcher3.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.SystemClock;

import com.android.common.util.DisplayUtils;
import com.android.common.util.PlatformLevelUtils;
import com.android.common.util.RenderNodeHelper;
import com.android.keyguardservice.KeyGuardDismissedUtils;
import com.android.launcher.Launcher;
import com.android.launcher3.CellLayout;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusDragLayer;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.taskbar.OplusTaskbarLauncherStateController;
import com.android.launcher3.taskbar.TaskbarDragLayerController;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.oplus.animation.OplusAsyncAnimatorUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.quickstep.utils.TracePrintUtil;
import com.oplus.view.OplusRenderNodeAnimator;

public class OplusWSNAnimationHelper {
    public static final int LAUNCHER_ON_CREATE = 1;
    public static final int LAUNCHER_ON_NEW_INTENT = 2;
    public static final int LAUNCHER_ON_RESUME = 3;
    private static final String TAG = "OplusWSNAnimationHelper";
    public static final String WSN_ANIMATION = "wsn_animation_delay";
    public static final int WSN_ANIM_DELAY = -1;
    public static final int WSN_ANIM_DURATION = 1500;
    public static final float WSN_ANIM_MAX_SCALE = 1.2f;
    public static final int WSN_DEFAULT = -1;
    public static final int WSN_STATE_READY_DO_ANIM = 2;
    public static final int WSN_STATE_START_ANIM = 3;
    public static final int WSN_STATE_START_PREPARE = 1;
    /**
     * Elapsed-realtime timestamp of the last start, or -1 before the first run. It is never reset
     * here, so after a run it only ages out of the sWsnTotalTime window.
     */
    private static long sDoWSNAnimationTime = -1;
    private static boolean sHasBindItems = false;
    private static int sLauncherState = -1;
    private static boolean sStartFromSetupWizard = false;
    /**
     * Only -1 and 3 are written inside this class. States 1 and 2 come from callers through
     * setWsnAnimState.
     */
    private static int sWsnAnimState = -1;
    /**
     * Receives the unlock animations and is wrapped by sWsnRenderAnimator. The two are created
     * together in initWsnAnimation and cleared together when the animation ends.
     */
    private static AnimatorSet sWsnAnimationSet;
    private static Animator sWsnRenderAnimator;
    /**
     * Blocking window in milliseconds after a start. For example, with a start at elapsed time
     * 10000, a check at 10300 gives 300 < 400 and blocks, while a check at 10400 does not.
     */
    private static long sWsnTotalTime = 400;

    public static Animator getWsnRenderAnimator() {
        return sWsnRenderAnimator;
    }

    public static void clearWsnAnimationSet() {
        sWsnAnimationSet = null;
    }

    public static void clearWsnRenderAnimator() {
        sWsnRenderAnimator = null;
    }

    /**
     * Builds the animation for the current page, plus its pair in two-panel mode, and starts it.
     * If no animator exists, it restores the drag layer's alpha and resets the state instead.
     */
    public static void doWsnAnim(final Launcher launcher, OplusWorkspace workspace, int wallpaperOffset) {
        ShortcutAndWidgetContainer shortcutAndWidgetContainerPageCurrent;
        int currentPage = workspace.getCurrentPage();
        // Ends the animator early once the launcher starts moving to any state other than NORMAL,
        // and unregisters itself. Ending runs onAnimationEnd, which performs the full cleanup.
        final StateManager.StateListener<LauncherState> stateListener = new StateManager.StateListener<LauncherState>() {
            @Override
            public void onStateTransitionStart(LauncherState toState) {
                if (toState != LauncherState.NORMAL) {
                    LogUtils.i(OplusWSNAnimationHelper.TAG, "doWsnAnim, to other state=" + toState);
                    if (OplusWSNAnimationHelper.getWsnRenderAnimator() != null) {
                        OplusWSNAnimationHelper.getWsnRenderAnimator().end();
                    }
                    Launcher launcher2 = launcher;
                    if (launcher2 != null) {
                        launcher2.getStateManager().removeStateListener(this);
                    }
                }
            }
        };
        // With no current page, no unlock animations are added. Coming from doWsnAnimation, the
        // animator was just cleared, so this falls through to the alpha restore at the end.
        if (currentPage != -1) {
            CellLayout cellLayout = (CellLayout) workspace.getPageAt(currentPage);
            // Aborting here also makes the drag layer visible again, because prepareWsnAnimation
            // left it at alpha 0.
            if (cellLayout == null) {
                LogUtils.e(TAG, "doWsnAnim cellLayout is null");
                launcher.getDragLayer().setAlpha(1.0f);
                setWsnAnimState(-1);
                return;
            }
            ShortcutAndWidgetContainer shortcutAndWidgetContainerPage = cellLayout.getShortcutsAndWidgets();
            if (shortcutAndWidgetContainerPage == null) {
                LogUtils.e(TAG, "doWsnAnim shortcutAndWidgetContainer is null");
                launcher.getDragLayer().setAlpha(1.0f);
                setWsnAnimState(-1);
                return;
            }
            // A pair is looked up only in two-panel mode and kept only when it differs from the
            // current page. If the pair is the page itself, it is dropped so the same container is
            // not animated twice.
            CellLayout screenPair = DisplayUtils.isTwoPanelEnabled(launcher) ? workspace.getScreenPair(cellLayout) : null;
            if (screenPair == null || !cellLayout.equals(screenPair)) {
                shortcutAndWidgetContainerPageCurrent = null;
            } else {
                screenPair = null;
                shortcutAndWidgetContainerPageCurrent = null;
            }
            if (screenPair != null) {
                shortcutAndWidgetContainerPageCurrent = screenPair.getShortcutsAndWidgets();
            }
            // Must run before addUnLockAnim because it creates sWsnAnimationSet, which the unlock
            // animations are added to. If an animator already exists, the existing set is kept.
            initWsnAnimation(launcher, shortcutAndWidgetContainerPage, shortcutAndWidgetContainerPageCurrent, stateListener, wallpaperOffset);
            KeyGuardDismissedUtils.setClipDisable(workspace);
            KeyGuardDismissedUtils.setClipDisable(cellLayout);
            cellLayout.enableHardwareLayer(false);
            // The main page uses index 0 and carries the hotseat and page indicator. The paired
            // page below uses index 1 and passes neither.
            KeyGuardDismissedUtils.addUnLockAnim(shortcutAndWidgetContainerPage, launcher.getHotseat(), workspace.getPageIndicator(), launcher, sWsnAnimationSet, 0);
            if (screenPair != null && screenPair.getShortcutsAndWidgets() != null) {
                KeyGuardDismissedUtils.setClipDisable(screenPair);
                KeyGuardDismissedUtils.addUnLockAnim(screenPair.getShortcutsAndWidgets(), null, null, launcher, sWsnAnimationSet, 1);
            }
        }
        // The state listener is registered just before the start so that a state change during the
        // run ends the animation.
        if (sWsnRenderAnimator != null) {
            if (launcher != null) {
                launcher.getStateManager().addStateListener(stateListener);
            }
            KeyGuardDismissedUtils.setDisableAnimView(null);
            sWsnRenderAnimator.start();
            return;
        }
        // No animator was built, so the drag layer is made visible directly and the state returns
        // to default.
        LogUtils.i(TAG, "failed to start wsn anim, restore draglayer's alpha!");
        if (launcher != null) {
            launcher.getDragLayer().trySetAlphaWithoutAnim(workspace, 1.0f);
        }
        setWsnAnimState(-1);
    }

    /**
     * Proceeds only in ready state 2. Otherwise it shows the drag layer, resets the state and sets
     * the launcher's delay to -1. The casts to com.android.launcher.Launcher throw
     * ClassCastException if the instance is not that subtype.
     */
    public static void doWsnAnimation(final com.android.launcher3.Launcher launcher, final int wallpaperOffset) {
        if (getWsnAnimState() != 2) {
            LogUtils.i(TAG, "doWsnAnimation getState(): " + getWsnAnimState());
            launcher.getDragLayer().setAlpha(1.0f);
            setWsnAnimState(-1);
            setWsnAnimDelay((Launcher) launcher);
            return;
        }
        launcher.getDepthController().resetWallpaperForWSNStart(false);

        // Posting defers the work to a later pass of the main looper. State 3 and the start time
        // are set only then, so isDoingWsnAnim stays false until the runnable runs.
        Executors.MAIN_EXECUTOR.getHandler().post(new Runnable() {
            @Override
            public void run() {
                setWsnAnimState(3);
                sDoWSNAnimationTime = SystemClock.elapsedRealtime();
                LogUtils.i(TAG, "doWsnAnimation");
                launcher.getDepthController().startWallpaperAnimation(false, "first_in_launcher");
                if (launcher.getDragLayer() == null) {
                    LogUtils.e(TAG, "doWsnAnim dragLayer is null");
                    setWsnAnimState(-1);
                    return;
                }
                // A drag layer that is not attached to a window cannot show the animation, so
                // alpha is restored and the run is abandoned.
                if (!launcher.getDragLayer().isAttachedToWindow()) {
                    launcher.getDragLayer().setAlpha(1.0f);
                    LogUtils.e(TAG, "doWsnAnim dragLayer not attachedToWindow");
                    setWsnAnimState(-1);
                    return;
                }
                OplusWorkspace workspace = launcher.getWorkspace();
                if (workspace == null) {
                    LogUtils.e(TAG, "doWsnAnim workspace is null");
                    launcher.getDragLayer().setAlpha(1.0f);
                    setWsnAnimState(-1);
                    return;
                } else {
                    // Discards any leftover animator so that initWsnAnimation builds a fresh one
                    // that captures this run's containers and state listener, instead of reusing
                    // one bound to older views.
                    if (sWsnRenderAnimator != null) {
                        sWsnRenderAnimator.cancel();
                        sWsnRenderAnimator = null;
                    }
                    doWsnAnim((Launcher) launcher, workspace, wallpaperOffset);
                }
            }
        });
    }

    public static boolean getHasBindItems() {
        return sHasBindItems;
    }

    public static int getLauncherState() {
        return sLauncherState;
    }

    public static int getWsnAnimState() {
        return sWsnAnimState;
    }

    /**
     * Does nothing if an animator already exists. Otherwise it creates the set and a render
     * animator over the workspace, delays the start by wallpaperOffset milliseconds, and attaches
     * a listener that captures the given containers and state listener.
     */
    private static void initWsnAnimation(final com.android.launcher3.Launcher launcher, final ShortcutAndWidgetContainer shortcutAndWidgetContainer, final ShortcutAndWidgetContainer shortcutAndWidgetContainerPair, final StateManager.StateListener<LauncherState> stateListener, int wallpaperOffset) {
        if (sWsnRenderAnimator == null) {
            sWsnAnimationSet = new AnimatorSet();
            sWsnRenderAnimator = OplusRenderNodeAnimator.createRenderValueAnimator(sWsnAnimationSet, launcher.getWorkspace());
            sWsnRenderAnimator.setStartDelay(wallpaperOffset);
            sWsnRenderAnimator.addListener(new AnimatorListenerAdapter() {
                // Uptime at the start, used only to log how long the run took.
                private long mStartTime = -1;

                @Override
                public void onAnimationStart(Animator animation) {
                    RenderNodeHelper.INSTANCE.recordRenderNodeAnimator(OplusWSNAnimationHelper.getWsnRenderAnimator());
                    LogUtils.i(OplusWSNAnimationHelper.TAG, "doWsnAnim onAnimationStart");
                    boolean isFoldScreenExpandOrTablet = KeyGuardDismissedUtils.isFoldScreenExpandOrTablet(launcher);
                    LauncherBooster.SurfaceFlingerBoost sf = LauncherBooster.getSf();
                    int hotseatDelay = KeyGuardDismissedUtils.getHotseatDelay(isFoldScreenExpandOrTablet);
                    // Opens a SurfaceFlinger boost that covers the hotseat delay plus its
                    // animation length. For example, a delay of 100 and a duration of 300 would
                    // open it for 400.
                    sf.open(hotseatDelay + KeyGuardDismissedUtils.getHotseatAnimationDuration(isFoldScreenExpandOrTablet));
                    this.mStartTime = SystemClock.uptimeMillis();
                    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.WSN_ANIM);
                    // Hardware layers and multi-node rendering are switched on for the animated
                    // containers here and switched off again in onAnimationEnd.
                    KeyGuardDismissedUtils.setMultiNodeEnable(shortcutAndWidgetContainer, true);
                    KeyGuardDismissedUtils.setHardwareLayer(shortcutAndWidgetContainer, true);
                    if (shortcutAndWidgetContainerPair != null) {
                        KeyGuardDismissedUtils.setHardwareLayer(shortcutAndWidgetContainerPair, true);
                        KeyGuardDismissedUtils.setMultiNodeEnable(shortcutAndWidgetContainerPair, true);
                    }
                    // Any taskbar icon-alignment or background-alpha animation still running is
                    // finished when this animation starts.
                    OplusTaskbarLauncherStateController taskbarLauncherStateController = TaskbarUtils.getTaskbarLauncherStateController();
                    if (taskbarLauncherStateController != null && taskbarLauncherStateController.isIconAlignmentAnimating()) {
                        taskbarLauncherStateController.finishIconAlignmentAnimation();
                    }
                    TaskbarDragLayerController taskbarDragLayerController = TaskbarUtils.getTaskbarDragLayerController();
                    if (taskbarDragLayerController != null && taskbarDragLayerController.getTaskbarBackgroundAlpha() != null && taskbarDragLayerController.getTaskbarBackgroundAlpha().isAnimating()) {
                        taskbarDragLayerController.getTaskbarBackgroundAlpha().finishAnimation();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtils.i(OplusWSNAnimationHelper.TAG, "doWsnAnim onAnimationEnd cost=" + (SystemClock.uptimeMillis() - this.mStartTime) + "ms");
                    // Alpha is restored only if the launcher is still in NORMAL and not dragging
                    // or heading to overview. Otherwise the drag layer's alpha is left to that
                    // other state.
                    if (launcher.getDragLayer() != null && launcher.isInState(LauncherState.NORMAL) && !launcher.getDragLayer().isDraggingStateOrAnimatingToOverview()) {
                        LogUtils.d(OplusWSNAnimationHelper.TAG, "doWsnAnim onAnimationEnd,setAlphaWithoutAnim=1.0f");
                        OplusAsyncAnimatorUtils.setAlpha(launcher.getDragLayer(), 1.0f);
                        launcher.getDragLayer().getAnimationImpl().setAlphaWithoutAnim(1.0f, 128);
                        launcher.getDragLayer().setAlpha(1.0f);
                    }
                    // This cleanup also runs after cancel(), because Animator calls onAnimationEnd
                    // after onAnimationCancel.
                    OplusWSNAnimationHelper.clearWsnAnimationSet();
                    // This call must come before clearWsnRenderAnimator, since it reads the static
                    // field that the next line nulls.
                    RenderNodeHelper.INSTANCE.removeRenderNodeAnimator(OplusWSNAnimationHelper.getWsnRenderAnimator());
                    OplusWSNAnimationHelper.clearWsnRenderAnimator();
                    OplusWSNAnimationHelper.setWsnAnimState(-1);
                    launcher.getStateManager().removeStateListener(stateListener);
                    KeyGuardDismissedUtils.setHardwareLayer(shortcutAndWidgetContainer, false);
                    KeyGuardDismissedUtils.setMultiNodeEnable(shortcutAndWidgetContainer, false);
                    if (shortcutAndWidgetContainerPair != null) {
                        KeyGuardDismissedUtils.setHardwareLayer(shortcutAndWidgetContainerPair, false);
                        KeyGuardDismissedUtils.setMultiNodeEnable(shortcutAndWidgetContainerPair, false);
                    }
                    KeyGuardDismissedUtils.resetViewsAndStatus(shortcutAndWidgetContainer, shortcutAndWidgetContainerPair, launcher.getHotseat());
                    KeyGuardDismissedUtils.clearCardLayerTypes();
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.WSN_ANIM);
                }
            });
        }
    }

    /**
     * True only in the running state 3.
     */
    public static boolean isDoingWsnAnim() {
        int state = getWsnAnimState();
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "isDoingWsnAnim state: " + state);
        }
        return state == 3;
    }

    public static boolean isStartFromSetupWizard() {
        return sStartFromSetupWizard;
    }

    /**
     * When the platform animation level is valid, levels 1 and 2 qualify. Otherwise, Gaussian
     * level 3 or 2 qualifies, and any other level returns false.
     */
    public static boolean isSupportWsnFullAnimation(Context context) {
        if (PlatformLevelUtils.isAnimationLevelValid()) {
            return PlatformLevelUtils.isAnimationLevel(2) || PlatformLevelUtils.isAnimationLevel(1);
        } else if (PlatformLevelUtils.getGaussianLevel(context) != 3) {
            return PlatformLevelUtils.getGaussianLevel(context) == 2;
        } else {
            return true;
        }
    }

    public static boolean isWsnDisableClickAndAnimation() {
        // False before the first run, because the timestamp is still -1.
        return sDoWSNAnimationTime != -1 && SystemClock.elapsedRealtime() - sDoWSNAnimationTime < sWsnTotalTime;
    }

    /**
     * True only in states 1 and 2. Both arms of the conditional test the same states, so the
     * logging flag decides only whether the result is logged.
     */
    public static boolean needDoWsnAnimation() {
        int state = getWsnAnimState();
        boolean ret = true;
        boolean isLog = LogUtils.isLoggableInfo();
        if (!isLog ? !(state == 1 || state == 2) : !(state == 1 || state == 2)) {
            ret = false;
        }
        if (isLog) {
            LogUtils.i(TAG, "needDoWsnAnimation state: " + state + ", ret=" + ret);
        }
        return ret;
    }

    /**
     * Hides the drag layer so the home screen stays invisible until the animation reveals it.
     * doWsnAnimation's failure paths and onAnimationEnd set alpha back to 1.
     */
    public static void prepareWsnAnimation(com.android.launcher3.Launcher launcher) {
        if (launcher == null) {
            LogUtils.e(TAG, "prepareWsnAnimation launcher is null");
            return;
        }
        OplusDragLayer dragLayer = launcher.getDragLayer();
        LogUtils.d(TAG, "prepareWsnAnimation dragLayer: " + dragLayer);
        if (dragLayer != null) {
            dragLayer.setAlpha(0.0f);
        }
    }

    public static void setHasBindItems(boolean hasBindItems) {
        sHasBindItems = hasBindItems;
    }

    public static void setLauncherState(int state) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "setLauncherState oldState: " + getLauncherState() + " new state: " + state);
        }
        sLauncherState = state;
    }

    public static void setStartFromSetupWizard(boolean startFromSetupWizard) {
        sStartFromSetupWizard = startFromSetupWizard;
    }

    public static void setWsnAnimDelay(Launcher launcher) {
        // -1 is the value of WSN_ANIM_DELAY.
        launcher.setWsnAnimDelay(-1);
    }

    /**
     * Accepts any int without checking it against the WSN_STATE constants.
     */
    public static void setWsnAnimState(int state) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "setWsnAnimState oldState: " + getWsnAnimState() + " new state: " + state);
        }
        sWsnAnimState = state;
    }
}
