package com.android.quickstep

import android.content.Context
import android.graphics.PointF
import android.view.Choreographer
import android.view.InputDevice
import android.view.InputEvent
import android.view.MotionEvent
import android.view.Surface.ROTATION_0
import android.view.Surface.ROTATION_180
import androidx.lifecycle.LifecycleService
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.guide.GuideDotClickListener
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.dragndrop.FileManagerItemDragListener
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.taskbar.OplusTaskbarManager
import com.android.launcher3.taskbar.inputconsumer.TaskbarTISEventInterceptor
import com.android.quickstep.inputconsumers.OplusDeviceLockedInputConsumer
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.android.systemui.shared.system.InputChannelCompat
import com.android.systemui.shared.system.InputConsumerController
import com.android.systemui.shared.system.InputMonitorCompat
import com.android.systemui.shared.system.TaskStackChangeListener
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.gesture.helper.OplusGestureHelper
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewAnimationUtil
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic

abstract class OplusBaseTouchInteractionService : LifecycleService() {

    @JvmField
    protected val mLauncherSwipeHandlerFactory =
        AbsSwipeUpHandler.Factory { gestureState: GestureState, touchTimeMs: Long ->
            createLauncherSwipeHandler(this, gestureState, touchTimeMs)
        }

    @JvmField
    protected val mFallbackSwipeHandlerFactory: AbsSwipeUpHandler.Factory = GuideDotClickListener(this)

    private val mPhoneGestureState = OplusGestureState()

    protected lateinit var mAM: ActivityManagerWrapper

    lateinit var mTaskAnimationManager: TaskAnimationManager

    lateinit var mOverviewCommandHelper: OplusOverviewCommandHelperImpl

    lateinit var mOverviewComponentObserver: OverviewComponentObserver

    lateinit var mTaskbarManager: OplusTaskbarManager

    private var isInputMonitorRegistered = false

    @JvmField
    var mGestureState: GestureState = GestureState.DEFAULT_STATE

    protected lateinit var mInputEventReceiver: InputChannelCompat.InputEventReceiver

    protected lateinit var mInputMonitorCompat: InputMonitorCompat

    lateinit var mResetGestureInputConsumer: InputConsumer
        protected set

    lateinit var mDeviceState: RecentsAnimationDeviceState
    private var mMayContinueThreeFingerInputConsumer = false

    private val appDragEndListenerList =
        CopyOnWriteArrayList<Runnable>()

    protected lateinit var mInputConsumer: InputConsumerController

    @JvmField
    protected var mUncheckedConsumer: InputConsumer = InputConsumer.NO_OP

    @JvmField
    protected var mConsumer: InputConsumer = InputConsumer.NO_OP

    @JvmField
    protected var mLastConsumer: InputConsumer = InputConsumer.NO_OP

    private var mAnimState = AnimationController.AnimationState.NONE

    private val mPendingInput: MutableList<MotionEvent> = ArrayList()

    @JvmField
    protected var mLastOtherActivityConsumer: InputConsumer = InputConsumer.NO_OP

    private var mIsPanoramicHotAreaAvoidZone = false

    private var isInvalidEvent = false

    private var isAlreadyPosted = false
    private var downTimeOfAppBeingDragged: Long = 0
    private var statusBarHeight: Int = 0
    private var touchFinger: Int = 0
    private var mForceSendKeyWhenLanguageChange = false
    private var mNewContext: Context? = null
    private var mIsSimulating = AtomicBoolean(false)
    private var currentDelayInterceptGestureTimes: Int = 0
    private var mCheckRunnable: Runnable? = null
    private var inSideBarRegion: Boolean = false
    private var mTmpDownEvent: MotionEvent? = null
    private val mDownPos: PointF = PointF()
    private val mLastPos: PointF = PointF()

    private var lastOtherActivityTouchRotation = 0

    private lateinit var mainChoreographer: Choreographer

    private var mIsSpecialDownEvent = false

    private var mSimulateUpSlideWhenHasOpenAnim = false

    private val taskbarTISEventInterceptor = TaskbarTISEventInterceptor(this)

    private fun createOplusDeviceLockedInputConsumer(
        gestureState: GestureState
    ): InputConsumer {
        // The locked-device consumer needs a running task to act on and full gestural navigation;
        // in every other case the gesture is handed to the reset consumer so it is dropped rather
        // than half-handled.
        return if (mDeviceState.isFullyGesturalNavMode && gestureState.runningTask != null) {
            OplusDeviceLockedInputConsumer(
                this,
                mDeviceState,
                mTaskAnimationManager,
                gestureState,
                mInputMonitorCompat
            )
        } else {
            mResetGestureInputConsumer
        }
    }

    private fun canRespondGesture(ev: MotionEvent): Boolean {
        val stateManager = mOverviewComponentObserver
            ?.activityInterface
            ?.createdActivity
        val dragController = (stateManager as? Launcher)?.dragController

        if (isOverviewComponentObserverInitialized() &&
            dragController != null && dragController.isGlobalDragging()
        ) {
            LogUtils.i("", TAG, "canRespondGesture=false for isGlobalDragging")
            return false
        }

        // While an item from the file manager is dragged on the spring-loaded home screen, a swipe
        // up is refused so the drag is not cut short by a gesture.
        if (dragController != null && dragController.isDragging()) {
            val activity = stateManager as? Launcher
            val state = activity?.getStateManager()?.getState()
            if (state == LauncherState.SPRING_LOADED) {
                if (dragController.getDragSource(false) is FileManagerItemDragListener) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG,
                            "canInterceptTouch: file manager dragging, block swipe up"
                        )
                    }
                    return false
                }
            }
        }

        // On a tablet, pointer events from a touchpad are refused when three-finger touchpad
        // gestures are disabled, except hover events and two-finger swipes, which still pass
        // through.
        if (AppFeatureUtils.isTablet()
            && ev.isFromSource(InputDevice.SOURCE_MOUSE)
            && mDeviceState.isThreeFingerOnPadDisabled()
            && !ev.isHoverEvent
            && ev.classification != MotionEvent.CLASSIFICATION_TWO_FINGER_SWIPE
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "",
                    TAG,
                    "canInterceptTouch: threeFingerOnPadDisabled and not two finger gesture, ev=$ev"
                )
            }
            return false
        }

        if (TaskViewAnimationUtil.TaskViewOpenCloseAnimation.isStartingMultipleTasks()) {
            LogUtils.i("", TAG, "isStartingMultipleTasks, do not response gesture")
            return false
        }

        var activity: StatefulActivity<*>? = null
        if (isOverviewComponentObserverInitialized()) {
            activity = mOverviewComponentObserver
                .activityInterface
                ?.createdActivity
        }
        // A flexible app window drag only blocks the gesture while the created activity is neither
        // resumed, stopped nor destroyed; a null activity never blocks it.
        if (RecentsViewAnimUtil.isFlexibleAppWindowDragging() &&
            activity != null && !activity.isResumed && !activity.isStoped
            && !activity.isDestroyed
        ) {
            LogUtils.i("", TAG, "isFlexibleAppWindowDragging, do not response gesture")
            return false
        }
        // The flexible-drag flag is cleared on every call that gets past the check above, so a
        // stale flag cannot block later gestures.
        RecentsViewAnimUtil.setFlexibleAppWindowDragging(false)
        if (!TouchInteractionService.isInitialized()) {
            LogUtils.i("", TAG, "TouchInteractionService is not initialized, do not response gesture")
            return false
        }

        val multiWindowFlexible = MultiWindowManager.getSplitScreenInfoProvider()
            .isMultiFlexibleTaskSwitchFromCanvas
        // The split-screen canvas switch blocks the gesture only while the activity is in split
        // screen and not yet resumed; once past this check the status is reset so it applies to
        // one gesture at most.
        if (multiWindowFlexible &&
            activity != null && activity.isInSplitScreenMode && activity != null && !activity.isResumed && !activity.isDestroyed
        ) {
            LogUtils.i("", TAG, "isMultiFlexibleTaskSwitchFromCanvas, do not response gesture")
            return false
        }

        if (multiWindowFlexible) {
            MultiWindowManager.getSplitScreenManager().resetMultiFlexibleTaskSwitchFromCanvasStatus()
        }

        var canRespondGesture: Boolean
        // With auto-rotate on, on tablets and on expanded fold screens, rotation never blocks the
        // gesture. Otherwise, in landscape (rotation 90 or 270) a new gesture is refused while a
        // recents animation is still running.
        if (SystemAutoRotateHelper.instance.get().isAutoRotateOn || AppFeatureUtils.isTablet() || ScreenUtils.isFoldScreenExpanded()) {
            canRespondGesture = true
        } else {
            val displayRotation: Int = mDeviceState.getRotationTouchHelper().getDisplayRotation()
            if (displayRotation == ROTATION_0 || displayRotation == ROTATION_180) {
                canRespondGesture = true
            } else {
                canRespondGesture = !(mGestureState.isRecentsAnimationRunning)
            }
        }
        return canRespondGesture
    }


    private fun canStartGesture(): Boolean {
        val canStartSystemGesture = mDeviceState.canStartSystemGesture()
        // A system gesture may start unless the focused window ignores the home and menu keys; a
        // forced start overrides both conditions.
        val canStartGesture = (canStartSystemGesture
                && !OplusGestureHelper.isFocusedWindowIgnoreHomeMenuKey(this))
                || OplusGestureHelper.forceStartGesture(this)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG, "canStartGesture=" + canStartGesture
                        + ", canStartSystemGesture=" + canStartSystemGesture
            )
        }
        return canStartGesture
    }

    /**
     * Tracks whether the current touch stream began inside the side bar region. The result is true
     * on every event from a DOWN inside the region up to and including the UP; the UP also clears
     * the state for the next stream. Other actions such as CANCEL leave the flag set.
     */
    private fun checkSideBarRegion(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            inSideBarRegion = mDeviceState.sideBarRegion.contains(ev.x.toInt(), ev.y.toInt())
            if (inSideBarRegion) {
                LogUtils.i("", TAG, "checkSideBarRegion inSideBarRegion")
            }
        } else if (ev.action == MotionEvent.ACTION_UP) {
            if (inSideBarRegion) {
                inSideBarRegion = false
                return true
            }
            return false
        }
        return inSideBarRegion
    }

    private val taskStackChangeListener =
        object : TaskStackChangeListener {
            override fun onTaskRemoved(taskId: Int) {
                // The listener can fire before the service has set up the animation manager, so
                // the lateinit field is checked first to avoid an access error.
                if (this@OplusBaseTouchInteractionService::mTaskAnimationManager.isInitialized) {
                    if (mTaskAnimationManager
                            .isRecentsAnimationRunning() && mGestureState.hasState(
                            AbsSwipeUpHandler.STATE_START_NEW_TASK
                        )
                    ) {
                        val lastStartedTaskId: Int = mGestureState.getLastStartedTaskId()
                        // Only the task this gesture just started is tracked: if that task is
                        // removed while the recents animation runs, the animation would have no
                        // target, so it is finished at once.
                        if (taskId == lastStartedTaskId) {
                            LogUtils.w(
                                "",
                                TAG,
                                taskId.toString() + " onTaskRemoved forceFinishRecentAnimation"
                            )
                            forceFinishRecentAnimation()
                        }
                    }
                }
            }
        }

    private fun closeIntegrationUI() {
        val stateManager = mOverviewComponentObserver
            .activityInterface
            .createdActivity
        val activity = stateManager as? com.android.launcher.Launcher
        val integrationUIManager = activity?.integrationUIManager
        // Without the integration UI manager there is nothing to close; the skip is only logged
        // when a flexible task view is showing, since that is the case where closing was expected.
        if (integrationUIManager == null) {
            if (SpecialSceneHelper.instance.get().isInFlexibleTaskView()) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "closeIntegrationUI: skip, integrationUIManager is null, launcher=$activity"
                    )
                }
            }
            return
        }

        if (!SpecialSceneHelper.instance.get().isInFlexibleTaskView()) {
            return
        }
        // Closing is skipped while an opening animation can still be interrupted from the
        // navigation gesture, so the two transitions do not overlap.
        if ((OplusAnimManager.supportInterruptionNaviMode()
                    && OplusAnimManager.getAnimController().isOpeningAnim)
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "closeIntegrationUI: skip, supportInterruptionNaviMode and isOpeningAnim"
                )
            }
            return
        }
        val oplusGestureState = mGestureState as? OplusGestureState
        // A simulated slide to recents keeps the integration UI open unless the gesture is ending
        // on the home screen.
        if (oplusGestureState != null && oplusGestureState.simulateSlideToRecents && mGestureState.getEndTarget() != GestureState.GestureEndTarget.HOME) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "closeIntegrationUI: skip, simulateSlideToRecents is true")
            }
            return
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "closeIntegrationUI: calling integrationUIManager.onOverviewToggle() to close"
            )
        }
        integrationUIManager.onOverviewToggle()
    }

    private fun closeOverlay() {
        val activity =
            mOverviewComponentObserver.getActivityInterface()?.getCreatedActivity() as? Launcher

        if (activity != null) {
            activity.closeOverlay()
        }
    }

    private fun closeTaskView(exitFromHomeKey: Boolean = false) {
        val integrationUIManagerCompat =
            mOverviewComponentObserver.activityInterface?.createdActivity as? com.android.launcher.Launcher
        // Only the home-key flag is passed; the other options keep their defaults.
        integrationUIManagerCompat?.integrationUIManager?.swipeUpToDesktop(
            exitFromHomeKey = exitFromHomeKey
        )
    }

    /**
     * Continuing is allowed only for touchpad (mouse source) events that arrive while a recents
     * animation is already running.
     */
    private fun continueThreeFingerIfNeeded(ev: InputEvent): Boolean {
        LogUtils.d(
            TAG, "continueThreeFingerIfNeeded()," +
                    " isRecentsAnimationRunning=" + mTaskAnimationManager.isRecentsAnimationRunning
                    + ", touchFinger=" + touchFinger
        )
        return mTaskAnimationManager.isRecentsAnimationRunning && ev.isFromSource(InputDevice.SOURCE_MOUSE)
    }

    companion object {
        private const val TAG = "OplusBaseTouchInteractionService"
        /**
         * Intercept checks are retried every 20 ms up to 3 times, so the gesture decision waits at
         * most about 60 ms.
         */
        private const val CHECK_INTERCEPT_GESTURE_DELAY: Long = 20
        private const val CHECK_INTERCEPT_GESTURE_MAX_TIMES = 3

        const val BLOCK_OVERVIEW_PENDING_LAUNCH_LAUNCH = 220L
        private const val CHECK_INPUT_CONSUMER_DELAY = 300L
        private const val SIMULATE_OVERVIEW_DELAY = 50L

        private val DEFAULT_STATE = OplusGestureState()
        private var sInstance: OplusBaseTouchInteractionService? = null

        @JvmStatic
        val instance: OplusBaseTouchInteractionService?
            get() = sInstance

        @JvmStatic
        fun isThreeFingerGestureByTouchPad(event: MotionEvent): Boolean {
            val classification = event.getAxisValue(
                MotionEvent.AXIS_GESTURE_SWIPE_FINGER_COUNT
            ).toInt()
            val gesture3Fg = (classification == 3
                    && event.classification == MotionEvent.CLASSIFICATION_MULTI_FINGER_SWIPE)
            // Either the multi-finger swipe classification with a count of 3, or three raw
            // pointers, qualifies. It must also come from a mouse-source device on a tablet.
            return AppFeatureUtils.isTablet()
                    && (gesture3Fg || event.pointerCount == 3)
                    && event.isFromSource(InputDevice.SOURCE_MOUSE)
        }

        private fun closeClientContainer(
            service: OplusBaseTouchInteractionService,
            stopped: Boolean
        ) {
            LogUtils.d(TAG, "closeClientContainer called")
            // In a flexible task view, the task view is closed and system windows are dismissed
            // with the "homekey" reason; otherwise only the launcher overlay is closed. The
            // stopped flag is passed on as the home-key exit flag.
            if (SpecialSceneHelper.instance.get().isInFlexibleTaskView()) {
                service.closeTaskView(stopped)
                TaskUtils.closeSystemWindowsAsync("homekey")
            } else {
                service.closeOverlay()
            }
        }
    }

}
