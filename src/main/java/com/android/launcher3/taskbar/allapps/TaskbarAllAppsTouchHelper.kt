/*
 * Routes touches that arrive while taskbar all apps is open toward the launcher hotseat. For each
 * event, interceptDispatchTouchEvent first closes all apps on a down over the hotseat's shortcut
 * container, unless showAgain is set. It then forwards the event to the container, or otherwise to
 * the drag layer, but only when the gesture's down landed on the hotseat. Each forwarded event is
 * shifted into the target view's coordinates. mDownEventTouchedAtHotseat carries that decision
 * between events, and onDestroy clears it and drops the context and detector.
 */
package com.android.launcher3.taskbar.allapps

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.taskbar.TaskbarUtils

class TaskbarAllAppsTouchHelper(context: OplusTaskbarAllAppsContext?) {
    private var mActivity: OplusTaskbarAllAppsContext? = null
    private var mGestureListener: GestureDetector.SimpleOnGestureListener? = null
    private var mGestureDetector: GestureDetector? = null
    /**
     * Written only on ACTION_DOWN and read for the rest of the gesture, so moves and the up event
     * keep being forwarded even after they leave the hotseat.
     */
    private var mDownEventTouchedAtHotseat = false

    init {
        mActivity = context
        // Its onSingleTapUp returns false, and this class never reads the detector's result.
        mGestureListener = object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(ev: MotionEvent): Boolean {
                return false
            }
        }
        mGestureDetector = GestureDetector(context, mGestureListener!!)
    }

    /**
     * Does nothing when the context or its all-apps view controller is null.
     */
    private fun closeAllAppsBeforeDispatchEvent() {
        if (mActivity != null) {
            val controller = mActivity!!.getAllAppsViewController()
            controller?.close(true)
        }
    }

    /**
     * For events over the hotseat, feeds the gesture detector and closes all apps on a down event
     * unless all apps is being shown again.
     */
    private fun closeAllAppsBeforeDispatchEventToHotseat(ev: MotionEvent,
                                                         dragLayer: OplusDragLayer?, showAgain: Boolean) {
        if (isEventOverHotseat(ev, dragLayer)) {
            if (mGestureDetector != null) {
                mGestureDetector!!.onTouchEvent(ev)
            }
            if (ev.action == MotionEvent.ACTION_DOWN && !showAgain) {
                closeAllAppsBeforeDispatchEvent()
            }
        }
    }

    /**
     * Subtracts the view's window position, treating the event's coordinates as window-relative.
     * Example: an event at (130, 520) over a view at (100, 500) becomes (30, 20). The inverse
     * matrix then undoes the view's own transform. Only the copy is changed and recycled, so the
     * caller's event stays intact.
     */
    private fun dispatchTransformedMotionEvent(ev: MotionEvent, view: View): Boolean {
        val loc = IntArray(2)
        view.getLocationInWindow(loc)
        val x = ev.x - loc[0]
        val y = ev.y - loc[1]
        val eventOverDrag = MotionEvent.obtain(ev)
        eventOverDrag.setLocation(x, y)
        if (!view.hasIdentityMatrix()) {
            eventOverDrag.transform(view.getInverseMatrix())
        }
        val result = view.dispatchTouchEvent(eventOverDrag)
        eventOverDrag.recycle()
        return result
    }

    /**
     * Returns false when the gesture did not start on the hotseat or there is no target view,
     * which happens when dragLayer is null.
     */
    private fun dispatchTransformedMotionEventToHotseat(ev: MotionEvent, dragLayer: OplusDragLayer?): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            mDownEventTouchedAtHotseat = isEventOverHotseat(ev, dragLayer)
        }
        if (mDownEventTouchedAtHotseat) {
            val view = getEventOverViewWhenTouchDownHotseat(ev, dragLayer)
            if (view != null) {
                return dispatchTransformedMotionEvent(ev, view)
            }
        }
        return false
    }

    /**
     * The close step runs before forwarding, so a down on the hotseat closes all apps and is still
     * delivered. The return value is true only when the target view consumed the event.
     */
    fun interceptDispatchTouchEvent(ev: MotionEvent, dragLayer: OplusDragLayer?, showAgain: Boolean): Boolean {
        closeAllAppsBeforeDispatchEventToHotseat(ev, dragLayer, showAgain)
        // A gesture that went down on the hotseat is forwarded to the view under it
        return dispatchTransformedMotionEventToHotseat(ev, dragLayer)
    }

    /**
     * After this, closing does nothing because mActivity is null, and touches no longer reach the
     * detector.
     */
    fun onDestroy() {
        mGestureListener = null
        mGestureDetector = null
        mDownEventTouchedAtHotseat = false
        mActivity = null
    }

    companion object {
        fun getEventOverViewWhenTouchDownHotseat(event: MotionEvent,
                                                 dragLayer: OplusDragLayer?): View? {
            // if the event is over the hotseat's shortcut container, return that container
            // otherwise return dragLayer, which may be null
            dragLayer?.run {
                val launcher = TaskbarUtils.getOplusLauncher()
                val hotseat = launcher?.getHotseat()
                hotseat?.shortcutsAndWidgets?.run {
                    if (isEventOverView(this, event)) {
                        return this
                    }
                }
            }
            return dragLayer
        }

        /**
         * check event over hotseat
         *
         * @return true if over hotseat
         */
        fun isEventOverHotseat(event: MotionEvent,
                               dragLayer: OplusDragLayer?): Boolean {
            // The type check tells the hotseat container apart from the drag-layer fallback.
            val view = getEventOverViewWhenTouchDownHotseat(event, dragLayer)
            return (view != null) && view is ShortcutAndWidgetContainer
        }

        /**
         * Returns null for a null activity or taskbar context, and for a drag layer of any other
         * type.
         */
        fun getOplusDragLayer(activity: TaskbarAllAppsContext?): OplusDragLayer? {
            return if (activity?.mTaskbarContext?.getDragLayer<com.android.launcher3.views.BaseDragLayer<*>>() is OplusDragLayer) {
                activity?.mTaskbarContext?.getDragLayer() as OplusDragLayer?
            } else {
                null
            }
        }
    }
}
