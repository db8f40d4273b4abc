package com.android.quickstep

import android.content.Context
import android.content.Intent
import android.os.Debug
import android.util.Log
import android.view.MotionEvent
import androidx.lifecycle.LifecycleService
import androidx.recyclerview.widget.l_2
import com.android.common.config.AnimLogPrinter
import com.android.common.util.AppFeatureUtils
import com.android.common.util.CallerLogUtils
import com.android.common.util.DisplayDensityLogger
import com.android.common.util.PlatformLevelUtils
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.folder.Folder
import com.android.quickstep.inputconsumers.DelegateInputConsumer
import com.android.quickstep.inputconsumers.OplusOtherActivityInputConsumer
import com.android.quickstep.viewmodel.GestureViewModel
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.android.systemui.shared.system.InputConsumerController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.OplusSimulateEventUtil
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

abstract class OplusBaseTouchInteractionService : LifecycleService() {

    private lateinit var mNewContext: Context

    lateinit var mOverviewComponentObserver: OverviewComponentObserver
    lateinit var mTaskAnimationManager: TaskAnimationManager
    var mAnimState: AnimationController.AnimationState = AnimationController.AnimationState()

    private var mSimulateUpSlideWhenHasOpenAnim = false
    private var currentDelayInterceptGestureTimes = 0

    lateinit var mResetGestureInputConsumer: InputConsumer
    lateinit var mAM: ActivityManagerWrapper
    lateinit var mInputConsumer: InputConsumerController

    fun simulateUpSlide(isFromHome: Boolean) {
        // simulateUpSlide can arrive before the service finishes setup. The combined-key flag is
        // cleared so it does not stay set for a later real gesture.
        if (!::mOverviewComponentObserver.isInitialized) {
            // Not yet initialized. Ignore the gesture.
            RecentsViewAnimUtil.setHomeKeyMenuKeyTogetherClick(false)
            LogUtils.i("OplusBaseTouchInteractionService", "mOverviewComponentObserver is not init.")
            return
        }

        // 5120 and 9216 are the simulate flags for a swipe from the home key and for a swipe to overview.
        val isPanoramicOn = PanoramaUtil.supportPanoramic()
        if ((isPanoramicOn && FlexibleWindowReflectManager.hasFlexibleWindowOnScreen()
                        || mGestureState.isSimulateSlideToRecents)
                && OplusSimulateEventUtil.realSimulateUpSupportedByKey(isFromHome)) {
            simulateUserSwipeGesture(if (isFromHome) 5120 else 9216)
            return
        }

        val launcher = mOverviewComponentObserver.activityInterface?.createdActivity
                as? com.android.launcher.Launcher
        if (launcher != null && launcher.appTransitionManager?.isPreStartAnimRunning == true) {
            LogUtils.w("OplusBaseTouchInteractionService", "simulateUpSlide ignored due to PreStartAnimRunning")
            return
        }

        // Retry shortly while the animation sequence cannot intercept gestures.
        val maxRetryCount = 3
        // Only up to three retries, 20 ms apart, so at most about 60 ms is spent waiting for the
        // animation sequence. Once the limit is hit the slide proceeds anyway, and the counter is
        // reset below.
        if (currentDelayInterceptGestureTimes < maxRetryCount
                && !OplusAnimManager.animationSeqHelper.canInterceptGesture()) {
            DisplayDensityLogger.logWithValue(
                    currentDelayInterceptGestureTimes,
                    "simulateUpSlide delayed due to can't intercept gesture, now: ",
                    "OplusBaseTouchInteractionService")
            currentDelayInterceptGestureTimes++
            Executors.MAIN_EXECUTOR.handler.postDelayed(
                    {
                        simulateUpSlide(isFromHome)
                    }, 20L)
            return
        }
        // Reset here so the next independent call starts with a fresh retry budget.
        currentDelayInterceptGestureTimes = 0

        // A delegate consumer wraps the real one, so it is unwrapped before checking whether an
        // app-side consumer is still handling touch.
        val consumer =
                (mUncheckedConsumer as? DelegateInputConsumer)?.delegate ?: mUncheckedConsumer
        val oplusOtherActivityInputConsumer = consumer as? OplusOtherActivityInputConsumer
        if (oplusOtherActivityInputConsumer?.isTouchHandling == true) {
            LogUtils.i("OplusBaseTouchInteractionService", "delay simulateUpSlide")
            RecentsViewAnimUtil.setHomeKeyMenuKeyTogetherClick(false)
            return
        }
        // True when the recents animation was initialized but has neither started nor been
        // canceled, meaning it is still pending.
        val isFinishRecentAnim = (mGestureState.hasState(GestureState.STATE_RECENTS_ANIMATION_INITIALIZED)
                && !mGestureState.hasState(GestureState.STATE_RECENTS_ANIMATION_STARTED)
                && !mGestureState.hasState(GestureState.STATE_RECENTS_ANIMATION_CANCELED))
        // A running or pending recents animation with no local transition info, or the
        // open-animation flag, counts as a consecutive slide. It only tidies the folder or
        // all-apps state and starts no new gesture.
        if (::mTaskAnimationManager.isInitialized
                && ((mTaskAnimationManager.isRecentsAnimationRunning
                                || isFinishRecentAnim)
                        && OplusAnimManager.animController.getLocalTransInfo() == null
                        || mSimulateUpSlideWhenHasOpenAnim)) {
            val continuousGestureConsumer = mConsumer as? OplusOtherActivityInputConsumer
            if (continuousGestureConsumer != null) {
                LogUtils.i("OplusBaseTouchInteractionService", "consecutive simulateUpSlide, end app animation if need")
                val launcherActivity =
                        mOverviewComponentObserver.activityInterface?.createdActivity as? Launcher
                if (launcherActivity != null) {
                    if (isFolderOpen()) {
                        continuousGestureConsumer.endAppTransition()
                        Folder.getOpen(launcherActivity)?.close(true)
                    }
                    if (launcherActivity.isInState(LauncherState.ALL_APPS)) {
                        launcherActivity.stateManager.goToState(
                                LauncherState.NORMAL)
                    }
                }
            }
            RecentsViewAnimUtil.setHomeKeyMenuKeyTogetherClick(false)
            return
        } else if (::mTaskAnimationManager.isInitialized
                        && mTaskAnimationManager.isRecentsAnimationRunning) {
            if ((mConsumer as? OplusOtherActivityInputConsumer)?.isOpenAnimNotRunning == true) {
                LogUtils.i("OplusBaseTouchInteractionService", "ignore simulateUpSlide due to no opening anim")
                RecentsViewAnimUtil.setHomeKeyMenuKeyTogetherClick(false)
                return
            }
        }
        // Check if Launcher has been resumed
        if (isLauncherResumed() && !mGestureState.isRecentsAnimationRunning
                && !OplusAnimManager.animController.isOpenToFlexibleWindowAnimRunning
                && isLauncherVisible()) {
            LogUtils.i("OplusBaseTouchInteractionService", "ignore simulateUpSlide due to launcher has resumed")
            return
        }

        if (OplusSimulateEventUtil.realSimulateUpSupportedByKey(isFromHome)) {
            simulateUserSwipeGesture(if (isFromHome) 5120 else 9216)
            return
        }

        if (LogUtils.isLoggableInfo()) {
            CallerLogUtils.logWithCallers(
                    Debug.getCallers(5),
                    "OplusBaseTouchInteractionService",
                    StringBuilder("simulateUpSlide, old consumer: ").append(mConsumer)
                            .append(", isHomeKeyMenuKeyTogetherClick=")
                            .append(RecentsViewAnimUtil.isHomeKeyMenuKeyTogetherClick)
                            .append(" caller: "))
        }
        // The new gesture state is built before the consumer switch, because forceNewConsumer
        // needs it and mGestureState still has to describe the previous gesture when
        // isContinueLastTaskRecents is computed.
        val newGestureState = createGestureState(
                mOverviewComponentObserver,
                true)
        // Continue the last task's recents animation only if it is still running and the previous
        // gesture ended on, or was redirected from, the last task.
        newGestureState.isContinueLastTaskRecents = mTaskAnimationManager.isRecentsAnimationRunning &&
                (mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK
                        || mGestureState.lastTaskTargetChangeToHome)
        val consumerCreated = forceNewConsumer(newGestureState)
        // The old consumer is switched out before mGestureState is replaced, and the animation
        // starts only after both are updated.
        swichConsumer(mConsumer, consumerCreated)
        mGestureState = newGestureState
        consumerCreated.startWindowAnimation(true)
        consumerCreated.forceToHome(isFromHome)
    }

    /**
     * The panoramic flag is cleared and any recents animation is force-finished before unbinding,
     * so no animation outlives the connection.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        l_2.a(this@OplusBaseTouchInteractionService.userId, "onUnbind user=", "OplusBaseTouchInteractionService")
        mIsPanoramicHotAreaAvoidZone = false
        forceFinishRecentAnimation()
        return super.onUnbind(intent)
    }

    private val appDragEndListenerList: CopyOnWriteArrayList<Runnable> = CopyOnWriteArrayList()

    fun removeAppDragEndListener(listener: Runnable): Boolean {
        return appDragEndListenerList.remove(listener)
    }

    @JvmField
    protected var mConsumer: InputConsumer? = null

    @JvmField
    protected var mUncheckedConsumer: InputConsumer? = null

    fun simulateUserSwipeGesture(simulateFlag: Int) {
        // 1. 防止重复触发
        if (!mIsSimulating.compareAndSet(false, true)) {
            Log.w("OplusBaseTouchInteractionService", "Simulate already in progress")
            return
        }

        try {
            val events = OplusSimulateEventUtil.createSimulateEvents(
                    mNewContext,
                    simulateFlag)
            LogUtils.i(
                    "OplusBaseTouchInteractionService",
                    "simulateUserSwipeGesture: DOWN→MOVE→UP, simulateTarget = ${if (OplusSimulateEventUtil.hasSimulateToHomeFlag(simulateFlag)) "HOME" else "OVERVIEW"}," +
                            "isFormHomeKey = ${OplusSimulateEventUtil.hasSimulateFromHomeKeyFlag(simulateFlag)}" +
                            "eventsNumber = ${events.size}")

            // 2. 发送所有事件
            events.forEach { event ->
                try {
                    onDispatchInputEvent(event)
                } finally {
                    event.recycle()
                }
            }
        } finally {
            mIsSimulating.set(false)
        }
    }

    private fun needSkipConsumerSwitched(
            interceptedConsumer: InputConsumer?,
            gestureState: GestureState?,
            ev: MotionEvent?,
            isCreatedOverviewConsumer: Boolean
    ): Boolean {
        // A simulated event that would create an overview consumer while no recents animation is
        // running keeps the current consumer.
        if (isCreatedOverviewConsumer && OplusSimulateEventUtil.isSimulateEvent(ev) &&
                !(gestureState?.isRecentsAnimationRunning ?: false)) {
            LogUtils.i("OplusBaseTouchInteractionService", "needSkipConsumerSwitched true, simulate event create overview consume")
            return true
        }

        // Consumer type bits 4 and 0x10000000 mark the consumers that may keep handling the gesture.
        if (interceptedConsumer != null &&
                (((interceptedConsumer.type and 4) == 4) ||
                        ((interceptedConsumer.type and 0x10000000) == 0x10000000))
        ) {
            // For a HOME end target, skipping is allowed only while the to-home animation is
            // running. Light animation levels and a missing activity or view model never skip.
            if (gestureState?.endTarget == GestureState.GestureEndTarget.HOME) {
                if (PlatformLevelUtils.isAnimationLevel(4)
                                || AppFeatureUtils.isLightOSAnimation()) {
                    LogUtils.i(
                            "OplusBaseTouchInteractionService", "needSkipConsumerSwitched false, isLightOSAnimation")
                    return false
                }
                val createdActivity = mOverviewComponentObserver.activityInterface?.createdActivity
                if (createdActivity == null) {
                    LogUtils.i("OplusBaseTouchInteractionService", "needSkipConsumerSwitched false, activity is null")
                    return false
                }
                val gestureViewModel = GestureViewModel.get(createdActivity)
                if (gestureViewModel == null) {
                    LogUtils.i("OplusBaseTouchInteractionService", "needSkipConsumerSwitched false, gestureViewModel is null")
                    return false
                }

                if ((interceptedConsumer.type and 4) == 4) {
                    // A simulated up-slide that left Launcher in an overview-UI state means the
                    // app close animation has not started yet, so the current consumer keeps the
                    // gesture.
                    if ((mGestureState as? OplusGestureState)?.isSimulateUpSlide == true) {
                        val launcher = mOverviewComponentObserver
                                .activityInterface?.createdActivity as? Launcher
                        if (launcher?.stateManager?.state?.overviewUi == true) {
                            LogUtils.i(
                                    "OplusBaseTouchInteractionService",
                                    "needSkipConsumerSwitched true, last gesture is isSimulateUpSlide but app close anim not start.")
                            return true
                        }
                    }
                }

                // A null LiveData value counts as not running.
                return gestureViewModel.isToHomeGestureCommonAnimRunning.value == true
            } else {
                // For non-HOME end targets the intercepted consumer itself decides whether an
                // ACTION_DOWN should stay with it.
                val handleActionDownInRecentEndTarget = interceptedConsumer.handleActionDownInRecentEndTarget(
                        interceptedConsumer,
                        gestureState,
                        ev,
                        isCreatedOverviewConsumer)
                LogUtils.i(
                        "OplusBaseTouchInteractionService",
                        "needSkipConsumerSwitched $handleActionDownInRecentEndTarget, ${gestureState?.endTarget}")
                return handleActionDownInRecentEndTarget
            }
        }

        AnimLogPrinter.logWithSuffix(
                "needSkipConsumerSwitched false, ",
                interceptedConsumer?.name,
                "OplusBaseTouchInteractionService")
        return false
    }

    lateinit var mOverviewCommandHelper: OplusOverviewCommandHelperImpl
    private var mIsSimulating = AtomicBoolean(false)
    lateinit var mDeviceState: RecentsAnimationDeviceState
    lateinit var mGestureState: GestureState
    var mIsPanoramicHotAreaAvoidZone = false
}
