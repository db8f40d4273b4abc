package com.android.quickstep

import android.util.Log
import android.view.InputDevice
import android.view.MotionEvent
import androidx.lifecycle.LifecycleService
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayDensityUtils
import com.android.launcher.model.ChildrenModeManager
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher3.shortcuts.animations.ShortcutAnimationHelper
import com.android.launcher3.taskbar.OplusTaskbarManager
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.util.DisplayController
import com.android.quickstep.inputconsumers.DelegateInputConsumer
import com.android.quickstep.inputconsumers.OplusAccessibilityInputConsumerImpl
import com.android.quickstep.inputconsumers.OplusAssistantInputConsumerImpl
import com.android.quickstep.inputconsumers.OplusCuiInputConsumer
import com.android.quickstep.inputconsumers.OplusOneHandedModeInputConsumer
import com.android.quickstep.inputconsumers.OplusOtherActivityInputConsumer
import com.android.quickstep.inputconsumers.OplusResetGestureInputConsumerImpl
import com.android.quickstep.inputconsumers.OplusSysUiOverlayInputConsumer
import com.android.quickstep.inputconsumers.OplusTaskbarUnStashInputConsumer
import com.android.quickstep.inputconsumers.OtherActivityInputConsumer
import com.android.quickstep.inputconsumers.ScreenPinnedInputConsumer
import com.android.quickstep.inputconsumers.TaskbarStashInputConsumer
import com.android.quickstep.inputconsumers.TaskbarUnstashInputConsumer
import com.android.systemui.shared.system.InputMonitorCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.mistouch.MistouchTracker
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil
import com.oplus.quickstep.utils.OplusSimulateEventUtil
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Function
import kotlin.jvm.JvmStatic

abstract class OplusBaseTouchInteractionService : LifecycleService() {

    protected lateinit var mInputMonitorCompat: InputMonitorCompat

    lateinit var mResetGestureInputConsumer: InputConsumer
        protected set

    @JvmField
    var mTaskbarManager: OplusTaskbarManager? = null

    protected lateinit var mLastConsumer: InputConsumer

    private lateinit var mIsSimulating: AtomicBoolean

    /**
     * Builds the input consumer chain for a new gesture.
     */
    private fun newConsumer(
        previousGestureState: GestureState,
        newGestureState: OplusGestureState,
        event: MotionEvent,
        consumerSwitchedMethod: Function<Boolean, Unit>
    ): InputConsumer {

        // Computed once and written back into the new state, so every later check in this gesture
        // sees the same answer.
        val isValidGestureState = isValidGestureState(newGestureState, previousGestureState)

        val needForbidSwipe = MistouchTracker.needForbidSwipe(event)

        if (LogUtils.isLoggableInfo()) {
            val builder = StringBuilder("newConsumer(), ")
            builder.append("skipCheckGestureAvailable=").append(newGestureState.continueLastGesture)
                .append(", isGestureValid=").append(newGestureState.isGestureValid)
                .append(", isValidGestureState=").append(isValidGestureState)
                .append(", needForbidSwipe=").append(needForbidSwipe)
            LogUtils.i(
                "OplusBaseTouchInteractionService",
                builder.toString()
            )
        }

        newGestureState.isGestureValid = isValidGestureState
        val mode = DisplayController.getNavigationMode(baseContext)
        // Three-button navigation that still supports gestures
        if (mDeviceState.isButtonNavMode() && mode.hasGestures && !OplusSimulateEventUtil.isSimulateEvent(
                event
            )
        ) {
            val canTriggerAssistantAction = mDeviceState.canTriggerAssistantAction(event)
            val isSysUiStateNavBarHidden = mDeviceState.isSysUiStateNavBarHidden()
            val isGestureNavbarHidden =
                NavigationController.INSTANCE.get().isGestureNavbarHidden()
            LogUtils.i(
                "OplusBaseTouchInteractionService",
                "canTriggerAssistantAction three button: $canTriggerAssistantAction" +
                        " isSysUiStateNavBarHidden: $isSysUiStateNavBarHidden" +
                        " isGestureNavbarHidden: $isGestureNavbarHidden"
            )
            // The reset consumer is the fallback whenever any precondition for a real gesture
            // fails.
            var inDefaultGestureBottom: InputConsumer = mResetGestureInputConsumer
            if (mDeviceState.isUserUnlocked()
                && !SpecialSceneHelper.INSTANCE.get().isUsedSpecialInputConsumer()
                && !AppFeatureUtils.isCustomizeRecentTaskDisabled()
                && !SuperPowerModeManager.getInstance(this)
                    .isInSuperPowerMode()
                && isValidGestureState
                && !(mDeviceState.isSysUiStateNavBarHidden() && NavigationController.INSTANCE.get()
                    .isGestureNavbarHidden())
                && mDeviceState.isGesturalNavMode()
                && mDeviceState.canTriggerAssistantAction(event)
            ) {
                // Unlike the outer check, this inner test is redundant on its first operand: the
                // outer branch already requires isValidGestureState, so the base consumer is
                // always built here.
                if (isValidGestureState
                    || (!mDeviceState.isNotificationPanelVisible()
                            && !mDeviceState.isQuickSettingPanelVisible())
                    && previousGestureState.isRecentsAnimationRunning()
                ) {
                    inDefaultGestureBottom = newBaseConsumer(
                        previousGestureState, newGestureState,
                        event, consumerSwitchedMethod
                    )
                }
                // When the base consumer supports the panoramic hot zone, the assistant wrapper is
                // skipped and the base consumer is returned bare.
                if (!supportPanoramicInGestureHotZone(inDefaultGestureBottom)) {
                    return OplusAssistantInputConsumerImpl(
                        this,
                        newGestureState,
                        inDefaultGestureBottom,
                        mInputMonitorCompat,
                        mDeviceState, event
                    )
                }
            }
            return inDefaultGestureBottom
        }

        // A locked user never gets the normal chain; callers are told the consumer did not switch,
        // and a rejected gesture gets the reset consumer.
        if (!mDeviceState.isUserUnlocked()) {
            consumerSwitchedMethod.apply(false)
            // device is locked
            Log.d("OplusBaseTouchInteractionService", "locked")
            if (isValidGestureState) {
                return createOplusDeviceLockedInputConsumer(newGestureState)
            } else {
                return mResetGestureInputConsumer
            }
        } else if (!SpecialSceneHelper.INSTANCE.get().isUsedSpecialInputConsumer()
            && !AppFeatureUtils.isCustomizeRecentTaskDisabled()
            && !SuperPowerModeManager.getInstance(this)
                .isInSuperPowerMode()
        ) {
            var inDefaultGesture: InputConsumer
            // Kotlin binds && tighter than ||, so a rejected gesture only gets a base consumer
            // when neither panel is visible, a recents animation is still running from the
            // previous gesture, and that gesture was not minimized during panoramic mode.
            if (isValidGestureState
                || !(mDeviceState.isNotificationPanelVisible()
                        || mDeviceState.isQuickSettingPanelVisible())
                && previousGestureState.isRecentsAnimationRunning()
                && !isInMinimizedDuringPanoramic(previousGestureState)
            ) {
                inDefaultGesture = newBaseConsumer(
                    previousGestureState, newGestureState,
                    event, consumerSwitchedMethod
                )
            } else {
                // Falling back to the reset consumer also clears the assistant animation start
                // time so a stale value is not reused by a later gesture.
                consumerSwitchedMethod.apply(false)
                AssistantScreenRemoteAnimUtil.resetStartTimeMillis()
                inDefaultGesture = mResetGestureInputConsumer
            }
            // Orientation setup is only needed for gestural navigation.
            if (mDeviceState.isGesturalNavMode()) {
                inDefaultGesture.notifyOrientationSetup()
            }

            // Wrappers are applied in order, each one wrapping the result so far; the later ones
            // sit on top and see the event first. The sys UI overlay and screen pinning consumers
            // replace the chain instead of wrapping it.
            if (mDeviceState.isFullyGesturalNavMode()) {
                if (mDeviceState.canTriggerAssistantAction(event)
                    && !supportPanoramicInGestureHotZone(inDefaultGesture)
                ) {
                    val inAssistantInputConsumer: DelegateInputConsumer =
                        OplusAssistantInputConsumerImpl(
                            this,
                            newGestureState,
                            inDefaultGesture,
                            mInputMonitorCompat,
                            mDeviceState, event
                        )
                    // On the keyguard with a rejected gesture, the reset consumer at the bottom of
                    // the chain must not reinject the event.
                    if (!isValidGestureState
                        && mDeviceState.isKeyguardShowing(mDeviceState.systemUiStateFlags)
                    ) {
                        val activeInputConsumer =
                            inAssistantInputConsumer.activeConsumerInHierarchy
                        if (activeInputConsumer is OplusResetGestureInputConsumerImpl) {
                            activeInputConsumer.setNeedInjectEvent(false)
                        }
                    }
                    inDefaultGesture = inAssistantInputConsumer
                }
                val isTaskbarPresent = TaskbarStateUtils.isTaskbarPresent()
                // An event counts as simulated if either the event itself is marked or a
                // simulation is in progress on this service.
                val isSimulateEvent =
                    OplusSimulateEventUtil.isSimulateEvent(event) || mIsSimulating.get()
                // Taskbar consumers are skipped for three finger gestures, rejected gestures,
                // forbidden swipes, the panoramic hot zone, simulated events and a global file
                // manager drag.
                if (isTaskbarPresent &&
                    !newGestureState.isThreeFingerGesture && isValidGestureState
                    && !needForbidSwipe && !supportPanoramicInGestureHotZone(inDefaultGesture)
                    && !isSimulateEvent
                    && !ShortcutAnimationHelper.isFileManagerGlobalDragging()
                ) {
                    val taskbarActivityContext = mTaskbarManager?.currentActivityContext
                    if (taskbarActivityContext == null) {
                        LogUtils.i(
                            "Taskbar",
                            "OplusBaseTouchInteractionService",
                            "taskbarStashInputConsumer base failed because taskbarActivityContext is null"
                        )
                    } else {
                        val isTaskbarStashed = TaskbarStateUtils.isTaskbarStashed()
                        val taskbarView = taskbarActivityContext.getTaskbarView()
                        // A missing taskbar view is treated as icons not visible, which selects
                        // the stash consumer below.
                        val areIconsVisible = taskbarView?.areIconsVisible() ?: false
                        var tryInjectEventToLauncher = false
                        val isTransientTaskbar = taskbarActivityContext.isTransientTaskbar()
                        if (isTransientTaskbar) {
                            // Only a transient taskbar over an OtherActivityInputConsumer may
                            // inject events into the launcher, and not when the Oplus subclass is
                            // already consuming for a flexible window.
                            if (inDefaultGesture is OtherActivityInputConsumer) {
                                val otherActivityInputConsumer =
                                    if (inDefaultGesture is OplusOtherActivityInputConsumer) inDefaultGesture else null
                                if (otherActivityInputConsumer == null || !otherActivityInputConsumer.newOtherActivityConsumeForFlexibleWindow) {
                                    tryInjectEventToLauncher = true
                                }
                            }
                        }
                        if (!isTransientTaskbar) {
                            // A stashed taskbar, hidden icons or a hidden navbar all route the
                            // swipe to the stash consumer; only a visible, unstashed taskbar gets
                            // the unstash consumer.
                            inDefaultGesture = if (isTaskbarStashed || !areIconsVisible || mDeviceState.isNavbarHidden()) {
                                TaskbarStashInputConsumer(
                                    this,
                                    inDefaultGesture,
                                    mInputMonitorCompat,
                                    taskbarActivityContext
                                )
                            } else {
                                OplusTaskbarUnStashInputConsumer(
                                    inDefaultGesture,
                                    mInputMonitorCompat,
                                    taskbarActivityContext
                                )
                            }
                        } else {
                            if (isTransientTaskbar && tryInjectEventToLauncher) {
                                inDefaultGesture = TaskbarUnstashInputConsumer(
                                    this,
                                    inDefaultGesture,
                                    mInputMonitorCompat,
                                    taskbarActivityContext,
                                    mOverviewCommandHelper,
                                    newGestureState
                                )
                            } else {
                                inDefaultGesture = TaskbarStashInputConsumer(
                                    this,
                                    inDefaultGesture,
                                    mInputMonitorCompat,
                                    taskbarActivityContext
                                )
                            }
                        }
                    }
                } else {
                    LogUtils.i(
                        "OplusBaseTouchInteractionService",
                        "newConsumer isTaskbarPresent false or skip TaskbarInputConsumer or inParamicGestureHotZone"
                    )
                }

                // The CUI consumer wraps whatever chain exists so far, including any taskbar
                // consumer.
                if (OplusCuiInputConsumer.canTriggerCui(
                        event,
                        mDeviceState.getRotationTouchHelper().getDisplayRotation(),
                        DisplayDensityUtils.getSystemDpi(), mDeviceState
                    )
                ) {
                    inDefaultGesture = OplusCuiInputConsumer(this, inDefaultGesture, mInputMonitorCompat)
                }
                // Expanded bubbles or a system UI dialog take over the gesture entirely
                if (mDeviceState.isBubblesExpanded() ||
                    mDeviceState.isSystemUiDialogShowing()
                ) {
                    // Built from scratch without the current chain, so nothing beneath it receives
                    // the gesture.
                    inDefaultGesture = OplusSysUiOverlayInputConsumer(
                        baseContext,
                        mDeviceState,
                        mInputMonitorCompat,
                        isTaskbarPresent
                    )
                }

                if (mDeviceState.isScreenPinningActive()) {
                    // Screen pinning discards everything built above, including the overlay
                    // consumer.
                    inDefaultGesture = ScreenPinnedInputConsumer(this, newGestureState)
                }

                if (mDeviceState.canTriggerOneHandedAction(event)) {
                    inDefaultGesture = OplusOneHandedModeInputConsumer(
                        this, mDeviceState,
                        inDefaultGesture, mInputMonitorCompat
                    )
                }

                if (mDeviceState.isAccessibilityMenuAvailable()) {
                    inDefaultGesture = OplusAccessibilityInputConsumerImpl(
                        this, mDeviceState,
                        inDefaultGesture, mInputMonitorCompat
                    )
                }
            } else {
                // Outside fully gestural mode, screen pinning drops straight to the reset consumer
                // rather than the pinned consumer.
                if (mDeviceState.isScreenPinningActive()) {
                    inDefaultGesture = mResetGestureInputConsumer
                }

                if (mDeviceState.canTriggerOneHandedAction(event)) {
                    inDefaultGesture = OplusOneHandedModeInputConsumer(
                        this, mDeviceState,
                        inDefaultGesture, mInputMonitorCompat
                    )
                }
            }

            // Gesture was rejected while the navbar is hidden: refresh the system gesture info
            if (!isValidGestureState && !previousGestureState.isRecentsAnimationRunning()
                && inDefaultGesture == mResetGestureInputConsumer
            ) {
                if ((mDeviceState != null) && mDeviceState.isNavbarHidden() && !mDeviceState.canStartWithNavHidden()
                    && !NavigationController.INSTANCE.get().isGestureDisabled()
                ) {
                    initSystemGestureInfo(this)
                }
            }
            return inDefaultGesture
        } else {
            consumerSwitchedMethod.apply(false)
            AssistantScreenRemoteAnimUtil.resetStartTimeMillis()

            // Special scene consumers are used unless both super power or children mode is active
            // and a panel is expanded or the keyguard is occluded with home overview disabled.
            return if ((!SuperPowerModeManager.getInstance(this)
                    .isInSuperPowerMode()
                        && !ChildrenModeManager.getInstance(this).isInChildrenMode())
                ||
                (!mDeviceState.isNotificationPanelExpanded()
                        && !mDeviceState.isQuickSettingPanelExpanded()
                        && !mDeviceState.isKeyguardOccludedAndDisableHomeOverView())
            ) {
                // mLastConsumer must be initialized before this branch runs, since reading an
                // unset lateinit throws.
                SpecialSceneHelper.INSTANCE.get()
                    .createInputConsumer(
                        this, newGestureState,
                        mOverviewCommandHelper, mDeviceState, mLastConsumer
                    )
            } else {
                mResetGestureInputConsumer
            }
        }
    }

    abstract fun preloadOverview(fromInit: Boolean)

    abstract fun reset()

    companion object {

        // Returns null until an instance has assigned itself here.
        private var sInstance: OplusBaseTouchInteractionService? = null

        @JvmStatic
        fun getInstance(): OplusBaseTouchInteractionService? {
            return OplusBaseTouchInteractionService.sInstance
        }

        @JvmStatic
        fun isThreeFingerGestureByTouchPad(event: MotionEvent): Boolean {
            // The axis value is a float; toInt truncates it before comparing with 3.
            val fingerCount = event.getAxisValue(MotionEvent.AXIS_GESTURE_SWIPE_FINGER_COUNT).toInt()
            val isMultiFingerSwipe = event.classification == MotionEvent.CLASSIFICATION_MULTI_FINGER_SWIPE
            return AppFeatureUtils.isTablet()
                    && (fingerCount == 3 && isMultiFingerSwipe || event.pointerCount == 3)
                    && event.isFromSource(InputDevice.SOURCE_MOUSE)
        }
    }

}
