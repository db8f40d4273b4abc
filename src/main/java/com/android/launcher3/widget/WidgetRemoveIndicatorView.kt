/*
 * Fades a remove-indicator background in or out over a given rectangle, and detaches the view once
 * a fade-out completes. startBackgroundAnim animates an alpha property over 200 ms. Each frame
 * stores the alpha and invalidates the view, and onDraw asks the device profile's switch-state
 * renderer to paint the background while the alpha is above zero. Because a finished hide removes
 * the view from its parent, a hidden indicator must be added again before it can be shown.
 */
package com.android.launcher3.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Property
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent

import com.android.common.config.AnimationConstant
import com.android.launcher.Launcher
import com.android.launcher.togglebar.animation.ToggleBarAnimHelper
import com.android.launcher3.BaseActivity

class WidgetRemoveIndicatorView : View {
    private final var mLauncher: Launcher
    /**
     * Ranges from 0, where nothing is drawn, to 255, where the background is fully drawn; it is
     * written only through REMOVE_STATE_ALPHA.
     */
    private final var mBackgroundAlpha = 0
    private final var mBackgroundAnim: ObjectAnimator? = null
    /**
     * Copied from the caller's Rect, so later changes to that Rect do not move the drawn
     * background.
     */
    private final var mBounds = Rect()
    /**
     * Invalidating in set is what makes each animation frame redraw.
     */
    private final val REMOVE_STATE_ALPHA: Property<WidgetRemoveIndicatorView, Int> =
        object : Property<WidgetRemoveIndicatorView, Int>(Int::class.java, "backgroundAlpha") {
            override fun get(backgroundView: WidgetRemoveIndicatorView): Int {
                return backgroundView.mBackgroundAlpha
            }

            override fun set(backgroundView: WidgetRemoveIndicatorView, alpha: Int) {
                backgroundView.mBackgroundAlpha = alpha
                backgroundView.invalidate()
            }
        }

    override fun onDraw(canvas: Canvas) {
        if (mBackgroundAlpha > 0) {
            mLauncher.getDeviceProfile().icon().mSwitchStateRenderer.drawWidgetRemoveIndicatorBg(
                canvas,
                mBounds,
                mBackgroundAlpha
            )
        }
        super.onDraw(canvas)
    }

    public fun startBackgroundAnim(showBackground: Boolean, bounds: Rect) {
        // A running animation is cancelled first so two animators never fight over the alpha. A
        // cancelled hide never removes the view, because its listener skips removal after a cancel.
        if (AnimationConstant.isAnimatorRunning(mBackgroundAnim)) {
            mBackgroundAnim?.cancel()
        }
        mBounds.set(bounds)
        // A hide always restarts from 255 and a show from 0. If a show is cancelled at 120 and a
        // hide follows, the alpha jumps to 255 and then fades out.
        val start = if (showBackground) 0 else 255
        val end = if (showBackground) 255 else 0
        val animator = ObjectAnimator.ofInt(this, REMOVE_STATE_ALPHA, *intArrayOf(start, end))
        animator.setDuration(200)
        animator.setInterpolator(ToggleBarAnimHelper.INTERPOLATOR_NORMAL)
        animator.start()
        mBackgroundAnim = animator
        if (!showBackground) {
            animator.addListener(object : Animator.AnimatorListener {
                private var mCancelled = false

                @Override
                override fun onAnimationStart(animation: Animator) {
                }

                @Override
                override fun onAnimationEnd(animation: Animator) {
                    // Android calls onAnimationEnd after onAnimationCancel, so this flag is what
                    // keeps a cancelled hide from removing the view.
                    if (mCancelled) {
                        return
                    }
                    val parent: ViewParent? = this@WidgetRemoveIndicatorView.parent
                    if (parent != null) {
                        (parent as ViewGroup).removeView(this@WidgetRemoveIndicatorView)
                    }
                }

                @Override
                override fun onAnimationCancel(animation: Animator) {
                    mCancelled = true
                }

                @Override
                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
    }

    public constructor(context: Context) : this(context, null) {}
    public constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    public constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // Every constructor reaches this one. The context must resolve to a Launcher, since onDraw
        // reads its device profile.
        mLauncher = BaseActivity.fromContext(context) as Launcher
    }
}
