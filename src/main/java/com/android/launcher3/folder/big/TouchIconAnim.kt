/*
 * Drives a press-and-release scale animation on one folder preview item's drawing params. The
 * bound param and its index are set by updateObjectForDarkenPreview. buildTouchAnim and
 * buildResetAnim each store a fresh ValueAnimator in anim without starting it, and callers read it
 * back through getAnim. The animators write scale and translation straight into the shared param.
 * resetDirectly puts the rest values back at once, or after a running animation ends.
 */
package com.android.launcher3.folder.big

import android.animation.Animator
import android.animation.ValueAnimator
import com.android.common.config.AnimationConstant
import com.android.launcher3.Utilities
import com.android.launcher3.folder.PreviewItemDrawingParams

class TouchIconAnim {

    companion object {
        const val SUPPORT_CLICK_ICON_ANIM = false
    }

    private var index = -1
    /**
     * The JVM getter is renamed so it does not clash with the explicit getParam() below.
     */
    @get:JvmName("getParamProperty") var param: PreviewItemDrawingParams? = null
    private var anim: ValueAnimator? = null

    fun getAnim(): ValueAnimator? {
        return anim
    }

    fun setAnim(anim: ValueAnimator?) {
        this.anim = anim
    }

    fun getIndex(): Int {
        return index
    }

    fun setIndex(index: Int) {
        this.index = index
    }

    /**
     * The rest transform that both animators move to and from, and that resetDirectly restores.
     */
    private var initTransX = 0f
    private var initTransY = 0f
    private var initScale = 0f

    fun getParam(): PreviewItemDrawingParams? {
        return param
    }

    fun resetDirectly() {
        // While an animation runs, the reset is deferred by calling this method again from the end
        // callback, so the animator does not overwrite the restored values.
        if (anim?.isRunning == true) {
            anim?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    resetDirectly()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        } else {
            // Values are written back only when the scale has moved off its rest value.
            if (param != null && param?.scale != initScale) {
                param?.transX = initTransX
                param?.transY = initTransY
                param?.scale = initScale
            }
        }
    }

    fun buildResetAnim() {
        if (param == null) {
            return
        }
        var from = 1.0f
        if (anim?.isRunning == true) {
            // A running animator's progress is used to shorten the reset. For example, a press
            // animation at 0.4 yields an 80 ms release instead of 200 ms.
            from = anim?.animatedValue as Float
            anim?.cancel()
        }
        // The current transform is captured as the start point, so the release begins from
        // wherever an interrupted press left the icon.
        val xDiff: Float = param!!.transX
        val yDiff: Float = param!!.transY
        val initScale: Float = param!!.scale

        anim = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                val animValue = it.animatedValue as Float
                param!!.scale = Utilities.mapRange(
                        animValue,
                        initScale,
                        this@TouchIconAnim.initScale
                )
                param!!.transX = Utilities.mapRange(
                        animValue,
                        xDiff,
                        this@TouchIconAnim.initTransX
                )
                param!!.transY = Utilities.mapRange(
                        animValue,
                        yDiff,
                        this@TouchIconAnim.initTransY
                )
            }
            duration = (200 * from).toLong()
            interpolator = AnimationConstant.PATH_INTERPOLATOR_7
        }
    }

    fun buildTouchAnim() {
        if (param == null || param?.drawable == null) return
        // The press shrinks the icon to 85 percent of its rest scale.
        val finalScale = initScale * 0.85f
        val drawableW = initScale * param?.drawable!!.intrinsicWidth
        anim = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                param!!.scale = Utilities.mapRange(it.animatedValue as Float,
                        initScale, finalScale)
                // 向右下平移缩小量的一半，使缩小后的图标居中
                val transOffset = it.animatedValue as Float * drawableW * (1 - 0.85f) / 2
                param!!.transX = initTransX + transOffset
                param!!.transY = initTransY + transOffset
            }
            duration = 200
            interpolator = AnimationConstant.PATH_INTERPOLATOR_7
        }
    }

    fun updateObjectForDarkenPreview(params: PreviewItemDrawingParams, index: Int) {
        // Binding happens only when the given params are not equal to the current ones, so
        // repeated calls for the same item keep its index.
        if (params != param) {
            param = params
            this.index = index
        }
    }

    fun updateObject(params: PreviewItemDrawingParams, index: Int) {
    }
}
