/*
 * Builds spring animations on views and bundles them into ResizeSpringAnimationSet objects, adding
 * each animation under a tag that names its property. Every factory goes through
 * createSpringAnimation, which sets the end value and the spring's bounce and response. The set
 * factories return the bundle without starting it. SCALE_PROPERTY lets one spring drive scaleX and
 * scaleY together.
 */
package com.android.launcher3.viewcontainer

import android.view.View
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation

object SCAnimUtil {
    const val SPRING_BOUNCE: Float = 0.0f
    const val SPRING_RESPONSE: Float = 0.3f
    const val SPRING_RESPONSE_4: Float = 0.4f

    private const val SPRING_TRANSLATION_BOUNCE = 0.2f
    private const val SPRING_TRANSLATION_RESPONSE = 0.5f
    const val MAX_DRAG_SCALE: Float = 1.1f


    /**
     * getValue reads only scaleX and gives 0 for a null view, so it assumes both axes were set
     * together by setValue.
     */
    @JvmField val SCALE_PROPERTY: FloatPropertyCompat<View?> =
        object : FloatPropertyCompat<View?>("SCALE") {
            override fun getValue(view: View?): Float {
                return view?.scaleX ?: 0.0f
            }

            override fun setValue(view: View?, value: Float) {
                view?.scaleX = value as Float
                view?.scaleY = value as Float
            }
        }

    fun getSCALE_PROPERTY(): FloatPropertyCompat<View?> {
        return SCALE_PROPERTY
    }

    @JvmStatic
    fun createASAnimationSet(view: View, scale: Float, alpha: Float): ResizeSpringAnimationSet {
        val animationSet = ResizeSpringAnimationSet()
        val alphaAnimation = createSpringAnimation(
            view,
            COUIDynamicAnimation.ALPHA,
            alpha,
            SPRING_BOUNCE,
            SPRING_RESPONSE
        )
        alphaAnimation.setMinimumVisibleChange(0.00390625f)
        val scalAnimation = createSpringAnimation(
            view, SCALE_PROPERTY, scale, SPRING_BOUNCE,
            SPRING_RESPONSE
        )
        scalAnimation.setMinimumVisibleChange(0.002f)
        animationSet.addAnimationWithTag(alphaAnimation, "alpha")
        animationSet.addAnimationWithTag(scalAnimation, "scale")
        return animationSet
    }

    @JvmStatic
    fun createAlphaAnim(view: View, alpha: Float): ResizeSpringAnimationSet {
        val animationSet = ResizeSpringAnimationSet()
        val alphaAnimation = createSpringAnimation(
            view,
            COUIDynamicAnimation.ALPHA,
            alpha,
            SPRING_BOUNCE,
            SPRING_RESPONSE_4
        )
        alphaAnimation.setMinimumVisibleChange(0.00390625f)
        animationSet.addAnimationWithTag(alphaAnimation, "alpha")
        return animationSet
    }

    @JvmStatic
    fun createSpringAnimation(
        view: View,
        property: FloatPropertyCompat<View?>,
        endValue: Float,
        bounce: Float,
        response: Float
    ): COUISpringAnimation {
        val animation = COUISpringAnimation(view, property, endValue)
        val force = animation.A
        force.a(bounce)
        force.d(response)
        return animation
    }

    @JvmStatic
    fun createTranslationAnimation(view: View, tx: Float, ty: Float): ResizeSpringAnimationSet {
        val animationSet = ResizeSpringAnimationSet()
        val animationX = createSpringAnimation(
            view,
            COUIDynamicAnimation.TRANSLATION_X, tx,
            SPRING_TRANSLATION_BOUNCE, SPRING_TRANSLATION_RESPONSE
        )
        val animationY = createSpringAnimation(
            view,
            COUIDynamicAnimation.TRANSLATION_Y, ty,
            SPRING_TRANSLATION_BOUNCE, SPRING_TRANSLATION_RESPONSE
        )
        animationSet.addAnimationWithTag(animationX, "translationX")
        animationSet.addAnimationWithTag(animationY, "translationY")
        return animationSet
    }
}
