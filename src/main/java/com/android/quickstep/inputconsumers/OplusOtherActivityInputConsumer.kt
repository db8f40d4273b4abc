/*
 * Turns a swipe that starts over a running task into the recents window animation, adding gates
 * for mistouch, panoramic hot areas, zoom windows, split screen and animation timing.
 * onMotionEvent passes each event through OplusInputInterceptHelper and the MistouchTracker
 * interceptor, which may drop or inject it, and otherwise hands it to the base
 * OtherActivityInputConsumer. Once the drag passes its slop, startTouchTrackingForWindowAnimation
 * starts or continues the recents animation through TaskAnimationManager and builds a swipe
 * handler from the factory. finishTouchTracking then either ends the gesture with a velocity or
 * cancels it and cleans up. The consumer also listens for recents animation callbacks, and
 * FinishImmediatelyHandler finishes an animation that only starts after its gesture was abandoned.
 */
package com.android.quickstep.inputconsumers

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.PointF
import android.hardware.camera2.IOplusCameraManager
import android.hardware.camera2.OplusCameraManager
import android.os.Trace
import android.util.Log
import android.view.InputDevice
import android.view.InputEvent
import android.view.MotionEvent

import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher.monitor.event.click.state.PackageOTestFilterStrategy
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.launcher3.util.DisplayController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.InputConsumer
import com.android.quickstep.OplusBaseTaskAnimationManager
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.OplusLauncherSwipeHandlerV2Impl
import com.android.quickstep.RecentsAnimationCallbacks
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.RecentsAnimationTargets
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.util.ActiveGestureLog
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.systemui.shared.recents.model.ThumbnailData
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.android.systemui.shared.system.InputChannelCompat
import com.android.systemui.shared.system.InputMonitorCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.basecommon.util.TraceHelper
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.gesture.helper.FastGestureHelper
import com.oplus.quickstep.gesture.helper.GestureFailedStatisticHelper
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.mistouch.MistouchTracker
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.OplusCameraLaunchUtil
import com.oplus.quickstep.utils.OplusInputInjectorUtils
import com.oplus.quickstep.utils.OplusMotionEventHandler
import com.oplus.quickstep.utils.OplusSimulateEventUtil
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.SimulateSource
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.quickstep.utils.noresoponsemonitor.EventType
import com.oplus.quickstep.utils.noresoponsemonitor.OplusTracker

import java.util.function.Consumer

import kotlin.math.abs

open class OplusOtherActivityInputConsumer(
    base: Context,
    deviceState: RecentsAnimationDeviceState,
    taskAnimationManager: TaskAnimationManager,
    gestureState: OplusGestureState,
    isDeferredDownTarget: Boolean,
    onCompleteCallback: Consumer<OtherActivityInputConsumer>,
    inputMonitorCompat: InputMonitorCompat?,
    inputEventReceiver: InputChannelCompat.InputEventReceiver?,
    disableHorizontalSwipe: Boolean,
    handlerFactory: AbsSwipeUpHandler.Factory,
    val newOtherActivityConsumeForFlexibleWindow: Boolean = false
) : OtherActivityInputConsumer(
    base,
    deviceState,
    taskAnimationManager,
    gestureState,
    isDeferredDownTarget,
    onCompleteCallback,
    inputMonitorCompat,
    inputEventReceiver,
    disableHorizontalSwipe,
    handlerFactory
), RecentsAnimationCallbacks.RecentsAnimationListener {

    /**
     * Constants shared by the consumer and its nested FinishImmediatelyHandler, which logs under
     * the same TAG.
     */
    companion object {
        /**
         * Passed with request code 426 to the GPU booster on ACTION_DOWN. That request is released
         * on UP/CANCEL and in superMotionEvent.
         */
        private const val DEFAULTTIME = 200
        private const val TAG = "OplusOtherActivityInputConsumer"
        /**
         * Package name that checkWechatInSplitScreen looks for among the top activities of
         * split-screen child tasks.
         */
        private const val WECHAT_PACKAGE_NAME = "com.tencent.mm"
    }

    /**
     * Set when a consumer of the same type replaces this one and the handler could not remove its
     * invalid animation task. onInteractionGestureFinished then skips postCancelInvalidAnimation.
     */
    private var mInterceptCancelInvalidAnimationTask = false
    /**
     * Captured on ACTION_DOWN from ZoomWindowChangeObserver. While true, DOWN resets the mistouch
     * flags and returns, and MOVE and UP return before any interception or base handling.
     */
    var mIsZoomBottomIntersectNavZone: Boolean = false
    /**
     * True on UP/CANCEL when the finger moved past ZoomWindowChangeObserver's minimum slop or the
     * event was simulated. Together with the keyboard flag it decides whether the zoom
     * intersection state is reset.
     */
    var mCleanZoomNavZone: Boolean = false
    /**
     * Ensures the mistouch move check runs at most once per gesture. It is cleared on each DOWN
     * and set by the first MOVE whose displacement exceeds mTouchSlop.
     */
    var mHasBeenInMove: Boolean = false
    /**
     * Once the interceptor claims a move as mistouch, every later event except DOWN, POINTER_DOWN
     * and POINTER_UP is dropped until UP or CANCEL.
     */
    var mInMistouch: Boolean = false
    /**
     * Read from the DOWN event's classification and handed to each new interaction handler in
     * startTouchTrackingForWindowAnimation.
     */
    private var isTwoFingerSwipeUp: Boolean = false
    /**
     * True from an accepted DOWN until UP/CANCEL, a cancel from interception, a drop in mistouch,
     * or the end of touch tracking. While it is false, a needForbidSwipe event goes straight to
     * the intercept helper.
     */
    var isTouchHandling: Boolean = false
        private set

    /**
     * Whether the active pointer has moved at least sqrt(mSquaredMinimumTouchSlop) from downPos,
     * or the move was simulated. It is passed to the intercept helper for each event.
     */
    var mPassedMinimumMoveSlop = false
    /**
     * downPos and lastPos are this class's own copies of the touch points. They are separate from
     * the base class's mDownPos and mLastPos, which the custom window-animation threshold reads.
     */
    var downPos = PointF()
    var lastPos = PointF()
    var isToRecentsReverseToOpen = false
    /**
     * Half of mTouchSlop squared, set in init. With a touch slop of 8, this gives 64 / 2 = 32, so
     * a move of about 5.7 px already counts as past the minimum slop.
     */
    var mSquaredMinimumTouchSlop = 0f
    /**
     * Explicit getter for Java callers. The property's own getter is renamed below so that the two
     * JVM signatures do not clash.
     */
    fun getMCleanupHandler(): FinishImmediatelyHandler = mCleanupHandler

    /**
     * Attached to the active callbacks when a gesture ends below the slop while no recents
     * animation runs yet. It is removed again when a later gesture continues the running
     * animation.
     */
    @get:JvmName("mCleanupHandlerProp")
    val mCleanupHandler = FinishImmediatelyHandler("CleanupHandler")
    /**
     * Explicit getter paired with the renamed property getter below, which avoids a JVM signature
     * clash.
     */
    fun getFinishRecentsAnimImmediately(): Boolean = finishRecentsAnimImmediately

    @get:JvmName("finishRecentsAnimImmediatelyProp")
    var finishRecentsAnimImmediately = false
    /**
     * Set after ACTION_POINTER_DOWN makes the helper force-cancel and inject the gesture. Each
     * later POINTER_UP is then injected too, so the target sees a matching pair.
     */
    var pointerDownInjected = false
    /**
     * Both panoramic flags are refreshed only on ACTION_DOWN when PanoramaUtil supports hot-area
     * avoidance. While both are true, the gesture is left to injection and MOVE/UP/CANCEL return
     * early.
     */
    var panoramicHotAreaAvoidZone = false
    var panoramicDragHotAreaToInject = false
    private val motionEventHandler = OplusMotionEventHandler(
        resources.getDimension(R.dimen.approximate_line_default_accuracy)
    )

    /**
     * Written by startWindowAnimation and read by wallpaperBlurEnableWithAnimation. The depth
     * animation runs only when this is false and the system blur switch is off.
     */
    private var forceToHomeForInterruptScene = true

    val mOplusPilferTouchSlop = 3.0f

    /**
     * Registered with OplusInputInterceptHelper in init. When the helper decides the swipe failed,
     * the event is replayed to the base consumer as a cancel.
     */
    var mGestureStateChangeListener: OplusInputInterceptHelper.IGestureStateChangeListener? =
        object : OplusInputInterceptHelper.IGestureStateChangeListener {
            override fun onSwipeFailed(ev: MotionEvent, finishAnimBeforeInject: Boolean) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        "",
                        TAG,
                        "onSwipeFailed event: $ev, finishAnimBeforeInject = $finishAnimBeforeInject"
                    )
                }
                // Stored for finishTouchTracking, which then runs the cancel-recents runnable at
                // once instead of only after the delayed post.
                finishRecentsAnimImmediately = finishAnimBeforeInject
                // Routes through superMotionEvent, so the base class sees CANCEL (or the original
                // UP), and the caller's event gets its action back afterwards.
                superMotionEvent(ev)
            }
        }

    /**
     * 是否强制穿透传事件给task
     */
    var forceNotInterceptEvent: Boolean = false

    /**
     * 上一次手势是否为切换应用手势
     */
    var mLastGestureToNewTask: Boolean = false

    /**
     * Raw dimension that startTouchTrackingForWindowAnimationCustomize compares against the
     * squared distance from mDownPos to mLastPos before it starts the window animation.
     */
    var mOplusSquaredTouchSlop: Float = 0f
    /**
     * Copied from the base flags at construction. The custom start path sets it once its threshold
     * is met, so the animation is started at most once per consumer.
     */
    var mOplusPassedPilferInputSlop: Boolean = false
    var mOplusPassedPilferWindowMoveSlop: Boolean = false
    /**
     * When true, the base logic must not start the window animation itself, and
     * startTouchTrackingForWindowAnimationCustomize starts it after its own threshold.
     */
    var mIsOplusDeferredDownTarget: Boolean = false

    /**
     * Explicit setter for Java callers. The property setter is renamed below to avoid the matching
     * JVM signature.
     */
    fun setMIsExpectStartWindowAnimOfNativeLogic(value: Boolean) {
        mIsExpectStartWindowAnimOfNativeLogic = value
    }

    /**
     * Records whether the base logic wanted to start the window animation. It is set by
     * shouldStartTouchTrackingForWindowAnimation and cleared on UP/CANCEL. The custom start path
     * runs only while it is true.
     */
    @set:JvmName("setMIsExpectStartWindowAnimOfNativeLogicProp")
    var mIsExpectStartWindowAnimOfNativeLogic: Boolean = false

    /**
     * Resets and configures the shared intercept helper, then derives the per-gesture flags from
     * whether a recents animation is already running.
     */
    init {
        // Integer-free arithmetic on the float slop. For example, a slop of 10 gives 100 / 2 = 50.
        mSquaredMinimumTouchSlop = mTouchSlop * mTouchSlop / 2
        forceToHomeForInterruptScene = true
        // The helper is a process-wide singleton, so it must get this consumer's handler, velocity
        // tracker, rotation and listener before the first event. The helper is reset both before
        // and after this setup.
        OplusInputInterceptHelper.INSTANCE.get().apply {
            resetState()
            setHandler(mMainThreadHandler)
            setVelocityTracker(mVelocityTracker)
            setDisplayRotation(DisplayController.INSTANCE.get(base).info.rotation)
            // 继续上一次的最近任务动画时，视为本次手势已越过滑动阈值
            val isContinueLastTaskRecentsWithOview = mTaskAnimationManager.isRecentsAnimationRunning &&
                    (mGestureState as? OplusGestureState)?.continueLastTaskRecents == true
            // Counting the slop as already passed lets a gesture that continues the previous
            // recents animation drive it from the first move.
            if (isContinueLastTaskRecentsWithOview) {
                mPassedSlopOnThisGesture = true
            }
            setListener(mGestureStateChangeListener)
        }
        // While an animation is running or a fast gesture is in progress, the mistouch DOWN and
        // MOVE checks in onMotionEvent are skipped.
        forceNotInterceptEvent =
            taskAnimationManager.isRecentsAnimationRunning || FastGestureHelper.isFastGesture()
        mLastGestureToNewTask =
            (mGestureState as? OplusGestureState)?.isPreviousGestureToNewTask ?: false
        // Read with getDimension, so the value is in pixels and is compared directly with a
        // squared distance.
        mOplusSquaredTouchSlop =
            resources.getDimension(R.dimen.oplus_deffer_start_gesture_animation_threshold)
        val running = taskAnimationManager.isRecentsAnimationRunning
        mOplusPassedPilferInputSlop = mPassedPilferInputSlop
        mOplusPassedPilferWindowMoveSlop = mPassedWindowMoveSlop
        // 重置下OplusInputInterceptHelper的isNeedInject字段
        OplusInputInterceptHelper.INSTANCE.get().resetState()
        // With swipe-response-at-down enabled, a visible nav bar that is not intercepting also
        // keeps the base logic in charge. For example, running=false, nav bar shown and not
        // intercepting gives false. If it is intercepting, the result is true.
        mIsOplusDeferredDownTarget = if (AppFeatureUtils.isSwipeResponseAtDown()) {
            !running && !(MistouchTracker.isNavBarShow() && !MistouchTracker.isIntercepting())
        } else {
            !running
        }
        if (LogUtils.isLoggableDebug()) {
            val navBarShow = MistouchTracker.isNavBarShow()
            val intercepting = MistouchTracker.isIntercepting()
            val lightWightOS = AppFeatureUtils.isLightWeightOS
            LogUtils.d(
                TAG,
                "init: forceNotInterceptEvent = $forceNotInterceptEvent, lastGestureToNewTask = $mLastGestureToNewTask, mOplusPassedPilferInputSlop = $mOplusPassedPilferInputSlop, mIsOplusDeferredDownTarget = $mIsOplusDeferredDownTarget, " +
                        "continuing=$running, isDeferredDownTarget=$isDeferredDownTarget, isNavbarshow=$navBarShow, isIntercepting=$intercepting, isLightWightOS=$lightWightOS"
            )
        }
    }

    /**
     * 判断当前是否是特殊场景
     */
    private fun inSpecialScene(): Boolean {
        // Reports a special scene only for a fresh gesture on builds with swipe-response-at-down.
        // Such a scene sends the start through the custom threshold path.
        if (mTaskAnimationManager.isRecentsAnimationRunning) {
            return false
        }
        if (!AppFeatureUtils.isSwipeResponseAtDown()) {
            return false
        }
        // Either the helper's mIsCUICase holds, or the helper wants to inject while the package in
        // WECHAT_PACKAGE_NAME is shown in split screen.
        return OplusInputInterceptHelper.INSTANCE.get().run {
            mIsCUICase || (needInject && checkWechatInSplitScreen())
        }
    }

    /**
     * Returns true only if this display is in split-screen mode and a child task of the running
     * top task has that package as its top activity. A null running task or task id gives false.
     */
    private fun checkWechatInSplitScreen(): Boolean {
        val splitScreenInfoProvider = MultiWindowManager.getSplitScreenInfoProvider()
        if (!splitScreenInfoProvider.isInSplitScreenMode(mDeviceState.getDisplayId())) {
            return false
        }
        // takeIf keeps the task id only when some child matches, so comparing against null turns
        // the match into a Boolean.
        return mGestureState?.runningTask?.topTask?.taskId?.takeIf { taskId ->
            splitScreenInfoProvider.getSplitScreenChildAppTaskInfoList(taskId).any { taskInfo ->
                taskInfo.topActivity?.packageName == WECHAT_PACKAGE_NAME
            }
        } != null
    }

    /**
     * Used in the POINTER_DOWN branch, so a mouse on a tablet never force-cancels the gesture
     * there.
     */
    private fun isTabletAndFromMouse(ev: MotionEvent): Boolean {
        return ev.isFromSource(InputDevice.SOURCE_MOUSE) && AppFeatureUtils.isTablet()
    }

    /**
     * Hides task views through the recents view while the handler has not started its gesture or
     * has not finished it. With no handler, nothing happens.
     */
    private fun hideTaskViewIfNeeded() {
        mInteractionHandler?.let {
            // For example, a handler whose gesture started and has already finished leaves the
            // task views visible.
            if (!it.hasGestureStart() || it.isGestureNotFinish) {
                (it.recentsView as? OplusRecentsViewImpl<*, *>?)?.setTaskViewHiddenIfNeeded(true)
            }
        }
    }

    /**
     * 将事件转为 CANCEL（UP 保持不变）交给父类处理，之后恢复原始 action
     */
    private fun superMotionEvent(ev: MotionEvent) {
        // The original action is saved so that it can be written back after the base call. Callers
        // keep seeing the real DOWN or MOVE.
        val action = ev.action
        // DOWN, MOVE and pointer actions all become CANCEL. UP and CANCEL pass through unchanged.
        ev.action = if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            MotionEvent.ACTION_CANCEL
        } else {
            action
        }
        // A converted or real cancel also cancels any recents animation that the task animation
        // manager still holds.
        if (ev.action == MotionEvent.ACTION_CANCEL) {
            mTaskAnimationManager.cancelRecentsAnimationIfNeed()
        }
        // This calls the base class directly, which skips this class's own filtering in
        // onMotionEvent.
        super.onMotionEvent(ev)
        // Ends the drag trace and the GPU boost that ACTION_DOWN began, because the gesture stops
        // here.
        ev.action = action
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_DRAG_WINDOW)
        LauncherBooster.getGpu().releaseEvent(426)
    }

    /**
     * Runs a depth animation from 0 to 1 on the launcher. It only does so when the created
     * activity is a Launcher, forceToHomeForInterruptScene is false and the system animation blur
     * switch is off.
     */
    private fun wallpaperBlurEnableWithAnimation() {
        val activity = mGestureState.rawActivityInterface.createdActivity as? Launcher
        activity?.let {
            val blurEnable = OplusBlurProperties.getSysAnimBlurSwitchEnable()
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "wallpaperBlurEnableWithAnimation forceToHomeForInterruptScene:$forceToHomeForInterruptScene,blurEnable:$blurEnable"
                )
            }
            if (!forceToHomeForInterruptScene && !blurEnable) {
                val depthController = it.depthController
                depthController.createDepthAnim(0.0f, 1.0f).start()
            }
        }
    }

    /**
     * Adds only the interaction handler to the active callbacks. Nothing is added if either one is
     * null.
     */
    override fun addRecentsAnimationCallbackListener() {
        LogUtils.i("", TAG, "addRecentsAnimationCallbackListener")
        mInteractionHandler?.let { mActiveCallbacks?.addListener(it) }
    }

    /**
     * A non-null velocity tracker means the previous gesture never reached finishTouchTracking.
     * Its recents state is wound down and the tracker is released before a new gesture starts.
     */
    override fun checkPreviousSwipeFinished() {
        if (mVelocityTracker != null) {
            val running = mTaskAnimationManager.isRecentsAnimationRunning
            val endTarget = mGestureState?.endTarget
            Log.d(
                TAG, "checkLastInputFinished, running=" + running + ", endTarget=" + endTarget
            )
            // A running animation is cancelled through the handler. Otherwise the manager cancels
            // it, passing whether the old gesture was heading HOME.
            if (running) {
                mInteractionHandler?.onGestureCancelled()
            } else {
                mTaskAnimationManager.cancelRecentsAnimation(endTarget == GestureState.GestureEndTarget.HOME)
            }
            // Finally, clear the old velocity tracker
            mVelocityTracker.recycle()
            // Clearing the tracker makes onMotionEvent ignore further events until a new tracker
            // is set up.
            mVelocityTracker = null
            mVTrackerWrapper = null
            mMotionPauseDetector.clear()
        }
    }

    /**
     * Forwards only to an OplusBaseSwipeUpHandler. Other handler types are ignored.
     */
    fun endAppTransition() {
        LogUtils.i("", TAG, "endAppTransition")
        (mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.endAppTransition()
    }

    /**
     * Ends the current gesture as a fling toward home, with negative fling-threshold velocity and
     * empty points. It records whether the simulated slide came from home or back.
     */
    fun forceToHome(isFromHome: Boolean = true) {
        val deferredDown = mInteractionHandler == null
        val recentsAnimationRunning = mTaskAnimationManager.isRecentsAnimationRunning
        LogUtils.i(
            TAG,
            "forceToHome mInteractionHandler == null : $deferredDown, , isFromHome: $isFromHome, isRecentsAnimationRunning: $recentsAnimationRunning"
        )
        // isFromHome defaults to true, so the no-argument call is marked as SIMULATE_FROM_HOME.
        val from = if (isFromHome) SimulateSource.SIMULATE_FROM_HOME else SimulateSource.SIMULATE_FROM_BACK
        mInteractionHandler?.setIsSimulateSlideFromHome(from)
        mInteractionHandler?.onGestureEnded(
            -resources.getDimension(R.dimen.quickstep_fling_threshold_speed),
            PointF(),
            PointF(),
            true, true, false, false
        )
        // With no handler, the gesture was still deferred. A running animation is finished
        // directly; otherwise the recents animation is cancelled through the WM shell (except on
        // RLM devices) and the animation count is reset.
        if (mInteractionHandler == null) {
            if (mTaskAnimationManager.isRecentsAnimationRunning) {
                mTaskAnimationManager.finishRunningRecentsAnimation(true)
            } else {
                // RLM devices skip only the shell cancel. The count reset below still runs.
                if (AppFeatureUtils.isRLMDevice().not()) {
                    mTaskAnimationManager.cancelRecentsAnimationByWmShell()
                }
                // Runs in both the RLM and non-RLM case whenever no animation was running.
                OplusBaseTaskAnimationManager.cleanRecentsAnimaitonCount()
            }
        }
    }

    /**
     * Same shape as forceToHome, but ends the gesture toward overview and runs the wallpaper depth
     * animation. No simulate source is set here.
     */
    fun forceToOverView() {
        LogUtils.i(
            "",
            TAG,
            "forceToOverView mInteractionHandler == null : ${mInteractionHandler == null}, isRecentsAnimationRunning: ${mTaskAnimationManager.isRecentsAnimationRunning}"
        )
        mInteractionHandler?.onGestureEnded(
            -resources.getDimension(R.dimen.quickstep_fling_threshold_speed),
            PointF(),
            PointF(),
            true, false, true, false
        )
        // This is called even with a null handler. The method itself checks that the created
        // activity is a Launcher.
        wallpaperBlurEnableWithAnimation()
        if (mInteractionHandler == null) {
            if (mTaskAnimationManager.isRecentsAnimationRunning) {
                mTaskAnimationManager.finishRunningRecentsAnimation(true)
            } else {
                if (AppFeatureUtils.isRLMDevice().not()) {
                    mTaskAnimationManager.cancelRecentsAnimationByWmShell()
                }
                OplusBaseTaskAnimationManager.cleanRecentsAnimaitonCount()
            }
        }
    }

    /**
     * Exposes the handler built in startTouchTrackingForWindowAnimation. It is null until the
     * window animation starts.
     */
    override fun getInteractionHandler(): AbsSwipeUpHandler<*, *, *>? {
        return mInteractionHandler
    }

    /**
     * Returns false when there is no handler or it is not an OplusBaseSwipeUpHandler.
     */
    fun isOpenAnimNotRunning(): Boolean {
        return (mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.isOpenAnimNotRunning() ?: false
    }

    /**
     * Lets the handler take over a DOWN that arrives while the previous gesture's recents end
     * target is still pending. The return value tells whether it did.
     */
    override fun handleActionDownInRecentEndTarget(
        lastConsumer: InputConsumer?,
        prevGestureState: GestureState?,
        ev: InputEvent?,
        isCreatedOverviewConsumer: Boolean
    ): Boolean {
        // The handler needs the last consumer, the previous gesture and the event; without any
        // of them there is nothing it can take over.
        if (lastConsumer == null || prevGestureState == null || ev == null) {
            return false
        }
        // The result is null when the handler is missing or of another type, and the elvis
        // operator then turns it into false.
        val cb =
            (mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.handleActionDownInRecentEndTarget(
                lastConsumer,
                prevGestureState,
                ev,
                isCreatedOverviewConsumer
            )
        return cb ?: false
    }


    /**
     * The handler is only told it is dragging after one of the window-move slops has passed.
     * Before that, even a true argument is sent as false.
     */
    override fun notifyDragging(dragging: Boolean) {
        if (mInteractionHandler !is OplusBaseSwipeUpHandler<*, *, *>) {
            return
        }
        (mInteractionHandler as OplusBaseSwipeUpHandler<*, *, *>)
            .notifyDragging((mPassedWindowMoveSlop || mOplusPassedPilferWindowMoveSlop) && dragging)
    }

    /**
     * Forces the input monitor to pilfer pointers when a non-transient taskbar is shown and the
     * gesture is not a three-finger gesture. In every path, the base notifyGestureStarted runs
     * exactly once.
     */
    override fun notifyGestureStarted(isLikelyToStartNewTask: Boolean, isForceToHome: Boolean) {
        if (mInteractionHandler != null) {
            // If the gesture state is not an OplusGestureState, only the base method runs, with no
            // pilfering.
            val gestureState =
                (mGestureState as? OplusGestureState?) ?: return super.notifyGestureStarted(
                    isLikelyToStartNewTask,
                    isForceToHome
                )
            // 任务栏存在时，强制拦截触摸事件
            if (gestureState.isTaskbarPresent && !TaskbarUtils.isTransientTaskbar() && !mGestureState.isThreeFingerGesture) {
                // When the gesture nav bar is hidden and the taskbar is stashed, pilfering is
                // skipped and only the base method runs.
                if (NavigationController.INSTANCE.get().isGestureNavbarHidden) {
                    if (!NavigationController.INSTANCE.get().isGestureNavbarHidden) {
                        return super.notifyGestureStarted(isLikelyToStartNewTask, isForceToHome)
                    }
                    if (gestureState.isTaskbarStashed) { // 任务栏处于隐藏态
                        return super.notifyGestureStarted(isLikelyToStartNewTask, isForceToHome)
                    }
                }
                // Monkey test runs skip the forced pilfer, so input keeps reaching the app.
                if (!PackageOTestFilterStrategy.isUserMonkey()) {
                    LogUtils.d(
                        "",
                        TAG,
                        "notifyGestureStarted: taskbar is present, so we force pilfer pointers"
                    )
                    mInputMonitorCompat?.forcePilferPointers()
                }
            }
        }
        // Also reached when there is no handler, since the pilfer logic needs one.
        super.notifyGestureStarted(isLikelyToStartNewTask, isForceToHome)
    }

    /**
     * Reacts to this consumer being replaced. A same-type replacement keeps the recents animation
     * and only removes the invalid task; other types cancel the invalid animation and may end the
     * recents animation according to type bits.
     */
    override fun onConsumerHasBeenSwitched(switchedConsumer: InputConsumer) {
        // Same-type switches return early, so the finish logic for other consumer types below does
        // not run.
        if (type == switchedConsumer.type) {
            // If removal fails or there is no suitable handler, the flag stops
            // onInteractionGestureFinished from posting its own cancel of the invalid animation.
            if ((mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.removeInvalidAnimationTask() != true) {
                mInterceptCancelInvalidAnimationTask = true
            }
            return
        }
        // 过程中需要切态之前，打段cancel态的anim
        (mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.cancelInvalidAnimation()
        // The two checks are exclusive. If bit 0x2 is set, the recents animation is finished only
        // if needed. Otherwise, bit 0x2000000 forces it to finish. If neither bit is set, only the
        // invalid animation is cancelled.
        if ((switchedConsumer.type and 2) == 2) {
            // Stop the recents animation if it's already running before the consumer has changed
            (mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.finishRecentAnimationIfNeed()
        } else if ((switchedConsumer.type and 0x2000000) == 0x2000000) {
            (mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.forceFinishRecentAnimation()
        }
    }

    /**
     * Clean-up when the gesture ends. It unhides task views first, then runs the base teardown,
     * then releases the handler's objects. The invalid-animation cancel is posted last unless a
     * same-type switch intercepted it.
     */
    public override fun onInteractionGestureFinished() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "onInteractionGestureFinished: $mInterceptCancelInvalidAnimationTask " +
                        "handler:" + mInteractionHandler?.hashCode()
            )
        }
        // Only an OplusLauncherSwipeHandlerV2Impl gets the unhide, release and cancel steps. For
        // other handlers, only the base call and the flag reset run.
        val swipeRecentsView = (mInteractionHandler as? OplusLauncherSwipeHandlerV2Impl?)
        (swipeRecentsView?.recentsView as? OplusRecentsViewImpl<*, *>?)?.setTaskViewHiddenIfNeeded(false)
        ActiveGestureLog.INSTANCE.addLog("onInteractionGestureFinished: ${mInteractionHandler?.toString()}")
        // The base teardown runs before releaseObject, so the handler is still intact while the
        // base class finishes with it.
        super.onInteractionGestureFinished()
        isTouchHandling = false
        // releaseObject runs after the base teardown, so the handler is released only after the
        // base class has finished with it.
        swipeRecentsView?.releaseObject()
        if (!mInterceptCancelInvalidAnimationTask) {
            swipeRecentsView?.postCancelInvalidAnimation()
        }
    }

    /**
     * Both recents callbacks clear the auto-rotate helper's start-recents flag, which
     * startTouchTrackingForWindowAnimation set. The cancel also clears any motion pause state.
     */
    override fun onRecentsAnimationCanceled(thumbnailDatas: HashMap<Int, ThumbnailData>) {
        mMotionPauseDetector.clear()
        SystemAutoRotateHelper.INSTANCE.get().setMIsStartRecents(false)
    }

    /**
     * Reached through the addListener(this) at the end of startTouchTrackingForWindowAnimation.
     */
    override fun onRecentsAnimationStart(
        controller: RecentsAnimationController?,
        targets: RecentsAnimationTargets?
    ) {
        SystemAutoRotateHelper.INSTANCE.get().setMIsStartRecents(false)
    }

    /**
     * The listener and auto-rotate flag are only touched when callbacks exist, so calling this
     * with no animation does nothing beyond the base method.
     */
    override fun removeListener() {
        super.removeListener()
        if (mActiveCallbacks != null) {
            SystemAutoRotateHelper.INSTANCE.get().setMIsStartRecents(false)
            mActiveCallbacks.removeListener(this)
        }
    }

    /**
     * Returns true only when the base logic wants to start, the consumer is not deferring and no
     * special scene holds. The custom path below needs the opposite deferral condition, so for a
     * given state at most one of the two applies.
     */
    override fun shouldStartTouchTrackingForWindowAnimation(isDeferredDownTarget: Boolean): Boolean {
        mIsExpectStartWindowAnimOfNativeLogic = isDeferredDownTarget
        // For example, with isDeferredDownTarget true, mIsOplusDeferredDownTarget false and no
        // special scene, this returns true and the base logic starts the animation.
        return isDeferredDownTarget && !mIsOplusDeferredDownTarget && !inSpecialScene()
    }

    /**
     * Starts the window animation on the custom path once the finger has moved far enough from
     * mDownPos, or at once for a simulated event. It then records that the pilfer slops are
     * passed.
     */
    override fun startTouchTrackingForWindowAnimationCustomize(event: MotionEvent) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "startTouchTrackingForWindowAnimationCustomize; " +
                        "${mIsOplusDeferredDownTarget}-" +
                        "${mOplusPassedPilferInputSlop}-" +
                        "${mIsExpectStartWindowAnimOfNativeLogic}"
            )
        }
        // All three conditions are needed: deferral or a special scene, no prior start by this
        // path, and a base logic that still wants to start.
        if ((mIsOplusDeferredDownTarget || inSpecialScene()) && !mOplusPassedPilferInputSlop && mIsExpectStartWindowAnimOfNativeLogic) {
            val dragEventType = EventType.NORESOPONSE_SWIPE_UP_TO_LAUNCHER
            OplusTracker.trackBegin(dragEventType)
            // For example, moving 3 px across and 4 px down gives a squared distance of 9 + 16 =
            // 25, which is then compared with mOplusSquaredTouchSlop.
            val squaredTouchSlop = Utilities.squaredHypot(
                mLastPos.x - mDownPos.x, mLastPos.y - mDownPos.y
            )
            // Simulated events skip the distance check entirely.
            if (squaredTouchSlop >= mOplusSquaredTouchSlop
                || OplusSimulateEventUtil.isSimulateEvent(event)
            ) {
                startTouchTrackingForWindowAnimation(event.eventTime, event)
                // The start displacement is captured only the first time. Later displacements are
                // measured from this point, and getMaxDisplacement gets mOplusPilferTouchSlop as
                // its second argument.
                if (!mOplusPassedPilferWindowMoveSlop) {
                    mOplusPassedPilferWindowMoveSlop = true
                    mStartDisplacement = getMaxDisplacement(
                        getDisplacement(event),
                        mOplusPilferTouchSlop
                    )
                }
                // Set after the start, so later calls skip the whole block through the check on
                // this flag.
                mOplusPassedPilferInputSlop = true
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "startTouchTrackingForWindowAnimationCustomize, startTouchTracking for: " +
                                " squaredHypot: " + squaredTouchSlop + ", " + mOplusPassedPilferWindowMoveSlop + "-" + mOplusPassedPilferInputSlop
                    )
                }
            } else {
                // Below the threshold, the tracking begun above ends with a reason string, and the
                // next event tries again.
                OplusTracker.trackEnd(
                    dragEventType,
                    "startTouchTrackingForWindowAnimationCustomize: passed slop < 3dp"
                )
            }
        }
    }

    /**
     * @param forceToHome
     * true:强制回桌面并可配置回桌面是否采用多任务模糊动画
     */
    fun startWindowAnimation(forceToHome: Boolean = false) {
        // The flag is stored before the start, so the wallpaper blur check inside the start path
        // sees this call's value. The start uses the current wall-clock time and no event, which
        // also skips the orientation request and reduce-region checks.
        forceToHomeForInterruptScene = forceToHome
        startTouchTrackingForWindowAnimation(System.currentTimeMillis(), null)
        notifyGestureStarted(false, forceToHome)
    }

    fun preStopCamera() {
        // The camera id and the command name are passed as they stand. The command is looked up by
        // name at run time.
        val cameraIds = intArrayOf(7)
        // If CMD_PRE_CLOSE doesn't resolve, valueOf throws IllegalArgumentException, which is
        // logged, and nothing is sent.
        try {
            val cmd = IOplusCameraManager.Cmd.valueOf("CMD_PRE_CLOSE")
            OplusCameraManager.getInstance()
                .sendOplusExtCamCmd(LauncherApplication.getAppContext(), cmd, cameraIds)
        } catch (e: IllegalArgumentException) {
            LogUtils.e(TAG, "preStopCamera Invalid command")
        }
    }

    /**
     * Starts or continues the recents animation for this gesture and wires a new swipe handler to
     * it. First it refuses to start while an earlier launch, back or close animation is in a state
     * it cannot interrupt.
     */
    override fun startTouchTrackingForWindowAnimation(touchTimeMs: Long, event: MotionEvent?) {
        val launcher = mGestureState.rawActivityInterface.createdActivity
        // 支持打断动画时，或负一屏可见的白天鹅设备上，需等待前序动画就绪
        if (OplusAnimManager.supportInterruption() ||
            ((launcher as? Launcher)?.isAssistantScreenVisible == true && UiConfig.isWhiteSwan())
        ) {
            // The minimum gap since the last app start is 400 on level B or B+ configurations and
            // 300 otherwise. The same AnimSeqTimeStamp clock measures both.
            val elapseTime = if (LauncherAnimConfig.isLevelBOrBPlus()) 400L else 300L
            // A too-early start resets the last-start stamp and aborts. The next attempt is then
            // measured from the reset.
            if (AnimSeqTimeStamp.getTimeGapToLastStartAppTime() < elapseTime) {
                AnimSeqTimeStamp.resetLastStartAppTime()
                LogUtils.i(TAG, "not startRecentsActivity CAUSE pre-anim not ready!: ")
                val type = EventType.NORESOPONSE_SWIPE_UP_TO_LAUNCHER
                val messageForceStop = "not startRecentsActivity CAUSE pre-anim not ready!:"
                OplusTracker.trackEnd(type, messageForceStop)
                return
            }
            val timeGapToLastStartRecentRemoteAnim =
                AnimSeqTimeStamp.getTimeGapToLastRecentLaunchRemoteAnimStart()
            // Also aborts when a recents-launched remote animation started less than 120 before,
            // by the same AnimSeqTimeStamp measure.
            if (timeGapToLastStartRecentRemoteAnim < 120) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "not startRecentsActivity CAUSE recent launch remote to compose gap: " +
                                timeGapToLastStartRecentRemoteAnim
                    )
                }
                val type = EventType.NORESOPONSE_SWIPE_UP_TO_LAUNCHER
                val messageForceStop =
                    "not startRecentsActivity CAUSE recent launch remote to compose gap:"
                OplusTracker.trackEnd(type, messageForceStop)
                return
            }
            // When swipe-up is forbidden, it is re-enabled and this attempt aborts, so a later
            // attempt can go through.
            if (OplusAnimManager.getAnimController().forbidSwipeUp()) {
                LogUtils.i(TAG, "forbidSwipeUp. Waiting for transition finish.")
                OplusAnimManager.getAnimController().enableSwipeUp()
                OplusTracker.trackEnd(
                    EventType.NORESOPONSE_SWIPE_UP_TO_LAUNCHER,
                    "forbidSwipeUp. Waiting for transition finish."
                )
                return
            }
        }
        // A running back animation aborts the start, unless an opening animation is in progress.
        // In that case the close animations are cancelled except the spring, and the start goes
        // on.
        val appTransitionManager = (launcher as? Launcher)?.appTransitionManager
        if (appTransitionManager?.isBackAnimationRunning == true) {
            LogUtils.i(TAG, "backAnima. stop back anima")
            if (!OplusAnimManager.getAnimController().isOpeningAnim()) {
                (launcher as Launcher).appTransitionManager.stopBackAnimationRunning()
                val type = EventType.NORESOPONSE_SWIPE_UP_TO_LAUNCHER
                val messageForceStop = "backAnima. stop back anima"
                OplusTracker.trackEnd(type, messageForceStop)
                return
            } else {
                (launcher as Launcher).appTransitionManager.appCloseAnimRecord?.animatorSet?.cancelAllAnimExceptSpringAnim()
            }
        }
        // With a client animation proxy, the running close record comes from the integration
        // manager. Otherwise it comes from the launcher's transition manager.
        val appCloseAnimRecord = if (mGestureState.clientAnimProxy != null) {
            IntegrationRemoteAnimManager.INSTANCE.get().runningCloseAnimRecord
        } else {
            (launcher as? Launcher)?.appTransitionManager?.appCloseAnimRecord
        }
        // A close animation whose rect spring is reversing toward open is left running. Otherwise
        // every animation except the spring is cancelled, so the gesture can take over from the
        // spring.
        if (appCloseAnimRecord != null && appCloseAnimRecord.isRectFSpringAnimRunning) {
            val animatorSet = appCloseAnimRecord.animatorSet
            val springAnim = animatorSet?.getRectFSpringAnim()
            val isReverseToOpen = springAnim?.isReverseToOpen()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "handleNormalGestureEnd, appCloseAnimRecord: $appCloseAnimRecord, isReverseToOpen: ${isReverseToOpen}"
                )
            }
            if (isReverseToOpen == true) {
                LogUtils.d(TAG, "handleNormalGestureEnd, delay end closing anim until connecting")
            } else {
                appCloseAnimRecord.animatorSet?.cancelAllAnimExceptSpringAnim()
            }
        }
        // Early returns above happen before this trace begins. The reduce-region return below ends
        // both open sections.
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "startTouchTrackingForWindowAnimation")
        // Read once here. It decides whether to start a new animation now or continue the running
        // one after the handler is built.
        val alreadyInRecents = mTaskAnimationManager.isRecentsAnimationRunning
        val launcherStarted = (launcher as? Launcher)?.appTransitionManager?.isPreStartAnimRunning
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "",
                TAG,
                "startTouchTrackingForWindowAnimation(), isRecentsAnimRunning=" + alreadyInRecents
                        + ", mIsDeferredDownTarget=" + mIsDeferredDownTarget + ", isStarted=" + launcher?.isStarted
                        + " , isPreStartAnimRunning= " + launcherStarted
            )
        }
        RecentsViewAnimUtil.setInGoRecentsAnim(true)
        ActiveGestureLog.INSTANCE.addLog("startRecentsAnimation")
        LauncherBooster.getCpu().enterSchedAssistScene()
        // Starts a new recents animation only when none is running.
        if (!alreadyInRecents) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "startTouchTrackingForWindowAnimation#startRecentsAnimation"
            )
            // On tablets, the launcher's orientation is locked before the animation starts. The
            // else branch at the end locks it again.
            if (AppFeatureUtils.isTablet() && launcher != null) {
                launcher.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
            }
            (mGestureState as? OplusGestureState?)?.setFirstStartTouchTracking(true)
            // Orientation is only requested for real touch events. startWindowAnimation passes a
            // null event.
            event?.let { SystemAutoRotateHelper.INSTANCE.get().requestOrientation(3, mGestureState.runningTask?.topTask?.topActivityInfo) }
            ScreenUtils.requestScreenRotationLockState(true)
            // A touch outside the reduce region returns here before the animation or any handler
            // is created. It first ends both trace sections begun above.
            if (event?.let { MistouchTracker.isNotTouchInReduceRegion(it.x, it.y) } == true) {
                LogUtils.d(TAG, "not in reduce region")
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return
            }
            // In game mode with injection forbidden, pointers are pilfered so that the game no
            // longer receives the swipe.
            if (AppFeatureUtils.getForbidInjectEventInGameMode() && NavigationController.INSTANCE.get().isGameMode) {
                mInputMonitorCompat?.forcePilferPointers()
            }
            // The gesture id is added to the overview intent. Without an overview intent, no
            // animation is started and mActiveCallbacks keeps its old value.
            mGestureState?.overviewIntent?.let { intent ->
                intent.putExtra(
                    "INTENT_EXTRA_LOG_TRACE_ID",
                    mGestureState.gestureId
                )
                // The returned callbacks become the target for the handler, this consumer and the
                // cleanup handler.
                mActiveCallbacks = mTaskAnimationManager.startRecentsAnimation(mGestureState, intent, null)
                wallpaperBlurEnableWithAnimation()
            }
            // Cleared again by this class's onRecentsAnimationStart, onRecentsAnimationCanceled
            // and removeListener.
            SystemAutoRotateHelper.INSTANCE.get().setMIsStartRecents(true)
            DisplayUtils.isRemoteAnimationRunning = true
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)//startTouchTrackingForWindowAnimation#startRecentsAnimation
        }
        // A new handler is built for every start. It copies this consumer's flexible-window flag
        // when it is an OplusBaseSwipeUpHandler.
        mInteractionHandler =
            mHandlerFactory.newHandler(mGestureState, touchTimeMs)
                ?.apply { (this as? OplusBaseSwipeUpHandler<*, *, *>)?.newOtherActivityConsumeForFlexibleWindow = this@OplusOtherActivityInputConsumer.newOtherActivityConsumeForFlexibleWindow }
        (mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.onClientProxySettled()
        // The two-finger flag comes from the DOWN event's classification.
        mInteractionHandler?.setIsTwoFingerSwipeUp(isTwoFingerSwipeUp)
        TaskViewUtils.postEndLaunchTaskRunnable()
        // For a new animation, the handler is registered on the new callbacks here. A continued
        // animation registers it in the branch below instead.
        if (!alreadyInRecents) {
            if (event?.let { MistouchTracker.isNotTouchInReduceRegion(it.x, it.y) } == true) {
                LogUtils.d(TAG, "not in reduce region")
            } else {
                mActiveCallbacks?.addListener(mInteractionHandler)
            }
        }
        // When the handler ends the gesture, this consumer's onInteractionGestureFinished runs.
        mInteractionHandler.setGestureEndCallback { onInteractionGestureFinished() }
        (mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.mInputConsumerProxy?.setRecentsAnimationInputConsumerCallback(
            null
        )
        // Pauses found by the base motion pause detector go to the new handler.
        mMotionPauseDetector.setOnMotionPauseListener(mInteractionHandler.getMotionPauseListener())
        mInteractionHandler.initWhenReady()
        (mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.runOnceOnNonPendingApplyLoadPlan {
            hideTaskViewIfNeeded()
        }
        (mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.recentsView?.let { recentsView ->
            (recentsView as? OplusRecentsViewImpl<*, *>)?.let { oplusRecentsView ->
                oplusRecentsView.setUseLooseTiltAngleThreshold(
                    (mGestureState as? OplusGestureState?)?.let { mOState -> !mOState.continueLastTaskRecents && mOState.isPreviousGestureToNewOrLastTask }
                        ?: false
                )
            }
        }
        // A cancel that an earlier finishTouchTracking posted is dropped, so it cannot end the
        // animation this gesture now owns.
        mMainThreadHandler.removeCallbacks(mCancelRecentsAnimationRunnable)
        (mInteractionHandler?.recentsView as? OplusRecentsViewImpl<*, *>)?.booster?.setIsGestureRunning(true)
        // Marks one gesture as in progress with the animation controller, using the current
        // gesture state.
        OplusAnimManager.getAnimController()
            .setOnceGestureProcessing(mGestureState as? OplusGestureState)
        // Continuing keeps the running animation. The cleanup handler is detached so that it does
        // not finish the animation this gesture continues.
        if (alreadyInRecents) {
            (mGestureState as? OplusGestureState?)?.setFirstStartTouchTracking(false)
            mActiveCallbacks =
                mTaskAnimationManager.continueRecentsAnimation(mGestureState)
            // Removing the cleanup handler before adding the new handler stops a pending
            // FinishImmediatelyHandler from finishing the continued animation.
            mActiveCallbacks?.removeListener(mCleanupHandler)
            mActiveCallbacks?.addListener(mInteractionHandler)
            mTaskAnimationManager.notifyRecentsAnimationState(mInteractionHandler)
            // A new task is considered likely only with no panoramic window and when the gesture
            // does not continue the last task's recents.
            val isLikelyToStartNewTask =
                !PanoramaUtil.hasPanoramicWindow() && (mGestureState as? OplusGestureState)?.continueLastTaskRecents != true
            notifyGestureStarted(isLikelyToStartNewTask, false)
        } else {
            if (AppFeatureUtils.isTablet() && launcher != null) {
                launcher.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
            }
        }
        // Registered in both branches, so the auto-rotate flag is cleared on every start or cancel
        // of this animation.
        mActiveCallbacks?.addListener(this)
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)//startTouchTrackingForWindowAnimation
    }

    /**
     * Ends the gesture on UP or CANCEL. Past the slop with a started handler, it ends the gesture
     * with a velocity or cancels it. Otherwise it restores state and winds the recents animation
     * down. In every path, the tracker and mistouch state are released.
     */
    override fun finishTouchTracking(ev: MotionEvent?) {
        // Handlers of other types get only the base behaviour plus clearing the remote-animation
        // flag. The velocity tracker is not released on this path.
        if (mInteractionHandler !is OplusBaseSwipeUpHandler<*, *, *>) {
            super.finishTouchTracking(ev)
            DisplayUtils.isRemoteAnimationRunning = false
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "",
                TAG, "finishTouchTracking(), mPassedWindowMoveSlop=" + mPassedWindowMoveSlop + ", " +
                        "mOplusPassedPilferWindowMoveSlop = " + mOplusPassedPilferWindowMoveSlop + "," +
                        " mInteractionHandler null ? " + (mInteractionHandler == null) +
                        ", action=" + ev?.actionMasked + ", hasGestureStart=" +
                        mInteractionHandler?.hasGestureStart() + ", detectInfo=" + mMotionPauseDetector?.detectInfo
            )
        }
        // A pending float-window dodge must not run after the finger lifts.
        OplusExecutors.UI_HELPER_EXECUTOR.handler.removeCallbacks(
            FlexibleWindowReflectManager.floatWindowDodgeRunnable
        )
        // The handler is told dragging stopped before it gets its end state.
        notifyDragging(false)
        val traceToken =
            TraceHelper.beginSection("OtherActivityInputConsumer.UP", 4)
        // A simulated event counts as past the slop, like a real drag past either window-move
        // slop.
        if ((mPassedWindowMoveSlop || mOplusPassedPilferWindowMoveSlop
                    || OplusSimulateEventUtil.isSimulateEvent(ev))
            && mInteractionHandler != null
            && mInteractionHandler.hasGestureStart()
        ) {
            // A CANCEL passed this check cancels the gesture instead of flinging.
            if (ev!!.actionMasked == MotionEvent.ACTION_CANCEL) {
                mInteractionHandler.onGestureCancelled()
            } else {
                if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                    if (OplusSimulateEventUtil.isSimulateEventToOverview(ev)) {
                        mInteractionHandler.initUseRecordXState(true)
                    }
                }
                // With an argument of 1, velocities are in pixels per millisecond.
                mVelocityTracker.computeCurrentVelocity(1)
                val xVelocity = mVelocityTracker.getXVelocity(mActivePointerId)
                val yVelocity = mVelocityTracker.getYVelocity(mActivePointerId)
                // A right-edge bar uses X velocity and a left-edge bar uses negated X velocity, so
                // that the swipe away from that edge has the same sign. For example, xVelocity=2
                // on a left edge gives -2. Bottom bars use Y velocity.
                val velocity = when {
                    mNavBarPosition.isRightEdge -> xVelocity
                    mNavBarPosition.isLeftEdge -> -xVelocity
                    else -> yVelocity
                }
                // Displacement is measured from mStartDisplacement, which the custom start path
                // may have moved.
                mInteractionHandler.updateDisplacement(getDisplacement(ev) - mStartDisplacement)
                (mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.let { oplusHandler ->
                    mVTrackerWrapper?.let { oplusHandler.setWrapperVelocity(it.getWrapperVelocity()) }
                    // Simulated events first record whether they came from the home key or the
                    // back key, then end at home or overview with fixed negative fling velocity
                    // and empty points.
                    if (OplusSimulateEventUtil.isSimulateEvent(ev)) {
                        when {
                            OplusSimulateEventUtil.isSimulateEventFromHomeKey(ev) -> {
                                oplusHandler.setIsSimulateSlideFromHome(
                                    SimulateSource.SIMULATE_FROM_HOME
                                )
                            }

                            OplusSimulateEventUtil.isSimulateEventFromBackKey(ev) -> {
                                oplusHandler.setIsSimulateSlideFromHome(
                                    SimulateSource.SIMULATE_FROM_BACK
                                )
                            }
                        }
                        // A simulated event that targets neither home nor overview only records
                        // its source. It does not end the gesture here.
                        if (OplusSimulateEventUtil.isSimulateEventToHome(ev)) {
                            oplusHandler.onGestureEnded(
                                -resources.getDimension(R.dimen.quickstep_fling_threshold_speed),
                                PointF(),
                                PointF(),
                                PointF(), true
                            )
                        } else if (OplusSimulateEventUtil.isSimulateEventToOverview(ev)) {
                            // The overview end waits until the handler has no pending apply-load
                            // plan.
                            oplusHandler.runOnceOnNonPendingApplyLoadPlan {
                                oplusHandler.onGestureEnded(
                                    -resources.getDimension(R.dimen.quickstep_fling_threshold_speed),
                                    PointF(),
                                    PointF(),
                                    PointF(), false, true
                                )
                            }
                        }
                    } else {
                        // Real gestures pass the chosen velocity, both velocity components, and
                        // the tracked down and last positions.
                        oplusHandler.onGestureEnded(
                            velocity, PointF(xVelocity, yVelocity), mDownPos, mLastPos
                        )
                    }
                    // The mistouch interceptor learns the end target right after the handler
                    // decided it.
                    MistouchTracker.interceptor.onGestureEnded(oplusHandler.getEndTarget())
                    // The proxy's callback is cleared when the window animation starts. Here it is
                    // set to clean the handler's input consumer.
                    oplusHandler.mInputConsumerProxy?.setRecentsAnimationInputConsumerCallback {
                        oplusHandler.cleanInputConsumer()
                    }
                }
                ActiveGestureLog.INSTANCE.addLog(
                    "finishTouchTracking: [velocity=$velocity,velocityX=$xVelocity,velocityY=$yVelocity],detectInfo=" + mMotionPauseDetector?.detectInfo
                )
            }
        } else {
            (mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.let { handler ->
                handler.restoreStateIfNeed()
            }
            // With shell transitions, a running animation is finished now, toward recents only for
            // the flexible-window consumer. If none runs yet, the cleanup handler is attached and
            // will finish it as soon as it starts.
            if (TaskAnimationManager.ENABLE_SHELL_TRANSITIONS) {
                if (mActiveCallbacks != null && mInteractionHandler != null) {
                    if (mTaskAnimationManager.isRecentsAnimationRunning) {
                        mTaskAnimationManager.finishRunningRecentsAnimation(
                            newOtherActivityConsumeForFlexibleWindow
                        )
                    } else {
                        // toRecents and postTime are set before the handler is attached, so it
                        // reads the values for this gesture.
                        mCleanupHandler.toRecents = newOtherActivityConsumeForFlexibleWindow
                        mCleanupHandler.postTime = System.currentTimeMillis()
                        mActiveCallbacks.addListener(mCleanupHandler)
                    }
                }
            }
            // Simply finish the ongoing transition.
            onConsumerAboutToBeSwitched()
            // Runs the local teardown, including the invalid-animation cancel, before any recents
            // cancel below.
            onInteractionGestureFinished()
            // Any recents animation still tracked by the manager is cancelled if needed.
            mTaskAnimationManager.cancelRecentsAnimationIfNeed()
            mMainThreadHandler.removeCallbacks(mCancelRecentsAnimationRunnable)
            // The runnable is removed first. It may then run at once if the helper reported a
            // failure that finishes first, and it is posted again with a 100 ms delay in both
            // cases.
            if (finishRecentsAnimImmediately) {
                mCancelRecentsAnimationRunnable.run()
            }
            mMainThreadHandler.postDelayed(mCancelRecentsAnimationRunnable, 100)
            DisplayUtils.isRemoteAnimationRunning = false
            ActiveGestureLog.INSTANCE.addLog("finishTouchTracking")
        }
        // Reached on every path for Oplus handlers. The velocity tracker is recycled and nulled,
        // so later events are ignored by onMotionEvent's first check.
        mVelocityTracker.recycle()
        mVelocityTracker = null
        mVTrackerWrapper = null
        mMotionPauseDetector.clear()
        // Any mistouch DOWN held for injection is released, and the mistouch state ends with the
        // gesture.
        MistouchTracker.interceptor.releaseMisTouchInjectDown()
        MistouchTracker.interceptor.setMisTouchState(false)
        TraceHelper.endSection(traceToken)
        isTouchHandling = false
    }

    /**
     * Each event goes through these stages: forbid-swipe injection, velocity tracking, per-action
     * bookkeeping and early exits, the intercept helper, mistouch DOWN and MOVE interception,
     * dropping while in mistouch, pointer injection, and finally the base consumer.
     */
    override fun onMotionEvent(ev: MotionEvent?) {
        // A null tracker means touch tracking already finished. Events are then ignored until a
        // new consumer exists.
        if (mVelocityTracker == null || ev == null) {// mVelocityTracker已经被 recycle 清空
            isTouchHandling = false
            return
        }
        // 判断是否需要拿掉奇奇怪怪的事件
        val misTouchInterceptor = MistouchTracker.interceptor
        // When needForbidSwipe holds and no touch is being handled, the event goes only to the
        // intercept helper and never to the base class.
        if (MistouchTracker.needForbidSwipe(ev) && !isTouchHandling) {
            OplusInputInterceptHelper.INSTANCE.get()
                .interceptAndInjectMotionEvent(
                    ev,
                    mPassedMinimumMoveSlop,
                    mSquaredMinimumTouchSlop,
                    true,
                    misTouchInterceptor.isMisTouchInjectDownValid(),
                    mInteractionHandler,
                    mGestureState?.runningTask?.topTask?.topActivity?.packageName ?: mGestureState?.runningTask?.topTask?.baseActivity?.packageName
                )
            return
        }
        // Velocity is recorded before any filtering below, so even dropped events shape the end
        // velocity.
        mVTrackerWrapper?.onMotionEvent(ev)
        mVelocityTracker.addMovement(ev)
        // Side-swipe gestures from non-mouse sources feed the line approximator. Otherwise, the
        // recents view's tilt angle is cleared.
        if (!ev.isFromSource(InputDevice.SOURCE_MOUSE) && NavigationController.INSTANCE.get()
                .isSwipeSideGesture
        ) {
            motionEventHandler.receiveEvent(ev)
        } else {
            (mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.recentsView?.let { recentView ->
                (recentView as? OplusRecentsViewImpl<*, *>?)?.setApproximateLineTiltAngle(null)
            }
        }
        // This first pass only keeps state and may return early. The second when below decides
        // what the base class sees.
        when (ev.actionMasked) {
            // In gesture navigation mode, the camera pre-close is requested on DOWN with the top
            // activity's package.
            MotionEvent.ACTION_DOWN -> {
                if (NavigationController.INSTANCE.get()
                        .calculateSpecificNavigationMode() == DisplayController.NavigationMode.NO_BUTTON
                ) {
                    OplusCameraLaunchUtil.preClose(
                        null,
                        mGestureState?.runningTask?.topTask?.topActivity?.packageName
                    )
                }
                // If recents is already animating, the drag area decides whether to inject.
                // Otherwise injection is assumed.
                if (PanoramaUtil.supportPanoramicHotAreaAvoid(this)) {
                    panoramicHotAreaAvoidZone = OplusBaseTouchInteractionService.getInstance()?.mIsPanoramicHotAreaAvoidZone == true
                    val launcher = mGestureState?.rawActivityInterface?.createdActivity
                            as? Launcher
                    panoramicDragHotAreaToInject =
                        if (mTaskAnimationManager?.isRecentsAnimationRunning == true) {
                            launcher?.appTransitionManager?.panoramicDragAreaNeedInject ?: false
                        } else {
                            true
                        }
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG,
                            "point = (${ev.x.toInt()}, ${ev.y.toInt()}) panoramicHotAreaAvoidZone = $panoramicHotAreaAvoidZone" +
                                    ", isRecentsAnimationRunning=${mTaskAnimationManager?.isRecentsAnimationRunning}" +
                                    ", panoramicDragHotAreaToInject = $panoramicDragHotAreaToInject" +
                                    ", isSystemUiExcavateDragHotArea = ${PanoramaUtil.isSystemUiExcavateDragHotArea()}"
                        )
                    }
                    // In the avoid zone, the DOWN is injected unless the system UI excavates the
                    // drag area. Either way the gesture stops here, and MOVE/UP return early while
                    // both flags stay true.
                    if (panoramicHotAreaAvoidZone && panoramicDragHotAreaToInject) {
                        if (!PanoramaUtil.isSystemUiExcavateDragHotArea()) {
                            OplusInputInjectorUtils.notifyInjectEvent(ev, null)
                        }
                        return
                    }
                }
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.GESTURE_DRAG_WINDOW)
                LauncherBooster.getGpu().requestEvent(426, DEFAULTTIME)
                // downPos is set for all DOWNs that pass the panoramic check, including ones that
                // return on the zoom check below.
                downPos.set(ev.x, ev.y)
                // 根据ZoomWindow通知的状态判断底部是否与虚拟键区域相交
                mIsZoomBottomIntersectNavZone = ZoomWindowChangeObserver.isZoomBottomIntersectNavZone(ev)
                LogUtils.i(
                    TAG, "point = (${ev.x.toInt()}, ${ev.y.toInt()}) mIsZoomBottomIntersectNavZone = $mIsZoomBottomIntersectNavZone" +
                            ", zoomBottomIntersectNavZone=${ZoomWindowChangeObserver.getZoomBottomIntersectNavZone()}, ev=$ev"
                )
                // A zoom window over the nav area stops the gesture here. The mistouch state is
                // cleared, and isTouchHandling stays false.
                if (mIsZoomBottomIntersectNavZone) {
                    mInMistouch = false
                    mHasBeenInMove = false
                    return
                }
                // Only set for a DOWN that reached this point. UP/CANCEL and finishTouchTracking
                // clear it.
                isTouchHandling = true
                isTwoFingerSwipeUp = ev.classification == MotionEvent.CLASSIFICATION_TWO_FINGER_SWIPE
            }

            // UP/CANCEL bookkeeping: release the boost and trace, decide whether to reset the zoom
            // state, and store the final tilt angle before the base class ends the gesture.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // While the panoramic flags hold, UP/CANCEL returns here, before the GPU release
                // and trace end below.
                if (PanoramaUtil.supportPanoramicHotAreaAvoid(this)) {
                    if (panoramicHotAreaAvoidZone && panoramicDragHotAreaToInject) {
                        return
                    }
                }
                // The handler's pending apply data hides task views now. With no handler, the
                // result is null and nothing happens.
                if ((mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.isNonPendingApplyData() == false) {
                    hideTaskViewIfNeeded()
                }
                LauncherBooster.getGpu().releaseEvent(426)
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_DRAG_WINDOW)
                // lastPos is this class's own copy. The base mLastPos is set in the second when.
                lastPos.set(ev.x, ev.y)
                val dx = lastPos.x - downPos.x
                val dy = lastPos.y - downPos.y
                val simulateEvent = OplusSimulateEventUtil.isSimulateEvent(ev)
                // For example, an UP 2 px from the DOWN that is not simulated leaves the flag
                // false if that distance is below ZoomWindowChangeObserver's minimum slop.
                mCleanZoomNavZone = ZoomWindowChangeObserver.isPassedMinMoveSlop(dx, dy, baseContext) || simulateEvent
                val mIsKeyBoardHiden = ZoomWindowChangeObserver.mIsKeyBoardHiden
                LogUtils.i(
                    TAG, "onMotionEvent: mIsKeyBoardHiden=$mIsKeyBoardHiden" +
                            ", mCleanZoomNavZone=$mCleanZoomNavZone, mInMistouch=$mInMistouch"
                )
                // The zoom intersection is reset only for a moved or simulated gesture that was
                // not mistouch, and only when the keyboard flag is false. The keyboard flag is
                // reset afterwards in every case.
                if (!ZoomWindowChangeObserver.mIsKeyBoardHiden && mCleanZoomNavZone && !mInMistouch) {
                    ZoomWindowChangeObserver.resetZoomBottomIntersectNavZone()
                }
                ZoomWindowChangeObserver.resetIsKeyBoardHiden()
                // The zoom check of this gesture still applies after the reset above. The UP never
                // reaches interception or the base class.
                if (mIsZoomBottomIntersectNavZone) {
                    return
                }
                (mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.let {
                    (it.recentsView as? OplusRecentsViewImpl<*, *>?)?.let { recentView ->
                        if (!ev.isFromSource(InputDevice.SOURCE_MOUSE) && NavigationController.INSTANCE.get().isSwipeSideGesture) {
                            recentView.setApproximateLineTiltAngle(motionEventHandler.approximateLineTiltAngle)
                            LogUtils.i(
                                TAG, "approximateLineTiltAngle update to ${recentView.approximateLineTiltAngle}"
                            )
                            recentView.approximateLineTiltAngleChangeListener = null
                        }
                    }
                }
                isTouchHandling = false
            }

            // MOVE bookkeeping refreshes the minimum slop flag and the live tilt angle. The
            // panoramic and zoom gates return first.
            MotionEvent.ACTION_MOVE -> {
                if (PanoramaUtil.supportPanoramicHotAreaAvoid(this)) {
                    if (panoramicHotAreaAvoidZone && panoramicDragHotAreaToInject) {
                        return
                    }
                }
                if (mIsZoomBottomIntersectNavZone) {
                    return
                }
                val simulateEvent = OplusSimulateEventUtil.isSimulateEvent(ev) // 判断是否为模拟的上滑手势触摸事件
                // A pointer that has left the event keeps the previous slop result, unless the
                // event is simulated.
                val pointerIndex = ev.findPointerIndex(mActivePointerId)
                if (pointerIndex != -1) {
                    lastPos.set(ev.getX(pointerIndex), ev.getY(pointerIndex))
                    val x = lastPos.x - downPos.x
                    val y = lastPos.y - downPos.y
                    // The check compares squared distances, so no square root is needed. For
                    // example, dx=3 and dy=5 give 34 ≥ 32, which passes with a slop of 8.
                    mPassedMinimumMoveSlop = Utilities.squaredHypot(x, y) >= mSquaredMinimumTouchSlop
                }
                if (simulateEvent) { // 模拟事件直接视为越过最小位移阈值
                    mPassedMinimumMoveSlop = true
                }
                (mInteractionHandler as? OplusBaseSwipeUpHandler<*, *, *>)?.let {
                    (it.recentsView as? OplusRecentsViewImpl<*, *>?)?.let { recentView ->
                        if (!ev.isFromSource(InputDevice.SOURCE_MOUSE) && NavigationController.INSTANCE.get().isSwipeSideGesture) {
                            recentView.setApproximateLineTiltAngle(motionEventHandler.approximateLineTiltAngle)
                        }
                    }
                }
            }
        }
        // After a gesture that switched to a new task, the intercept helper is bypassed for this
        // whole consumer.
        if (!mLastGestureToNewTask) {
            if (OplusInputInterceptHelper.INSTANCE.get()
                    .interceptAndInjectMotionEvent(ev, mPassedMinimumMoveSlop,
                        mSquaredMinimumTouchSlop,
                        true, misTouchInterceptor.isMisTouchInjectDownValid(),
                        mInteractionHandler,
                        mGestureState?.runningTask?.topTask?.topActivity?.packageName ?: mGestureState?.runningTask?.topTask?.baseActivity?.packageName
                    )
            ) {
                mInteractionHandler?.onGestureCancelled()
                isTouchHandling = false
                return
            }
        }
        // The mistouch DOWN check runs after the helper but only for fresh gestures. It sends
        // pending gesture-failure statistics and clears the mistouch flags.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            GestureFailedStatisticHelper.INSTANCE.get()
                .sendGestureFailedEventIfNeed(this)
            mInMistouch = false
            mHasBeenInMove = false
            // If the interceptor claims the DOWN, it is recorded for later injection and the base
            // class never sees it. The base positions and pointer id are still set, so later
            // displacement checks work.
            if (!forceNotInterceptEvent && misTouchInterceptor.interceptDownEvent(
                    ev.x,
                    ev.y
                )
            ) {
                OplusInputInterceptHelper.INSTANCE.get().injectWhenMisTouchDown()
                // The active pointer and base positions are set by hand because
                // super.onMotionEvent is skipped for this DOWN.
                mActivePointerId = ev.getPointerId(0)
                mDownPos.set(ev.x, ev.y)
                mLastPos.set(mDownPos)
                misTouchInterceptor.setMisTouchInjectDown(ev)
                misTouchInterceptor.setMisTouchState(true)
                return
            }
        }
        // 误触状态下丢弃除 DOWN / POINTER_DOWN / POINTER_UP 之外的事件
        if (mInMistouch && ev.actionMasked != MotionEvent.ACTION_DOWN &&
            ev.actionMasked != MotionEvent.ACTION_POINTER_DOWN &&
            ev.actionMasked != MotionEvent.ACTION_POINTER_UP
        ) {
            // Dropped events also clear touch handling. An UP or CANCEL ends the mistouch state
            // and cancels the gesture if a remote animation is running.
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v("", TAG, "in mistouch, drop action: " + ev.actionMasked)
            }
            isTouchHandling = false
            // The held DOWN is released only when the gesture ends, so it stays available during
            // the whole mistouch.
            if (ev.actionMasked == MotionEvent.ACTION_CANCEL || ev.actionMasked == MotionEvent.ACTION_UP) {
                misTouchInterceptor.releaseMisTouchInjectDown()
                misTouchInterceptor.setMisTouchState(false)
            }
            // Without this cancel, the handler would keep a remote animation running for a gesture
            // whose UP was dropped.
            if ((ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) &&
                DisplayUtils.isRemoteAnimationRunning
            ) {
                mInteractionHandler?.onGestureCancelled()
            }
            return
        }
        // Second pass for the events the base class will see. It may inject pointer events, flag
        // mistouch on the first real move, and report dragging.
        when (ev.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger cancels and injects the whole gesture, either before the pilfer
                // slop passes or when needPointerDownCancelGesture asks for it.
                if (!mPassedPilferInputSlop || needPointerDownCancelGesture()) {
                    val actionIndex = ev.actionIndex
                    // A mouse on a tablet, a second pointer inside the swipe-up region, or a
                    // previous switch to a new task all keep the gesture.
                    if (!isTabletAndFromMouse(ev) &&
                        !mDeviceState.rotationTouchHelper.isInSwipeUpTouchRegion(ev, actionIndex) &&
                        !mLastGestureToNewTask
                    ) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(
                                "",
                                TAG, "call OplusInputInterceptHelper#forceCancelGesture to " +
                                        "injectAllEvent because ACTION_POINTER_DOWN"
                            )
                        }
                        // pointerDownInjected is set so the matching POINTER_UP is also injected.
                        OplusInputInterceptHelper.INSTANCE.get().forceCancelGesture(true)
                        pointerDownInjected = true
                    }
                }

            }
            // Once a POINTER_DOWN was injected, each POINTER_UP is injected as well.
            MotionEvent.ACTION_POINTER_UP -> {
                if (pointerDownInjected) {
                    LogUtils.d(
                        "",
                        TAG,
                        "we must inject pointer up event, when pointer down event was injected"
                    )
                    // A copy is injected so that ev itself stays valid for the base class.
                    val injectDownAndUpEvents = arrayListOf(MotionEvent.obtain(ev))
                    OplusInputInjectorUtils.notifyInjectAllEvent(
                        null,
                        null,
                        injectDownAndUpEvents
                    )
                    // The list's only entry is the copy obtained above, so it is recycled here
                    // once injection returns.
                    injectDownAndUpEvents.last().recycle()
                    injectDownAndUpEvents.clear()
                }
            }

            // The mistouch check runs on the first move past mTouchSlop with the active pointer
            // present, unless interception is forced off. If the interceptor declines, it is reset
            // and the move continues normally.
            MotionEvent.ACTION_MOVE -> {
                // 确认为误触后吃掉后续事件直到抬起
                if (!mHasBeenInMove && !forceNotInterceptEvent && ev.findPointerIndex(
                        mActivePointerId
                    ) != -1 && abs(getDisplacement(ev)) > mTouchSlop
                ) {
                    // Set before the interceptor decides, so the check is not repeated on later
                    // moves.
                    mHasBeenInMove = true
                    if (misTouchInterceptor.interceptMoveEvent()) {
                        mInMistouch = true
                        return
                    } else {
                        misTouchInterceptor.reset()
                    }
                }
                // Dragging is reported only in fully gestural mode with a handler. Light
                // home-gesture animation builds always report false.
                if (ev.findPointerIndex(mActivePointerId) != -1
                    && mInteractionHandler != null && mDeviceState.isFullyGesturalNavMode
                ) {
                    // notifyDragging reports false anyway until a window-move slop passes.
                    if (AppFeatureUtils.isHomeGestureLightAnimation()) {
                        notifyDragging(false)
                    } else {
                        notifyDragging(true)
                    }
                }
            }

            // The final position is kept for the base class. The custom start path can no longer
            // run after the finger lifts.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mLastPos.set(ev.x, ev.y)
                mIsExpectStartWindowAnimOfNativeLogic = false
            }
        }
        // Only events that passed every filter above reach the base consumer.
        super.onMotionEvent(ev)
    }

    /**
     * Finishes a recents animation that starts after its gesture already ended below the slop. It
     * posts controller.finish to the main thread unless isInterceptFinish is set first.
     */
    class FinishImmediatelyHandler(private val reason: String) : RecentsAnimationCallbacks.RecentsAnimationListener {
        /**
         * Checked when the posted block runs, not when the animation starts, so setting it after
         * start but before the post runs still blocks the finish.
         */
        var isInterceptFinish = false
        /**
         * Set by finishTouchTracking from the flexible-window flag just before this listener is
         * attached.
         */
        var toRecents = false
        /**
         * The wall-clock time of attachment, used only to log how long the finish waited.
         */
        var postTime = 0L
        /**
         * Set just before controller.finish is called, so other code can tell the animation was
         * already ended here.
         */
        var alreadyFinished = false
        /**
         * Runs when the recents animation this listener was attached to starts. It posts the
         * finish to the main executor instead of calling it directly.
         */
        override fun onRecentsAnimationStart(
            controller: RecentsAnimationController,
            targets: RecentsAnimationTargets
        ) {
            LogUtils.d(TAG, "FinishImmediatelyHandler-onRecentsAnimationStart")
            // toRecents is copied at start time, so a later change to the field does not affect
            // this finish.
            val toRecents = toRecents
            Utilities.postAsyncCallback(Executors.MAIN_EXECUTOR.handler) {
                LogUtils.d(
                    TAG,
                    "finishImmediatelyHandler: $reason" +
                            ", toRecents=$toRecents" +
                            ", posted=${System.currentTimeMillis() - postTime}ms; isInterceptFinish:$isInterceptFinish"
                )
                // An interception that happens before the posted block runs skips the finish
                // entirely, and alreadyFinished stays false.
                if (isInterceptFinish) return@postAsyncCallback
                // Set before finish is called, and only on the path that actually finishes.
                alreadyFinished = true
                controller.finish(toRecents, null)
            }
        }
    }
}
