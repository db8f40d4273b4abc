/*
 * Wraps the folder recommendation area so it can be switched between a usable state and a faded,
 * touch-blocking state. The owner hands in the settings icon through setSettingsIv before calling
 * setDisableState, because both paths also change that icon's alpha and visibility.
 * setDisableState either applies the new state at once or returns an unstarted ValueAnimator that
 * fades the container and icon together. The mEnableState flag it sets is what dispatchTouchEvent
 * checks.
 */
package com.android.launcher.folder.recommend.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.launcher.togglebar.animation.ToggleBarAnimHelper
import com.android.quickstep.util.MultiValueUpdateListener

class RecommendContainer : ConstraintLayout {

    private var mRecommendSettingsIv: ImageView? = null
    private var mEnableState = true

    /**
     * Returning true while mEnableState is false consumes every touch, so no child in the
     * container receives it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (!mEnableState) return true
        return super.dispatchTouchEvent(ev)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * When needDisable is true the end state is alpha 1 with touches passed on; when false it is
     * DISABLE_ALPHA (0) with touches blocked. The animated path does not start the animator, so
     * the caller must start it.
     */
    fun setDisableState(needDisable: Boolean, animated: Boolean): ValueAnimator? {
        if (!animated) {
            alpha = if (needDisable) 1.0f else DISABLE_ALPHA
            mEnableState = needDisable
            mRecommendSettingsIv?.alpha = if (needDisable) 1.0f else DISABLE_ALPHA
            mRecommendSettingsIv?.visibility = if (needDisable) View.VISIBLE else View.INVISIBLE
            return null
        }
        val mRecommendContainerAlphaStart = if (needDisable) DISABLE_ALPHA else 1.0f
        val mRecommendContainerAlphaEnd = if (needDisable) 1.0f else DISABLE_ALPHA
        val mRecommendSettingsIvAlphaStart = if (needDisable) DISABLE_ALPHA else 1.0f
        val mRecommendSettingsIvAlphaEnd = if (needDisable) 1.0f else DISABLE_ALPHA
        // Skips the animation when both views already sit at their end alpha. With no settings
        // icon set, the nullable comparison is false, so an animator is still built.
        if (mRecommendContainerAlphaEnd == alpha && mRecommendSettingsIvAlphaEnd == mRecommendSettingsIv?.alpha) return null
        //alpha change for all area,include app icon and settings icon
        val disableAreaAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        // DURATION_STATE_ANIMATION is a Float because FloatProp takes float timings, so it is
        // converted for setDuration.
        disableAreaAnimator.setDuration(DURATION_STATE_ANIMATION.toLong())
        disableAreaAnimator.setInterpolator(ToggleBarAnimHelper.INTERPOLATOR_NORMAL)
        disableAreaAnimator.setStartDelay(DISABLE_START_DELAY)
        disableAreaAnimator.addUpdateListener(object : MultiValueUpdateListener() {
            // Delay 0 and the full duration make each FloatProp span the animator's whole 300 ms
            // run.
            val containerAlpha: FloatProp = FloatProp(
                mRecommendContainerAlphaStart,
                mRecommendContainerAlphaEnd,
                0f,
                DURATION_STATE_ANIMATION,
                ToggleBarAnimHelper.INTERPOLATOR_NORMAL
            )

            val settingsIvAlpha: FloatProp = FloatProp(
                mRecommendSettingsIvAlphaStart,
                mRecommendSettingsIvAlphaEnd,
                0f,
                DURATION_STATE_ANIMATION,
                ToggleBarAnimHelper.INTERPOLATOR_NORMAL
            )

            override fun onUpdate(percent: Float, initOnly: Boolean) {
                setAlpha(containerAlpha.value)
                mRecommendSettingsIv?.alpha = settingsIvAlpha.value
            }

        })
        disableAreaAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The touch state flips when the animation starts, and the icon is made visible so
                // its fade can be seen in either direction.
                mEnableState = needDisable
                mRecommendSettingsIv?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                // After fading to 0 the icon is also hidden, which keeps it from taking input.
                mRecommendSettingsIv?.visibility =
                    if (needDisable) View.VISIBLE else View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        return disableAreaAnimator
    }

    fun setSettingsIv(settingsIv: ImageView?) {
        mRecommendSettingsIv = settingsIv
    }

    companion object {
        private const val DISABLE_ALPHA = 0.0f
        const val DURATION_STATE_ANIMATION = 300f
        private const val DISABLE_START_DELAY = 100L
    }

}
