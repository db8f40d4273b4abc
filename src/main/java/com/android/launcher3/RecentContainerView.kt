/*
 * Hosts the recents panel, its clear-all panel and, where supported, a panorama layout inflated on
 * demand from a stub, and decides which component handles each touch. dispatchTouchEvent records
 * the down position and drops or consumes events according to launcher state, rotation and mouse
 * input. onInterceptTouchEvent then forces interception after a horizontal swipe past slop, or
 * asks findActiveTouchController, which gives the gesture to the top floating view or to the first
 * entry in mControllers that claims it. onTouchEvent forwards later events to that controller.
 * mControllers is empty until recreateTouchController runs, and panorama lookups return null
 * unless onFinishInflate found the stub.
 */
package com.android.launcher3

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.PointF
import android.os.Debug
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.InputDevice
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewStub
import com.android.common.config.AnimLogPrinter
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.graphics.OplusOverviewScrim
import com.android.launcher3.uioverrides.QuickstepLauncher
import com.android.launcher3.util.TouchController
import com.android.launcher3.views.ListenerView
import com.android.quickstep.touch.NormalTaskViewInterruptTouchController
import com.android.quickstep.touch.PanoramaTaskViewInterruptTouchController
import com.android.quickstep.touch.TaskViewInterruptAnimTouchController
import com.android.quickstep.uioverrides.touchcontrollers.OplusPanoramaScrollTouchController
import com.android.quickstep.uioverrides.touchcontrollers.OplusTaskViewTouchControllerImpl
import com.android.quickstep.uioverrides.touchcontrollers.controller.PanoramaSlideController
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusPanoramaLayout
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.TouchLogger
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.delegates.touch.GridTouchDelegate
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsLayoutManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.VirtualBtnToRecentContinuationHelper
import com.oplus.quickstep.views.OplusClearAllPanelView
import com.oplus.screenshot.OplusLongshotUnsupported
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Implements OplusLongshotUnsupported so that long screenshots are refused while the launcher is
 * in OVERVIEW state, as isLongshotUnsupported reports.
 */
class RecentContainerView(context: Context, attrs: AttributeSet?) : InsettableFrameLayout(context, attrs), OplusLongshotUnsupported {
    val mLauncher: com.android.launcher.Launcher = com.android.launcher.Launcher.getLauncher(context)
    /**
     * Order sets priority: findActiveTouchController asks each controller in turn and the first
     * that intercepts wins. While this is empty, only floating views can claim a gesture.
     */
    private var mControllers: Array<TouchController> = arrayOf()
    /**
     * Set by findActiveTouchController, which first resets it to null on each call; onTouchEvent
     * forwards events here whenever it is non-null.
     */
    private var mActiveController: TouchController? = null
    var mRecentView: LauncherRecentsView? = null
    /**
     * Looked up only when panorama is supported at init. ViewStub.inflate removes the stub from
     * its parent, so the parent check in getMOplusPanoramaLayout stops a second inflate.
     */
    private var panoramaLayoutStub: ViewStub? = null
    /**
     * Caches the inflated panorama layout so that later lookups return it without touching the
     * stub again.
     */
    private var shadowPanoramaLayout: OplusPanoramaLayout? = null
    val mOverviewScrim: OplusOverviewScrim = OplusOverviewScrim(this)

    // touch slop
    private var activePointerId = MotionEvent.INVALID_POINTER_ID
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private var downPos = PointF()
    /**
     * A value of -1 means there is no recorded gesture left to cancel.
     */
    private var downTime = -1L
    private var downMetaState = 0

    /**
     * Set on ACTION_DOWN when the touch lands on a panorama task view and cleared on up or cancel;
     * while true, the forced swipe interception is suppressed.
     */
    private var isTouchingPanoramaTaskView = false
    /**
     * Registered with the drag layer as a proxy touch consumer while this view is attached to a
     * window.
     */
    var taskViewInterruptAnimTouchController: TaskViewInterruptAnimTouchController? = null

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Only logs the last 10 callers for off-main-thread use; the child is still added.
            AnimLogPrinter.printLog("addView in background thread. caller=", Debug.getCallers(10), TAG)
        }
        super.addView(child, index, params)
    }

    fun clearALLPopView(animate: Boolean) {
        // Passes a fixed type mask to clearPopView, which closes every floating child matching it.
        clearPopView(109051903, animate)
    }

    fun clearPopView(type: Int, animate: Boolean) {
        // Walks from the topmost child down so that a close that removes its view does not shift
        // the indexes still to be visited.
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            if (child is AbstractFloatingView && child.isOfType(type)) {
                (child as AbstractFloatingView).close(animate)
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The scrim is drawn before the children so it sits behind them. A failure while drawing
        // the children is logged instead of being propagated.
        mOverviewScrim.draw(canvas)
        runCatching {
            super.dispatchDraw(canvas)
        }.onFailure {
            LogUtils.i(TAG, "dispatchDraw: exception $it")
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Refusing the event here refuses the whole gesture, because no child or controller sees
        // it.
        if (OplusAnimManager.getAnimController().forbidTouch()) {
            return false
        }

        if (ev != null && ev.actionMasked == MotionEvent.ACTION_DOWN) {
            activePointerId = ev.getPointerId(0)
            downPos[ev.x] = ev.y
            downTime = ev.downTime
            downMetaState = ev.metaState
        }

        val isTouchFromMouse = ev != null && ev.isFromSource(InputDevice.SOURCE_MOUSE) && AppFeatureUtils.isTablet()
        val isDraggingStateOrAnimatingToOverview = mRecentView?.isDraggingStateOrAnimatingToOverview() == true
        val shouldDrawEmptyMessageAndTaskViewEmpty =
            mRecentView?.let { it.shouldDrawEmptyMessage() && it.isTaskEmpty } == true
        // True when the launcher is not showing overview UI and no spring animation toward recents
        // is running, or when the panel is dragging or animating to overview while showing the
        // empty message with no tasks. For example, in the normal home state with
        // springAnimToRecent false, this is true and the event is refused below.
        val canDispatchTouchEvent =
            (!(mLauncher.getStateManager().state as LauncherState).overviewUi && mRecentView?.springAnimToRecent != true) ||
                (isDraggingStateOrAnimatingToOverview && shouldDrawEmptyMessageAndTaskViewEmpty)

        if (LogUtils.isLoggableInfo() && ev?.actionMasked == MotionEvent.ACTION_DOWN) {
            LogUtils.i(
                TAG,
                "RecentView is null:" + (mRecentView == null) +
                    ", isOverviewState:" + (mLauncher.getStateManager().state as LauncherState).overviewUi +
                    ", sprintToRecent:" + mRecentView?.springAnimToRecent +
                    ", isDraggingStateOrAnimatingToOverview:" + isDraggingStateOrAnimatingToOverview +
                    ", taskViewCount:" + mRecentView?.taskViewCount +
                    ", shouldDrawEmptyMessage:" + mRecentView?.shouldDrawEmptyMessage() +
                    ", , isTaskEmpty:" + mRecentView?.isTaskEmpty,
            )
        }

        // Outside overview only a task view that is being dragged still receives events.
        if (canDispatchTouchEvent) {
            // The exception is a task view that the grid delegate reports as being dragged; it
            // keeps receiving events so that the drag can finish.
            getGridTouchController()?.touchingTaskView?.let {
                if (it.isTaskViewDragging) {
                    return super.dispatchTouchEvent(ev)
                }
            }
            return false
        }
        // On tablets, mouse input is refused while the recents animation runs or while the
        // launcher is in QUICK_SWITCH.
        if (isTouchFromMouse && RecentsViewAnimUtil.isRecentsAnimationRunning()) {
            return false
        }

        if (isTouchFromMouse && mLauncher.getStateManager().getState() == LauncherState.QUICK_SWITCH) {
            return false
        }

        // 锁定前一个方向，拦截当前事件
        if (SystemAutoRotateHelper.INSTANCE.get().canInterceptRecentsTouchEvent()) {
            if (ev != null && ev.actionMasked == MotionEvent.ACTION_DOWN) {
                LogUtils.i(TAG, "dispatchTouchEvent, intercept event when screen may rotate")
            }
            // Returning true consumes the event without passing it to children or controllers.
            return true
        }

        if (ev != null && ev.actionMasked == MotionEvent.ACTION_DOWN) {
            mRecentView?.let {
                // On each down with a recents view present, the virtual-button continuation helper
                // gets a chance to block it before normal dispatch.
                VirtualBtnToRecentContinuationHelper.tryToBlock(it)
                return super.dispatchTouchEvent(ev)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns the grid delegate of the first OplusTaskViewTouchControllerImpl in mControllers, or
     * null when there is none or its delegate is unset.
     */
    fun getGridTouchController(): GridTouchDelegate<out BaseDraggingActivity>? {
        for (controller in mControllers) {
            if (controller is OplusTaskViewTouchControllerImpl<*>) {
                return controller.grideTouchDelegate
            }
        }
        return null
    }

    /** The same layout for callers that read it as a property. */
    val mOplusPanoramaLayout: OplusPanoramaLayout?
        @JvmName("mOplusPanoramaLayoutValue") get() = getMOplusPanoramaLayout()

    /**
     * Returns the cached layout if there is one. Otherwise it inflates only while the stub is
     * still attached and a panoramic window exists: directly on the main thread, or by posting to
     * the main executor and blocking the caller for up to WAIT_FOR_PANORAMA_INIT_TIMEOUT. Without
     * a stub, once the stub is detached, or with no panoramic window, it returns null.
     */
    fun getMOplusPanoramaLayout(): OplusPanoramaLayout? {
        shadowPanoramaLayout?.let {
            return it
        }
        // ViewStub.inflate() 必须在主线程调用
        if (panoramaLayoutStub?.parent is ViewGroup) {
            if (PanoramaUtil.hasPanoramicWindow()) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    shadowPanoramaLayout = panoramaLayoutStub?.inflate() as? OplusPanoramaLayout
                    if (shadowPanoramaLayout == null) {
                        LogUtils.e(TAG, "panoramaLayoutStub inflate failed or type mismatch")
                    }
                } else {
                    LogUtils.w(TAG, "mOplusPanoramaLayout accessed from non-main thread, posting to main")
                    val latch = CountDownLatch(1)
                    Executors.MAIN_EXECUTOR.post {
                        // Skips inflation when an earlier post or a main-thread call already
                        // filled the cache.
                        if (shadowPanoramaLayout != null) return@post
                        shadowPanoramaLayout = panoramaLayoutStub?.inflate() as? OplusPanoramaLayout
                        if (shadowPanoramaLayout == null) {
                            LogUtils.e(TAG, "panoramaLayoutStub inflate failed or type mismatch")
                        }
                        latch.countDown()
                    }
                    try {
                        // The wait is bounded, and an interruption is only logged. In both cases
                        // the method returns whatever the cache holds at that moment, which may be
                        // null.
                        latch.await(WAIT_FOR_PANORAMA_INIT_TIMEOUT, TimeUnit.MILLISECONDS)
                    } catch (e: InterruptedException) {
                        LogUtils.e(TAG, "Interrupted while waiting for panoramaLayout inflate: $e")
                    }
                }
                return shadowPanoramaLayout
            }
        }
        return null
    }

    /**
     * 获取运行态的taskView
     */
    fun getRunningTaskView(): TaskView? {
        // The panorama layout is consulted first; the recents view is the fallback.
        var targetTaskView: TaskView? = null
        val panoramaLayout = getMOplusPanoramaLayout()
        if (panoramaLayout != null) {
            targetTaskView = panoramaLayout.getRunningTaskView()
        }
        // Falls back when there is no panorama layout or it reports no running task view.
        return targetTaskView ?: if (mRecentView != null) {
            mRecentView?.runningTaskView
        } else {
            null
        }
    }

    /**
     * 根据taskId获取对应的taskView
     */
    fun getTaskViewByTaskId(taskId: Int): TaskView? {
        // Uses the same panorama-first lookup as getRunningTaskView, keyed by task id.
        var targetTaskView: TaskView? = null
        val panoramaLayout = getMOplusPanoramaLayout()
        if (panoramaLayout != null) {
            targetTaskView = panoramaLayout.getTaskViewByTaskId(taskId)
        }
        return targetTaskView ?: if (mRecentView != null) {
            mRecentView?.getTaskViewByTaskId(taskId)
        } else {
            null
        }
    }

    fun getTaskViewTouchController(): QuickstepLauncher.LauncherTaskViewController? {
        // recreateTouchController places a LauncherTaskViewController first, so once it has run
        // this normally returns index 0.
        if (mControllers.isEmpty()) return null
        for (controller in mControllers) {
            if (controller is QuickstepLauncher.LauncherTaskViewController) {
                return controller
            }
        }
        return null
    }

    override fun isLongshotUnsupported(): Boolean {
        return mLauncher.isInState(LauncherState.OVERVIEW)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration here pairs with removal in onDetachedFromWindow, so the drag layer holds
        // the consumer only while attached.
        taskViewInterruptAnimTouchController?.let {
            mLauncher.dragLayer?.addProxyTouchEventConsumer(it)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Cancels the gesture on the current controllers before they are replaced; once
        // recreateTouchController runs, the old instances no longer receive events.
        releaseCurrentHandlingEvent()
        recreateTouchController()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        taskViewInterruptAnimTouchController?.let {
            mLauncher.dragLayer?.removeProxyTouchEventConsumer(it)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Without this lookup the stub stays null, so getMOplusPanoramaLayout returns null and the
        // interrupt controller below uses the non-panorama path.
        if (PanoramaUtil.supportPanoramicWhileInit()) {
            panoramaLayoutStub = findViewById(R.id.panorama_layout_stub)
        }
        mRecentView = findViewById(R.id.overview_panel)
        val clearAllPanelView = findViewById<OplusClearAllPanelView>(R.id.oplus_clear_all_panel)
        mRecentView?.setClearAllButton(clearAllPanelView)
        // Multi-touch events are not split across children.
        setMotionEventSplittingEnabled(false)

        mRecentView?.let {
            // Chooses the inner controller: the panorama variant when the stub exists, otherwise
            // the normal variant if the spring-animation feature is on, otherwise null.
            val tc =
                if (panoramaLayoutStub != null) {
                    PanoramaTaskViewInterruptTouchController(it)
                } else {
                    if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                        NormalTaskViewInterruptTouchController(it)
                    } else {
                        null
                    }
                }
            taskViewInterruptAnimTouchController = TaskViewInterruptAnimTouchController(it, tc)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Lays out the clear button before the children. The cast requires mRecentView to be a
        // non-null OplusRecentsViewImpl; otherwise it throws.
        RecentsLayoutManager.layoutClearButton(mRecentView as OplusRecentsViewImpl<*, *>)
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * Builds a new controller list. The task view controller goes first and inherits the previous
     * grid touch delegate, so grid touch state survives the rebuild. The panorama slide and scroll
     * controllers are appended when panorama is supported at init.
     */
    fun recreateTouchController() {
        LogUtils.i(TAG, "recreateTouchController:")
        val list: MutableList<TouchController> = ArrayList()
        val newController: OplusTaskViewTouchControllerImpl<Launcher> =
            QuickstepLauncher.LauncherTaskViewController(mLauncher)
        for (controller in mControllers) {
            if (controller is OplusTaskViewTouchControllerImpl<*>) {
                if (controller.grideTouchDelegate != null) {
                    newController.grideTouchDelegate = controller.grideTouchDelegate as GridTouchDelegate<Launcher>
                }
            }
        }
        list.add(newController)
        if (PanoramaUtil.supportPanoramicWhileInit()) {
            list.add(PanoramaSlideController(mLauncher))
            list.add(OplusPanoramaScrollTouchController(mRecentView))
        }
        mControllers = list.toTypedArray()
    }

    override fun removeView(view: View?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AnimLogPrinter.printLog("removeView in background thread. caller=", Debug.getCallers(10), TAG)
        }
        super.removeView(view)
    }

    private fun findActiveTouchController(ev: MotionEvent?): Boolean {
        mActiveController = null
        // Uses the same state gate as dispatchTouchEvent: outside overview UI and without a spring
        // animation, nothing may claim the gesture.
        if (!(mLauncher.getStateManager().state as LauncherState).overviewUi && mRecentView?.springAnimToRecent != true) {
            ev?.run {
                TouchLogger.INSTANCE.warn(
                    action,
                    "TouchIntercept::RecentContainerView",
                    "findActiveTouchController return false " +
                        "overviewUi=${(mLauncher.getStateManager().state as LauncherState).overviewUi} springAnimToRecent=${mRecentView?.springAnimToRecent} hasLargeDisplayFeatures=${ScreenUtils.hasLargeDisplayFeatures()}",
                )
            }
            return false
        }

        // Floating views take priority over mControllers. A ListenerView qualifies only if it can
        // intercept in the system gesture region.
        val currentAbstractFloatingView = AbstractFloatingView.getTopView(this)
        if (currentAbstractFloatingView != null) {
            // 拦截事件，优先给予浮层窗口
            if ((currentAbstractFloatingView !is ListenerView || (currentAbstractFloatingView).canInterceptEventsInSystemGestureRegion())) {
                if (currentAbstractFloatingView.onControllerInterceptTouchEvent(ev)) {
                    mActiveController = currentAbstractFloatingView
                    ev?.run {
                        TouchLogger.INSTANCE.warn(
                            action,
                            "TouchIntercept::RecentContainerView",
                            "findActiveTouchController and control is ${mActiveController.debugFormat()}",
                        )
                    }
                    return true
                }
            }
        }

        // The first controller that intercepts becomes active; later ones are not asked for this
        // event.
        for (controller in mControllers) {
            if (controller.onControllerInterceptTouchEvent(ev)) {
                mActiveController = controller
                if (ev != null && LogUtils.isLoggableInfo()) {
                    TouchLogger.INSTANCE.debug(
                        ev.action,
                        "TouchIntercept::RecentContainerView",
                        "onControllerInterceptTouchEvent and control is ${mActiveController.debugFormat()}",
                    )
                }
                return true
            }
        }
        return false
    }

    private fun releaseCurrentHandlingEvent() {
        for (controller in mControllers) {
            if (controller is OplusTaskViewTouchControllerImpl<*>) {
                // Sends a synthesized ACTION_CANCEL that carries the recorded down time, position
                // and meta state, so the controller abandons an unfinished drag.
                if (downTime != -1L) {
                    LogUtils.i(TAG, "releaseCurrentHandlingEvent: ")
                    controller.onControllerTouchEvent(
                        MotionEvent.obtain(
                            downTime,
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_CANCEL,
                            downPos.x,
                            downPos.y,
                            downMetaState,
                        ),
                    )
                }
                // Resetting downTime means that only the first matching controller gets a cancel,
                // and a repeated call sends nothing until the next ACTION_DOWN.
                downTime = -1L
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev?.run {
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
                // Decided once per gesture on ACTION_DOWN: -1 from getTouchedTaskViewIndex, or no
                // panorama layout, means no panorama task view was hit.
                isTouchingPanoramaTaskView =
                    if (PanoramaUtil.supportPanoramic()) {
                        (getMOplusPanoramaLayout()?.getTouchedTaskViewIndex(ev) ?: -1) != -1
                    } else {
                        false
                    }
            }

            // This is -1 when the pointer recorded at down is no longer in the event, which skips
            // the slop check.
            val pointerIndex = ev.findPointerIndex(activePointerId)
            var shouldIntercept = false
            val mOrientationHandler = mRecentView?.mOrientationHandler
            val orientation = mOrientationHandler?.getRotation()

            if (pointerIndex != MotionEvent.INVALID_POINTER_ID) {
                val x = ev.getX(pointerIndex) - downPos.x
                val y = ev.getY(pointerIndex) - downPos.y
                val xDiff = abs(x)
                val yDiff = abs(y)
                // Ratio of cross-axis to main-axis movement for the current rotation. Suppose
                // touchSlop is 24 in portrait: moving x +30 and y +10 gives 10/30 ≈ 0.33 < 1, and
                // 30 > 24, so interception is forced. Zero movement on both axes gives NaN, which
                // is excluded below.
                val xPrevented = if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) (xDiff / yDiff) else (yDiff / xDiff)
                // Uses the signed delta, so only motion in the positive direction passes:
                // rightward in portrait, downward at 90 or 270 degrees.
                val passedSlop = if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) y > touchSlop else x > touchSlop
                if (passedSlop && !xPrevented.isNaN() && xPrevented < 1 && !isTouchingPanoramaTaskView) {
                    shouldIntercept = true
                }
            }
            // A forced swipe skips the controller search, and the event goes to the frame layout's
            // own intercept logic. Otherwise the first claiming floating view or controller takes
            // the gesture.
            if (!shouldIntercept && findActiveTouchController(this)) {
                return true
            }

            LogUtils.i(TAG, "onInterceptTouchEvent ev=" + ev.action + ", force=" + shouldIntercept)

            // On tablets, a mouse event without the primary button held is intercepted during a
            // spring animation toward recents when horizontal travel since down exceeds vertical
            // travel.
            if (isFromSource(InputDevice.SOURCE_MOUSE) && AppFeatureUtils.isTablet() && mRecentView?.springAnimToRecent == true &&
                !isButtonPressed(MotionEvent.BUTTON_PRIMARY)
            ) {
                val xDiff = abs(this.x - downPos.x)
                val yDiff = abs(this.y - downPos.y)
                if (xDiff > yDiff) {
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                LogUtils.d("onTouchEvent-->", "clearAllButtonDeadZoneConsumed  onTouchEvent  ACTION_DOWN  start")
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Ending the gesture clears the panorama hit flag so the next gesture starts
                // without the suppression.
                isTouchingPanoramaTaskView = false
                LogUtils.d("onTouchEvent-->", "clearAllButtonDeadZoneConsumed  onTouchEvent  ACTION_UP  start")
            }
            else -> {
                // do nothing
            }
        }
        // Events go to the controller chosen in findActiveTouchController; otherwise the frame
        // layout handles them.
        return if (mActiveController != null) {
            mActiveController!!.onControllerTouchEvent(ev)
        } else {
            super.onTouchEvent(ev)
        }
    }

    companion object {
        const val TAG = "RecentContainerView"

        /**
         * Upper bound in milliseconds on how long a non-main-thread caller of
         * getMOplusPanoramaLayout blocks.
         */
        private const val WAIT_FOR_PANORAMA_INIT_TIMEOUT = 500L
    }
}
