/*
 * Abstract base for the panel parameters shared by the two floating-ball panel variants: text and
 * icon margins, spring constants for the show, hide and toggle animations, and per-position
 * background rectangles. Subclasses are built through getParams according to PanelType, and they
 * fill mBgRectMap in their updateBgRect implementation. setBgHeightInNormal is the shared entry
 * point for screen changes: it checks and stores the new height, then asks the subclass to rebuild
 * the rectangles with the current tablet and fold state. Positions are packed into integer axis
 * codes, with the column in the low nibble and the row in the high nibble, and the companion
 * helpers build and decode these codes.
 */
package com.oplus.quickstep.rapidreaction.panelparams

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.graphics.RectF
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusFoldStateHelper
import com.oplus.basecommon.log.LogUtils

/**
 * 左右分屏悬浮球和胶囊悬浮球通用的面板参数
 *
 */
abstract class TriggerPanelParams(val type: PanelType, res: Resources, currentRotation: Int) {
    /**背景Normal状态下的边距顶部位置*/
    var mBgNormalMarginTop = 0f

    /**
     * Starts at -1f, so the first call to setBgHeightInNormal with any other finite value counts
     * as a change and triggers updateBgRect.
     */
    var mBgHeightInNormal = -1f
        private set

    fun getMIconViewMarginTop(): Float = mIconViewMarginTop

    /**
     * The property getter gets a JVM name other than getMIconViewMarginTop so that it does not
     * clash with the hand-written function of the same JVM signature above; the same pattern is
     * used for every getter pair in this class.
     */
    @get:JvmName("mIconViewMarginTopValue")
    var mIconViewMarginTop = 0f

    /**文案Text的下边距布局,从展开块底部往上的距离*/
    fun getMTVMarginBottom(): Float = mTVMarginBottom

    @get:JvmName("mTVMarginBottomValue")
    var mTVMarginBottom = 0f

    /**文案Text的左边距布局,从展开块左往右的距离*/
    fun getMTVMarginLeft(): Float = mTVMarginLeft

    @get:JvmName("mTVMarginLeftValue")
    var mTVMarginLeft = 0f

    /**文案Text的右边距布局,从展开块右往左的距离*/
    fun getMTVMarginRight(): Float = mTVMarginRight

    @get:JvmName("mTVMarginRightValue")
    var mTVMarginRight = 0f

    /**文案Text的底边距布局,从Icon底部往下的距离*/
    fun getMTVMarginTop(): Float = mTVMarginTop

    @get:JvmName("mTVMarginTopValue")
    var mTVMarginTop = 0f

    /**
     * Background rectangles keyed by the code that getBgRectInfo receives; subclasses populate it,
     * so it is empty until updateBgRect has run.
     */
    val mBgRectMap = HashMap<Int, TriggerPanelBgRectInfo>()

    /**
     * Maps each entrance option to its axis code; an option with no entry is treated as not
     * offered by containsEntrance and resolves to AXIS_INVALIDATE in getEntranceAxisCode.
     */
    val mEntranceType2AxisCode = HashMap<SelectionOptions, Int>()

    // 控制顺滑的参数(distance,opacity,scale三个变化参数)：
    // spring stiffness
    fun getMSpringStiffnessTransScale(): Float = mSpringStiffnessTransScale

    /**
     * Show-direction spring for distance and scale; it is a var, so a subclass may tune it, but
     * the hide variants below do not follow later changes.
     */
    @get:JvmName("mSpringStiffnessTransScaleValue")
    var mSpringStiffnessTransScale = 158.0f
    // spring damping
    fun getMSpringDampingTransScale(): Float = mSpringDampingTransScale

    @get:JvmName("mSpringDampingTransScaleValue")
    var mSpringDampingTransScale = 0.78f
    // spring min visible change T
    fun getMSpringMinVisChangeTransScale(): Float = mSpringMinVisChangeTransScale

    @get:JvmName("mSpringMinVisChangeTransScaleValue")
    val mSpringMinVisChangeTransScale = 0.002f
    // spring max visible value
    fun getMSpringMaxValTransScale(): Float = mSpringMaxValTransScale

    @get:JvmName("mSpringMaxValTransScaleValue")
    val mSpringMaxValTransScale = 2.0f

    // control opacity
    // spring stiffness
    fun getMSpringStiffnessAlpha(): Float = mSpringStiffnessAlpha

    @get:JvmName("mSpringStiffnessAlphaValue")
    val mSpringStiffnessAlpha = 440.0f
    // spring damping
    fun getMSpringDampingAlpha(): Float = mSpringDampingAlpha

    @get:JvmName("mSpringDampingAlphaValue")
    val mSpringDampingAlpha = 1.0f
    // spring min visible change T
    fun getMSpringMinVisChangeAlpha(): Float = mSpringMinVisChangeAlpha

    @get:JvmName("mSpringMinVisChangeAlphaValue")
    val mSpringMinVisChangeAlpha = 0.002f
    // spring max visible value
    fun getMSpringMaxValAlpha(): Float = mSpringMaxValAlpha

    @get:JvmName("mSpringMaxValAlphaValue")
    val mSpringMaxValAlpha = 1.0f

    //control the shape when toggle triggerRow or expandRecent
    // spring stiffness
    fun getMSpringStiffnessToggle(): Float = mSpringStiffnessToggle

    @get:JvmName("mSpringStiffnessToggleValue")
    val mSpringStiffnessToggle = 986.0f
    // spring damping
    fun getMSpringDampingToggle(): Float = mSpringDampingToggle

    @get:JvmName("mSpringDampingToggleValue")
    val mSpringDampingToggle = 1.0f
    // spring min visible change T
    fun getMSpringMinVisChangeToggle(): Float = mSpringMinVisChangeToggle

    @get:JvmName("mSpringMinVisChangeToggleValue")
    val mSpringMinVisChangeToggle = 0.002f
    // spring max visible value
    fun getMSpringMaxValToggle(): Float = mSpringMaxValToggle

    @get:JvmName("mSpringMaxValToggleValue")
    val mSpringMaxValToggle = 1.0f

    fun getMSpringStiffTransScaleHide(): Float = mSpringStiffTransScaleHide

    /**
     * Property initializers run in declaration order, so the hide springs copy the show values
     * that exist at construction (158, 0.78, 440 and 1.0) and keep them unless they are assigned
     * on their own.
     */
    @get:JvmName("mSpringStiffTransScaleHideValue")
    var mSpringStiffTransScaleHide: Float = mSpringStiffnessTransScale
    fun getMSpringDampingTransScaleHide(): Float = mSpringDampingTransScaleHide

    @get:JvmName("mSpringDampingTransScaleHideValue")
    var mSpringDampingTransScaleHide: Float = mSpringDampingTransScale
    fun getMSpringStiffAlphaHide(): Float = mSpringStiffAlphaHide

    @get:JvmName("mSpringStiffAlphaHideValue")
    var mSpringStiffAlphaHide: Float = mSpringStiffnessAlpha
    fun getMSpringDampingAlphaHide(): Float = mSpringDampingAlphaHide

    @get:JvmName("mSpringDampingAlphaHideValue")
    var mSpringDampingAlphaHide: Float = mSpringDampingAlpha

    /**
     * SP阻尼值p，最初开始展开第一个缝隙的比例，当p=0时，全展开块(形变为矩形):
     * 当 0 < mStartTriggerP < 1 时，背景上下展开；
     * 当 mStartTriggerP = 1 时，背景开始左右展开;
     * 当 1 < mStartTriggerP < 1.5 时，背景刚从矩形展开到图标大小;
     * 当 mStartTriggerP = 1.5时，刚从点展开到图标大小;
     * 当 mStartTriggerP > 1.5时: 图标放大;
     */
    var mStartTriggerP = 1.0f

    /**
     * 背景和图标开始展开的阻尼值p，对应返回速度到达此阻尼值时，图标和背景开始展开
     */
    var mStartShowP = 1.0f

    /**
     * 选择行内，相邻格子之间的内间距
     */
    var mMidIntervalInTriggerRow = 1.0f

    /**
     * TextView能显示最大的行数,默认可显示三行
     */
    var mTVMaxLines = 3

    fun containsEntrance(entranceType: SelectionOptions): Boolean {
        return mEntranceType2AxisCode.containsKey(entranceType)
    }

    /**
     * Returns AXIS_INVALIDATE (-1) rather than null for an unmapped option, so callers must
     * compare against that constant.
     */
    fun getEntranceAxisCode(entranceType: SelectionOptions): Int {
        return mEntranceType2AxisCode[entranceType] ?: AXIS_INVALIDATE
    }

    /**
     * Null when no rectangle set is stored for the code, for example before updateBgRect has run
     * or for AXIS_INVALIDATE.
     */
    fun getBgRectInfo(code: Int): TriggerPanelBgRectInfo? {
        return mBgRectMap[code]
    }

    /**
     * Inverse of the entrance-to-code mapping, left to each subclass.
     */
    abstract fun getEntranceType(axisCode: Int): SelectionOptions

    /**
     * 当横竖屏变化、折叠屏屏幕展开合拢的时候，更新数值
     */
    abstract fun updateParams(context: Context, touchRotation: Int, displayRotation: Int)

    /**
     * 横竖屏、折叠屏展开合拢屏幕变化时，传入高度的偏移值，并重新计算背景区域
     * @param bgHeightInNormal 垂直方向上，在Normal状态时，除去缝隙距离上下后的剩余距离
     * @return 高度有效且发生变化时返回true
     */
    fun setBgHeightInNormal(bgHeightInNormal: Float, context: Context, currentRotation: Int, currentAppRotation: Int): Boolean {
        // NaN needs its own check because NaN never equals itself, so the equality test alone
        // would let it through on every call; an unchanged height returns false without rebuilding
        // the rectangles.
        if (bgHeightInNormal.isNaN() || bgHeightInNormal.isInfinite()
            || this.mBgHeightInNormal == bgHeightInNormal) {
            return false
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("TriggerPanelParams", "setBgHeightInNormal: pre=" + this.mBgHeightInNormal
                    + ", new=" + bgHeightInNormal)
        }
        // Stored before updateBgRect so that the subclass reads the new height while it rebuilds
        // the rectangles.
        this.mBgHeightInNormal = bgHeightInNormal
        // Tablet and fold state are read at the moment of each call rather than cached, so a fold
        // or unfold is picked up on the next height change.
        updateBgRect(
            AppFeatureUtils.isTablet(),
            OplusFoldStateHelper.isFoldScreenExpandedFromDisplay(),
            context.resources,
            currentRotation,
            currentAppRotation
        )
        return true
    }

    /**
     * 设置不同屏幕尺寸下的参数，各自有差异，所以有这个抽象方法
     */
    abstract fun updateBgRect(isTablet: Boolean, isFoldScreenExpand: Boolean,
                              res: Resources, currentRotation: Int, currentAppRotation: Int)

    /**
     *
     * @param progress：从按钮中心到上边框的距离,与总体drawHeight的比率
     * @param centerPointHorizontalOffset:中心点水平移动的距离
     * @param currentRotation:disp起始旋转角度
     * @param lastAxisCode:(x,y)上次所属位置
     * @param width:水平向的总体宽度
     * @param height:垂直向的总体高度
     * @return 选择与哪个锚点最接近，返回最接近的锚点code
     */
    abstract fun calculateSelectArea(progress: Float, centerPointHorizontalOffset: Int, currentRotation: Int,
                                     lastAxisCode: Int, width: Int, height: Int): Int

    /**
     * 子类在自己的[updateBgRect]实现中，通过[mBgRectMap]设置不同状态下的相关尺寸
     *
     */
    class TriggerPanelBgRectInfo {
        /** 背景展开的normal块 */
        fun getBgNormalRect(): RectF = bgNormalRect

        /**
         * The same RectF instance is kept for the object's lifetime and is filled in place; the
         * getters hand out that live instance, so callers see later updates.
         */
        @get:JvmName("bgNormalRectValue")
        val bgNormalRect = RectF()

        /** 背景展开的expand块 */
        fun getBgExpandRect(): RectF = bgExpandRect

        @get:JvmName("bgExpandRectValue")
        val bgExpandRect = RectF()

        /** 背景展开的缩放范围 */
        fun getBgZoomOutRect(): RectF = bgZoomOutRect

        @get:JvmName("bgZoomOutRectValue")
        val bgZoomOutRect = RectF()
        /**
         * Used for logging the three rectangles of one position.
         */
        override fun toString(): String {
            return "[bgNormalRect=" + bgNormalRect +
                    ", bgExpandRect=" + bgExpandRect +
                    ", bgZoomOutRect=" + bgZoomOutRect + "]"
        }
    }

    enum class PanelType {
        /**分屏悬浮球*/
        SPLIT_FLOAT_TYPE,

        /**胶囊悬浮球*/
        SPLIT_CAPSULE_FLOAT_TYPE
    }

    /**
     * NONE is one of the options, so it can have its own entry in the entrance map like the
     * others.
     */
    enum class SelectionOptions {
        NONE, SPLIT_WINDOW, FLOATING_WINDOW, CAPSULE
    }

    companion object {
        /**
         * Marks no position; the decoders special-case it because its bits fill both nibbles.
         */
        const val AXIS_INVALIDATE = -1

        /** 第一行为选中图标row */
        const val TRIGGER_ROW = 0x30

        /** 第二行为Recent的icon区域*/
        const val RECENT_ROW = 0x10

        /** 第三行为Recent的icon区域*/
        const val APPEARING_ROW = 0x20
        /**
         * Rows use the high nibble (0x10, 0x20, 0x30) and columns the low nibble, 1 to 5 around
         * the centre AXIS_X_ZERO = 3, with 0 used by AXIS_X_DIG_OUT.
         */
        private const val BIT_OFFSET = 4
        const val AXIS_X_MASK = 0x0F
        const val AXIS_Y_MASK = 0xF0
        const val AXIS_X_NEG_TWO = 1
        const val AXIS_X_NEG_ONE = 2
        const val AXIS_X_ZERO = 3
        const val AXIS_X_POS_ONE = 4
        const val AXIS_X_POS_TWO = 5
        const val AXIS_X_DIG_OUT = 0
        const val NUM_2 = 2
        const val NUM_3 = 3

        @JvmStatic
        fun decodeToAxisForLog(code: Int): Point {
            // Without this branch -1 would decode to x = 15 - 3 = 12 and y = -1, so it is mapped
            // to (-1, -1) instead.
            if (code == AXIS_INVALIDATE) {
                return Point(AXIS_INVALIDATE, AXIS_INVALIDATE)
            }
            // Gives a readable signed column and a row number, for example TRIGGER_ROW or
            // AXIS_X_POS_ONE = 0x34 decodes to x = 4 - 3 = 1 and y = 0x34 shr 4 = 3.
            return Point((code and AXIS_X_MASK) - AXIS_X_ZERO, code shr BIT_OFFSET)
        }

        @JvmStatic
        fun decodeToAxisXY(code: Int): Point {
            // Keeps the raw masked parts, so 0x34 becomes (4, 0x30) and both parts can be compared
            // directly with the AXIS_X_* and row constants.
            return Point(code and AXIS_X_MASK, code and AXIS_Y_MASK)
        }

        @JvmStatic
        fun codeAxis(axisX: Int, axisY: Int): Int {
            // Plain bitwise OR, so x must fit in the low nibble and y in the high nibble or their
            // bits overlap; for example codeAxis(AXIS_X_ZERO, RECENT_ROW) = 0x13.
            return axisX or axisY
        }

        @JvmStatic
        fun getParams(
            panelType: PanelType,
            context: Context,
            currentRotation: Int,
            currentAppRotation: Int
        ): TriggerPanelParams {
            // The when covers both enum values, and each call builds a new instance, passing the
            // rotation values straight to the chosen subclass.
            return when(panelType) {
                PanelType.SPLIT_FLOAT_TYPE -> SplitFloatParams(context,
                    context.resources, currentRotation, currentAppRotation
                )
                PanelType.SPLIT_CAPSULE_FLOAT_TYPE -> SplitCapsuleFloatParams(context,
                    context.resources, currentRotation, currentAppRotation
                )
            }
        }
    }
}
