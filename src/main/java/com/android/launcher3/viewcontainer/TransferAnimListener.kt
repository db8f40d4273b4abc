/*
 * Resize spring animation listener that makes the container's badge visible when the animation
 * ends, but only if it was built with isHomeing true.
 */
package com.android.launcher3.viewcontainer

import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation

class TransferAnimListener(
    private val isHomeing: Boolean, private val container: ShortcutContainer
) : ResizeSpringAnimationSet.AnimListener {

    override fun onAnimEnd(
        animation: COUIDynamicAnimation<*>?,
        canceled: Boolean,
        value: Float,
        velocity: Float
    ) {
        // This runs whether or not the animation was canceled.
        if (isHomeing) {
            container.setBadgeVisibility(true, true)
        }
    }

}
