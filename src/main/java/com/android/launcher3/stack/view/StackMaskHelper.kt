/*
 * Draws a vertical fade mask over a stack, sized from the launcher's toggle toolbar, and springs
 * it in or out. updateToggleToolbarRect builds a gradient stepping from fully transparent at the
 * top to opaque at the mask bottom along a Bezier curve. It installs that gradient on a DST_IN
 * paint, so draw keeps the stack's pixels in proportion to the gradient's alpha. playAnim
 * refreshes these values and then springs MASK_PROGRESS. That property's setter rescales the
 * shader and invalidates the stack. mIsDraw turns on when a show animation starts and off when a
 * hide animation ends.
 */
package com.android.launcher3.stack.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.view.animation.PathInterpolator
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.edit.StackEditAnimationHelper
import com.android.launcher3.stack.view.edit.StackEditAnimationSet
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import com.android.launcher3.util.ViewSpringAnimationHelper
import com.oplus.basecommon.log.LogUtils

/**
 * Number of gradient steps after the first stop, so the gradient has SAMPLING + 1 colors and
 * positions.
 */
private const val SAMPLING = 100
private const val MASK_PROGRESS_SHOW = 1f
private const val MASK_PROGRESS_HIDE = 0f
private const val TAG = "STACK-StackMaskHelper"
/**
 * The mask spans from 0 down to the toolbar bottom times this factor; a toolbar bottom of 200 px
 * gives a mask 300 px tall.
 */
private const val MASK_HEIGHT_FACTOR = 1.5f
/**
 * Eases alpha along the gradient. As a PathInterpolator it maps 0 to 0 and 1 to 1, so the ends
 * stay fully transparent and fully opaque.
 */
private val BEZIER_GRADIENT_SAMPLING_CURVE = PathInterpolator(1f, 0f, 0.5f, 1f)

class StackMaskHelper(private val stack: Stack) {
    private val mMaskPaint = Paint().apply {
        // With DST_IN, pixels already on the canvas are kept and multiplied by this paint's alpha,
        // so drawing the gradient fades the stack.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }
    private var mAnimSet: StackEditAnimationSet? = null
    // Null until the first accepted playAnim, so the first call runs whichever direction it asks
    // for.
    private var mIsShow: Boolean? = null
    private var mMaskSpringProgress = 0f
    private var mToggleToolbarRect: Rect = Rect()
    private var mMaskTop = 0f
    private var mMaskBottom = 0f
    private var mMaskColors = intArrayOf()
    private var mMaskColorPositions = floatArrayOf()
    private var mMaskShader: Shader? = null
    private val mMaskShaderMatrix = Matrix()

    private fun ensureMaskInitializedForAnim(): Boolean {
        updateToggleToolbarRect()
        return isMaskArgsValid()
    }

    // The gradient needs at least two stops with matching color and position counts. It also needs
    // a non-empty toolbar rect and a mask bottom below its top.
    private fun isMaskArgsValid(): Boolean {
        val maskValid = mMaskColors.size >= 2 && mMaskColorPositions.size >= 2
        if (!maskValid) {
            return false
        }
        if (mMaskColors.size != mMaskColorPositions.size) {
            return false
        }
        if (mToggleToolbarRect.width() <= 0 || mToggleToolbarRect.height() <= 0) {
            return false
        }
        return mMaskBottom > mMaskTop
    }

    private fun updateMaskShaderProgress(progress: Float) {
        val shader = mMaskShader ?: return
        // Scales y about mMaskTop: progress 1 spreads the gradient over its full height, and
        // smaller values compress it toward the top.
        mMaskShaderMatrix.setScale(1f, progress, 0f, mMaskTop)
        shader.setLocalMatrix(mMaskShaderMatrix)
    }

    private fun getSpringMaskAlpha(
        maskHelper: StackMaskHelper, start: Float, end: Float, springType: ViewSpringAnimationHelper.SpringType
    ): StackEditAnimationWrapper {
        return with(StackEditAnimationHelper) {
            maskHelper.generateSpringWrapper(MASK_PROGRESS, start, end, springType, 1 / 256f)
        }
    }

    private fun updateToggleToolbarRect() {
        val launcher = CommonUtils.getLauncher()
        val toggleToolbar = launcher?.toggleBarManager?.toggleToolbar
        toggleToolbar?.run {
            val top = 0f
            val bottom = toggleToolbar.bottom * MASK_HEIGHT_FACTOR
            // Skips rebuilding the gradient when the toolbar bounds and the derived mask span have
            // not changed.
            if (mToggleToolbarRect.left == toggleToolbar.left && mToggleToolbarRect.top == toggleToolbar.top && mToggleToolbarRect.right == toggleToolbar.right && mToggleToolbarRect.bottom == toggleToolbar.bottom && mMaskTop == top && mMaskBottom == bottom) {
                return
            }
            mToggleToolbarRect.set(left, toggleToolbar.top, right, toggleToolbar.bottom)
            mMaskTop = top
            mMaskBottom = bottom
            val maskColors = mutableListOf(Color.argb(0f, 0f, 0f, 1f))
            val maskColorPositions = mutableListOf(0f)
            // i runs from 1 to 100, so positions step from 0.01 to 1.0 after the transparent stop
            // at 0.
            for (i in 1..SAMPLING) {
                val percent = i / SAMPLING.toFloat()
                maskColors.add(Color.argb(BEZIER_GRADIENT_SAMPLING_CURVE.getInterpolation(percent), 1f, 1f, 1f))
                maskColorPositions.add(percent)
            }
            mMaskColors = maskColors.toIntArray()
            mMaskColorPositions = maskColorPositions.toFloatArray()
            mMaskShader = LinearGradient(
                0f, mMaskTop, 0f, mMaskBottom, mMaskColors, mMaskColorPositions, Shader.TileMode.CLAMP
            ).also {
                mMaskPaint.shader = it
            }
            // Reapplies the current progress to the new shader, so a rebuild during an animation
            // keeps the present scale.
            updateMaskShaderProgress(mMaskSpringProgress)
        } ?: LogUtils.e(TAG, "updateToggleToolbarRect skipped: toggleToolbar is null!")
    }

    fun draw(canvas: Canvas) {
        // Callers must draw the stack content first for DST_IN to fade it. The rect stays empty
        // until the toolbar has been measured.
        canvas.drawRect(mToggleToolbarRect.left.toFloat(), mMaskTop, mToggleToolbarRect.right.toFloat(), mMaskBottom, mMaskPaint)
    }

    /**
     * mask 是否绘制
     */
    private var mIsDraw: Boolean = false
    fun isDraw(): Boolean {
        return mIsDraw
    }

    // By default the target follows whether the toggle bar state is active.
    fun playAnim(show: Boolean = StackUtils.ToggleBar.isToggleBarState()) {
        if (ensureMaskInitializedForAnim().not()) {
            LogUtils.e(
                TAG,
                "playAnim, mask args are invalid. show=${show}, colors=${mMaskColors.size}, positions=${mMaskColorPositions.size}, rect=$mToggleToolbarRect, top=$mMaskTop, bottom=$mMaskBottom"
            )
            return
        }
        // A repeated request for the current target is ignored, which leaves a running animation
        // untouched.
        if (mIsShow == show) {
            return
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "playAnim, show: $show, mMaskSpringProgress: $mMaskSpringProgress, mToggleToolbarRect: $mToggleToolbarRect, mMaskTop: $mMaskTop, mMaskBottom: $mMaskBottom")
        }
        mIsShow = show
        // Cancels any running set so two springs do not fight over the progress. The new spring
        // starts from the current progress, so reversing midway is continuous.
        mAnimSet?.cancel()
        val list = mutableListOf<StackEditAnimationWrapper>() // 动画组件列表

        // mask progress spring animation
        val maskSpringWrapper = getSpringMaskAlpha(
            maskHelper = this, start = mMaskSpringProgress, end = if (show) MASK_PROGRESS_SHOW else MASK_PROGRESS_HIDE, springType = if (show) StackEditAnimationHelper.StackSpringType.FLAT_MASK_ENTER else StackEditAnimationHelper.StackSpringType.FLAT_MASK_EXIT
        )
        list.add(maskSpringWrapper)

        mAnimSet = StackEditAnimationSet().apply {
            addListener(object : StackEditAnimationSet.Listener {
                override fun onAnimationStart(animation: StackEditAnimationSet) {
                    // Drawing starts as soon as the mask begins to show and stops only after a
                    // hide finishes, so the mask keeps drawing while it fades out.
                    if (show) {
                        mIsDraw = true
                    }
                }

                override fun onAnimationEnd(animation: StackEditAnimationSet) {
                    if (show.not()) {
                        mIsDraw = false
                    }
                }
            })
        }.also {
            it.playTogether(list)
            it.start()
        }
    }

    companion object {
        /**
         * The spring drives this property; each new value rescales the shader and redraws the
         * stack.
         */
        private val MASK_PROGRESS = object : FloatPropertyCompat<StackMaskHelper>("mask_progress") {
            override fun getValue(maskHelper: StackMaskHelper): Float {
                return maskHelper.mMaskSpringProgress
            }

            override fun setValue(maskHelper: StackMaskHelper, value: Float) {
                maskHelper.mMaskSpringProgress = value
                maskHelper.updateMaskShaderProgress(value)
                maskHelper.stack.invalidate()
            }
        }
    }
}
