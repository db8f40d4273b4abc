/*
 * Runs spring animations that scale one axis of a view, either up from 1.0 to a zoom-in target or
 * back down to 1.0 from a value the caller gives. Zoom-in picks 1.09 in big mode and 1.11
 * otherwise, and its cancel callback keeps that axis at 1.08 or higher. Zoom-out returns nothing
 * and has no end callback.
 */
package com.android.launcher3.allapps.cluster

import android.view.View
import androidx.recyclerview.widget.SpringForces
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation

/**
 * 物理动画：图标连续放大缩小动画
 */
object ClusterIconScaleAnimator {

    // 1.反弹系数
    private const val BOUNCE = 0.0f

    // 2.响应时间
    private const val RESPONSE = 0.3f

    // 3.初速度
    private const val VELOCITY = 0.0f

    private const val ZOOM_IN_NORMAL: Float = 1.11f

    private const val ZOOM_IN_BIG_ICON: Float = 1.09f

    private const val ZOOM_IN_CANCELED: Float = 1.08f

    private const val ZOOM_OUT = 1.0f

    /**
     * 选择默认放大的倍数
     */
    private val zoomInTargetScale: Float
        get() {
            // ClusterLayoutData.isInBigMode is read on each access, so a mode change affects the
            // next zoom-in that starts, not one already running.
            return if (ClusterLayoutData.isInBigMode) ZOOM_IN_BIG_ICON else ZOOM_IN_NORMAL
        }

    /**
     * Builds the spring from the fixed bounce and response, sets up the animation on the given
     * view property, and passes only the canceled flag to endCallback, which may be null.
     */
    private fun scaleView(
        view: View,
        startValue: Float, targetValue: Float, viewProperty: COUIDynamicAnimation.ViewProperty,
        endCallback: ((Boolean) -> Unit)? = null
    ): COUISpringAnimation {
        val springForce =
            SpringForces.withBounceAndResponse(BOUNCE, RESPONSE).apply { i = targetValue }
        return COUISpringAnimation(view, viewProperty).apply {
            c = VELOCITY
            d = startValue
            e = true
            A = springForce
            a { animation, canceled, value, velocity ->
                endCallback?.invoke(canceled)
            }
            v()
        }
    }

    fun zoomInViewX(view: View): COUISpringAnimation {
        return scaleView(
            view, ZOOM_OUT, zoomInTargetScale, COUIDynamicAnimation.SCALE_X
        ) { isCanceled ->
            // 动画被取消时，保证缩放不低于基本的缩放值
            if (isCanceled && view.scaleX < ZOOM_IN_CANCELED) {
                view.scaleX = ZOOM_IN_CANCELED
            }
        }
    }

    fun zoomInViewY(view: View): COUISpringAnimation {
        return scaleView(
            view, ZOOM_OUT, zoomInTargetScale, COUIDynamicAnimation.SCALE_Y
        ) { isCanceled ->
            // 动画被取消时，保证缩放不低于基本的缩放值
            if (isCanceled && view.scaleY < ZOOM_IN_CANCELED) {
                view.scaleY = ZOOM_IN_CANCELED
            }
        }
    }

    /**
     * The animation is not returned, so callers have no handle to cancel it.
     */
    fun zoomOutViewX(view: View, startValue: Float) {
        scaleView(view, startValue, ZOOM_OUT, COUIDynamicAnimation.SCALE_X)
    }

    fun zoomOutViewY(view: View, startValue: Float) {
        scaleView(view, startValue, ZOOM_OUT, COUIDynamicAnimation.SCALE_Y)
    }
}
