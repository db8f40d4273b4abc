/*
 * Fades a badge dot out and shrinks it toward its center, then removes the badge from its icon.
 * startDotAnim copies the dot's starting bounds and runs a 350 ms eased animation from 1 to 0. On
 * each frame it rewrites the dot's alpha and bounds in place and invalidates it. When the
 * animation ends, alpha goes back to fully opaque and setBadge(null) is called on the icon
 * drawable. A null dot drawable is ignored, and the badge then stays as it is.
 */
package com.android.launcher.folder.download.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.drawable.Drawable

import com.garberex.appcompat.animation.COUIEaseInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.icons.OplusFastBitmapDrawable

object FolderDotAnimManager {
    private const val MIN_ALPHA: Long = 0
    private const val MAX_ALPHA: Long = 255
    private const val MIN_FRACTION = 0f
    private const val MAX_FRACTION = 1f
    private const val DOT_DURATION: Long = 350
    const val TAG = "FolderDotAnimManager"

    @JvmStatic
    fun startDotAnim(
        oplusFastBitmapDrawable: OplusFastBitmapDrawable,
        drawable: Drawable?,
    ) {
        if (drawable == null) {
            return
        }
        val animator =
            ValueAnimator.ofFloat(
                MAX_FRACTION,
                MIN_FRACTION,
            )
        animator.duration = DOT_DURATION
        animator.interpolator = COUIEaseInterpolator()
        // Copy of the starting bounds, because drawable.bounds is rewritten on every frame;
        // measuring from it instead would make the shrink compound.
        val bounds = Rect(drawable.bounds)
        val offsetWidth = bounds.right - bounds.left
        val offsetHeight = bounds.bottom - bounds.top
        // Example: for a width of 40 at value 0.5, left and right each move in by 10, which leaves
        // 20; at value 0 both edges meet at the center.
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            drawable.alpha = (MAX_ALPHA * value).toInt()
            // Shrink the dot toward its center while it fades out
            drawable.bounds.left = (bounds.left + offsetWidth / 2f * (1 - value)).toInt()
            drawable.bounds.top = (bounds.top + offsetHeight / 2f * (1 - value)).toInt()
            drawable.bounds.right = (bounds.right - offsetWidth / 2f * (1 - value)).toInt()
            drawable.bounds.bottom = (bounds.bottom - offsetHeight / 2f * (1 - value)).toInt()
            drawable.invalidateSelf()
        }
        animator.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    LogUtils.d(TAG, "startDotAnim:end drawable.bounds = ${drawable.bounds}, bounds = $bounds")
                    // The last frame left alpha at 0, so full opacity is restored here before the
                    // badge is cleared.
                    drawable.alpha = MAX_ALPHA.toInt()
                    oplusFastBitmapDrawable.setBadge(null)
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            },
        )
        animator.start()
    }
}
