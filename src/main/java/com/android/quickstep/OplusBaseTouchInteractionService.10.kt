package com.android.quickstep

import android.graphics.PointF
import android.os.Trace
import android.util.Log
import android.view.InputDevice
import android.view.MotionEvent
import android.view.OplusScreenDragUtil
import androidx.activity.b_2
import androidx.lifecycle.LifecycleService
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DebugLogUtils
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper
import com.android.launcher.togglebar.state.ToggleBarArrangeState
import com.android.launcher3.MemoryWatchDog
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.testing.TestLogging
import com.android.quickstep.inputconsumers.DelegateInputConsumer
import com.android.quickstep.inputconsumers.OplusAssistantInputConsumerImpl
import com.android.quickstep.inputconsumers.OplusOneHandedModeInputConsumer
import com.android.quickstep.inputconsumers.OplusOtherActivityInputConsumer
import com.android.quickstep.inputconsumers.OplusOtherActivityThreeFingerInputConsumer
import com.android.quickstep.inputconsumers.OplusResetGestureInputConsumerImpl
import com.android.quickstep.util.ActiveGestureLog
import com.android.quickstep.viewmodel.GestureViewModel
import com.android.systemui.shared.system.InputMonitorCompat
import com.android.systemui.shared.system.TaskStackChangeListener
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.TouchEventUtils
import com.oplus.basecommon.util.TraceHelper
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.gesture.helper.OplusGestureHelper
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.OplusSimulateEventUtil
import com.oplus.quickstep.utils.SwipeToAssistantScreenHelper
import com.oplus.quickstep.utils.SystemGesturesDetectHelper
import kotlin.jvm.internal.Ref

abstract class OplusBaseTouchInteractionService : LifecycleService() {

    private var downTimeOfAppBeingDragged: Long = 0
    @JvmField
    protected var mUncheckedConsumer: InputConsumer? = null
    @JvmField
    protected var mConsumer: InputConsumer? = null
    @JvmField
    protected var mLastConsumer: InputConsumer? = null
    @JvmField
    var mGestureState: GestureState = DEFAULT_STATE
    private var mAnimState: AnimationController.AnimationState? = null
    @JvmField
    protected var mLastOtherActivityConsumer: InputConsumer? = null
    private val mDownPos = PointF()
    private val mLastPos = PointF()
    @JvmField
    protected var mInputMonitorCompat: InputMonitorCompat? = null
    lateinit var mOverviewComponentObserver: OverviewComponentObserver
    private var mTmpDownEvent: MotionEvent? = null
    private var mMayContinueThreeFingerInputConsumer = false
    private var mIsPanoramicHotAreaAvoidZone = false
    private var touchFinger = 0
    private var mIsSpecialDownEvent = false

    private fun onDispatchInputEvent(ev: MotionEvent) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "onDispatchInputEvent: $ev")
        MemoryWatchDog.onUserInteraction()
        val event = OplusGestureHelper.offsetEvent(ev)
        TestLogging.recordMotionEvent(
            "TIS",
            "TouchInteractionService.onInputEvent", event
        )
        val flagToken = TraceHelper.beginFlagsOverride(1)
        var action = event.actionMasked
        // While the arrange spring animation runs or the workspace is loading, events are dropped,
        // but only if the toggle bar is in its arrange state. Otherwise handling falls through as
        // normal.
        if (ArrangeLayoutSpringAnimationHelper.getInstance().isRunning() || CommonUtils.getLauncher() != null && CommonUtils.getLauncher()?.isWorkspaceLoading == true) {
            if (CommonUtils.getLauncher()?.toggleBarManager != null) {
                val topState =
                    CommonUtils.getLauncher()?.toggleBarManager?.topState
                if (topState is ToggleBarArrangeState) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.d(
                            "Arrange_Layout",
                            TAG,
                            "arrange anim or isWorkspaceLoading no response isWorkspaceLoading:${CommonUtils.getLauncher()?.isWorkspaceLoading}"
                        )
                    }
                    return
                }
            }
        }
        var isThreeFingerGesture = false
        if (AppFeatureUtils.isTablet() && event.isFromSource(InputDevice.SOURCE_MOUSE)
            && (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN) &&
            !mDeviceState.isThreeFingerOnPadDisabled
        ) {
            // This is true only when the current consumer, or the delegate of a
            // DelegateInputConsumer, is already a three-finger consumer and
            // continueThreeFingerIfNeeded agrees. It is recomputed on every touchpad DOWN or
            // POINTER_DOWN and cleared for all other events.
            mMayContinueThreeFingerInputConsumer =
                (mUncheckedConsumer is OplusOtherActivityThreeFingerInputConsumer
                        || (mUncheckedConsumer as? DelegateInputConsumer)?.delegate is OplusOtherActivityThreeFingerInputConsumer)
                        && continueThreeFingerIfNeeded(ev)
            // A third pointer landing on a touchpad is rewritten as ACTION_DOWN so that consumer
            // selection runs as if a new gesture had started; mIsSpecialDownEvent records that
            // this DOWN was synthesized.
            if  (action == MotionEvent.ACTION_POINTER_DOWN && event.pointerCount == 3) {
                LogUtils.i("", TAG, "maybe threeFinger gesture, set action to ACTION_DOWN")
                mIsSpecialDownEvent = true
                action = MotionEvent.ACTION_DOWN
            } else if (mMayContinueThreeFingerInputConsumer) {
                // Keep feeding the running three-finger consumer without treating this as a new gesture
                action = -1
            }
            // The rewritten action is not used here; the classification is taken from the raw
            // event.
            isThreeFingerGesture =
                Companion.isThreeFingerGestureByTouchPad(ev) || mMayContinueThreeFingerInputConsumer
        } else {
            mMayContinueThreeFingerInputConsumer = false
        }

        val isMouseOrTouchpadEvent =
            AppFeatureUtils.enableCursorHoverStates() && isHoverActionWithoutConsumer(
                event
            )
        // A hover event from a mouse or touchpad that has no consumer, arriving while the launcher
        // is not resumed, is treated as a DOWN so that a consumer gets chosen for it.
        if (isMouseOrTouchpadEvent && !isLauncherResumed()) {
            action = MotionEvent.ACTION_DOWN
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (FeatureOption.sIsSupportSwipeUpToAssistantAnimationOptimize) {
                if (mTaskAnimationManager.isRecentsAnimationRunning) {
                    SwipeToAssistantScreenHelper.INSTANCE.get().runDeferredCallback()
                }
                SwipeToAssistantScreenHelper.INSTANCE.get().clearDeferredCallback()
            }
            // For a synthesized DOWN, or while the screen is in the offset state, the orientation
            // transform is computed on a copy, so the event handed to the consumer keeps its
            // original coordinates. The copy is recycled straight after use.
            if (OplusScreenDragUtil.isOffsetState() || mIsSpecialDownEvent) {
                val eventClone = MotionEvent.obtain(event)
                mDeviceState.rotationTouchHelper.setOrientationTransformIfNeeded(
                    eventClone
                )
                eventClone.recycle()
                mIsSpecialDownEvent = false
            } else {
                mDeviceState.rotationTouchHelper.setOrientationTransformIfNeeded(event)
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG, ("onInputEvent(), ACTION_DOWN, x=" + event.x + ", y=" + event.y
                            + ", eventTime=" + event.downTime + ", isOffsetState=" + OplusScreenDragUtil.isOffsetState()
                            + ", displayRotation=" + mDeviceState.rotationTouchHelper.displayRotation
                            + ", isThreeFingerOnPadDisabled=" + mDeviceState.isThreeFingerOnPadDisabled
                            + ", touchFinger=" + touchFinger
                            + ", mMayContinueThreeFingerInputConsumer="
                            + mMayContinueThreeFingerInputConsumer)
                )
            }
            mUncheckedConsumer?.checkPreviousSwipeFinished()

            var isInheritForReverseAnim = false
            var newGestureState: GestureState = DEFAULT_STATE
            val noOpInputConsumer = InputConsumer.NO_OP
            // The consumer is reset to NO_OP before selection. Every branch below either replaces
            // it or leaves NO_OP as the result.
            mUncheckedConsumer = noOpInputConsumer
            val isInSwipeUpTouchRegion: Boolean = mDeviceState.rotationTouchHelper.isInSwipeUpTouchRegion(event)
            var isRecentsViewStateRunning = false
            if (PanoramaUtil.supportPanoramicHotAreaAvoid(this)) {
                val mOrientationTouchTransformer =
                    mDeviceState.rotationTouchHelper.mOrientationTouchTransformer
                mIsPanoramicHotAreaAvoidZone =
                    mOrientationTouchTransformer.isPanoramicHotAreaAvoidZone(
                        ev.x,
                        ev.y
                    )
            }

            isRecentsViewStateRunning =
                AppFeatureUtils.enableRecentsViewSpringRectAnim() && mGestureState.getEndTarget() == GestureState.GestureEndTarget.RECENTS
            // Touches outside the swipe-up region reuse the running gesture state when it can
            // reverse its animation toward HOME, LAST_TASK or a running recents spring. This lets
            // the new touch continue that animation instead of starting a fresh state.
            if (!isInSwipeUpTouchRegion
                && (mGestureState as? OplusGestureState)?.canReverseGestureAnim == true
                && (mGestureState.getEndTarget() == GestureState.GestureEndTarget.HOME
                        || mGestureState.getEndTarget() == GestureState.GestureEndTarget.LAST_TASK
                        || isRecentsViewStateRunning)
                && mGestureState.isRecentsAnimationRunning
            ) {
                LogUtils.i(TAG, "Inherit last gesture state")
                (mGestureState as? OplusGestureState)?.let {
                    newGestureState = it
                }
                isInheritForReverseAnim = true
            }
            if (!isInSwipeUpTouchRegion
                && !isThreeFingerGesture
                && !isMouseOrTouchpadEvent
            ) {
                if (mDeviceState.isUserUnlocked
                    && mDeviceState.isFullyGesturalNavMode
                ) {
                    val canTriggerAssistant: Boolean
                    // When the state has been inherited for a reverse animation, no new state is
                    // created, so the assistant cannot trigger from this touch.
                    if (::mOverviewComponentObserver.isInitialized
                        && mDeviceState.isAssistantActionValid(event)
                        && !isInheritForReverseAnim
                    ) {
                        newGestureState = createGestureState(mOverviewComponentObserver)
                        canTriggerAssistant = mDeviceState.canTriggerAssistant(
                            newGestureState.runningTask?.topTask
                        )
                    } else {
                        canTriggerAssistant = false
                    }
                    if (canTriggerAssistant) {
                        mUncheckedConsumer = OplusAssistantInputConsumerImpl(
                            this, newGestureState, noOpInputConsumer, mInputMonitorCompat,
                            mDeviceState, event
                        )
                    } else if (mDeviceState.canTriggerOneHandedAction(event)
                        && !mDeviceState.isOneHandedModeActive
                    ) {
                        mUncheckedConsumer = OplusOneHandedModeInputConsumer(
                            this, mDeviceState, noOpInputConsumer, mInputMonitorCompat
                        )
                    } else {
                        mUncheckedConsumer = noOpInputConsumer
                    }
                    // Only consumer choices that are not NO_OP are written to the gesture log.
                    if (mUncheckedConsumer == null || mUncheckedConsumer?.type != noOpInputConsumer.type) {
                        ActiveGestureLog.INSTANCE
                            .addLog(
                                "setInputConsumer: " + mUncheckedConsumer?.getName() +
                                        ", [canTriggerAssistant=$canTriggerAssistant" + "]"
                            )
                    }
                    checkInputConsumerAbnormal(event)
                } else if (mDeviceState.canTriggerOneHandedAction(event)
                    && !mDeviceState.isOneHandedModeActive
                ) {
                    mUncheckedConsumer = OplusOneHandedModeInputConsumer(
                        this, mDeviceState, noOpInputConsumer, mInputMonitorCompat
                    )
                    ActiveGestureLog.INSTANCE
                        .addLog("setInputConsumer: " + mUncheckedConsumer?.getName())
                } else {
                    mUncheckedConsumer = noOpInputConsumer
                }
            } else {
                val canRespondGesture =
                    canRespondGesture(ev)
                DebugLogUtils.logBoolean(
                    "onInputEvent(), ACTION_DOWN, canRespondGesture=",
                    TAG,
                    canRespondGesture
                )
                if (::mOverviewComponentObserver.isInitialized && canRespondGesture) {
                    // This keeps a reference to the DOWN event for the duration of the gesture. It
                    // is cleared again on UP or CANCEL.
                    mTmpDownEvent = event
                    // This is a copy of the outgoing state, taken before mGestureState is
                    // replaced, so that its end target and its recents-animation flag stay
                    // readable while the new state is built.
                    val oldGestureState = GestureState(mGestureState)
                    mOverviewComponentObserver.updateOverviewTargetIfNeed()
                    newGestureState = createGestureState(mOverviewComponentObserver)
                    if (OplusSimulateEventUtil.isSimulateEventToOverview(ev)) {
                        newGestureState.setSimulateSlideToRecents(true)
                    }
                    // A swipe that begins while the previous gesture is still animating toward a
                    // NEW_TASK carries that task id forward, so the new gesture continues from the
                    // task being launched.
                    val useNewTaskToLastPrev = oldGestureState.isRecentsAnimationRunning
                            && oldGestureState.getEndTarget() === GestureState.GestureEndTarget.NEW_TASK
                    newGestureState.setPreviousGestureToNewTask(useNewTaskToLastPrev)
                    if (useNewTaskToLastPrev) {
                        if (mGestureState is OplusGestureState) {
                            newGestureState
                                .updateLastStartingNewTaskId((mGestureState as OplusGestureState).startingNewTaskId)
                        }
                    }
                    newGestureState.isThreeFingerGesture = isThreeFingerGesture
                    newGestureState.setPreviousGestureToNewOrLastTask(
                        oldGestureState.isRecentsAnimationRunning
                                && (oldGestureState.getEndTarget() === GestureState.GestureEndTarget.NEW_TASK
                                || oldGestureState.getEndTarget() === GestureState.GestureEndTarget.LAST_TASK)
                    )
                    val isInheritForMultiWinTransition =
                        inheritLastRecentParams(newGestureState, oldGestureState)
                    val continuePreviousGesture =
                        isInheritForMultiWinTransition || useNewTaskToLastPrev
                    Log.d(
                        TAG,
                        "onInputEvent-isReverseGestureAnimationRunning: " + mTaskAnimationManager.isRecentsAnimationRunning + ", "
                                + oldGestureState.getEndTarget() + ". "
                                + (mGestureState as? OplusGestureState)?.maybeReverseGestureAnimation
                                + ", isInheritForReverseAnim = " + isInheritForMultiWinTransition
                                + ", continuePreviousGesture = " + continuePreviousGesture
                    )
                    // When the previous gesture is continued, its validity, configuration,
                    // split-screen, floating-window, special-consumer, focus-mode and page fields
                    // are copied onto the new state. Without this copy the resumed animation would
                    // start from default values.
                    if (mTaskAnimationManager.isRecentsAnimationRunning && continuePreviousGesture && mGestureState is OplusGestureState) {
                        newGestureState.setContinueLastGesture(true)
                        newGestureState.setGestureValid(
                            (mGestureState as OplusGestureState).isGestureValid
                        )
                        newGestureState.setLastGestureConfig(
                            (mGestureState as OplusGestureState).lastGestureConfig
                        )
                        newGestureState.setInSplitScreenMode(
                            (mGestureState as OplusGestureState).isInSplitScreenMode
                        )
                        newGestureState.setSupportFloatingWindow(
                            (mGestureState as OplusGestureState).isSupportFloatingWindow
                        )
                        newGestureState.setUseSpecialInputConsumer(
                            (mGestureState as OplusGestureState).useSpecialInputConsumer
                        )
                        newGestureState.setInExitFocusMode(
                            (mGestureState as OplusGestureState).isInExitFocusMode
                        )
                        newGestureState.lastPageWhenSettlingNewTask =
                            oldGestureState.lastPageWhenSettlingNewTask
                    }
                    mAnimState = OplusAnimManager.getAnimController().animState
                    mLastConsumer = mConsumer
                    // The down position is recorded and the last position starts equal to it. Both
                    // are passed to simulatedGesture when the other-activity consumer calls back.
                    mDownPos[ev.x] = ev.y
                    mLastPos.set(mDownPos)
                    GestureViewModel.get(
                        mOverviewComponentObserver.activityInterface?.createdActivity
                    )?.getMotionEventExtraData(ev)?.putBoolean(
                        "key_prev_gesture_is_swipe_up_to_home",
                        mLastConsumer != null
                                && mLastConsumer!!.type and InputConsumer.TYPE_OTHER_ACTIVITY != 0
                                && oldGestureState.endTarget == GestureState.GestureEndTarget.HOME
                    )
                    val needConsumerSwitched = Ref.BooleanRef()
                    val newConsumer: InputConsumer? = newConsumer(
                        oldGestureState, newGestureState,
                        event
                    ) { otherActivityInputConsumer: OplusOtherActivityInputConsumer ->
                        val currentTaskListener: TaskStackChangeListener? =
                            mOverviewComponentObserver?.getCurrentActivityInterface()
                                ?.createTaskStackChangeListener();
                        mInputMonitorCompat?.let {
                            simulatedGesture(
                                otherActivityInputConsumer.isSlideToRecentView,
                                otherActivityInputConsumer.isSimulateSlideToRecents(),
                                currentTaskListener,
                                it,
                                mDownPos,
                                mLastPos,
                                ev
                            )
                        }
                    }
                    // When the new consumer is null or is an other-activity consumer, the consumer
                    // saved from an earlier gesture is told it is about to be replaced, and the
                    // slot is cleared to NO_OP.
                    if (newConsumer == null || newConsumer.type and InputConsumer.TYPE_OTHER_ACTIVITY != 0) {
                        mLastOtherActivityConsumer?.onConsumerAboutToBeSwitched()
                        mLastOtherActivityConsumer = noOpInputConsumer
                    }
                    // needConsumerSwitched is never set in this method, so this branch depends
                    // only on the type of the current consumer.
                    if (!needConsumerSwitched.element && (mConsumer == null || mConsumer!!.type and InputConsumer.TYPE_OTHER_ACTIVITY != 0)) {
                        mLastOtherActivityConsumer = mConsumer
                    }
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            TAG, "onDispatchInputEvent: " +
                                    "mConsumer.name: " + mConsumer?.name +
                                    ", mLastOtherActivityConsumer.name: " + mLastOtherActivityConsumer?.name +
                                    ", newConsumer.name: " + newConsumer?.name + "" +
                                    "; needConsumerSwitched: " + needConsumerSwitched.element
                        )
                    }
                    if (needConsumerSwitched.element) {
                        mConsumer?.onConsumerHasBeenSwitched(newConsumer)
                    }
                    mConsumer = newConsumer
                    mConsumer?.setLayoutRotationIfNeed()
                } else {
                    mDeviceState.reset()
                    mConsumer = noOpInputConsumer
                }
                mUncheckedConsumer = mConsumer
                val isTouchRotationSameAsDisplayRotation =
                    if (mDeviceState.rotationTouchHelper.mOrientationTouchTransformer is OplusOrientationTouchTransformerImpl) {
                        (mDeviceState.rotationTouchHelper.mOrientationTouchTransformer
                                as OplusOrientationTouchTransformerImpl)
                            .isTouchRotationSameAsDisplayRotation
                    } else {
                        true
                    }
                val consumerType = mUncheckedConsumer?.type ?: 0
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG, "onDispatchInputEvent: consumerType=$consumerType" +
                                ", isTouchRotationSameAsDisplayRotation: $isTouchRotationSameAsDisplayRotation"
                    )
                }
                // Injection is turned on only when bit 0x8000000 is clear in the consumer type and
                // touch rotation matches display rotation. A null consumer counts as type 0, so
                // injection is allowed in that case.
                OplusInputInterceptHelper.INSTANCE.get()
                    .setNeedInject(
                        consumerType.and(0x8000000) == 0
                                && isTouchRotationSameAsDisplayRotation
                    )
                recreateInputConsumerIfNeed(event, false)
                ActiveGestureLog.INSTANCE
                    .addLog(
                        ("setInputConsumer: " + mUncheckedConsumer?.name
                                + ", [inSwipeUpTouchRegion=" + isInSwipeUpTouchRegion
                                + ", isThreeFingerTouch=" + isThreeFingerGesture + "]")
                    )
            }

            // When no consumer was chosen and a task-view interrupt animation is running, the
            // whole DOWN is dropped: the gesture state is not replaced and no consumer receives
            // the event.
            if (mUncheckedConsumer == noOpInputConsumer && maybeTaskViewInterruptAnimRunning()) {
                LogUtils.i(
                    "", TAG,
                    "onInputEvent(), ACTION_DOWN, in to recents anim, NO_OP return."
                )
                return
            }
            val isInNoOpGetureEventConsumer =
                mUncheckedConsumer == null || mUncheckedConsumer?.activeConsumerInHierarchy == null || mUncheckedConsumer?.activeConsumerInHierarchy!!.type and InputConsumer.TYPE_NO_OP != 0
            // With no new state, a NO_OP active consumer and recents still animating, the current
            // state is kept so that the running animation does not lose its end target.
            if (newGestureState == DEFAULT_STATE && isInNoOpGetureEventConsumer
                && mTaskAnimationManager.isRecentsAnimationRunning
            ) {
                LogUtils.i(
                    "", TAG,
                    "onInputEvent(), ACTION_DOWN, in NO_OP and recents animation running, hold mGestureState"
                )
                newGestureState = if (mGestureState is OplusGestureState) {
                    mGestureState as OplusGestureState
                } else {
                    DEFAULT_STATE
                }
            }
            mGestureState = newGestureState
            if (mGestureState.isThreeFingerGesture
                && (mUncheckedConsumer is OplusOtherActivityThreeFingerInputConsumer ||
                        (mUncheckedConsumer as? DelegateInputConsumer)?.delegate is OplusOtherActivityThreeFingerInputConsumer)
            ) {
                mDeviceState.rotationTouchHelper.setOrientationTransformIfNeeded(event)
            }
            if (mUncheckedConsumer is OplusOtherActivityInputConsumer ||
                (mUncheckedConsumer as? DelegateInputConsumer)?.activeConsumerInHierarchy is OplusOtherActivityInputConsumer
            ) {
                // The down time is recorded only for gestures that drag an app through an
                // other-activity consumer.
                downTimeOfAppBeingDragged = ev.downTime
            }
            b_2.b(
                "onInputEvent(), ACTION_DOWN, Consumer=",
                mUncheckedConsumer?.name, TAG
            )
        } else {
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
                && LogUtils.isLoggableInfo()
            ) {
                LogUtils.i(
                    TAG, "onInputEvent(), ACTION_UP, x=" + event.x
                            + ", y=" + event.y
                            + ", eventTime=" + event.downTime
                )
            }
            // Three-finger consumers always apply the transformer directly. Other consumers that
            // are not NO_OP get the transform only when rotation requires it.
            if (mUncheckedConsumer is OplusOtherActivityThreeFingerInputConsumer
                || (mUncheckedConsumer as? DelegateInputConsumer)?.delegate is OplusOtherActivityThreeFingerInputConsumer
            ) {
                mDeviceState.rotationTouchHelper.mOrientationTouchTransformer.transform(event)
            } else if (mUncheckedConsumer !== InputConsumer.NO_OP) {
                mDeviceState.rotationTouchHelper.setOrientationTransformIfNeeded(event)
            }
        }
        val mActiveConsumer: InputConsumer? = mConsumer?.activeConsumerInHierarchy
        // Release is decided before the event is dispatched, because dispatch can change the
        // active consumer. A consumer that has detached from the gesture is not reset.
        val shouldRelease = ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_HOVER_EXIT) && mConsumer != null
                && mActiveConsumer?.isConsumerDetachedFromGesture() == false)
        // When the consumer is null or is a reset-gesture consumer, trackpad events that need
        // interception turn off event injection on the active reset consumer.
        if (mUncheckedConsumer == null || mUncheckedConsumer!!.type and InputConsumer.TYPE_RESET_GESTURE != 0) {
            val singleHandModeConsumer = OplusInputInterceptHelper.INSTANCE.get()
                .needInterceptTrackpadInjectEvent(ev)
            if (singleHandModeConsumer) {
                val resetGestureInputConsumer =
                    mUncheckedConsumer?.activeConsumerInHierarchy as? OplusResetGestureInputConsumerImpl
                if (resetGestureInputConsumer != null) {
                    LogUtils.d(TAG, "#needInjectEvent FALSE")
                    resetGestureInputConsumer.needInjectEvent = false
                }
            }
        }
        // Cursor hover events go to onHoverEvent only while the taskbar is present and the
        // launcher is not resumed. All other events go to onMotionEvent.
        if (TouchEventUtils.isCursorHoverEvent(event) && TaskbarStateUtils.isTaskbarPresent() && !isLauncherResumed()
        ) {
            if (mUncheckedConsumer != null) {
                mUncheckedConsumer!!.onHoverEvent(event)
            }
        } else {
            if (mUncheckedConsumer != null) {
                mUncheckedConsumer!!.onMotionEvent(event)
            }
        }
        SystemGesturesDetectHelper.onMotionEvent(event)

        if (shouldRelease) {
            reset()
        }
        // Per-gesture fields are cleared on UP or CANCEL whether or not the consumer was reset.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsPanoramicHotAreaAvoidZone = false
            mTmpDownEvent = null
            (mOverviewComponentObserver?.activityInterface?.createdActivity as? com.android.launcher.Launcher)?.appTransitionManager?.setPanoramicDragAreaNeedInject(
                false
            )
        }
        // This closes the flag override and the trace section opened at the top. Early returns
        // above skip these two calls.
        TraceHelper.endFlagsOverride(flagToken)
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    companion object {
        private const val TAG = "OplusBaseTouchInteractionService"
        private val DEFAULT_STATE = OplusGestureState()

        @JvmStatic
        fun getInstance(): OplusBaseTouchInteractionService {
            return sInstance
        }

        @JvmStatic
        fun isThreeFingerGestureByTouchPad(event: MotionEvent): Boolean {
            // The touchpad reports how many fingers took part in the swipe through the axis value,
            // which is truncated to an int here.
            val touchPadGestureType = event.getAxisValue(MotionEvent.AXIS_GESTURE_SWIPE_FINGER_COUNT).toInt()
            val threeFingerSwipeGesture =
                event.classification == MotionEvent.CLASSIFICATION_MULTI_FINGER_SWIPE
            // This returns true for a three-finger multi-finger-swipe classification, or for any
            // event with three pointers, but only on a tablet and only when the event comes from a
            // mouse-class source.
            val isThreeFingerGesture = AppFeatureUtils.isTablet()
                    && (touchPadGestureType == 3
                    && threeFingerSwipeGesture ||
                    event.pointerCount == 3) && event.isFromSource(InputDevice.SOURCE_MOUSE)
            return isThreeFingerGesture
        }
    }
}
