/*
 * On each animation frame, the animated value is written into the folder icon's preview manager
 * and the icon is invalidated so it redraws. The animator must produce Float values, or the cast
 * fails.
 */
package com.android.launcher.pageindicators

import android.animation.ValueAnimator
import com.android.launcher3.folder.FlexibleFolderIcon

/**
 * Grows the dot of a folder icon's preview items with the animation: the animated value (0 to
 * [maxScale]) is the dot's scale, and the icon redraws at each frame.
 */
class PageIndicatorUpdateListener(
    private val icon: FlexibleFolderIcon,
    private val maxScale: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        icon.getPreviewItemManager().mDotScale = animation.animatedValue as Float
        icon.invalidate()
    }
}
