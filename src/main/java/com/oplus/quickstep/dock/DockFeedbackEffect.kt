/*
 * Tints a view's paint black while it is touched, on top of a base tint alpha. A down event
 * animates the alpha up to base plus feedback alpha over 200 ms. An up event cancels that and
 * animates back down over 340 ms. A cancel event snaps straight back to the base. Both animators
 * are built on first use and share mPaint and mView, setting the paint's colorFilter and then
 * invalidating the view on each frame.
 */
package com.oplus.quickstep.dock

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator

import com.android.common.util.ThemeUtils
import com.android.launcher3.Utilities

import kotlin.LazyThreadSafetyMode

class DockFeedbackEffect(private var mView: View, private var mPaint: Paint) {
    private companion object {
        private const val PRESSED_DURATON: Long = 200
        private const val UP_DURATON: Long = 340
        private const val LIGHT_SCRIM_ALPHA: Float = 0.12f
        private const val DARK_SCRIM_ALPHA: Float = 0.25f
        private const val TAG: String = "DockFeedbackEffect"
    }

    private val PRESSED_INTERPOLATOR: PathInterpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)
    private val UP_INTERPOLATOR: PathInterpolator = PathInterpolator(0f, 0f, 0.2f, 1f)
    private val mScrimColor: Int = Color.BLACK

    /**
     * This is the base tint alpha, set from outside. Each animation frame and the cancel path add
     * the feedback alpha to its current value, so a change shows up on the next frame.
     */
    var dockScrimAlpha: Float = 0f
    /**
     * This is read once at construction from the view's context. With dockScrimAlpha 0.1, the
     * pressed peak is 0.1 + 0.25 = 0.35 in dark mode and 0.1 + 0.12 = 0.22 otherwise.
     */
    private val mFeedbackScrimAlpha: Float = if (ThemeUtils.isDarkMode(mView.context)) DARK_SCRIM_ALPHA else LIGHT_SCRIM_ALPHA

    /**
     * It is lazy without locking and is reached only from the touch listener.
     */
    private val mPressedAnim: ValueAnimator by lazy(LazyThreadSafetyMode.NONE) {
        val pressedAnimer: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = PRESSED_INTERPOLATOR
            duration = PRESSED_DURATON
            addUpdateListener { animation ->
                val progress: Float = animation.animatedValue as Float
                mPaint.colorFilter = makeColorFilter(dockScrimAlpha + mFeedbackScrimAlpha * progress)
                mView.invalidate()
            }
        }
        pressedAnimer
    }

    private val mUpAnim: ValueAnimator by lazy(LazyThreadSafetyMode.NONE) {
        // This runs from 1 to 0, so after a release the tint starts at the full feedback alpha,
        // whatever point the press animation had reached.
        val upAnimer: ValueAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            interpolator = UP_INTERPOLATOR
            duration = UP_DURATON
            addUpdateListener { animation ->
                val progress: Float = animation.animatedValue as Float
                mPaint.colorFilter = makeColorFilter(dockScrimAlpha + mFeedbackScrimAlpha * progress)
                mView.invalidate()
            }
        }
        upAnimer
    }

    init {
        mView.setOnTouchListener{ _: View, event: MotionEvent ->
           when (event.actionMasked) {
               MotionEvent.ACTION_DOWN -> {
                   if (!mPressedAnim.isStarted) {
                       mPressedAnim.start()
                   }
               }
               MotionEvent.ACTION_UP -> {
                   if (mPressedAnim.isStarted) {
                       mPressedAnim.cancel()
                   }
                   if (!mUpAnim.isStarted) {
                       mUpAnim.start()
                   }
               }
               MotionEvent.ACTION_CANCEL -> {
                   if (mPressedAnim.isStarted) {
                       mPressedAnim.cancel()
                   }
                   // It restores the base tint at once, with no animation.
                   mPaint.colorFilter = makeColorFilter(dockScrimAlpha)
                   mView.invalidate()
               }
           }

            // Returning false leaves the event unconsumed, so the view's own touch and click
            // handling still runs.
            false
        }
    }

    private fun makeColorFilter(alpha: Float): ColorFilter {
        return Utilities.makeColorTintingColorFilter(mScrimColor, alpha)
    }
}
