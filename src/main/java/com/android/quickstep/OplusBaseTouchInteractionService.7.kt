package com.android.quickstep

import android.app.ResourcesManager
import android.app.StatusBarManager
import android.content.Context
import android.os.Trace
import android.util.Log
import android.view.Choreographer
import android.view.InputDevice
import android.view.MotionEvent
import androidx.lifecycle.LifecycleService
import com.android.common.config.FeatureOption
import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.circlesearch.OplusHideNavHandleController
import com.android.launcher3.util.DisplayController
import com.android.quickstep.inputconsumers.OplusOtherActivityInputConsumer
import com.android.quickstep.touch.SwipeToRecentTouchController
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.systemui.shared.system.TaskStackChangeListeners
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.common.observers.SpecialSceneObserverManager
import com.oplus.quickstep.events.EventBus
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.gesture.OplusInputManager
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.gesture.helper.PhoneStateMonitorHelper
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.learning.NotificationHelper
import com.oplus.quickstep.mistouch.MistouchTracker
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.FingerPrintUtils
import com.oplus.quickstep.utils.GestureBooster
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.SystemBarHelper

abstract class OplusBaseTouchInteractionService : LifecycleService() {
    protected val TAG = "OplusBaseTouchInteractionService"

    lateinit var mDeviceState: RecentsAnimationDeviceState

    private var mIsPanoramicHotAreaAvoidZone: Boolean = false

    private lateinit var mNewContext: Context

    lateinit var mOverviewCommandHelper: OplusOverviewCommandHelperImpl

    lateinit var mOverviewComponentObserver: OverviewComponentObserver

    lateinit var mTaskAnimationManager: TaskAnimationManager
    private var mTmpDownEvent: MotionEvent? = null

    private lateinit var mainChoreographer: Choreographer

    private var statusBarHeight = 0

    private val mPhoneGestureState = OplusGestureState()

    protected var mUncheckedConsumer: InputConsumer? = null

    protected var mConsumer: InputConsumer? = null

    private val mPendingInput = mutableListOf<MotionEvent>()


    companion object {
        private var sInstance: OplusBaseTouchInteractionService? = null

        @JvmStatic
        fun getInstance() = sInstance

        @JvmStatic
        fun isThreeFingerGestureByTouchPad(event: MotionEvent): Boolean {
            val touchpadGesture =
                event.getAxisValue(MotionEvent.AXIS_GESTURE_SWIPE_FINGER_COUNT).toInt()
            val isMultiFingerGesture = event.classification == MotionEvent.CLASSIFICATION_MULTI_FINGER_SWIPE
            return AppFeatureUtils.isTablet()
                    && ((touchpadGesture == 3 && isMultiFingerGesture) || event.pointerCount == 3)
                    && event.isFromSource(InputDevice.SOURCE_TOUCHPAD)
        }
    }

    /**
     * Returns false when the observer is not initialized yet, or when the created activity is not
     * a Launcher.
     */
    fun isLauncherVisible(): Boolean {
        if (!this::mOverviewComponentObserver.isInitialized) {
            LogUtils.w(TAG, "Observer not initialized")
            return false
        }
        val launcher: Launcher? =
            mOverviewComponentObserver.activityInterface?.createdActivity as? Launcher
        return launcher?.dragLayer?.isWindowVisiblity ?: false
    }

    fun isMultiTapingMenu(): Boolean {
        if (!AppFeatureUtils.isSupportMultiTapMenu()) return false
        return getRecentsView()?.swipeUpHandler?.get()?.isInterceptByQuickSwitchInButtonNavMode ?: false
    }

    fun isOtherActivityGestureHandling(): Boolean {
        val currentConsumer = mConsumer?.activeConsumerInHierarchy
        return currentConsumer is OplusOtherActivityInputConsumer &&
                (currentConsumer as OplusOtherActivityInputConsumer).isTouchHandling
    }

    fun isOverviewComponentObserverInitialized(): Boolean {
        return this::mOverviewComponentObserver.isInitialized
    }

    fun isQuickSettingOrNotificationVisible(): Boolean {
        return this::mDeviceState.isInitialized &&
            (mDeviceState.isNotificationPanelVisible || mDeviceState.isQuickSettingPanelVisible)
    }

    fun isScheduleShowRecentsNextFocusRunning(): Boolean {
        return mOverviewCommandHelper?.isScheduleShowRecentsNextFocusRunning ?: false
    }

    /**
     * Returns true if either manager has been initialized, not only when both have.
     */
    fun isTaskAnimInited(): Boolean {
        return this::mTaskAnimationManager.isInitialized || this::mOverviewComponentObserver.isInitialized
    }

    override fun onCreate() {
        MultiWindowManager.getSplitScreenManager().attachTo(this)
        super<LifecycleService>.onCreate()

        // Only one service instance is kept. A previous instance that was never destroyed is torn
        // down first, so its listeners and callbacks are not registered twice.
        sInstance?.apply {
            LogUtils.e(TAG, "${this@OplusBaseTouchInteractionService.debugFormat()} onCreate, destroy last service " +
                "sInstance: ${sInstance?.debugFormat()}")
            sInstance?.onDestroy()
        }

        LogUtils.w(TAG, "onCreate ")
        sInstance = this
        updateContext(this)
        mainChoreographer = Choreographer.getInstance()
        NavigationController.get().init(this)

        // Register for special scene
        SpecialSceneObserverManager.get().registerObserver(this)
        PhoneStateMonitorHelper.get(this).registerTelephonyCallback()
        PhoneStateMonitorHelper.get(this).setMGestureState(mPhoneGestureState)
        SystemAutoRotateHelper.get().initialize(this)
        EventBus.getDefault().register(this)
        val onConfigChangeAppResourcesInfo = ResourcesManager.getInstance().configuration
        updateConfigurationDiff(onConfigChangeAppResourcesInfo, mNewContext.resources.configuration)
        // mOverviewCommandHelper may not be set yet during onCreate. The check avoids an
        // UninitializedPropertyAccessException.
        if (this::mOverviewCommandHelper.isInitialized) {
            mOverviewCommandHelper.isInSuperPowerSaveMode =
                SpecialSceneHelper.get().hasFlag(SpecialSceneHelper.SpecialScene.SUPER_POWERSAVE_MODE)
        }
        SystemBarHelper.setStatusBarManager(
            getSystemService(StatusBarManager::class.java)
        )
        FingerPrintUtils.init(this)
        statusBarHeight = ScreenInfo.getRealStatusBarHeight(getApplicationContext())
        NotificationHelper.init(this)
        if (FeatureOption.isSupportCircleToSearchNavbarHidden()) {
            OplusHideNavHandleController.get().init()
        }
        TaskStackChangeListeners.getInstance().registerTaskStackListener(taskStackChangeListener)
        PanoramaUtil.initialize(this)
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        mIsPanoramicHotAreaAvoidZone = false
        SystemUiProxy.INSTANCE.get(this).setIsToucheServiceDestroyed(true)
        // The static instance is cleared early, so getInstance() returns null while teardown runs.
        sInstance = null
        MistouchTracker.destory()
        // mDeviceState is read without an isInitialized check. onDestroy therefore expects it to
        // have been set.
        mDeviceState.onTouchServiceDestroy()
        SpecialSceneObserverManager.get().unregisterObserver(this)
        PhoneStateMonitorHelper.get(this).unregisterTelephonyCallback()
        SystemAutoRotateHelper.get().release()
        EventBus.getDefault().unregister(this);
        if (this::mOverviewComponentObserver.isInitialized && (
                mOverviewComponentObserver.activityInterface != null)) {
            val createdActivity = mOverviewComponentObserver.activityInterface.createdActivity
            if (createdActivity != null && !createdActivity.isDestroyed) {
                val launcher: Launcher? = createdActivity as? Launcher
                // The control view in recents is hidden only when the launcher is in NORMAL state
                // and no swipe is animating to overview. A running swipe-up animation keeps its
                // controls.
                if (launcher != null && launcher.stateManager.state === LauncherState.NORMAL) {
                    val dragLayer: OplusDragLayer? = launcher.dragLayer
                    val activeController = dragLayer?.activeController as? SwipeToRecentTouchController
                    val swipeUpHandler = activeController?.helper
                    if ((activeController == null || swipeUpHandler == null ||
                            !swipeUpHandler.isAnimatingToOverView)) {
                        val recentsView: OplusRecentsViewImpl<*,*>? =
                                createdActivity.overviewPanel as? OplusRecentsViewImpl<*,*>
                        recentsView?.setControlViewVisible(false, "onDestroy")
                    }
                }
            }
        }
        SystemBarHelper.release()
        forceFinishRecentAnimation()
        // Consumers of type 2 or 4 may be partway through a gesture. They receive a CANCEL built
        // from the stored DOWN event, so their gesture state ends before the service goes away.
        // The obtained copy is recycled right after use.
        if (mConsumer?.type == 2 ||
                mConsumer?.type == 4) {
            mTmpDownEvent?.let {
                MotionEvent.obtain(it).apply {
                    action = MotionEvent.ACTION_CANCEL
                    mConsumer?.onMotionEvent(this)
                    recycle()
                }
            }
            mTmpDownEvent = null
        }
        TaskStackChangeListeners.getInstance().unregisterTaskStackListener(taskStackChangeListener);
        if (this::mOverviewComponentObserver.isInitialized && (
                mOverviewComponentObserver.activityInterface != null)) {
            val createdActivity = mOverviewComponentObserver.activityInterface?.createdActivity
            val state = if (createdActivity != null) createdActivity.stateManager?.state
                    else null
            // If the launcher is in BACKGROUND_APP state when the service is destroyed, recents is
            // sent home. This keeps the launcher from being left in that transient state.
            if (state == LauncherState.BACKGROUND_APP) {
                val recentsView: OplusRecentsViewImpl<*,*>? =
                        createdActivity?.overviewPanel as? OplusRecentsViewImpl<*,*>
                recentsView?.goHome()
                LogUtils.i("", TAG, "call OplusRecentsViewImpl goHome because " +
                               "TouchInteractionService will destroyed")
            }
        }
        // The LifecycleService superclass is destroyed last, after all custom teardown has run.
        super<LifecycleService>.onDestroy()

    }

    /**
     * Touch events pass through here before dispatch. While the animation sequence cannot
     * intercept gestures, events are buffered in mPendingInput instead. The buffered events are
     * replayed in order once intercepting is allowed again.
     */
    fun onInjectDispatchInputEvent(ev: MotionEvent) {
        // A new DOWN starts a new gesture, so events left over from an earlier gesture are dropped
        // and never replayed with it.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN && mPendingInput.isNotEmpty()) {
            mPendingInput.clear()
        }
        if (!OplusAnimManager.animationSeqHelper.canInterceptGesture()) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "pendingInput: ${ev.actionMasked}")
            // The event is stored as a copy, so the buffer does not depend on the caller keeping
            // the original alive.
            mPendingInput.add(ev.copy())
            var isEventEnd = false
            // UP or CANCEL ends the gesture. The intercept state is reset and the buffer is
            // discarded, so the next gesture starts clean.
            if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
                OplusAnimManager.run {
                    animationSeqHelper.resetInterceptState()
                    mPendingInput.clear()
                    isEventEnd = true
                }
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            var outActivity = mUncheckedConsumer?.activeConsumerInHierarchy
                    as? OplusOtherActivityInputConsumer
            // A gesture that has ended still reaches the normal dispatch path when the
            // other-activity consumer is handling touch. That consumer then sees the UP or CANCEL
            // and can finish. Every other buffered event returns here without being dispatched.
            if (isEventEnd && outActivity != null && outActivity.isTouchHandling) {
                // The gesture has ended while the consumer is still handling touch: dispatch this event
            } else {
                LogUtils.d("", TAG, "onInjectDispatchInputEvent: isEventEnd=$isEventEnd, " +
                                "isTouchHandling=${outActivity?.isTouchHandling}")
                return
            }
        } else if (mPendingInput.isNotEmpty()) {
            // Buffered events are replayed before the current event, so consumers see the gesture
            // in its original order.
            mPendingInput.forEach { onDispatchInputEvent(it) }
            mPendingInput.clear()
        }
        // Events claimed by the side bar region stop here. They are not sent to any consumer.
        if (checkSideBarRegion(ev)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "onInjectDispatchInputEvent: checkSideBarRegion return")
            }
            return
        }
        onDispatchInputEvent(ev.copy())
    }

    /**
     * When the navigation mode changes while the input monitor is not registered, a gesture held
     * by a type-4 consumer is cancelled. The cancel is built from the recorded valid DOWN event.
     * Re-injection is turned off first, so the cancelled gesture is not replayed.
     */
    fun onOplusNavigationModeChanged(mode: DisplayController.NavigationMode) {
        LogUtils.i("", TAG, "onOplusNavigationModeChanged($mode)")
        GestureBooster.removeExtendTimeCallbacks()
        // Without a registered input monitor, cancel the gesture still held by the unchecked consumer
        val oplusInputManager = OplusInputManager.get()
        if (!oplusInputManager.hasRegistered()) {
            mUncheckedConsumer?.activeConsumerInHierarchy?.let {
                if (it.type == 4 &&
                    OplusInputInterceptHelper.get().isDownEventValid) {
                    // Without a recorded DOWN event there is nothing to base a CANCEL on, so the
                    // function returns.
                    val downEvent = OplusInputInterceptHelper.get().downEvent ?: return
                    LogUtils.d("", TAG, "nav mode changed, so cancel the gesture anim")
                    OplusInputInterceptHelper.get().isNeedInject = false
                    MotionEvent.obtain(downEvent).apply {
                        action = MotionEvent.ACTION_CANCEL
                        mUncheckedConsumer?.onMotionEvent(this)
                        recycle()
                    }
                }
            }
        }
    }
}
