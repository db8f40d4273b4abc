package com.android.launcher.togglebar

import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation

/**
 * End listener of a view's spring: tells the callback whether the spring was cancelled.
 * [source] says which animation of the caller it ends (kept for the caller's bookkeeping).
 */
class DragViewEndRunnable(
    private val endCallback: ((Boolean) -> Unit)?,
    val source: Int
) : COUIDynamicAnimation.OnAnimationEndListener {

    override fun onAnimationEnd(
        animation: COUIDynamicAnimation<*>?,
        canceled: Boolean,
        value: Float,
        velocity: Float
    ) {
        endCallback?.invoke(canceled)
    }
}
