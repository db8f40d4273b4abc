package com.android.quickstep

import android.content.Context
import android.content.res.Configuration
import android.os.Looper
import android.text.TextUtils
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.LifecycleService
import androidx.recyclerview.widget.k_2
import androidx.room.h_2
import com.android.common.config.LogBuilderAppender
import com.android.common.config.LogMessageBuilder
import com.android.common.config.ScreenInfo
import com.android.common.debug.DebugLogHelper
import com.android.common.util.DisplayUtils
import com.android.launcher.folder.recommend.view.AnimatorEnder
import com.android.launcher.guide.BreenoEntryRunnable
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.appedit.AppCustomizerManager
import com.android.quickstep.util.ActiveGestureLog
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.android.systemui.shared.system.InputChannelCompat
import com.android.systemui.shared.system.InputConsumerController
import com.android.systemui.shared.system.InputMonitorCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.gesture.OplusInputManager
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.ConfigurationUtils
import com.oplus.quickstep.utils.OplusAnimManager

private const val TAG = "OplusBaseTouchInteractionService"

abstract class OplusBaseTouchInteractionService : LifecycleService() {

    var mIsPanoramicHotAreaAvoidZone: Boolean = false

    lateinit var mGestureState: GestureState
    val mPhoneGestureState = OplusGestureState()

    @JvmField
    protected var mInputEventReceiver: InputChannelCompat.InputEventReceiver? = null
    @JvmField
    protected var mInputMonitorCompat: InputMonitorCompat? = null
    private lateinit var mainChoreographer: Choreographer

    @JvmField
    protected var mUncheckedConsumer: InputConsumer? = null

    lateinit var mOverviewCommandHelper: OplusOverviewCommandHelperImpl
    lateinit var mOverviewComponentObserver: OverviewComponentObserver
    lateinit var mTaskAnimationManager: TaskAnimationManager
    lateinit var mDeviceState: RecentsAnimationDeviceState
    lateinit var mResetGestureInputConsumer: InputConsumer
        protected set

    private var downTimeOfAppBeingDragged = 0L
    private var isInputMonitorRegistered = false

    var mAnimState: AnimationController.AnimationState? = null

    private var statusBarHeight = 0
    private lateinit var mNewContext: Context
    private var mForceSendKeyWhenLanguageChange = false

    lateinit var mAM: ActivityManagerWrapper
        protected set
    lateinit var mInputConsumer: InputConsumerController
        protected set

    open fun initInputMonitor() {
        mInputMonitorCompat = getInputMonitor()
        // With no platform input monitor, an empty InputMonitorCompat is kept so later code has a
        // non-null instance, and events arrive through OplusInputManager instead.
        if (mInputMonitorCompat == null) {
            mInputMonitorCompat = InputMonitorCompat(null)
            OplusInputManager.INSTANCE.get().apply {
                setConsumer { handleInputMonitorEvent(it) }
                registerInputEvent()
            }
        } else {
            // Only the platform monitor path creates a receiver on the main looper; the
            // OplusInputManager path leaves mInputEventReceiver null.
            mInputEventReceiver = mInputMonitorCompat!!.getInputReceiver(Looper.getMainLooper(), mainChoreographer, BreenoEntryRunnable(this))
        }
        // Set on both paths so that forceUpdateMonitorIfNeed and interceptDisposeEventHandlers see
        // a registered monitor.
        isInputMonitorRegistered = true
    }

    fun createOplusGestureState(previousGestureState: GestureState): OplusGestureState {
        return OplusGestureState(mOverviewComponentObserver, ActiveGestureLog.INSTANCE.incrementLogId(), false).apply {
            // While a recents animation is still running, task bookkeeping is carried over from
            // the previous gesture so the new gesture keeps acting on the same tasks. Otherwise
            // the running task comes from the cached top task.
            if (mTaskAnimationManager.isRecentsAnimationRunning()) {
                updateRunningTask(previousGestureState.runningTask)
                updateLastStartedTaskId(
                    previousGestureState.lastStartedTaskId,
                    previousGestureState.lastStartedSecondTaskId
                )
                updatePreviouslyAppearedTaskIds(previousGestureState.previouslyAppearedTaskIds)
                updatePreviouslyNonHandledAppearedTargets(previousGestureState.previouslyNonHandledAppearedTaskIds)
            } else {
                updateRunningTask(TopTaskTracker.INSTANCE.get(this@OplusBaseTouchInteractionService).getCachedTopTask(false))
            }
        }
    }

    private fun handleInputMonitorEvent(event: MotionEvent) {
        // Only ACTION_UP is handled. An up outside the touch slop of the animation start point
        // marks the animation as interrupted by the user.
        if (event?.getAction() == MotionEvent.ACTION_UP) {
            if (isCurrentConsumerOverview()) {
                 mAnimState?.let {
                    if (!event.isInTouchSlop(it.mAnimStartRawX, it.mAnimStartRawY)) {
                        OplusBaseTaskAnimationManager.setUserInterrupted(true)
                        finishScheduleShowRecentsNextFocus()
                    }
                }
            } else if (isAppBeingDragged()) {
                // Clearing the down time makes isAppBeingDragged() false after the finger lifts.
                downTimeOfAppBeingDragged = 0L
            }
        }
    }

    fun disallowSimulateUp(isClientAnim: Boolean): Boolean {
        val recentsWillFinishToApp = OplusAnimManager.getMultiOpenPreStartHelper().isRecentsWillFinishToApp()
        val launcherResumedThroughShellTransition = isLauncherResumed() && isLauncherVisible() && !mGestureState.isRecentsAnimationRunning() && !recentsWillFinishToApp
        val toHomeRunning = mGestureState.isRunningAnimationToLauncher()
        val usingSpecialConsumer = SpecialSceneHelper.INSTANCE.get().isUsedSpecialInputConsumer()
        // Compares against DEFAULT_STATE for both arguments, a shared blank OplusGestureState from
        // the companion object.
        val isValidGestureState = isValidGestureState(DEFAULT_STATE, DEFAULT_STATE)
        val isShowAppEdit = AppCustomizerManager.getInstance().isShowAppEdit()
        val isInOverViewState = if (mTaskAnimationManager.isRecentsAnimationRunning()) {
            false
        } else {
            val overviewRecentsActivity = mOverviewComponentObserver.getActivityInterface()?.getCreatedActivity()
            val launcher = if (overviewRecentsActivity !is Launcher) null else overviewRecentsActivity
            launcher?.stateManager?.state == LauncherState.OVERVIEW
        }
        val isScreenPinningActive = mDeviceState.isScreenPinningActive()
        // Values are computed up front so they are all logged, even when an early return follows.
        val builder = LogMessageBuilder.build(
            "disallowSimulateUp, launcherResumedThroughShellTransition=", launcherResumedThroughShellTransition,
            ",, toHomeRunning=", toHomeRunning,
            ", isValidGestureState="
        )
        LogBuilderAppender.append(builder, isValidGestureState, ", isScreenPinningActive=", isScreenPinningActive, ", isInOverViewState=")
        LogBuilderAppender.append(builder, isInOverViewState, ", usingSpecialConsumer=", usingSpecialConsumer, ", gestureState=")
        h_2.a(
            TAG,
            builder.append(mGestureState).append(", isClientAnim=").append(isClientAnim)
                .append(", isRecentWillFinishToApp="),
            recentsWillFinishToApp
        )
        // Any of these conditions blocks the simulated up, whether or not the animation is driven
        // by the client.
        if (usingSpecialConsumer || !isValidGestureState || mDeviceState.isScreenPinningActive() || isInOverViewState || isShowAppEdit) {
            return true
        }
        if (isClientAnim && (launcherResumedThroughShellTransition || toHomeRunning)) {
            // For a client animation heading home, the simulated up is still allowed when the top
            // window is zoomed on a panoramic-capable device.
            if (PanoramaUtil.supportPanoramic() && ZoomWindowChangeObserver.getTopWindowZoom()) {
                LogUtils.d(TAG, "Simulate up for flexible window.")
                return false
            } else {
                return true
            }
        } else {
            return false
        }
    }

    fun forceUpdateMonitorIfNeed(): Boolean {
        val isNeedUpdate: Boolean
        val isRegister: Boolean = OplusInputManager.INSTANCE.get().hasRegistered()
        // A monitor counts as registered if either the OplusInputManager path or this service's
        // own flag says so.
        isNeedUpdate = if (!isRegister && !isInputMonitorRegistered) {
            false
        } else {
            true
        }
        // Reduces to: update when a monitor is registered and the device is in button mode but not
        // gestural mode, or when no monitor is registered and the device is not in button mode.
        return !((!isNeedUpdate || !mDeviceState.isButtonNavMode() || mDeviceState.isGesturalNavMode()) && (isNeedUpdate || mDeviceState.isButtonNavMode()))
    }

    fun isAppBeingDragged(): Boolean {
        return downTimeOfAppBeingDragged != 0L
    }

    fun interceptConfigurationChanged(newConfig: Configuration): Boolean {
        val newRotation = newConfig.windowConfiguration.rotation
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("", TAG, k_2.a(
                newRotation, newConfig.orientation, "onConfigurationChanged(), newRotation = ", ", orientation=",
                ", windowConfiguration="
            ).append(newConfig.windowConfiguration).toString())
        }
        // The old configuration is read from mNewContext before the device state sees the new one,
        // so the diff is taken against the previous values.
        val oldConfiguration: Configuration = mNewContext.resources.configuration
        updateConfigurationDiff(newConfig, oldConfiguration)
        mDeviceState.onConfigurationChanged(newConfig, resources.configuration)
        // Returns true (intercepted) before unlock or before the overview helper exists, which
        // skips all overview handling below.
        if (!mDeviceState.isUserUnlocked() || !this::mOverviewCommandHelper.isInitialized) {
            return true
        }
        statusBarHeight = ScreenInfo.getRealStatusBarHeight(applicationContext)
        if (!mOverviewComponentObserver.isHomeAndOverviewSame()) {
            if (!(SuperPowerModeManager.getInstance(this).isInSuperPowerMode())) {
                LogUtils.i(TAG, "onConfigurationChanged() home and overview not the same, force update IDP.")
                DisplayUtils.initTargetIdpGrid(true)
            }
        }
        val activity = mOverviewComponentObserver.activityInterface.createdActivity ?: return true
        // A started activity that is not minimized is left to handle the change itself.
        if (activity.isStarted() && !activity.isInMinimize()) {
            return true
        }
        // Bit mask of changed configuration fields, logged in hex.
        val diff = activity.resources.configuration.diff(newConfig)
        return if (mOverviewComponentObserver.canHandleConfigChanges(
                activity.componentName,
                diff
            )
        ) {
            DebugLogHelper.logMessage("onConfigurationChanged(), handle config changes by self, so return -- diff = ", Integer.toHexString(diff), "", TAG)
            // Only a non-started launcher of this type is checked for a forced relaunch; all other
            // cases return right away.
            if (activity !is com.android.launcher.Launcher || activity.isStarted()) {
                return true
            }
            val lastActivityConfiguration = activity.lastActivityConfiguration
            if (ConfigurationUtils.forceRelaunchLauncher(lastActivityConfiguration, newConfig)) {
                LogUtils.d("", TAG, "onConfigurationChanged(), force relaunch launcher")
                preloadOverview(false)
                Executors.MAIN_EXECUTOR.execute(AnimatorEnder(this, 5))
            }
            return true
        } else {
            // A locale or skin change sets a flag before overview is preloaded again.
            if (!TextUtils.equals(
                    newConfig.locale.toLanguageTag(),
                    activity.resources.configuration.locale.toLanguageTag()) || ConfigurationUtils.isOldSkinChanged(resources.configuration, newConfig
                )
            ) {
                mForceSendKeyWhenLanguageChange = true
            }
            preloadOverview(false)
            return true
        }
    }

    fun interceptDisposeEventHandlers(): Boolean {
        // Unregisters only when both the manager and this service consider the monitor registered.
        // The local flag is cleared in every case, so a second call returns false.
        val wasInputMonitorRegistered = if (OplusInputManager.INSTANCE.get().hasRegistered() && isInputMonitorRegistered) {
            OplusInputManager.INSTANCE.get().unregisterInputEvent()
            true
        } else {
            false
        }
        isInputMonitorRegistered = false
        return wasInputMonitorRegistered
    }

    fun isCurrentConsumerOverview(): Boolean {
        // Treats the consumer type as a bit set and tests bit 2 (value 2), so an overview consumer
        // chained with other types still matches.
        return mUncheckedConsumer != null && 2 and mUncheckedConsumer!!.getType() != 0
    }

    fun isLauncherResumed(): Boolean {
        if (!this::mOverviewComponentObserver.isInitialized) {
            LogUtils.w(TAG, "Observer not initialized")
            return false
        }
        return mOverviewComponentObserver.getActivityInterface()?.getCreatedActivity()?.isResumed() == true
    }

    fun finishScheduleShowRecentsNextFocus() {
        // mOverviewCommandHelper is lateinit, so reading it before assignment throws; this null
        // check does not guard that case.
        if (mOverviewCommandHelper != null) {
            mOverviewCommandHelper.finishScheduleShowRecentsNextFocus()
        }
    }

    fun forceFinishRecentAnim() {
        mTaskAnimationManager.cancelRecentsAnimationByWmShell()
        OplusBaseTaskAnimationManager.cleanRecentsAnimaitonCount()
    }

    fun isInMinimizedDuringPanoramic(previousGestureState: GestureState): Boolean {
        if (PanoramaUtil.supportPanoramic() && ZoomWindowChangeObserver.getTopWindowZoom()) {
            // Counts as minimized only while the previous gesture's recents animation has not
            // really finished and the panorama runner is handling a split-screen window animation.
            return previousGestureState.isRecentsAnimationRunning &&
                    !OplusBaseTaskAnimationManager.isRecentsAnimRealFinish() &&
                    PanoramaUtil.getPanoramaAnimRunner().handleToSplitScreenWindowAnim()
        }
        return false
    }

    fun getInputConsumer(): InputConsumerController? {
        return if (this::mInputConsumer.isInitialized) mInputConsumer else null
    }

    fun getRecentsView(): OplusRecentsViewImpl<*, *>? {
        // Returns null rather than throwing when the observer is not initialized, the activity is
        // missing or destroyed, or the overview panel is not an OplusRecentsViewImpl.
        if (!this::mOverviewComponentObserver.isInitialized || mOverviewComponentObserver.getActivityInterface() == null) {
            return null
        }
        val activity = mOverviewComponentObserver.getActivityInterface().getCreatedActivity() ?: return null
        if (activity.isDestroyed()) {
            return null
        }
        val overview =
            if (activity is Launcher) activity.getOverviewPanel<View>() else null
        return if (overview !is OplusRecentsViewImpl<*, *>) null else overview
    }

  companion object {
        private val DEFAULT_STATE: OplusGestureState = OplusGestureState()
   }
}
