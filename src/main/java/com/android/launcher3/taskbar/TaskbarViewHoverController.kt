/*
 * Keeps the taskbar from autohiding while the pointer hovers a view. Hover enter sets the suspend
 * flag and hover exit clears it, so the two must pair up for autohide to resume.
 */
package com.android.launcher3.taskbar

import android.view.MotionEvent
import android.view.View

class TaskbarViewHoverController(val taskbarActivityContext: TaskbarActivityContext) :
    View.OnHoverListener {
    override fun onHover(v: View?, ev: MotionEvent?): Boolean {
        if (ev == null || v == null) return false

        // 64 is the autohide suspend flag for hovering the taskbar view.
        if (ev.action == MotionEvent.ACTION_HOVER_EXIT) {
            taskbarActivityContext.setAutohideSuspendFlag(
                64,
                false
            )
        } else if (ev.action == MotionEvent.ACTION_HOVER_ENTER) {
            taskbarActivityContext.setAutohideSuspendFlag(
                64,
                true
            )
        }
        // Every non-null hover event is reported as handled, including moves that change no flag.
        return true
    }
}
