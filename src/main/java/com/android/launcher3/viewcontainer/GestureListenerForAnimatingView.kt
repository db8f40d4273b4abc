/*
 * While the container animates toward a BubbleTextView, a single tap stores a click runnable in
 * the container instead of clicking at once.
 */
package com.android.launcher3.viewcontainer

import android.view.GestureDetector
import android.view.MotionEvent
import com.oplus.basecommon.log.LogUtils

class GestureListenerForAnimatingView(private val container: ShortcutContainer) :
    GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapUp(ev: MotionEvent): Boolean {
        LogUtils.i("ShortcutContainer", "Perform click when animating to BubbleTextView")
        // The click is deferred until the animation to the BubbleTextView has finished.
        container.pendingClickEvent = Runnable {
            container.animatingToBubbleTextView?.performClick()
            container.pendingClickEvent = null
        }
        // False tells the gesture detector that the tap was not consumed.
        return false
    }
}
