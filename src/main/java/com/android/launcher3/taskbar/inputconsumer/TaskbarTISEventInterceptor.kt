/*
 * Decides, for each touch gesture that reaches the touch interaction service, whether the taskbar
 * should take it in place of the service's own gesture handling. onInterceptInputEvent runs the
 * whole flow. On a down it asks canInterceptTisInputEvents and builds a consumer that replays
 * events into the taskbar drag layer, then keeps copies of intercepted events in
 * pendingInputEvents. If the finger moves past the touch slop with no taskbar icon drag, the
 * queued copies are injected back into the service through flushPendingInputEvents and
 * interception stops. If the gesture ends first, the copies are dropped and the taskbar alone
 * keeps it. The state fields are reset on each down, so events must arrive in gesture order.
 */
package com.android.launcher3.taskbar.inputconsumer

import android.graphics.PointF
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewRootImpl
import com.android.launcher3.taskbar.LauncherTaskbarUIController
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.quickstep.GestureState
import com.android.quickstep.OplusBaseTouchInteractionService
import com.oplus.basecommon.log.LogUtils
import callback.RecentTouchCallback
import kotlin.math.pow
import kotlin.math.sqrt

class TaskbarTISEventInterceptor(private val tis: OplusBaseTouchInteractionService) {

    /**
     * Holds owned copies of the events kept from the service while intercepting. Each copy is
     * recycled when the queue is cleared or after it is flushed.
     */
    private val pendingInputEvents = ArrayList<MotionEvent>(PENDING_INPUT_EVENTS_INITIAL_SIZE)

    private val downPoint = PointF()
    /**
     * Stays true whenever interception is off, including before any gesture, so the up/cancel
     * branch does not swallow the end of a gesture that was never intercepted.
     */
    private var hasPassedMoveSlop = true
    private var interceptingEvents = false
    private val motionMoveSlop = ViewConfiguration.getTouchSlop()
    /**
     * Set on each down and cleared on up or cancel. While set, it gets every event of the gesture,
     * even after interception stops past the slop.
     */
    private var taskbarEventConsumer: RecentTouchCallback<MotionEvent>? = null

    private fun canInterceptTisInputEvents(
        tis: OplusBaseTouchInteractionService,
        ev: MotionEvent,
        tac: TaskbarActivityContext,
        gestureState: GestureState?
    ): Boolean {
        // Interception needs all of these: a gesture state, a non-transient taskbar in fully
        // gestural navigation, a touch over a taskbar item, a running recents animation and a
        // gesture ending at the last task.
        gestureState ?: return false
        if (!tac.isTransientTaskbar && tis.mDeviceState.isFullyGesturalNavMode) {
            val lc = tac.controllers?.uiController as? LauncherTaskbarUIController
            return lc?.isEventOverAnyTaskbarItem(ev) == true &&
                    gestureState.isRecentsAnimationRunning &&
                    gestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK
        }
        return false
    }

    private fun clearPendingInputEvents() {
        for (pendingInputEvent in pendingInputEvents) {
            pendingInputEvent.recycle()
        }
        pendingInputEvents.clear()
    }

    /**
     * Replays the queued copies into the service in arrival order. It returns true only if there
     * was something to replay, and onInterceptInputEvent reports that as consumed for the current
     * event.
     */
    private fun flushPendingInputEvents(tis: OplusBaseTouchInteractionService): Boolean {
        if (pendingInputEvents.isEmpty()) {
            return false
        }
        for (pendingEv in pendingInputEvents) {
            if (DEBUG_LOG || LogUtils.isLoggableVerbose()) {
                LogUtils.d(TAG, "---- Inject pending ev:$pendingEv")
            }
            tis.onInjectDispatchInputEvent(pendingEv)
        }
        clearPendingInputEvents()
        return true
    }

    private fun getTaskbarEventConsumer(
        tac: TaskbarActivityContext
    ): RecentTouchCallback<MotionEvent>? {
        // Without a drag layer there is no consumer, and that keeps onInterceptInputEvent from
        // intercepting.
        tac.dragLayer ?: return null
        return object : RecentTouchCallback<MotionEvent> {
            /**
             * handled records whether the drag layer took the down. Later events are forwarded
             * only when it did.
             */
            var handled = false
            var lastTouchPointAtViewRootImpl: PointF? = null
            override fun accept(value: MotionEvent) {
                // Works on a copy, so the coordinate rewrite by toLocalMotionEvent and the
                // dispatch act on it and not on the incoming event. The copy is recycled in
                // finally on every path.
                val event = value.copy()
                try {
                    val dragLayer = tac.dragLayer
                    // Looks up the drag layer again for each event, since it may have been
                    // detached after the consumer was built.
                    if (dragLayer == null || !dragLayer.isAttachedToWindow) return

                    if (!dragLayer.toLocalMotionEvent(event)) return

                    if (event.action == MotionEvent.ACTION_DOWN) {
                        // mLastTouchPoint is read by reflection and updated in place with the raw
                        // position, so the view root's recorded last touch matches the events sent
                        // straight into the drag layer. If the lookup fails it yields null and
                        // only this update is skipped.
                        lastTouchPointAtViewRootImpl =
                            getLastTouchPointFromViewRootImpl(dragLayer.viewRootImpl)
                        lastTouchPointAtViewRootImpl?.set(event.rawX, event.rawY)
                        handled = dragLayer.dispatchTouchEvent(event)
                    } else if (handled) {
                        lastTouchPointAtViewRootImpl?.set(event.rawX, event.rawY)
                        dragLayer.dispatchTouchEvent(event)
                    }
                } finally {
                    event.recycle()
                }
            }

            private fun getLastTouchPointFromViewRootImpl(
                viewRootImpl: ViewRootImpl?
            ): PointF? {
                return runCatching<PointF?> {
                    ViewRootImpl::class.java.getDeclaredField("mLastTouchPoint").run {
                        isAccessible = true
                        get(viewRootImpl) as PointF
                    }
                }.onFailure {
                    LogUtils.e(TAG, "Failed to get 'mLastTouchPoint' ", it)
                }.getOrNull()
            }
        }
    }

    private fun taskbarIconDragging(tis: OplusBaseTouchInteractionService): Boolean {
        // Gives false when any link from the taskbar manager to the drag controller is missing.
        return tis.mTaskbarManager?.currentActivityContext?.controllers?.taskbarDragController?.isDragging == true
    }

    fun onInterceptInputEvent(ev: MotionEvent, gestureState: GestureState?): Boolean {
        if (!TaskbarStateUtils.isTaskbarPresent()) {
            return false
        }

        // A down resets the gesture: queued events are dropped, and a fresh consumer and intercept
        // decision are made.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            downPoint.set(ev.x, ev.y)
            clearPendingInputEvents()
            val tac = tis.mTaskbarManager?.currentActivityContext
            if (tac != null) {
                taskbarEventConsumer = getTaskbarEventConsumer(tac)
                interceptingEvents = (
                        canInterceptTisInputEvents(tis, ev, tac, gestureState) &&
                                taskbarEventConsumer != null)
            } else {
                taskbarEventConsumer = null
                interceptingEvents = false
            }
            if (!interceptingEvents) {
                taskbarEventConsumer = null
                hasPassedMoveSlop = true
                return false
            }
            hasPassedMoveSlop = false
            LogUtils.i(TAG,"Start intercepting... downEv:$ev")
        }
        taskbarEventConsumer?.accept(ev)
        if (interceptingEvents) {
            val isTaskbarIconDragging = taskbarIconDragging(tis)
            if (!isTaskbarIconDragging) {
                // During an icon drag, events go only to the taskbar and are not queued, so the
                // service never sees them.
                pendingInputEvents.add(ev.copy())
                if (DEBUG_LOG || LogUtils.isLoggableVerbose()) {
                    LogUtils.d(TAG, "++++ Pending ev:$ev")
                }
            }
            // Example with a slop of 8: moving from (100,200) to (105,206) gives sqrt(25+36) ≈
            // 7.8, so interception goes on. At (106,206) the distance is about 8.5, which passes
            // the slop, and the return below flushes everything queued, including this move.
            if (ev.action == MotionEvent.ACTION_MOVE) {
                if (isTaskbarIconDragging) {
                    hasPassedMoveSlop = false
                } else {
                    hasPassedMoveSlop = sqrt(
                        (ev.x - downPoint.x).toDouble().pow(2.0).toFloat() +
                                (ev.y - downPoint.y).toDouble().pow(2.0).toFloat()
                    ) > motionMoveSlop
                }
                interceptingEvents = !hasPassedMoveSlop
                if (hasPassedMoveSlop) {
                    LogUtils.i(TAG,"Has passed move slop, stop intercepting... curEv:$ev")
                }
            }
        }
        // Ending before the slop is passed, or during an icon drag, means the taskbar owned the
        // whole gesture. The queue is dropped and the end event is reported as consumed.
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            taskbarEventConsumer = null
            interceptingEvents = false
            LogUtils.i(TAG,"Gesture end! hasPassedMoveSlop:$hasPassedMoveSlop")
            if (!hasPassedMoveSlop) {
                clearPendingInputEvents()
                return true
            }
        }
        // Once interception is off, the first call flushes and returns true. Later calls find an
        // empty queue and return false, so the service handles the event as usual.
        return if (!interceptingEvents) {
            flushPendingInputEvents(tis)
        } else {
            interceptingEvents
        }
    }

    companion object {
        private const val TAG = "TaskbarTISEventInterceptor"
        private val DEBUG_LOG = false
        const val PENDING_INPUT_EVENTS_INITIAL_SIZE = 16
    }
}
