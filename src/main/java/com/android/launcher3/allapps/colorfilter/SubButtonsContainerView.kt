/*
 * Draws the colour filter's sub-buttons for a container view and animates a hover enlargement on
 * them. Hover scales live in a map keyed by button colour. updateSubButtonHoverScale moves them
 * toward 1.2 or back to 1, using spring animations whose property writes into that map and
 * invalidates the view. onDraw reads the map and temporarily multiplies each button's
 * currentScale. It then draws a shadow under the hovered button, hands drawing to the container's
 * helper and restores the scales. clearHoverAnimations drops all of this state, and alpha and
 * visibility changes are logged with their callers when info logging is on.
 */
package com.android.launcher3.allapps.colorfilter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Debug
import android.util.AttributeSet
import android.view.View

import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.recyclerview.widget.SpringForces

import com.android.common.util.CallerLogUtils
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.shouldPrintAlphaLog

/**
 * 子按钮容器 View
 * 负责绘制和处理子按钮的悬停动画效果
 */
class SubButtonsContainerView @JvmOverloads constructor(
    private val containerView: OplusColorFilterContainerView,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 子按钮悬停动画管理
    private val subButtonHoverAnimations = HashMap<SubBtnColor, COUISpringAnimation>()
    /**
     * Hover scale per colour; a missing entry reads as 1, so an entry set to exactly 1 and an
     * absent one draw the same.
     */
    private val subButtonHoverScales = HashMap<SubBtnColor, Float>()

    // 阴影 Paint（用于动画时临时绘制）
    lateinit var shadowPaint: Paint

    companion object {
        private const val TAG = "SubButtonsContainerView"
    }

    /**
     * 获取子按钮的悬停缩放值
     * @param color 子按钮颜色
     * @return 悬停缩放值，默认为 1f
     */
    private fun getSubButtonHoverScale(color: SubBtnColor): Float {
        return subButtonHoverScales[color] ?: 1f
    }

    /**
     * 获取子按钮缩放动画
     * @param target 动画目标对象
     * @param scaleProperty 缩放属性
     * @param endScaleValue 缩放目标值
     * @param currentScale 当前缩放值
     * @return COUISpringAnimation
     */
    private fun getSubButtonScaleSpringAnimation(
        target: View,
        scaleProperty: FloatPropertyCompat<View>,
        endScaleValue: Float,
        currentScale: Float
    ): COUISpringAnimation {
        // Both the animation and its force receive endScaleValue, so they aim at the same final
        // scale, for example 1.2 for a newly hovered button.
        val springAnim = COUISpringAnimation(target, scaleProperty, endScaleValue)
        val springForce = SpringForces.withBounceAndResponse(0f, 0.3f)
        springForce.i = endScaleValue
        springAnim.A = springForce
        springAnim.k(0.001f)
        // IMPORTANT 设置起始值
        springAnim.m(currentScale)
        return springAnim
    }

    /**
     * 清除所有悬停动画
     */
    fun clearHoverAnimations() {
        // Iterating a snapshot keeps the loop valid even if calling c() reaches the callback that
        // removes entries from this map.
        for (anim in subButtonHoverAnimations.values.toList()) {
            anim.c()
        }
        // Emptying both maps returns every button to the default scale of 1 at the next draw.
        subButtonHoverAnimations.clear()
        subButtonHoverScales.clear()
    }

    /**
     * 绘制子按钮和相关动画
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 使用 View 的坐标系统（原点在 View 的左上角）
        var cx = if (containerView.isLTR) (width - containerView.mainButtonRadius) else (containerView.mainButtonRadius)
        // cx is the main button's centre, mainButtonRadius in from the trailing edge: with width
        // 300 and radius 40 it is 260 in LTR and 40 otherwise; cy is the vertical middle.
        var cy = (height / 2).toFloat()

        // A negative index or one past the end of the list means no sub-button is hovered.
        val isHoverButton = containerView.hoveredButtonIndex >= 0 &&
                containerView.hoveredButtonIndex < containerView.subButtonInfoList.size
        var needsScaleApply = false
        // Keeps every button's currentScale before this draw, by position, so the restore step can
        // undo the hover multiply.
        val originalSubButtonSizes = mutableListOf<Float>()

        // IMPORTANT 根据状态决定是否应用悬停缩放
        when (containerView.currentColorFilterState) {
            OplusColorFilterContainerView.ColorFilterState.EXPANDED -> {
                // 展开状态：应用缩放效果
                for (info in containerView.subButtonInfoList) {
                    val hoverScale = getSubButtonHoverScale(info.color)
                    originalSubButtonSizes.add(info.currentScale)

                    // 只有需要缩放的按钮才应用缩放
                    if (hoverScale != 1f) {
                        // currentScale is what the drawing helper reads, so the hover factor is
                        // applied in place for this frame only: 0.8 times 1.2 gives 0.96.
                        info.currentScale = (info.currentScale * hoverScale).toFloat()
                        needsScaleApply = true
                    }
                }
            }
            else -> {
                // 其他状态：只保存原始尺寸
                for (info in containerView.subButtonInfoList) {
                    originalSubButtonSizes.add(info.currentScale)
                }
            }
        }

        // IMPORTANT 绘制子按钮阴影（只在悬停的按钮有动画时绘制）
        if (isHoverButton && containerView.currentColorFilterState == OplusColorFilterContainerView.ColorFilterState.EXPANDED) {
            // The shadow is centred on the button's target position rather than its current one,
            // and is drawn before the buttons so it lies beneath them.
            val hoverInfo = containerView.subButtonInfoList[containerView.hoveredButtonIndex]
            val hoverCenterX = hoverInfo.targetCenterX
            val hoverScale = getSubButtonHoverScale(hoverInfo.color)

            // No shadow for the last selected sub-button or at a scale of 1 or below; the radius
            // grows with the scale (20 at 1.2 gives 24), and shadowPaint must be set before a draw
            // reaches here, since the lateinit read throws otherwise.
            if (containerView.hoveredButtonIndex != containerView.lastSelectedSubButtonIndex) {
                if (hoverScale > 1f) {
                    canvas.drawCircle(
                        hoverCenterX,
                        cy,
                        containerView.subButtonRadius * hoverScale,
                        shadowPaint
                    )
                }
            }
        }

        // 绘制子按钮
        containerView.colorFilterHelper.drawSubButtons(canvas, containerView, cx, cy)

        // IMPORTANT 恢复原始尺寸
        if (needsScaleApply) {
            // Restoring by index relies on the list keeping its size and order through the draw
            // call; skipped when no scale was changed.
            for (i in 0 until containerView.subButtonInfoList.size) {
                containerView.subButtonInfoList[i].currentScale = originalSubButtonSizes[i]
            }
        }
    }

    /**
     * 设置透明度，并在需要时记录透明度变化日志
     */
    override fun setAlpha(alpha: Float) {
        // Reads the old value before super so the log can compare it with the new one.
        val oldAlpha = getAlpha()
        super.setAlpha(alpha)
        if (LogUtils.isLoggableInfo() && shouldPrintAlphaLog(alpha, oldAlpha)) {
            CallerLogUtils.logWithCallers(Debug.getCallers(5), TAG, "setAlpha: oldAlpha=$oldAlpha, newAlpha=$alpha, caller:")
        }
    }

    /**
     * View 可见性变化时调用
     */
    override fun setVisibility(visibility: Int) {
        val oldVisibility = getVisibility()
        super.setVisibility(visibility)
        // Logs only real changes, together with the callers reported by Debug.getCallers(5).
        if (LogUtils.isLoggableInfo() && visibility != oldVisibility) {
            CallerLogUtils.logWithCallers(
                Debug.getCallers(5),
                TAG,
                "setVisibility: oldVisibility=$oldVisibility, newVisibility=$visibility, caller:"
            )
        }
    }

    /**
     * 更新子按钮悬停动画
     * @param oldIndex 之前悬停的按钮索引
     * @param newIndex 当前悬停的按钮索引
     */
    fun updateSubButtonHoverScale(oldIndex: Int, newIndex: Int) {
        // 恢复之前的 subButton
        if (oldIndex >= 0 && oldIndex < containerView.subButtonInfoList.size) {
            val prevInfo = containerView.subButtonInfoList[oldIndex]
            val prevColor = prevInfo.color
            // A colour with a tracked animation is handed 1f; otherwise its scale is set to 1 at
            // once and a redraw is requested.
            val oldSubBtnHoverAnimation = subButtonHoverAnimations[prevColor]
            if (oldSubBtnHoverAnimation != null) {
                oldSubBtnHoverAnimation.p(1f)
            } else {
                subButtonHoverScales[prevColor] = 1f
                // IMPORTANT 触发 View 重绘
                invalidate()
            }
        }

        // 悬停到新的 subButton
        if (newIndex >= 0 && newIndex < containerView.subButtonInfoList.size) {
            val currInfo = containerView.subButtonInfoList[newIndex]
            val currColor = currInfo.color
            val existingAnimation = subButtonHoverAnimations[currColor]
            if (existingAnimation != null) {
                // An animation already tracked for this colour is handed 1.2f instead of building
                // a second one.
                existingAnimation.p(1.2f)
            } else {
                // Starts from the stored scale, so a button left partway, say at 1.1, is passed
                // that value rather than 1.
                val currentSize = subButtonHoverScales[currColor] ?: 1f
                // The property reads and writes this colour's map entry, not a View field, and
                // each write invalidates so onDraw picks up the new scale.
                val scaleProperty = object : FloatPropertyCompat<View>("subButtonHoverScale") {
                    override fun getValue(view: View): Float {
                        return subButtonHoverScales[currColor] ?: 1f
                    }

                    override fun setValue(view: View, value: Float) {
                        subButtonHoverScales[currColor] = value
                        // IMPORTANT 触发 View 重绘
                        invalidate()
                    }
                }

                val springAnim = getSubButtonScaleSpringAnimation(
                    this,
                    scaleProperty,
                    1.2f,
                    currentSize
                )
                // 动画结束后移除记录，回到原始大小时同时清除缩放值
                springAnim.a { _, _, value, _ ->
                    subButtonHoverAnimations.remove(currColor)
                    // The callback drops the animation record, but only an exact 1f clears the
                    // scale entry; any other final value stays in the map and keeps being drawn.
                    if (value == 1f) {
                        subButtonHoverScales.remove(currColor)
                    }
                }
                // Keyed by colour, so buttons sharing a colour share one animation and one scale.
                subButtonHoverAnimations[currColor] = springAnim
                springAnim.v()
            }
        }
    }
}
