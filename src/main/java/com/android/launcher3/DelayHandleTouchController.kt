/*
 * Wraps a touch controller to delay touch handling while a to-home gesture animation runs. At
 * construction, if that animation's LiveData is true and a transition manager exists, it ends the
 * app transition, queues copies of later touch events and observes the LiveData. When the value
 * changes to false, the queued events are replayed to the wrapped controller. Otherwise all three
 * nullable fields stay null and events pass straight through. release flushes the queue early once
 * an up or cancel has arrived.
 */
package com.android.launcher3

import android.app.Activity
import android.view.MotionEvent

import androidx.lifecycle.LiveData

import com.android.launcher3.util.TouchController
import com.android.quickstep.util.animation.SpringAnimConstants
import com.android.quickstep.viewmodel.GestureViewModel
import com.oplus.basecommon.lifecycle.OplusObserver
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.uniquelyIdentifies

class DelayHandleTouchController(
    activity: Activity?,
    private val triggerDragMotionEvent: MotionEvent,
    internal val touchController: TouchController
) : TouchController {

    /**
     * Set by an up or cancel event; release does nothing until then.
     */
    private var isReceivedActionUpOrCancel = false

    internal val isToHomeGestureCommonAnimRunning: LiveData<Boolean>?

    internal val cachedMotionEvents: ArrayList<MotionEvent>?

    private val observer: OplusObserver<Boolean>?

    init {
        val launcher = activity as? BaseQuickstepLauncher
        val viewModel = launcher?.let { GestureViewModel.get(it) }
        val appTransitionManager = launcher?.appTransitionManager
        val animRunning = viewModel?.isToHomeGestureCommonAnimRunning
        // Delaying applies only if the animation is running right now; a later start is not
        // observed.
        if (animRunning?.value == true && appTransitionManager != null) {
            isToHomeGestureCommonAnimRunning = animRunning
            cachedMotionEvents = ArrayList()
            observer = object : OplusObserver<Boolean>(tag, true) {
                override fun onActuallyChanged(value: Boolean) {
                    LogUtils.i(this@DelayHandleTouchController.tag, "isToHomeGestureCommonAnimRunning onActuallyChanged: $value")
                    // The observer removes itself on its first real change, so at most one replay
                    // happens through it.
                    isToHomeGestureCommonAnimRunning?.removeObserver(this)
                    // If the value turns true again instead, the queue is not replayed here.
                    if (value != true) {
                        cachedMotionEvents?.forEach {
                            touchController.onControllerTouchEvent(it)
                        }
                        cachedMotionEvents?.clear()
                    }
                }
            }
            animRunning.observeForever(observer)
            appTransitionManager.endAppTransition(
                SpringAnimConstants.ReasonEndTransition.HANDLE_OVERVIEW_CONSUMER_TOUCH,
                false,
                null
            )
        } else {
            isToHomeGestureCommonAnimRunning = null
            cachedMotionEvents = null
            observer = null
        }
        LogUtils.i(tag, "DelayHandleTouchController create, ${if (isToHomeGestureCommonAnimRunning == null) "isToHomeGestureCommonAnimRunning is null" else ""}")
    }

    internal val tag: String
        get() = uniquelyIdentifies()

    override fun onControllerInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return touchController.onControllerInterceptTouchEvent(ev)
    }

    fun release() {
        // Only a finished gesture can be flushed early.
        if (!isReceivedActionUpOrCancel) return
        val animRunning = isToHomeGestureCommonAnimRunning
        if (animRunning == null || cachedMotionEvents == null || observer == null) return
        // If the animation has already stopped, the observer has handled or will handle the queue.
        if (animRunning.value != true) return
        // Removing the observer first stops the queue being replayed a second time.
        animRunning.removeObserver(observer)
        cachedMotionEvents.forEach {
            touchController.onControllerTouchEvent(it)
        }
        cachedMotionEvents.clear()
        LogUtils.i(tag, "release")
    }

    override fun onControllerTouchEvent(ev: MotionEvent?): Boolean {
        // A null event is consumed and never forwarded.
        if (ev == null) return true
        if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) {
            isReceivedActionUpOrCancel = true
            LogUtils.i(tag, "onControllerTouchEvent ACTION_UP or ACTION_CANCEL")
        }
        val animRunning = isToHomeGestureCommonAnimRunning
        if (animRunning == null || cachedMotionEvents == null) {
            return touchController.onControllerTouchEvent(ev)
        }
        // Once the animation has ended, new events go straight to the wrapped controller.
        if (animRunning.value != true) {
            return touchController.onControllerTouchEvent(ev)
        } else {
            // hold the event until the to-home animation has finished
            cachedMotionEvents.add(MotionEvent.obtain(ev))
            // Queued events report as consumed so the gesture keeps coming here.
            return true
        }
    }

    override fun toString(): String {
        // Combines this wrapper's id with the wrapped controller's id.
        return "${uniquelyIdentifies()}-${touchController.uniquelyIdentifies()}"
    }
}
