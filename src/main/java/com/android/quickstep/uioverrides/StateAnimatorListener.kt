/*
 * Carries out the side effects around a recents-view state transition animation. The start hook
 * raises boosts, the refresh-rate request, traces and the animation-running flags. The cancel hook
 * records the cancellation and may reset adjacent offsets. The end hook closes what start opened
 * and settles alpha, layout, accessibility and folder state. The GPU boost handle and the cancel
 * flag are kept in fields between calls, so start, then an optional cancel, then end must arrive
 * on the same instance.
 */
package com.android.quickstep.uioverrides

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.android.common.config.AnimLogPrinter
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher3.LauncherState
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.util.DisplayController
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.utils.TracePrintUtil

class StateAnimatorListener(
    private val toState: LauncherState,
    private val isNoButton: Boolean,
    private val controller: OplusRecentsViewStateControllerImpl,
    private val view: LauncherRecentsView,
    private val navMode: DisplayController.NavigationMode,
    private val fromState: LauncherState,
    private val isThreeButtonsMode: Boolean
) : AnimatorListenerAdapter() {
    /**
     * Cleared in onAnimationStart and set in onAnimationCancel; onAnimationEnd reads it to decide
     * whether to deactivate app-to-overview.
     */
    var isCancel = false
    /**
     * Handle from the GPU boost opened at start, passed to closeAction at end; it stays -1 until a
     * boost is opened.
     */
    var gpuBoostFd = -1L

    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        // Only a stack layout heading to OVERVIEW under three-button navigation refreshes task
        // offsets and snaps the adjacent-page offset back to 0.
        if (view.isStack() && toState == LauncherState.OVERVIEW &&
            DisplayController.getNavigationMode(controller.mLauncher) ==
            DisplayController.NavigationMode.THREE_BUTTONS
        ) {
            view.forceRefreshTasksOffsets(true)
            if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                (controller.mRecentsView as LauncherRecentsView).recentInterruptSpringCtrl.
                adjacentPageOffsetAnimator.apply { setProgress(0f) }
            } else {
                RecentsView.getAdjacentPageHorizontalOffsetProperty().setValue(view, 0f)
            }
        }
        // Set for every cancel, whatever the layout or mode, because the end hook runs after a
        // cancel and reads this value.
        isCancel = true
        LogUtils.i(
            "",
            "OplusRecentsViewStateController",
            "setStateWithAnimationInternal(), onAnimationCancel, toState=$toState"
        )
    }

    override fun onAnimationEnd(animation: Animator) {
        val currentStableState: LauncherState? = (controller.mLauncher as Launcher).stateManager?.currentStableState
        val targetLauncherState: OPlusBaseState? = OPlusBaseState.getTargetLauncherState()
        val state: LauncherState = toState
        // Local snapshot of the field, used for the log line and for the NORMAL branch below.
        val isCancel = isCancel
        val isRecentInTransition = (controller.mRecentsView as LauncherRecentsView).isPageInTransition
        AnimLogPrinter.appendAndLog(
            StringBuilder("setStateWithAnimationInternal(), onAnimationEnd, toState=").append(state)
                .append(", currentStableState=").append(currentStableState).append(", targetState=")
                .append(targetLauncherState).append(", cancel=").append(isCancel).append(", isRecentInTransition="),
            isRecentInTransition, "", "OplusRecentsViewStateController"
        )
        // Runs before any branch, so the scroll is reset for every target state, whether or not
        // the animation was cancelled.
        controller.resetRecentScroll(fromState, toState)
        // Home, all-apps and toggle-bar targets hide the recents content by setting its alpha to
        // 0.
        if (toState == LauncherState.NORMAL || toState == LauncherState.ALL_APPS || toState == LauncherState.TOGGLE_BAR) {
            (controller.mRecentsView as LauncherRecentsView).setContentAlpha(0f)
        }
        if (toState.overviewUi) {
            TaskStackLayoutAlgorithm.mIsTransToStackLayoutEnd = true
            // Only three-button mode with the multi-tap menu and the stack-layout setting marks
            // the stack-layout transition as still active after the end.
            if (isThreeButtonsMode && AppFeatureUtils.isSupportMultiTapMenu() &&
                CommonSettingsValueProxy.isStackLayout()
            ) {
                TaskStackLayoutAlgorithm.setIsTransToStackLayout(true)
            }
            view.updateEmptyMessage()
            // Clears the running flag that the overview branch of onAnimationStart set to true.
            RecentsViewAnimUtil.isEnterStateAnimRunning = false
            RecentsViewAnimUtil.showLightningAnimation(view)
            // This matches the start step, which opens the refresh rate request, the trace and
            // the GPU boost for every overview-UI state when the navigation mode is not NO_BUTTON.
            if (navMode != DisplayController.NavigationMode.NO_BUTTON) {
                RecentsViewAnimUtil.requestRateForSwipeToRecent(false)
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.HOME_TO_RECENTS)
                LauncherBooster.getGpu().closeAction(gpuBoostFd)
            }
            if (toState == LauncherState.OVERVIEW) {
                // When the target is OVERVIEW, the CPU boost is kept open while the SF boost
                // opened at start is closed.
                view.booster.openCpu()
                view.booster.closeSf()
                if ((controller.mLauncher as Launcher).dragLayer!!.alpha > 0 && toState == LauncherState.NORMAL &&
                    currentStableState == LauncherState.BACKGROUND_APP && targetLauncherState == LauncherState.OVERVIEW
                ) {
                    (controller.mLauncher as Launcher).stateManager.reapplyState()
                }
            }
            controller.resetFolderShowState()
        } else {
            // Exit path: clears the running flag set at start, ends the swipe continuation, resets
            // task visuals, hides the dock and closes the CPU boost.
            RecentsViewAnimUtil.isExitStateAnimRunning = false
            AppSwipeToRecentContinuationHelper.end()
            view.resetTaskVisuals()
            view.setDockViewVisible(false)
            view.booster.closeCpu()
            if (toState == LauncherState.NORMAL) {
                if ((controller.mLauncher as Launcher).workspace != null) {
                    (controller.mLauncher as Launcher).workspace!!.importantForAccessibility =
                        View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                }
                val recentsViewImpl = controller.mRecentsView as LauncherRecentsView?
                if (!isCancel || targetLauncherState != LauncherState.BACKGROUND_APP) {
                    // App-to-overview is switched off unless the animation was cancelled while the
                    // target state is BACKGROUND_APP; for example, cancel=true with target
                    // BACKGROUND_APP leaves it active.
                    recentsViewImpl?.setAppToOverviewActive(false)
                }

                // With remove-all-to-home set, start skipped the trace and the SF notify, so here
                // only the flag is cleared; otherwise the RECENTS_TO_HOME trace is ended.
                if (recentsViewImpl != null && !recentsViewImpl.isRemoveAllTaskToHome()) {
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.RECENTS_TO_HOME)
                    if (UiConfig.is22pPlatformProject()) {
                        LauncherBooster.getSf().notifySFAnimating(false)
                    }
                } else {
                    recentsViewImpl?.setRemoveAllTaskToHome(false)
                }
                // Closes whatever handle gpuBoostFd holds; start opens one for a NORMAL target
                // only when coming from OVERVIEW, and the field starts at -1.
                LauncherBooster.getGpu().closeAction(gpuBoostFd)
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
        LogUtils.d(
            "",
            "OplusRecentsViewStateController",
            "setStateWithAnimationInternal(), onAnimationStart, toState=$toState"
        )
        // Cleared at each start, so a reused listener does not carry a cancel over from an earlier
        // run.
        isCancel = false
        if (toState.overviewUi) {
            if (!isNoButton && AppFeatureUtils.isSupportMultiTapMenu()) {
                (controller.mRecentsView as LauncherRecentsView).alpha = 1f
            }
            // A pending fold-screen task size change is applied once by a layout request, and then
            // the flag is cleared.
            if (view.mIsTaskSizeUpdatedOfFoldScreen) {
                view.requestLayoutIfNeeded()
                view.mIsTaskSizeUpdatedOfFoldScreen = false
            }
            // Keeps the previous end flag only during an active gesture on a device without a
            // navigation bar; any other start resets it to false until onAnimationEnd sets it
            // true.
            TaskStackLayoutAlgorithm.mIsTransToStackLayoutEnd =
                if (((controller.mRecentsView as LauncherRecentsView).isGustureActive && !DisplayController.hasNavigationBar())) {
                    TaskStackLayoutAlgorithm.mIsTransToStackLayoutEnd
                } else {
                    false
                }
            view.setLogLoadVisibleTaskData(true)
            if (toState.overviewUi ||
                (controller.mRecentsView as LauncherRecentsView).dockView?.mLastState == LauncherState.OVERVIEW
            ) {
                view.booster.openSf()
                view.booster.openIconCpu()
                // Non-gesture navigation gets a higher refresh rate, a HOME_TO_RECENTS trace and a
                // GPU boost, all closed by the matching block in onAnimationEnd.
                if (navMode != DisplayController.NavigationMode.NO_BUTTON) {
                    RecentsViewAnimUtil.requestRateForSwipeToRecent(true)
                    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.HOME_TO_RECENTS)
                    gpuBoostFd = LauncherBooster.getGpu().openWithType("OSENSE_ACTION_GESTURE_ANIMATION")
                }
            }
            RecentsViewAnimUtil.isEnterStateAnimRunning = true
        } else {
            RecentsViewAnimUtil.isExitStateAnimRunning = true
            // Only OVERVIEW to NORMAL opens the trace and the GPU boost that the NORMAL branch of
            // onAnimationEnd closes.
            if (fromState == LauncherState.OVERVIEW && toState == LauncherState.NORMAL) {
                val recentsView = controller.mRecentsView as LauncherRecentsView?
                if (recentsView != null && !recentsView.isRemoveAllTaskToHome()) {
                    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.RECENTS_TO_HOME)
                    if (UiConfig.is22pPlatformProject()) {
                        LauncherBooster.getSf().notifySFAnimating(true)
                    }
                }
                gpuBoostFd = LauncherBooster.getGpu().openWithType("OSENSE_ACTION_GESTURE_ANIMATION")
                controller.resetFolderShowState()
            }
        }
    }
}
