/*
 * Sends touches to a RecentsView only when the gesture begins on a TaskView of the panorama
 * layout. On ACTION_DOWN the intercept path records the touched index. It forwards each event of
 * such a gesture and claims the gesture once RecentsView reports a drag. After that,
 * onControllerTouchEvent forwards everything. Both paths reset touchTaskViewIndex on ACTION_UP or
 * ACTION_CANCEL.
 */
package com.android.quickstep.uioverrides.touchcontrollers

import android.view.MotionEvent

import com.android.launcher3.util.TouchController
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils

class OplusPanoramaScrollTouchController (private val recentsView: RecentsView<*, *>?) :
    TouchController {
    /**
     * -1 means the current gesture did not start on a TaskView; it is recomputed on every
     * ACTION_DOWN.
     */
    var touchTaskViewIndex = -1

    override fun onControllerTouchEvent(ev: MotionEvent?): Boolean {
        // A null RecentsView yields false, so the event counts as unhandled.
        val result = recentsView?.dispatchTouchEvent(ev) ?: false
        if (ev?.action == MotionEvent.ACTION_UP || ev?.action == MotionEvent.ACTION_CANCEL) {
            touchTaskViewIndex = -1
        }
        return result
    }

    override fun onControllerInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return false
        }

        if (ev.action == MotionEvent.ACTION_DOWN) {
            // 判断按下的位置是否在某个TaskView上
            touchTaskViewIndex =
                recentsView?.mActivity?.getOplusPanoramaLayout()?.getTouchedTaskViewIndex(ev) ?: -1
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG, "onControllerInterceptTouchEvent: touchTaskViewIndex=$touchTaskViewIndex," +
                            "ACTION_DOWN  ev=[${ev.x}, ${ev.y}]"
                )
            }
        }
        // Read before the reset below, so the closing UP or CANCEL of a task gesture is still
        // forwarded to RecentsView.
        val startedOnTaskView = touchTaskViewIndex != -1
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            touchTaskViewIndex = -1
        }
        return if (startedOnTaskView) {
            recentsView?.dispatchTouchEvent(ev)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "onControllerInterceptTouchEvent: mIsBeingDragged=${recentsView?.mIsBeingDragged}"
                )
            }
            // Events are fed to RecentsView, but the gesture is claimed only once it has started
            // dragging; until then false leaves it unclaimed.
            recentsView?.mIsBeingDragged ?: false
        } else {
            false
        }
    }

    companion object {
        private const val TAG = "OplusPanoramaScrollTouchController"
    }
}
