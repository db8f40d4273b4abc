/*
 * Extends the press-feedback wrapper so that a held touch starts a long-press animation after the
 * platform long-press timeout. A down event starts the press animation and posts the long-press
 * runnable on the view. An up or cancel event then decides whether the touch counted as long.
 */
package com.android.launcher.togglebar

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

class LongPressFeedbackPreviewWrapper(
    context: Context,
    view: View,
    radius: Float
) : PressFeedbackPreviewWrapper(context, view, radius) {

    private val mView: View = view
    private var isLongPress = false
    private var downTime: Long = 0

    private val longClickRunnable = Runnable { animateOfLongPress() }

    override fun onTouchEvent(event: MotionEvent?) {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                isLongPress = false
                downTime = System.currentTimeMillis()
                cancelAnimateLongPress()
                mView.removeCallbacks(longClickRunnable)
                mView.postDelayed(longClickRunnable, ViewConfiguration.getLongPressTimeout().toLong())
                animatePress()
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Elapsed time is measured from the down timestamp; with a 500 ms timeout, an up
                // at 300 ms is short and removes the runnable before it runs, while one at 600 ms
                // counts as long.
                isLongPress = System.currentTimeMillis() - downTime > ViewConfiguration.getLongPressTimeout()
                if (!isLongPress) {
                    mView.removeCallbacks(longClickRunnable)
                }
            }
            else -> {
            }
        }

        // The superclass sees only non-down events of short presses, and null events. Down is
        // already handled above by animatePress, and a long press never passes its release to the
        // superclass.
        if (!isLongPress && (event == null || event.action != MotionEvent.ACTION_DOWN)) {
            super.onTouchEvent(event)
        }
    }

    companion object {
        private const val TAG = "LongPressFeedbackPreviewWrapper"
        const val DEBUG = false
    }
}
