/*
 * Scrolls a recents view to a chosen page and runs a value animator of the same length beside the
 * scroll, so a listener hears when the move should be over. The page, duration and listener must
 * be set before start. isRunning reports only that animator, and cancel stops both the animator
 * and the view's scroller.
 */
package com.android.quickstep

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import com.android.quickstep.views.RecentsView

/**
 * Moves overview from the running task to the next page, so the task the user most likely wants
 * is in focus after a swipe to overview.
 */
class FocusToNextPageAnim(private val recentsView: RecentsView<*, *>) {

    /**
     * -1 means no page is set, and start then does nothing.
     */
    private var nextPage = -1
    private var duration = 0
    private var listener: Animator.AnimatorListener? = null
    private var animator: ValueAnimator? = null

    fun setNextPage(page: Int) {
        nextPage = page
    }

    fun setDuration(durationMs: Int) {
        duration = durationMs
    }

    fun setAnimListener(animListener: Animator.AnimatorListener?) {
        listener = animListener
    }

    val isRunning: Boolean
        get() = animator?.isRunning == true

    /** Snaps to the next page over the duration and tells the listener when it is there. */
    fun start() {
        if (nextPage < 0) {
            return
        }
        recentsView.snapToPage(nextPage, duration)
        // The animator animates no property; it only times the listener to the snap's duration.
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration.toLong()).apply {
            listener?.let { addListener(it) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Dropping the animator on end makes isRunning false. A cancel also gets here,
                    // since Animator.cancel reports an end.
                    animator = null
                }
            })
            start()
        }
    }

    /** Stops at the current scroll position. */
    fun cancel() {
        animator?.cancel()
        recentsView.abortScrollerAnimation()
    }
}
