package com.android.launcher3.anim

import android.graphics.RectF
import com.android.quickstep.util.animation.CustomRectFSpringAnim

/**
 * Interface for computing the radius weight used by the launcher transition animation.
 * @see [AbsAppTransitionAnimator]
 */
interface IRadiusWeightHelper {
    /**
     * Update the current radius weight by widths.
     * @param currentWidth the current width.
     * @param iconViewWidth the icon view width.
     * @param tartgetWidth the target width.
     * @param isOpen whether to open applications.
     * @param type the task view type.
     */
    fun updateCurrentRadiusWeight(
        currentWidth: Float,
        iconViewWidth: Int,
        tartgetWidth: Int,
        isOpen: Boolean,
        type: Int,
        progress: Float,
        isFlexibleWindowScene: Boolean = false,
    ): Float

    /**
     * Update the current radius weight by the animated rect.
     * @param iconViewRectF The icon rect
     * @param screenRectF The screen rect.
     * @param isOpen whether or not to open to application.
     * @param type The task view type.
     * @return Current radius.
     */
    fun updateCurrentRadiusWeight(
        customRectFAnim: CustomRectFSpringAnim,
        iconViewRectF: RectF,
        screenRectF: RectF,
        isOpen: Boolean,
        type: Int,
        progress: Float,
        isFlexibleWindowScene: Boolean = false
    ): Float

    /**
     * Update the radius weight by the progress value transition.
     * @param progress The animation progress, value range is [0,1].
     * @param startRadiusWeight The radius when animation starts.
     * @param endRadiusWeight The radius when animation ends.
     * return The Current radius.
     */
    fun updateRadiusWeightByProgress(progress: Float, startRadiusWeight: Float, endRadiusWeight: Float): Float
}
