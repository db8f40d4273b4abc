/*
 * Wraps another input consumer so that a long press on the gesture bar can launch either the
 * speech assistant service or circle to search, while events keep flowing to the delegate until
 * this consumer claims the gesture. The companion's canTriggerCui decides whether a touch
 * qualifies at all, using system UI state flags, settings, taskbar state and the touch's x
 * position. onMotionEvent feeds each event to a NavigationGestureDetector, whose listener drives
 * press animations, marks the gesture as a scroll once it moves past a density-scaled threshold,
 * and on a still long press calls setActive and then startService. State is shared through the
 * companion flag mSystemUiLongPressed, cached gesture bar widths and the intercept helper's
 * mIsCUICase flag, which is set on down and cleared on up or cancel.
 */
package com.android.quickstep.inputconsumers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.UserHandle
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.Surface

import com.android.common.LauncherApplication
import com.android.common.config.ConfigLogUtils
import com.android.common.config.FeatureOption
import com.android.common.debug.DebugLog2
import com.android.common.util.AppFeatureUtils
import com.android.common.util.PackageUtils
import com.android.launcher3.ResourceUtils
import com.android.launcher3.circlesearch.OplusHideNavHandleController
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.DisplayController
import com.android.quickstep.InputConsumer
import com.android.quickstep.NavigationGestureDetector
import com.android.quickstep.OplusBaseTaskAnimationManager
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.SystemUiProxy
import com.android.systemui.shared.system.InputMonitorCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.mistouch.MistouchTracker
import com.oplus.quickstep.navigation.NavigationController

/**
 * Detects a long press on the gesture bar and starts the speech assistant or circle to search.
 */
class OplusCuiInputConsumer(private val context: Context, delegate: InputConsumer,
                            inputMonitorCompat: InputMonitorCompat?) :
    DelegateInputConsumer(delegate, inputMonitorCompat) {
    /**
     * Movement allowance in pixels: MOVE_THRESHOLD dp times density, for example 4 × 2.75 = 11 px.
     */
    private var mMoveThreshold: Float = context.getResources().displayMetrics.density.times(
        MOVE_THRESHOLD
    )
    /**
     * Set once the finger has moved past mMoveThreshold in the current gesture and cleared on each
     * ACTION_DOWN seen while inactive; onLongPress checks it so a dragged press launches nothing.
     */
    private var mIsInScroll = false

    /**
     * Receives every event from onMotionEvent, including events that arrive while the consumer is
     * already active; its callbacks share mIsInScroll with this class.
     */
    private var mGestureDetector: NavigationGestureDetector =
        NavigationGestureDetector(context, (object : NavigationGestureDetector.SimpleOnGestureListener() {
            // Press feedback goes to the circle to search handle first, otherwise to the taskbar's
            // stashed handle; with neither present the callback only logs.
            override fun onShowPress(e: MotionEvent) {
                LogUtils.d("OplusCuiInputConsumer", "cui onShowPress")
                if (OplusHideNavHandleController.isSupportCircleToSearchHandle()) {
                    OplusHideNavHandleController.get().startPressAnimation()
                } else if (TaskbarStateUtils.isTaskbarPresent()) {
                    val stashedHandleController = TaskbarUtils.getTaskbarActivityContext()
                        ?.getStashedHandleController()
                    stashedHandleController?.startPressAnimation()
                }
            }

            // Displacement is measured from the first event, not from distanceX/distanceY, which
            // hold only the step since the previous scroll callback.
            override fun onScroll(
                e1: MotionEvent?, e2: MotionEvent, distanceX: Float,
                distanceY: Float
            ): Boolean {
                if (e1 != null) {
                    val dY = e2.getY() - e1.getY()
                    val dX = e2.getX() - e1.getX()
                    // Either axis alone is enough: with an 11 px threshold, dx = 5 and dy = 12
                    // counts as a scroll.
                    if (Math.abs(dY) > mMoveThreshold || Math.abs(dX) > mMoveThreshold) {
                        // The handle's press animation is ended only on the first crossing; later
                        // scroll callbacks just keep mIsInScroll true.
                        if (!mIsInScroll) {
                            if (OplusHideNavHandleController.isSupportCircleToSearchHandle()) {
                                OplusHideNavHandleController.get().endPressAnimation()
                            }
                        }
                        mIsInScroll = true
                        // When the mistouch tracker forbids this swipe, the CUI-case flag set on
                        // ACTION_DOWN is cleared early instead of waiting for up or cancel.
                        if (MistouchTracker.needForbidSwipe(e2)) {
                            OplusInputInterceptHelper.get().mIsCUICase = false
                        }
                    }
                }
                // Returning false leaves the scroll unconsumed by this listener.
                return false
            }

            // setActive runs before any launch, so the consumer takes over the gesture even if
            // nothing ends up starting, for example when neither the handle nor a taskbar is
            // present.
            override fun onLongPress(event: MotionEvent) {
                LogUtils.d("OplusCuiInputConsumer", "cui onLongPress")
                if (!mIsInScroll) {
                    setActive(event)
                    if (OplusHideNavHandleController.isSupportCircleToSearchHandle()) {
                        // On the handle path the service starts only when endPressAnimation(true)
                        // reports true.
                        if (OplusHideNavHandleController.get().endPressAnimation(true)) {
                            startService(context, START_TYPE_LONG_PRESS)
                        }
                    } else if (TaskbarStateUtils.isTaskbarPresent()) {
                        // On the taskbar path the open taskbar and launcher panels are hidden
                        // first, and the service always starts afterwards.
                        TaskbarUtils.hideTaskbarFileBag(context)
                        TaskbarUtils.hideTaskbarAllApps()
                        TaskbarUtils.hideLauncherAllApps()

                        val launcherStateController =
                            TaskbarUtils.getTaskbarLauncherStateController()
                        // The transient taskbar is shown unless a launcher state controller exists
                        // and is animating to the launcher.
                        if (launcherStateController == null || !launcherStateController.isAnimatingToLauncher()) {
                            TaskbarUtils.getTaskbarActivityContext()?.getTaskbarStashController()
                                ?.updateAndAnimateTransientTaskbar(true)
                        }

                        TaskbarUtils.getTaskbarActivityContext()?.getStashedHandleController()
                            ?.startPressRestoreAnimation()
                        startService(context, START_TYPE_LONG_PRESS)
                    }
                }
            }
        }))

    override fun getType(): Int {
        // The delegate's type bits are kept and one extra flag bit is ORed in, so the combined
        // consumer reports both.
        return mDelegate.getType() or 0x20000000
    }

    override fun getName(): String {
        // For example a delegate named "X" gives "TYPE_CUI|X".
        return NAME_TYPE_CUI + "|" + mDelegate.getName()
    }

    companion object {
        private const val TAG = "OplusCuiInputConsumer"
        private const val NAME_TYPE_CUI = "TYPE_CUI"
        /**
         * Start types for startService: the speech service receives the value directly as its
         * start_type extra, while startCircleToSearch maps long press to the nav handle invocation
         * and any other value to the taskbar button invocation.
         */
        const val START_TYPE_LONG_PRESS = 93
        const val START_TYPE_CLICK = 94
        private val MOVE_THRESHOLD: Float = 4.0f
        private val SYSTEM_UI_PACKAGE_NAME = "com.android.systemui"
        private val SYSTEM_UI_CUI_FEATURE = "systemui_launcher_compat_version"
        private val RESOURCE_NAVI_WIDTH = "navigation_gesture_view_width"
        private val RESOURCE_NAVI_WIDTH_LANDSCAPE = "navigation_gesture_view_landscape_width"
        private val NOTIFICATION_SHOWING_SYSUI_FLAGS: Long = 2052
        private val KEYGUARD_SHOWING_SYSUI_FLAGS: Long = 584

        private val INVOCATION_TYPE_NAV_HANDLE_LONG_PRESS = 8
        private val INVOCATION_TYPE_CIRCLE_TO_SEARCH_TASKBAR_BUTTON_CLICK = 1000

        /**
         * Read once per process from the system UI package's application metadata; any throwable,
         * including a null metaData bundle, yields -1, which is below SYSTEM_UI_CUI_COMPAT_VERSION
         * and so blocks the non-taskbar path.
         */
        private val systemUICompatVersion: Int by lazy {
            try {
                LauncherApplication.getAppContext().createPackageContext(
                    SYSTEM_UI_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY
                ).packageManager.getApplicationInfo(
                    SYSTEM_UI_PACKAGE_NAME,
                    PackageManager.GET_META_DATA
                ).metaData.getInt(SYSTEM_UI_CUI_FEATURE)
            } catch (th: Throwable) {
                LogUtils.e(TAG, "Init systemUICompatVersion Exception:${th.message}")
                -1
            }
        }
        private val SYSTEM_UI_CUI_COMPAT_VERSION = 3;
        /**
         * Cleared at the start of each canTriggerCui call; while it is true and the consumer is
         * inactive, onMotionEvent activates the consumer on the next event.
         */
        var mSystemUiLongPressed = false

        /**
         * true, can start speechAssist or circleToSearch
         * false, cannot start speechAssist or circleToSearch
         */
        fun canTriggerCui(
            ev: MotionEvent, rotation: Int, density: Int,
            deviceState: RecentsAnimationDeviceState
        ): Boolean {
            // Clearing the flag here stops a long press noted during an earlier gesture from
            // carrying over.
            mSystemUiLongPressed = false

            val isKeyguardShowing = (deviceState.getSystemUiStateFlags()
                    and KEYGUARD_SHOWING_SYSUI_FLAGS) != 0L
            // OCR wake-up counts as enabled when the support type is 2 and long press is enabled,
            // or when OCR wake-up is enabled on its own.
            val isCUIOcrWakeUp = ((NavigationController.get().getSpeechAssistCuiSupportType()
                    == 2 && (NavigationController.get()
                .getCuiLongPressEnable() == 1))
                    || NavigationController.get().getCuiOcrWakeUpEnable() == 1)
            // Blocked only when both routes fail: the speech route (package missing or OCR wake-up
            // off) and circle to search (gesture disabled or keyguard showing). With the package
            // missing but the gesture enabled and the keyguard hidden, nothing is blocked.
            val blockSpeechAssist = (!isCUISupport() || !isCUIOcrWakeUp)
                    && (!NavigationController.get().isCircleToSearchGestureEnable()
                    || isKeyguardShowing)

            // Starts from the device's system gesture permission; each branch below can only add
            // reasons to block.
            var blockNavBar = !deviceState.canStartSystemGesture()

            if (TaskbarStateUtils.isTaskbarPresent()) {
                val stashedHandleController = TaskbarUtils.getTaskbarActivityContext()
                    ?.getStashedHandleController()

                // A missing stashed handle controller counts as hidden, which blocks.
                var stashHandleEndLongPressAnim = (stashedHandleController?.isStashViewInHiddenState()
                    ?: true)
                val isOpenApp = (deviceState.getSystemUiStateFlags()
                        and 2L) != 0L
                blockNavBar = stashHandleEndLongPressAnim || isOpenApp || blockNavBar
            } else {
                // Without a taskbar, the system UI compat version must be at least 3 and the nav
                // bar gesture visibility must be 0.
                blockNavBar = systemUICompatVersion < SYSTEM_UI_CUI_COMPAT_VERSION ||
                        NavigationController.get()
                            .getNavBarGestureVisibility() != 0 || blockNavBar
            }

            // The circle to search handle may trigger even when the checks above block it
            var triggerByCircleHandle = false
            // The handle can override both blocks unless the keyguard or notifications are
            // showing, or the mistouch tracker is active while the nav bar is hidden.
            if (OplusHideNavHandleController.isSupportCircleToSearchHandle()) {
                val isNotificationShowing = (deviceState.getSystemUiStateFlags()
                        and NOTIFICATION_SHOWING_SYSUI_FLAGS) != 0L
                val blockMistouchNavBar =
                    MistouchTracker.isMistouchActive && !MistouchTracker.isNavBarShow()
                triggerByCircleHandle =
                    !isKeyguardShowing && !blockMistouchNavBar && !isNotificationShowing
            }

            // Runs on every call, whatever the outcome.
            TaskbarUtils.setBrightColorForStashHandle()

            // A blocked touch returns false before the touch region is checked; the log calls only
            // report.
            if ((blockSpeechAssist || blockNavBar) && !triggerByCircleHandle) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG, "cui not response, isCUISupport: " + !isCUISupport() +
                                ", speechassist: " + blockSpeechAssist + ", systemui: "
                                + systemUICompatVersion + ", navbar: "
                                + blockNavBar
                    )
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG, "cui not response, getSpeechAssistCuiSupportType: "
                                + NavigationController.get().getSpeechAssistCuiSupportType()
                                + ", getCuiLongPressEnable: "
                                + NavigationController.get().getCuiLongPressEnable()
                                + ", getCuiOcrWakeUpEnable: "
                                + NavigationController.get().getCuiOcrWakeUpEnable()
                                + ", isCircleToSearchGestureEnable: "
                                + NavigationController.get().isCircleToSearchGestureEnable()
                    )
                }
                return false
            }
            // Hover events never qualify; otherwise the result depends only on the x position.
            return !ev.isHoverEvent && isInCuiTouchRegion(ev, rotation, density)
        }

        /**
         * Cache keys for the non-taskbar width; -1 forces a computation on the first call.
         */
        private var lastDisplayRotation = -1
        private var lastGestureWidth = -1
        private var lastDensity = -1
        private var lastDisplayWidth = -1

        /**
         * Rotations 90 and 270 use the landscape resource. This method records rotation and
         * density, and the caller records the display width.
         */
        private fun updateGestureBarWidth(density: Float, displayRotation: Int, newDensity: Int): Int {
            val horizontalLandscape =
                displayRotation != Surface.ROTATION_0 && displayRotation != Surface.ROTATION_180
            val resName =
                if (horizontalLandscape) RESOURCE_NAVI_WIDTH_LANDSCAPE else RESOURCE_NAVI_WIDTH
            // density here is the scale factor dpi / 160, for example 440 / 160 = 2.75.
            val newWidth =
                ResourceUtils.getOplusDimenByName(resName, density)
            lastGestureWidth = newWidth
            lastDisplayRotation = displayRotation
            lastDensity = newDensity
            return newWidth
        }

        private fun isInCuiTouchRegion(
            event: MotionEvent,
            displayRotation: Int, density: Int
        ): Boolean {
            val displayInfo = DisplayController.INSTANCE.get(LauncherApplication.getAppContext()).getInfo()
            val displayWidth = displayInfo.currentSize.x
            var gestureWidth = lastGestureWidth

            // Recompute the gesture bar width when rotation, density or display width changed
            if (TaskbarStateUtils.isTaskbarPresent()) {
                // With a taskbar the width comes from the stashed handle on each call and the
                // cache is left untouched; an unavailable controller gives 0, which makes the
                // region empty.
                gestureWidth = TaskbarUtils.getTaskbarActivityContext()
                    ?.getStashedHandleController()?.getStashedHandleWidth() ?: 0
            } else if ((displayRotation != lastDisplayRotation || density != lastDensity)
                || displayWidth != lastDisplayWidth
            ) {
                lastDisplayWidth = displayWidth
                gestureWidth = updateGestureBarWidth(
                    density.toFloat() / DisplayMetrics.DENSITY_DEFAULT,
                    displayRotation, density
                )
            }
            val downX = event.getX()
            // The bar is centred: with display width 1080 and gesture width 300, left = 390 and
            // right = 690, and x must lie strictly between them, so a width of 0 can never match.
            val leftSideRegion = (displayWidth - gestureWidth) / 2.0f
            val rightSideRegion = displayWidth - leftSideRegion
            val result = (downX > leftSideRegion) && (downX < rightSideRegion)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG, "downX: " + downX + ", displayWidth: " + displayWidth
                            + ", gestureBar width: " + gestureWidth + ", result: " + result
                )
            }
            return result
        }

        /**
         * Requires a build that is neither the exp nor the lightweight variant, plus the speech
         * assistant package being installed.
         */
        fun isCUISupport(): Boolean {
            var isSuccess =
                (!FeatureOption.isExp && !AppFeatureUtils.isLightWeightOS) && PackageUtils.isPackageInstalled(
                    LauncherApplication.getAppContext(), "com.heytap.speechassist"
                )
            return isSuccess
        }
 
        fun startService(context: Context, type: Int) {
            // The route is chosen by the feature option, not by type.
            if (FeatureOption.isSupportCircleToSearch()) {
                startCircleToSearch(context, type)
            } else {
                startBreenoService(context, type)
            }
        }

        /**
         * Starts the speech service in the foreground as the current user, with the caller package
         * and start type as extras; any throwable is logged and not rethrown.
         */
        private fun startBreenoService(context: Context, type: Int) {
            try {
                val intent = Intent("heytap.intent.action.ACTIVATE_SPEECH_ASSIST").apply {
                    component = ComponentName(
                        "com.heytap.speechassist",
                        "com.heytap.speechassist.core.SpeechService"
                    )
                    putExtra("caller_package", context.packageName)
                    putExtra("start_type", type)
                }
                context.startForegroundServiceAsUser(intent, UserHandle.CURRENT)
            } catch (t: Throwable) {
                DebugLog2.logError("startBreenoService, fail: ", TAG, t)
            }
        }

        /**
         * Maps type to an invocation type and asks the system UI proxy to start the assistant.
         */
        private fun startCircleToSearch(context: Context, type: Int) {
            LogUtils.d(
                TAG, "startCircleToSearch, type: " + type + " isRecentsAnimRealFinish: " +
                        OplusBaseTaskAnimationManager.isRecentsAnimRealFinish
            )
            val runnable = Runnable {
                val invocationEvent =
                    if (type == START_TYPE_LONG_PRESS) INVOCATION_TYPE_NAV_HANDLE_LONG_PRESS else INVOCATION_TYPE_CIRCLE_TO_SEARCH_TASKBAR_BUTTON_CLICK
                try {
                    val args = Bundle()
                    args.putInt("invocation_type", invocationEvent)
                    SystemUiProxy.INSTANCE.get(context).startAssistant(args)
                } catch (t: Throwable) {
                    DebugLog2.logError("startCircleToSearch, fail: ", TAG, t)
                }
            }
            
            // While the recents animation has not really finished, the launch is queued to run
            // once it does; if the service instance or its animation manager is null, nothing
            // runs.
            if (!OplusBaseTaskAnimationManager.isRecentsAnimRealFinish) {
                OplusBaseTouchInteractionService.getInstance()?.mTaskAnimationManager
                    ?.runOnceOnRecentsAnimRealFinish(runnable)
                return;
            }
            runnable.run()
        }
    }

    /**
     * Cancels only while the detector still sees the finger down, so a pending long press cannot
     * fire afterwards.
     */
    fun reset() {
        if (mGestureDetector.getStillDown()) {
            mGestureDetector.cancel()
        }
    }

    override fun setActive(ev: MotionEvent?) {
        // Injection is switched off before the superclass marks this consumer active.
        OplusInputInterceptHelper.get().setNeedInject(false)
        super.setActive(ev)
    }

    override fun onConsumerInactive(caller: InputConsumer) {
        super.onConsumerInactive(caller)
        // Reset follows the superclass handling, so a detector still tracking a press is cancelled
        // once this consumer goes inactive.
        reset()
    }

    override fun onMotionEvent(ev: MotionEvent?) {
        if (ev == null) {
            return
        }
        // Follows a long press that system UI reported, taking over before the detector even sees
        // this event.
        if (mState != STATE_ACTIVE && mSystemUiLongPressed) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "systemui detect long press, launcher should follow.");
            }
            setActive(ev)
        }

        if (OplusHideNavHandleController.isSupportCircleToSearchHandle()
            && ev.getActionMasked() == MotionEvent.ACTION_DOWN
        ) {
            // Applied on each down when the circle to search handle is supported.
            mGestureDetector.setShowPressThresholds(200)
        }

        mGestureDetector.onTouchEvent(ev)
       // Once active, neither the bookkeeping below nor forwarding to the delegate happens.
       if (mState != STATE_ACTIVE) {
            when (ev.getActionMasked()) {
                MotionEvent.ACTION_DOWN -> {
                    // A new gesture starts as not scrolled, marks the CUI case, resets the
                    // intercept thresholds and flags a wrapping delegate as being in CUI.
                    mIsInScroll = false
                    //set isCUICase state
                    OplusInputInterceptHelper.get().mIsCUICase = true
                    OplusInputInterceptHelper.get().resetThreshold()
                    if (mDelegate is DelegateInputConsumer) {
                        (mDelegate as DelegateInputConsumer).mIsInCUI = true
                    }
                    if (OplusHideNavHandleController.isSupportCircleToSearchHandle()) {
                        // Touching the handle cancels its education.
                        OplusHideNavHandleController.get().cancelEducation(true)
                    }
                }
               // Undoes the down bookkeeping and ends any press animations still running on the
               // taskbar handle or the circle to search handle.
               MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->  {
                    ConfigLogUtils.logAction(
                        ev.getActionMasked(), "cui action=", TAG
                    )

                    //reset isCUICase state
                    OplusInputInterceptHelper.get().mIsCUICase = false
                    OplusInputInterceptHelper.get().resetThreshold()
                    if (mDelegate is DelegateInputConsumer) {
                        (mDelegate as DelegateInputConsumer).mIsInCUI = false
                    }
                    if (TaskbarStateUtils.isTaskbarPresent()) {
                        TaskbarUtils.getTaskbarActivityContext()?.getStashedHandleController()
                            ?.endLongPressAnimation()
                    }
                    if (OplusHideNavHandleController.isSupportCircleToSearchHandle()) {
                        OplusHideNavHandleController.get().endPressAnimation()
                    }
                }
            }
            // Forwarded only while inactive; the event that activates the consumer through the
            // long press callback has already gone through the detector first.
            mDelegate.onMotionEvent(ev)
        }
    }
}
