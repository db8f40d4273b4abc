/*
 * Turns launcher touch events into move and click reports for EventReactObserverProxy. DOWN stores
 * the start point and marks a press, and MOVE past the touch slop drops the press. UP compares the
 * total offset with six times the slop: larger offsets are reported as a move with a vertical flag
 * from the drag angle, and smaller ones as a click if the press survived and was shorter than the
 * long-press timeout. Start point and press flag persist between notify calls, so each gesture's
 * DOWN must come first. Clicks run on EventExecutor with a copied event.
 */
package com.android.launcher.monitor.event

import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.android.common.config.ErrorLogger
import com.android.launcher.monitor.event.executor.EventExecutor
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.statemanager.StateManager
import com.oplus.basecommon.log.LogUtils
import kotlin.jvm.JvmStatic
import kotlin.math.absoluteValue
import kotlin.math.atan

class EventReactObserver {
    var observerSwitch = false // 默认关闭，由功能点自身设置开关

    private var downX = 0f
    private var downY = 0f
    /**
     * True from DOWN until movement passes the slop, a cancel, or a short-press click is
     * dispatched; UP counts as a click only while it holds.
     */
    private var isPressed = false
    private var reactTouchSlop = 0

    /**
     * Caches the scaled touch slop from ViewConfiguration; a cached value below 1 is queried again
     * on the next call.
     */
    private fun getReactTouchSlop(context: Context): Int {
        if (reactTouchSlop < 1) {
            reactTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
        }
        return reactTouchSlop
    }

    /**
     * 是否需要启用观察者
     * @param launcher
     */
    @Suppress("DEPRECATION")
    fun isNeedObserver(launcher: Launcher): Boolean {
        // Without a state manager the observer is off; otherwise it needs the switch on and a
        // state outside the three overview states.
        val stateManager: StateManager<LauncherState> = launcher.stateManager ?: return false
        val currentState: LauncherState = stateManager.state
        return observerSwitch &&
                currentState != LauncherState.OVERVIEW &&
                currentState != LauncherState.OVERVIEW_MODAL_TASK &&
                currentState != LauncherState.OVERVIEW_SPLIT_SELECT
    }

    fun notify(launcher: Launcher, event: MotionEvent) {
        val action = event.action
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.x
            downY = event.y
            isPressed = true
            EventReactObserverProxy.INSTANCE.onEventNotify(event)
        } else if (action == MotionEvent.ACTION_UP) {
            val deltaX = (event.x - downX).absoluteValue
            val deltaY = (event.y - downY).absoluteValue
            // UP uses six times the slop while MOVE uses one, so with a slop of 8 a 20 px drag
            // drops the click yet is too short to report as a move.
            val touchSlop = getReactTouchSlop(launcher) * MULTIPLE_TOUCH_SLOP
            LogUtils.debug(TAG) {
                "diff deltaX:$deltaX deltaY:$deltaY touchSlop:$touchSlop" +
                        " isPressed:$isPressed pointerCount:${event.pointerCount}"
            }
            if (deltaX > touchSlop || deltaY > touchSlop) { // 判定拖动手势，取tan值判定垂直，保留取超过阈值的滑动，轻微的忽略
                // deltaX is absolute, so this only catches zero and returns before dividing by it;
                // such a drag is not reported.
                if (deltaX <= 0) return
                // The value is an angle in radians: deltaX 10 and deltaY 30 give atan(3) ≈ 1.25 >
                // 1.047, so vertical; equal offsets give 0.785, so horizontal.
                val tan = atan(deltaY / deltaX)
                val isVertical =
                    tan > MAX_SWIPE_ANGLE
                EventReactObserverProxy.INSTANCE.onMoveNotify(launcher, isVertical, deltaY)
            } else if (isPressed) { // 判定点击
                // A press held at least the long-press timeout produces neither a click nor a
                // move.
                if (event.eventTime - event.downTime < ViewConfiguration.getLongPressTimeout()) { // 未达长按时长，视为点击
                    // A short press clears the flag here and hands the click to the async path below.
                    isPressed = false
                    handleClickEventAsync(launcher, event)
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            val deltaX = event.x - downX
            val deltaY = event.y - downY
            val touchSlop = getReactTouchSlop(launcher)
            if (deltaX.absoluteValue > touchSlop || deltaY.absoluteValue > touchSlop) {
                isPressed = false // 超过比较值，统一认定为拖动，不响应点击事件
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            LogUtils.d(TAG, "notify:ACTION_CANCEL")
            isPressed = false
        } else {
            LogUtils.debug(TAG) { "notify, motion action is ${event.action}, event: $event" }
            // Only DOWN and unhandled actions reach onEventNotify; UP, MOVE and CANCEL are
            // consumed in the branches above.
            EventReactObserverProxy.INSTANCE.onEventNotify(event)
        }
    }

    /**
     * 异步执行点击事件的事务
     */
    private fun handleClickEventAsync(launcher: Launcher, event: MotionEvent) {
        // The executor runs later, so it works on a copy taken now, before the caller recycles
        // the original.
        val eventCopy = MotionEvent.obtain(event)
        EventExecutor.instance.execute {
            kotlin.runCatching {
                EventReactObserverProxy.INSTANCE.onClickNotify(launcher, eventCopy)
            }.onFailure {
                ErrorLogger.log("handleClickEventAsync: ", it.message, TAG)
            }
            LogUtils.d(TAG, "handleClickEventAsync finally, recycleIfNeededAfterDispatch")
            // This runs after a failure too, so the copy is always recycled.
            eventCopy.recycleIfNeededAfterDispatch()
        }
    }

    companion object {
        private const val TAG = "EventMonitor::EventReactObserver"

        /**
         * The maximum slide angle at which it is considered as a sliding action.
         * Represented in radians.
         */
        private const val MAX_SWIPE_ANGLE = 1.0471976f // 60 度

        private const val MULTIPLE_TOUCH_SLOP = 6

        /**
         * 单例实现
         */
        val INSTANCE: EventReactObserver by lazy { EventReactObserver() }

        @JvmStatic
        fun getInstance(): EventReactObserver = INSTANCE
    }
}
