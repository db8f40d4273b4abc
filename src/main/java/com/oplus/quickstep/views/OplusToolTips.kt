/*
 * Extends the tooltip so a bubble can be shown again with a corrected direction. showWithDirection
 * stores its five arguments, sets the text direction from the anchor, adjusts panel shadow and
 * text height through reflection, then delegates. showAtLocation asks getRestShowParams whether
 * the stored arguments need a correction for the final position; if so, it sets isResetShowing and
 * runs showWithDirection again with the corrected values instead of showing. While that flag is
 * set, the stored arguments are neither overwritten nor corrected, so a following showAtLocation
 * finds no difference and shows at its location.
 */
package com.oplus.quickstep.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.garberex.appcompat.tooltips.COUIToolTips
import com.oplus.basecommon.log.LogUtils
import java.util.Arrays

class OplusToolTips(context: Context?, mode: Int) : COUIToolTips(context, mode) {

    /**
     * Slots indexed by the constants below: anchor, direction, hasIndicator, offsetX, offsetY;
     * plain placeholder objects until the first showWithDirection call.
     */
    private val expectedParams = Array(EXPECTED_PARAM_NUM) { Any() }
    private var isResetShowing = false

    override fun showWithDirection(anchor: View, direction: Int, hasIndicator: Boolean, offsetX: Int, offsetY: Int) {
        // During a repeat pass the first call's arguments are kept, so the next comparison in
        // showAtLocation is made against them.
        if (isResetShowing.not()) {
            expectedParams[EXPECTED_ANCHOR_PARAM_INDEX] = anchor
            expectedParams[EXPECTED_DIRECTION_PARAM_INDEX] = direction
            expectedParams[EXPECTED_HAS_INDICATOR_PARAM_INDEX] = hasIndicator
            expectedParams[EXPECTED_OFFSET_X_PARAM_INDEX] = offsetX
            expectedParams[EXPECTED_OFFSET_Y_PARAM_INDEX] = offsetY
        }

        // 根据锚点的Rtl设置文字的布局方向
        contentTv.layoutDirection = if (Utilities.isRtl(anchor.resources)) {
            View.LAYOUT_DIRECTION_RTL
        } else {
            View.LAYOUT_DIRECTION_LTR
        }

        // 气泡UI适配效果
        kotlin.runCatching {
            // Reads private superclass fields by name; any failure is caught and logged, and the
            // bubble is still shown.
            val mMainPanelField = COUIToolTips::class.java.getDeclaredField("mMainPanel")
            mMainPanelField.isAccessible = true
            val mMainPanel = mMainPanelField.get(this) as? ViewGroup

            val mScrollViewField = COUIToolTips::class.java.getDeclaredField("mScrollView")
            mScrollViewField.isAccessible = true
            val mScrollView = mScrollViewField.get(this) as? ScrollView

            mMainPanel?.let {
                it.outlineSpotShadowColor =
                    anchor.resources?.getColor(R.color.coui_transparence, null) ?: it.outlineSpotShadowColor
            }

            // 调整maxHeight
            anchor.resources?.run {
                // Example with assumed values: a 300 px limit minus 10 px top and bottom padding
                // and 5 px top and bottom margins gives 270 px; zero or less leaves maxHeight
                // unchanged.
                val textMaxHeight = getDimensionPixelSize(R.dimen.oplus_tool_tips_text_max_height) -
                        (mMainPanel?.paddingTop ?: 0) -
                        (mMainPanel?.paddingBottom ?: 0) -
                        ((mScrollView?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                            ?: 0) -
                        ((mScrollView?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                            ?: 0)
                if (textMaxHeight > 0) {
                    contentTv.maxHeight = textMaxHeight
                }
            }
        }.onFailure {
            LogUtils.d(TAG, "restore oplusToolTips view attr fail", it)
        }

        // 调用原始逻辑
        super.showWithDirection(anchor, direction, hasIndicator, offsetX, offsetY)
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        // Computed before the flag is cleared, because getRestShowParams returns the stored
        // arguments untouched while it is set.
        val restShowParams = getRestShowParams(x, y)
        isResetShowing = false
        // 参数被修正时，按修正后的参数重新展示
        if (Arrays.equals(expectedParams, restShowParams).not()) {

            (restShowParams[EXPECTED_ANCHOR_PARAM_INDEX] as? View)?.let { anchor ->
                (restShowParams[EXPECTED_DIRECTION_PARAM_INDEX] as? Int)?.let { direction ->
                    (restShowParams[EXPECTED_HAS_INDICATOR_PARAM_INDEX] as? Boolean)?.let { hasIndicator ->
                        (restShowParams[EXPECTED_OFFSET_X_PARAM_INDEX] as? Int)?.let { offsetX ->
                            (restShowParams[EXPECTED_OFFSET_Y_PARAM_INDEX] as? Int)?.let { offsetY ->
                                // 开始展示
                                if (LogUtils.isLoggableDebug()) {
                                    LogUtils.d(
                                        TAG,
                                        StringBuilder().append("rest show($x-$y)")
                                            .append(", expectedParams: $expectedParams")
                                            .append("; restShowParams:$restShowParams")
                                            .toString()
                                    )
                                }
                                //重置标志位
                                isResetShowing = true
                                // The return skips showing at x, y; the repeat call uses the
                                // corrected arguments.
                                showWithDirection(anchor, direction, hasIndicator, offsetX, offsetY)
                                return
                            }
                        }
                    }
                }
            }

            // 参数异常
            if (LogUtils.isLoggableDebug()) {
                // Reached only when a slot holds a value of the wrong type; the bubble is then
                // shown at the given location unchanged.
                LogUtils.d(TAG, "try rest show, params exception")
            }
        }

        // 让箭头的高度高于主面板
        val mainPanel = COUIToolTips::class.java.getDeclaredField("mMainPanel").also {
            it.isAccessible = true
        }[this] as? ViewGroup
        val arrowView = COUIToolTips::class.java.getDeclaredField("mArrowView").also {
            it.isAccessible = true
        }[this] as? ImageView
        // If either field holds no matching view, the elevations are left as they were.
        if (arrowView != null && mainPanel != null) {
            arrowView.elevation = 1.0f + mainPanel.elevation
        }

        // 调用原始逻辑
        super.showAtLocation(parent, gravity, x, y)
    }

    /**
     * Returns a corrected copy, or the stored array itself when no correction applies.
     */
    private fun getRestShowParams(finalOffsetX: Int, finalOffsetY: Int): Array<Any> {
        // 如果直接是重绘展示，无需额外处理
        if (isResetShowing) {
            return expectedParams
        }
        // 气泡方向为4时，检查锚点是否位于显示位置之上
        if (expectedParams[EXPECTED_DIRECTION_PARAM_INDEX] == 4) {
            // Screen Y of the anchor's top edge; if the anchor slot holds no View, the array stays
            // zero-filled and this is 0.
            val anchorYPos = IntArray(2).also {
                (expectedParams[EXPECTED_ANCHOR_PARAM_INDEX] as? View)?.getLocationOnScreen(it)
            }[1]
            // 当这里发生修正后
            if (anchorYPos < finalOffsetY) {
                // 将气泡参数中的方向修正为128
                val reviseParams = Arrays.copyOf(expectedParams, expectedParams.size)
                // Copying keeps the stored arguments intact for the comparison. Example: direction
                // 4, anchor at y 800, final y 900 and offsetY 20 give direction 128 and offsetY
                // -20.
                reviseParams[EXPECTED_DIRECTION_PARAM_INDEX] = 128
                // 将Y偏移取反
                (expectedParams[EXPECTED_OFFSET_Y_PARAM_INDEX] as? Int)?.let {
                    reviseParams[EXPECTED_OFFSET_Y_PARAM_INDEX] = -it
                }
                // 完成方向修正
                return reviseParams
            }
        }

        return expectedParams
    }

    companion object {
        private const val TAG = "OplusToolTips"
        private const val EXPECTED_PARAM_NUM = 5
        private const val EXPECTED_ANCHOR_PARAM_INDEX = 0
        private const val EXPECTED_DIRECTION_PARAM_INDEX = 1
        private const val EXPECTED_HAS_INDICATOR_PARAM_INDEX = 2
        private const val EXPECTED_OFFSET_X_PARAM_INDEX = 3
        private const val EXPECTED_OFFSET_Y_PARAM_INDEX = 4
    }
}
