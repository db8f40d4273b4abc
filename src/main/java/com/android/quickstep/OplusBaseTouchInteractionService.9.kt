package com.android.quickstep

import android.annotation.SuppressLint
import android.os.Trace
import android.view.MotionEvent
import androidx.lifecycle.LifecycleService
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ContextUtils
import com.android.common.util.DebugLogUtils
import com.android.launcher.AnimatorStarter
import com.android.launcher.locateaction.LocateEvent
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.spirit.HoverUtils
import com.android.launcher3.stack.view.DelegatingRunnable
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.launcher3.util.DisplayController
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.events.EventBus
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import kotlin.math.abs

abstract class OplusBaseTouchInteractionService : LifecycleService() {

    lateinit var mOverviewComponentObserver: OverviewComponentObserver
    /**
     * Set when a delayed open is posted and cleared as the first step of that open, so only one
     * delayed open is queued at a time.
     */
    private var isAlreadyPosted = false
    lateinit var mGestureState: GestureState

    @SuppressLint("NewApi")
    fun onOverviewToggle(fromKeyEvent: Boolean) {
        // Every early return below must call Trace.traceEnd first, or the trace section stays
        // open.
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OplusBaseTouchInteractionService#onOverviewToggle")
        val isZenMode = mOverviewComponentObserver.isShortTimeExitZenMode
        if (isZenMode) {
            LogUtils.i("", TAG, "onOverviewToggle(), isZenMode return")
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return
        }
        if (ArrangeLayoutSpringAnimationHelper.getInstance().isRunning) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "Arrange_Layout",
                    TAG,
                    "onOverviewToggle return because of ArrangeLayoutSpringAnimationHelper isRunning"
                )
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            return
        }
        // A global drag in progress makes the toggle a no-op.
        val launcher: Launcher? =
            mOverviewComponentObserver.activityInterface.createdActivity as? Launcher
        if (launcher != null) {
            val dragController = launcher.dragController
            if (dragController != null && dragController.isGlobalDragging) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return
            }
        }
        HoverUtils.resetCurrentHover()
        (mOverviewComponentObserver.activityInterface.createdActivity as? Launcher)?.hideKeyboard()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                "onOverviewToggle(), isScreenPinningActive=${mDeviceState.isScreenPinningActive}"
                        + " callers: ${android.os.Debug.getCallers(10)}"
            )
        }
        val locateEvent = LocateEvent("onOverviewTogglePressed")
        EventBus.getDefault().post(locateEvent)
        val activity = mOverviewComponentObserver.activityInterface.createdActivity
        // The invisible flag is cleared only while the activity is neither started nor
        // user-active, so a visible or in-use launcher keeps its flags.
        if (activity != null && !activity.isStarted && !activity.isUserActive &&
            activity.hasSomeInvisibleFlag(9)
        ) {
            activity.clearForceInvisibleFlag(9)
        }
        if (DisplayController.getNavigationMode(baseContext).hasGestures) {
            mDeviceState.resetActiveRotation()
        }
        val needIgnoreToRecents =
            SpecialSceneHelper.INSTANCE.get().needIgnoreToRecents()
        val powerSaveMode: Boolean = mOverviewCommandHelper.isInSuperPowerSaveMode
        // This is true only when super power save mode is off, so the two power-save flags never
        // both block for the same reason.
        val isPowerSaveLauncher = !powerSaveMode and mOverviewComponentObserver.isPowerSaveLauncher
        val isGestureDisabled = NavigationController.INSTANCE.get().isGestureDisabled
        val isCustomizeRecentTaskDisabled = AppFeatureUtils.isCustomizeRecentTaskDisabled()
        val isLocateIcon =
            (mOverviewComponentObserver.activityInterface.createdActivity as? Launcher)?.dragLayer?.isLocationIcon == true
        // If any of these conditions holds, recents is not opened and the else branch handles the
        // blocking cause instead.
        if (!needIgnoreToRecents && !powerSaveMode && !isGestureDisabled && !isPowerSaveLauncher &&
            !isCustomizeRecentTaskDisabled && !isLocateIcon
        ) {
            ContextUtils.updateDefaultContext(this)
            if (mDeviceState.isScreenPinningActive) {
                LogUtils.i("", TAG, "onOverviewToggle(), isScreenPinningActive return")
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return
            }
            if (SystemUiProxy.INSTANCE[this].isStartingMultipleTasks) {
                LogUtils.i(
                    "",
                    TAG,
                    "onOverviewToggle(), isStartingMultipleTasks return"
                )
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return
            }
            val isGoingToSplitScreenTask =
                MultiWindowManager.getSplitScreenManager().getGoToSplitScreenTask() > 0
            if (PanoramaUtil.supportPanoramic() && isGoingToSplitScreenTask) {
                LogUtils.i(
                    "",
                    TAG,
                    "onOverviewToggle(), isGoingToSplitScreenTask return"
                )
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return
            }
            // With panoramic support, a toggle within 250 of the last float-window shortcut click
            // is dropped.
            if (PanoramaUtil.supportPanoramic() &&
                AnimSeqTimeStamp.getLastFloatWindowShortcutClickTime()
                < 250
            ) {
                LogUtils.i(
                    "",
                    TAG,
                    "onOverviewToggle(), isGoingToFloatWindowClickShortcut return"
                )
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return
            }
            // While a recents animation runs, the gesture state's task is used, because the cached
            // top task may already be stale.
            val runningTaskInfo =
                if (mTaskAnimationManager.isRecentsAnimationRunning()) {
                    mGestureState.runningTask
                } else {
                    TopTaskTracker.INSTANCE.get(this).getCachedTopTask(false)
                }
            val isOtherFallbackHome = (SpecialSceneHelper.INSTANCE.get())
                .isOtherFallbackHome(runningTaskInfo?.topTask, packageName)
            val launcher: com.android.launcher.Launcher? =
                mOverviewComponentObserver.activityInterface?.createdActivity as? com.android.launcher.Launcher
            // System windows are closed unless the multi-tap menu path is available, recents has
            // tasks, the home is not another fallback home, and the launcher is not resumed.
            if (!AppFeatureUtils.isSupportMultiTapMenu() ||
                getRecentsView()?.isRecentTasksEmpty != false || isOtherFallbackHome ||
                (launcher != null && launcher.isResumed)
            ) {
                TaskUtils.closeSystemWindowsAsync("recentapps")
            }

            if (FeatureOption.isRLMDomesticLightOS()) {
                (mOverviewComponentObserver.activityInterface?.createdActivity as? Launcher)?.let {
                    it.overlayManager?.hideOverlay(false)
                }
            }

            // This runs later on the main executor, so every condition inside it is checked again
            // at run time. The runningTaskInfo and launcher values it uses are the ones captured
            // when the toggle started.
            val openRecentsRunnable = Runnable {
                // This is cleared before any early return inside the runnable, so a later toggle
                // can post again.
                isAlreadyPosted = false
                val recentsAnimUtil = RecentsViewAnimUtil
                DebugLogUtils.customLog(
                    "onOverviewToggle() isSplitTaskLaunchRunning=",
                    TAG,
                    recentsAnimUtil.isSplitTaskLaunchRunning()
                )
                OplusBlurProperties.updateLastUserActiveTime(this@OplusBaseTouchInteractionService)
                if (!recentsAnimUtil.isSplitTaskLaunchRunning()) {
                    val splitTaskIds: IntArray =
                        TopTaskTracker.INSTANCE.get(this).runningSplitTaskIds
                    // When two split tasks are running (neither id is -1), command 4 is queued
                    // instead of the normal toggle.
                    if (splitTaskIds.size > 1 && splitTaskIds[0] != -1
                        && splitTaskIds[1] != -1
                    ) {
                        mOverviewCommandHelper.addCommand(4)
                        return@Runnable
                    }
                    AnimSeqTimeStamp.updateLastMenuKeyClickTime()
                    // One runnable is built here and shared by every deferred path below, so each
                    // path runs the same toggle.
                    val runnable = OverviewToggleRunnable(
                        this, fromKeyEvent, runningTaskInfo, launcher, isOtherFallbackHome
                    )
                    recentsAnimUtil.setClickRecentTime(System.currentTimeMillis())
                    val currentLauncher =
                        mOverviewComponentObserver.activityInterface?.createdActivity as? com.android.launcher.Launcher
                    // A toggle within 100 ms of a task click is held back if that click's launch
                    // window animation has not started yet. It is then replayed through
                    // pendingResponseVirtualKey.
                    if (abs(
                            System.currentTimeMillis() - recentsAnimUtil.clickTaskTime
                        ) < 100L
                    ) {
                        val clickTaskView =
                            (mOverviewComponentObserver.activityInterface.createdActivity as? Launcher)?.overviewPanel as? OplusRecentsViewImpl<*, *>
                        if (clickTaskView != null &&
                            !clickTaskView.isClickTaskLaunchWindowAnimationRunning
                        ) {
                            LogUtils.i(
                                "",
                                TAG,
                                "onOverviewToggle(), " +
                                        "pending because current open anim have ready but not start"
                            )
                            recentsAnimUtil.pendingResponseVirtualKey(DelegatingRunnable(runnable, 2))
                            return@Runnable
                        }
                    }
                    if (AppFeatureUtils.isSupportMultiTapMenu() &&
                        !AppFeatureUtils.enableTaskViewInterruptSpringAnim() &&
                        OplusAnimManager.getAnimController().isClosingAnimAndAnimClosed &&
                        currentLauncher?.appTransitionManager != null
                    ) {
                        // The app transition is ended early only when no to-recents record exists.
                        // Otherwise the code falls through to the checks below.
                        if (currentLauncher.appTransitionManager?.appTransitionHelper?.getToRecentsAnimRecord() == null) {
                            LogUtils.i(
                                "",
                                TAG,
                                "onOverviewToggle(), " +
                                        "close anim running," +
                                        " end app transition and schedule runnable!"
                            )
                            // end the remote app transition animation first,
                            // then schedule the runnable after finish
                            currentLauncher.appTransitionManager.endAppTransition(false) {
                                currentLauncher.runOnUiThread(runnable)
                            }
                            return@Runnable
                        }
                    }

                    if (!PanoramaUtil.hasPanoramicWindow() &&
                        recentsAnimUtil.isHomeKeyMenuKeyTogetherClick() &&
                        AnimSeqTimeStamp.getLastHomeKeyRecentAnimStartTime() < 250
                    ) {
                        LogUtils.i(
                            "",
                            TAG,
                            "onOverviewToggle(), home key and menu together click, menu key reutrn"
                        )
                        return@Runnable
                    }

                    // The start-app time is reset so that only this one toggle is dropped and the
                    // next toggle is not.
                    if (AnimSeqTimeStamp.getTimeGapToLastStartAppTime() < 300) {
                        AnimSeqTimeStamp.resetLastStartAppTime()
                        LogUtils.i(
                            "",
                            TAG,
                            "onOverviewToggle(), ignore because current open anim have ready but not start"
                        )
                        return@Runnable
                    }

                    // A toggle arriving within 50 ms of a recents remote-launch start is dropped.
                    if (AnimSeqTimeStamp.getTimeGapToLastRecentLaunchRemoteAnimStart() < 50L) {
                        LogUtils.i(
                            "",
                            TAG,
                            "onOverviewToggle(), " +
                                    "ignore recent remote start to compose window anim gap"
                        )
                        return@Runnable
                    }

                    // If the launcher is still moving into OVERVIEW, the toggle waits for that
                    // transition to finish instead of interrupting it.
                    if (AppFeatureUtils.enableRecentsViewSpringRectAnim() &&
                        currentLauncher?.stateManager?.isInTransition == true &&
                        currentLauncher.stateManager.state === LauncherState.OVERVIEW &&
                        currentLauncher.stateManager.currentStableState !== LauncherState.OVERVIEW
                    ) {
                        currentLauncher.stateManager?.addStateListener(object : StateManager.StateListener<LauncherState> {
                            override fun onStateTransitionStart(state: LauncherState) {}
                            // The listener removes itself only when OVERVIEW completes.
                            // Completions of any other state leave it registered and skip the
                            // toggle.
                            override fun onStateTransitionComplete(state: LauncherState) {
                                if (state === LauncherState.OVERVIEW) {
                                    currentLauncher.stateManager.removeStateListener(this)
                                    runnable.run()
                                }
                            }
                        })
                        LogUtils.i(
                            "",
                            TAG,
                            "onOverviewToggle(), delay until Overview State finish..."
                        )
                        return@Runnable
                    }

                    // The together-click flag is cleared before running, so the next toggle is not
                    // treated as a combined home and menu press.
                    recentsAnimUtil.setHomeKeyMenuKeyTogetherClick(false)
                    runnable.run()
                } else {
                    LogUtils.i(
                        "",
                        TAG,
                        "onOverviewToggle(), isSplitTaskLaunchRunning return."
                    )
                }
            }
            // Delay opening recents if the search app was clicked less than 300 ms ago.
            val elapsedTime =
                abs(
                    System.currentTimeMillis() -
                            RecentsViewAnimUtil.getClickSearchAppTime()
                )
            // The open is delayed until 300 ms after the search-app click. For example, elapsed
            // 120 gives a delay of 180.
            if (elapsedTime < 300L) {
                // Toggles arriving while a delayed open is already pending are dropped, not
                // queued.
                if (!isAlreadyPosted) {
                    val delayTime = abs(
                        300L - elapsedTime
                    )
                    LogUtils.i("", TAG, "onOverviewToggle(), delayTime:$delayTime")
                    Executors.MAIN_EXECUTOR.postDelayed(openRecentsRunnable, delayTime)
                    isAlreadyPosted = true
                }
            } else {
                Executors.MAIN_EXECUTOR.execute(openRecentsRunnable)
            }
        } else {
            // This branch only reacts to the gesture-disabled and power-save-launcher causes. The
            // remaining causes are just logged.
            if (isGestureDisabled) {
                Executors.THREAD_POOL_EXECUTOR.execute(
                    AnimatorStarter(this, 1)
                )
            }
            if (isPowerSaveLauncher) {
                mOverviewComponentObserver.updateOverviewTargetIfNeed()
            }
            val msg = "onOverviewToggle(), needIgnoreToRecents = $needIgnoreToRecents" +
                    ", isInSuperPowerSaveMode = $powerSaveMode" +
                    ", isGestureDisabled = $isGestureDisabled" +
                    "isLauncherChanging = $isPowerSaveLauncher" +
                    ", isCustomizeRecentTaskDisabled = $isCustomizeRecentTaskDisabled" +
                    ", isLocateIcon = $isLocateIcon"
            LogUtils.i("", TAG, msg)
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    companion object {
        private const val TAG = "OplusBaseTouchInteractionService"

        @JvmStatic
        fun getInstance(): OplusBaseTouchInteractionService? {
            return sInstance
        }

        /**
         * Returns true on tablets for a three-finger touchpad gesture coming from a mouse-class source:
         * either a three-finger multi-finger swipe, or any event with three pointers.
         */
        @JvmStatic
        fun isThreeFingerGestureByTouchPad(event: MotionEvent): Boolean {
            // axis 53: swipe finger count
            val fingerCount = event.getAxisValue(53).toInt()
            // classification 4: multi-finger swipe
            val isMultiFingerSwipe = event.classification == 4
            // isTablet is checked first, so on other devices the event is never inspected.
            return AppFeatureUtils.isTablet() &&
                    ((fingerCount == 3 && isMultiFingerSwipe) || event.pointerCount == 3) &&
                    event.isFromSource(8194)
        }
    }
}
