/*
 * Sets up the layout, spring and threshold values for a trigger panel with three entrances (split
 * window, capsule and floating window), and maps a drag position to the entrance it selects. The
 * constructor registers one axis code per entrance. It then calls updateParams, which refreshes
 * springs, thresholds and rectangles, in that order, for the device class (tablet, expanded fold
 * or phone) and the rotation. updateBgRect stores one rectangle set per entrance in the inherited
 * mBgRectMap, keyed by those axis codes, and then fills the sets in place. calculateSelectArea
 * turns progress and horizontal offset into an axis code using the stored thresholds, and
 * getEntranceType turns that code back into an entrance.
 */
package com.oplus.quickstep.rapidreaction.panelparams

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.view.Surface
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.launcher3.R
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TaskbarStashController
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.oplus.basecommon.log.LogUtils

/**
 * Description: 分屏，胶囊浮窗入口布局参数。
 */
class SplitCapsuleFloatParams(context: Context, res: Resources, currentRotation: Int, currentAppRotation: Int) 
     : TriggerPanelParams(PanelType.SPLIT_CAPSULE_FLOAT_TYPE, res, currentRotation) 
     {

    companion object {
        private const val TAG: String = "SplitCapsuleFloatParams"

    }

    /**
     * Width of each of the three equal resting backgrounds. updateBgRect sets it from the window
     * width, or from the height on a landscape phone, minus both margins and two intervals. Every
     * later offset that centres or right-aligns a background reads it.
     */
    private var mBgWidthInNormal: Float = 0f
    private val topOffsetInNormalPortrait = res.getDimension(R.dimen.rapid_reaction_double_rect_background_portrait_top_offset)
    private val topOffsetInNormalLandscape = res.getDimension(R.dimen.rapid_reaction_double_rect_background_landscape_top_offset)
    private val leftMarginInNormal = res.getDimension(R.dimen.rapid_reaction_double_rect_background_normal_left_margin)
    private val rightMarginInNormal = res.getDimension(R.dimen.rapid_reaction_double_rect_background_normal_right_margin)
    /**
     * Gap between neighbouring resting backgrounds. It is counted twice when the row is split into
     * three widths.
     */
    private var mBgIntervalInNormal = res.getDimension(R.dimen.rapid_reaction_three_rect_bg_interval_size)

    /**
     * Capsule expand sizes. The landscape width and portrait height are also used for the capsule
     * on tablets and expanded folds. In both landscape phone rotations the same two values are
     * used with width and height swapped.
     */
    private val capsuleExpandTopOffsetPortPhone = res.getDimension(R.dimen.rapid_reaction_capsule_expand_top_offset_portrait_phone)
    private val capsuleExpandLeftOffset = res.getDimension(R.dimen.rapid_reaction_capsule_expand_left_offset_portrait_phone)
    private val capsuleExpandRightOffset = res.getDimension(R.dimen.rapid_reaction_capsule_expand_right_offset_portrait_phone)
    private val capsuleExpandHeightPortPhone = res.getDimension(R.dimen.rapid_reaction_capsule_expand_height_portrait_phone)

    private val capsuleExpandTopOffsetLandPhone = res.getDimension(R.dimen.rapid_reaction_capsule_expand_top_offset_landscape_phone)
    private val capsuleExpandWidthLandPhone = res.getDimension(R.dimen.rapid_reaction_capsule_expand_width_landscape_phone)

    /**
     * Split-window expand sizes for phone portrait: the rectangle spans the window width between
     * the left and right offsets and has a fixed height.
     */
    private val splitWindowExpandTopOffsetPortPhone = res.getDimension(R.dimen.rapid_reaction_split_window_expand_top_offset_portrait_phone)
    private val splitWindowExpandLeftOffsetPortPhone = res.getDimension(R.dimen.rapid_reaction_split_window_expand_left_offset_portrait_phone)
    private val splitWindowExpandRightOffsetPortPhone = res.getDimension(R.dimen.rapid_reaction_split_window_expand_right_offset_portrait_phone)
    private val splitWindowExpandHeightPortPhone = res.getDimension(R.dimen.rapid_reaction_split_window_expand_height_portrait_phone)

    /**
     * Split-window expand sizes for phone landscape: the horizontal extent is the window width
     * minus the top and bottom offsets, and the vertical extent is a fixed width value.
     */
    private val splitWindowExpandTopOffsetLandPhone = res.getDimension(R.dimen.rapid_reaction_split_window_expand_top_offset_landscape_phone)
    private val splitWindowExpandLeftOffsetLandPhone = res.getDimension(R.dimen.rapid_reaction_split_window_expand_left_offset_landscape_phone)
    private val splitWindowExpandBottomOffsetLandPhone = res.getDimension(R.dimen.rapid_reaction_split_window_expand_bottom_offset_landscape_phone)
    private val splitWindowExpandWidthLandPhone = res.getDimension(R.dimen.rapid_reaction_split_window_expand_width_landscape_phone)

    /**
     * Floating-window expand sizes for phones: a fixed-size rectangle kept its right offset away
     * from the far end of the row.
     */
    private val floatWindowExpandTopOffsetPortPhone = res.getDimension(R.dimen.rapid_reaction_float_window_expand_top_offset_portrait_phone)
    private val floatWindowExpandRightOffsetPortPhone = res.getDimension(R.dimen.rapid_reaction_float_window_expand_right_offset_portrait_phone)
    private val floatWindowExpandWidthPortPhone = res.getDimension(R.dimen.rapid_reaction_float_window_expand_width_portrait_phone)
    private val floatWindowExpandHeightPortPhone = res.getDimension(R.dimen.rapid_reaction_float_window_expand_height_portrait_phone)

    private val floatWindowExpandTopOffsetLandPhone = res.getDimension(R.dimen.rapid_reaction_float_window_expand_top_offset_landscape_phone)
    private val floatWindowExpandRightOffsetLandPhone = res.getDimension(R.dimen.rapid_reaction_float_window_expand_right_offset_landscape_phone)
    private val floatWindowExpandWidthLandPhone = res.getDimension(R.dimen.rapid_reaction_float_window_expand_width_landscape_phone)
    private val floatWindowExpandHeightLandPhone = res.getDimension(R.dimen.rapid_reaction_float_window_expand_height_landscape_phone)

    /**
     * Expanded-fold expand sizes. The split rectangle has a fixed width and fills the height
     * between its offsets and the taskbar. The float rectangle has a fixed size and is anchored to
     * the right.
     */
    private val splitWindowExpandTopOffsetFold = res.getDimension(R.dimen.rapid_reaction_split_window_expand_top_offset_fold)
    private val splitWindowExpandLeftOffsetFold = res.getDimension(R.dimen.rapid_reaction_split_window_expand_left_offset_fold)
    private val splitWindowExpandBottomOffsetFold = res.getDimension(R.dimen.rapid_reaction_split_window_expand_bottom_offset_fold)
    private val splitWindowExpandWidthFold = res.getDimension(R.dimen.rapid_reaction_split_window_expand_width_fold)
    private val floatWindowExpandTopOffsetFold = res.getDimension(R.dimen.rapid_reaction_float_window_expand_top_offset_fold)
    private val floatWindowExpandRightOffsetFold = res.getDimension(R.dimen.rapid_reaction_float_window_expand_right_offset_fold)
    private val floatWindowExpandWidthFold = res.getDimension(R.dimen.rapid_reaction_float_window_expand_width_fold)
    private val floatWindowExpandHeightFold = res.getDimension(R.dimen.rapid_reaction_float_window_expand_height_fold)

    /**
     * Tablet split sizes, chosen by app rotation in updateBgRectForTablet. The portrait set spans
     * the width between left and right offsets. The landscape set below spans the height between
     * top and bottom offsets and also subtracts the taskbar height.
     */
    private val splitWindowExpandTopOffsetTabletPort = res.getDimension(R.dimen.rapid_reaction_split_window_expand_top_offset_portrait_tablet)
    private val splitWindowExpandLeftOffsetTabletPort = res.getDimension(R.dimen.rapid_reaction_split_window_expand_left_offset_portrait_tablet)
    private val splitWindowExpandRightOffsetTabletPort = res.getDimension(R.dimen.rapid_reaction_split_window_expand_right_offset_portrait_tablet)
    private val splitWindowExpandHeightTabletPort = res.getDimension(R.dimen.rapid_reaction_split_window_expand_height_portrait_tablet)

    private val splitWindowExpandTopOffsetTabletLand = res.getDimension(R.dimen.rapid_reaction_split_window_expand_top_offset_landscape_tablet)
    private val splitWindowExpandLeftOffsetTabletLand = res.getDimension(R.dimen.rapid_reaction_split_window_expand_left_offset_landscape_tablet)
    private val splitWindowExpandBottomOffsetTabletLand = res.getDimension(R.dimen.rapid_reaction_split_window_expand_bottom_offset_landscape_tablet)
    private val splitWindowExpandWidthTabletLand = res.getDimension(R.dimen.rapid_reaction_split_window_expand_width_landscape_tablet)

    /**
     * Tablet float sizes: a fixed-size rectangle anchored its right offset from the right edge,
     * with one set per app orientation.
     */
    private val floatWindowExpandTopOffsetTabletPort = res.getDimension(R.dimen.rapid_reaction_float_window_expand_top_offset_portrait_tablet)
    private val floatWindowExpandRightOffsetTabletPort = res.getDimension(R.dimen.rapid_reaction_float_window_expand_right_offset_portrait_tablet)
    private val floatWindowExpandWidthTabletPort = res.getDimension(R.dimen.rapid_reaction_float_window_expand_width_portrait_tablet)
    private val floatWindowExpandHeightTabletPort = res.getDimension(R.dimen.rapid_reaction_float_window_expand_height_portrait_tablet)

    private val floatWindowExpandTopOffsetTabletLand = res.getDimension(R.dimen.rapid_reaction_float_window_expand_top_offset_landscape_tablet)
    private val floatWindowExpandRightOffsetTabletLand = res.getDimension(R.dimen.rapid_reaction_float_window_expand_right_offset_landscape_tablet)
    private val floatWindowExpandWidthTabletLand = res.getDimension(R.dimen.rapid_reaction_float_window_expand_width_landscape_tablet)
    private val floatWindowExpandHeightTabletLand = res.getDimension(R.dimen.rapid_reaction_float_window_expand_height_landscape_tablet)

    /**
     * Width of the middle (capsule) hot region used by calculateSelectArea. This first value is
     * replaced in updateBoundaryProgress, which the init block reaches through updateParams.
     */
    private var mMidEntranceResponseSize = res.getDimension(R.dimen.rapid_reaction_entrance_no_select_interval_size_three)

    /**
     * Progress the middle column needs before the capsule is selected. It starts from the
     * inherited mStartTriggerP and is overwritten in updateBoundaryProgress.
     */
    private var mCapsuleTriggerP = mStartTriggerP

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so every dimension
     * above is loaded before updateParams reads it here.
     */
    init {
        // Clearing drops any entries already in the inherited map, so only these three entrances
        // are mapped. Each uses row 48, the selection row of calculateSelectArea, with columns 1,
        // 5 and 3 matching getEntranceType.
        mEntranceType2AxisCode.clear()
        mEntranceType2AxisCode[SelectionOptions.SPLIT_WINDOW] = codeAxis(1, 48)
        mEntranceType2AxisCode[SelectionOptions.FLOATING_WINDOW] = codeAxis(5, 48)
        mEntranceType2AxisCode[SelectionOptions.CAPSULE] = codeAxis(3, 48)
        // Text settings are set once here. Rotation- and device-dependent values come from
        // updateParams, which, being an override, can also be called again later.
        initUnvariousParams(context.resources)
        updateParams(context, currentRotation, currentAppRotation)
    }

    /**
     * Sets text-view limits that do not depend on rotation: at most three lines plus margins from
     * dimensions. The bottom margin adds the top margin to its own dimension, so top 8 and bottom
     * 4 give 12.
     */
    private fun initUnvariousParams(res: Resources) {
        mTVMaxLines = 3
        mTVMarginLeft = res.getDimension(R.dimen.rapid_reaction_text_content_margin_left)
        mTVMarginTop = res.getDimension(R.dimen.rapid_reaction_text_content_margin_top)
        mTVMarginRight = res.getDimension(R.dimen.rapid_reaction_text_content_margin_right)
        mTVMarginBottom = mTVMarginTop + res.getDimension(R.dimen.rapid_reaction_text_content_margin_bottom)
    }

    /**
     * Places the three rectangle sets for an expanded fold in a 0 or 180 rotation. The caller has
     * already sized the resting and zoom-out rectangles at the origin, so these offsets give the
     * final positions. The split expand is a fixed-width column whose height is the window height
     * minus both offsets and the taskbar; for example, 2000 − 100 − 60 − 80 = 1760.
     */
    private fun updateBgRectForFoldScreenExpand(width: Int, height: Int, splitBgRectInfo: TriggerPanelBgRectInfo,
        floatBgRectInfo: TriggerPanelBgRectInfo, capsuleBgRectInfo : TriggerPanelBgRectInfo, taskBarHeight: Int) {
        splitBgRectInfo.bgNormalRect.offset(leftMarginInNormal, mBgNormalMarginTop)
        splitBgRectInfo.bgExpandRect.set(
            0f, 0f, splitWindowExpandWidthFold,
            height.toFloat() - splitWindowExpandTopOffsetFold - splitWindowExpandBottomOffsetFold - taskBarHeight
        )
        splitBgRectInfo.bgExpandRect.offset(splitWindowExpandLeftOffsetFold, splitWindowExpandTopOffsetFold)
        // Right-aligned: the rectangle's right edge ends rightMarginInNormal from the window's
        // right edge.
        floatBgRectInfo.bgNormalRect.offset(
            width - rightMarginInNormal
                    - mBgWidthInNormal, mBgNormalMarginTop
        )
        floatBgRectInfo.bgExpandRect.set(0f, 0f, floatWindowExpandWidthFold, floatWindowExpandHeightFold)
        floatBgRectInfo.bgExpandRect.offset(
            width.toFloat() - floatWindowExpandWidthFold - floatWindowExpandRightOffsetFold,
            floatWindowExpandTopOffsetFold
        )
        // Centred horizontally at (width − bgWidth) / 2; for example, (1800 − 500) / 2 = 650.
        capsuleBgRectInfo.bgNormalRect
            .offset(((width - mBgWidthInNormal) / 2), mBgNormalMarginTop)
        capsuleBgRectInfo.bgExpandRect
            .set(0f, 0f, capsuleExpandWidthLandPhone, capsuleExpandHeightPortPhone)
        capsuleBgRectInfo.bgExpandRect
            .offset(((width - capsuleExpandWidthLandPhone) / 2), capsuleExpandTopOffsetPortPhone)
    }

    /**
     * Tablet counterpart of the fold placement. It reads the rectangle sets back from mBgRectMap
     * through the axis codes, so updateBgRect must register them before calling it. When a code or
     * map entry is absent, the elvis fallback yields a new set that is not stored in the map.
     */
    private fun updateBgRectForTablet(width: Int, height: Int, taskBarHeight: Int, currentAppRotation: Int) {
        val splitBgRectInfo: TriggerPanelBgRectInfo = mEntranceType2AxisCode[SelectionOptions.SPLIT_WINDOW]?.let {
            mBgRectMap[it]
        } ?: TriggerPanelBgRectInfo()
        val floatBgRectInfo: TriggerPanelBgRectInfo = mEntranceType2AxisCode[SelectionOptions.FLOATING_WINDOW]?.let {
            mBgRectMap[it]
        } ?: TriggerPanelBgRectInfo()
        val capsuleBgRectInfo: TriggerPanelBgRectInfo = mEntranceType2AxisCode[SelectionOptions.CAPSULE]?.let {
            mBgRectMap[it]
        } ?: TriggerPanelBgRectInfo()
        // Resting positions match the fold layout: left margin, right-aligned and centred.
        splitBgRectInfo.bgNormalRect.offset(leftMarginInNormal, mBgNormalMarginTop)
        floatBgRectInfo.bgNormalRect.offset(
            width - rightMarginInNormal
                    - mBgWidthInNormal, mBgNormalMarginTop
        )
        capsuleBgRectInfo.bgNormalRect
            .offset(((width - mBgWidthInNormal) / 2), mBgNormalMarginTop)
        // The expand layout follows the app rotation rather than the display rotation that chose
        // this path. Portrait gives a full-width split row, and landscape gives a full-height
        // split column shortened by the taskbar. Any other value places only the capsule.
        when(currentAppRotation){
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                splitBgRectInfo.bgExpandRect.set(
                    0f, 0f, width.toFloat() - splitWindowExpandLeftOffsetTabletPort - splitWindowExpandRightOffsetTabletPort,
                    splitWindowExpandHeightTabletPort
                )
                splitBgRectInfo.bgExpandRect.offset(splitWindowExpandLeftOffsetTabletPort, splitWindowExpandTopOffsetTabletPort)
                floatBgRectInfo.bgExpandRect.set(0f, 0f, floatWindowExpandWidthTabletPort, floatWindowExpandHeightTabletPort)
                floatBgRectInfo.bgExpandRect.offset(
                    width.toFloat() - floatWindowExpandWidthTabletPort - floatWindowExpandRightOffsetTabletPort,
                    floatWindowExpandTopOffsetTabletPort
                )
                capsuleBgRectInfo.bgExpandRect
                    .set(0f, 0f, capsuleExpandWidthLandPhone, capsuleExpandHeightPortPhone)
                capsuleBgRectInfo.bgExpandRect
                    .offset(((width - capsuleExpandWidthLandPhone) / 2), capsuleExpandTopOffsetPortPhone)
            }
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                splitBgRectInfo.bgExpandRect.set(
                    0f, 0f, splitWindowExpandWidthTabletLand, height.toFloat() - splitWindowExpandTopOffsetTabletLand - splitWindowExpandBottomOffsetTabletLand - taskBarHeight
                )
                splitBgRectInfo.bgExpandRect.offset(splitWindowExpandLeftOffsetTabletLand, splitWindowExpandTopOffsetTabletLand)
                floatBgRectInfo.bgExpandRect.set(0f, 0f, floatWindowExpandWidthTabletLand, floatWindowExpandHeightTabletLand)
                floatBgRectInfo.bgExpandRect.offset(
                    width.toFloat() - floatWindowExpandWidthTabletLand - floatWindowExpandRightOffsetTabletLand,
                    floatWindowExpandTopOffsetTabletLand
                )
                capsuleBgRectInfo.bgExpandRect
                    .set(0f, 0f, capsuleExpandWidthLandPhone, capsuleExpandHeightPortPhone)
                capsuleBgRectInfo.bgExpandRect
                    .offset(((width - capsuleExpandWidthLandPhone) / 2), capsuleExpandTopOffsetPortPhone)
            }
            else -> {
                capsuleBgRectInfo.bgExpandRect
                    .set(0f, 0f, capsuleExpandWidthLandPhone, capsuleExpandHeightPortPhone)
                capsuleBgRectInfo.bgExpandRect
                    .offset(((width - capsuleExpandWidthLandPhone) / 2), capsuleExpandTopOffsetPortPhone)
            }
        }
    }

    /**
     * Picks the progress thresholds for the three rows of calculateSelectArea and the hot-region
     * widths. Phone portrait keeps 0.95, 1.15 and 1.4. Tablets choose by app rotation. An expanded
     * fold lowers the capsule threshold to 1.3 and scales the other two by 0.9, giving 0.855 and
     * 1.035. Phone landscape at display rotation 90 or 270 uses 0.6, 0.9 and 0.9.
     */
    private fun updateBoundaryProgress(isTablet: Boolean, isFoldScreenExpand: Boolean, res: Resources, rotation: Int, currentAppRotation: Int) {
        // Defaults are reset on every call, so values from an earlier rotation or device state do
        // not carry over and each branch only overrides what differs.
        mStartShowP = 0.95f
        mStartTriggerP = 1.15f
        mCapsuleTriggerP = 1.4f
        // The middle and interval band widths are read again on each call; tablets then replace
        // the middle width according to app rotation.
        mMidEntranceResponseSize = res.getDimension(R.dimen.rapid_mid_entrance_hot_region_width)
        mMidIntervalInTriggerRow = res.getDimension(R.dimen.rapid_interval_hot_region_width)
        var thresholdScale = 1f
        if (isTablet) {
            // Tablets test the app rotation here, while the phone branch below tests the display
            // rotation.
            if (currentAppRotation != Surface.ROTATION_0 && currentAppRotation != Surface.ROTATION_180) {
                mMidEntranceResponseSize = res.getDimension(R.dimen.rapid_mid_entrance_hot_region_width_tablet_land)
                mStartShowP = 0.7f
                mStartTriggerP = 1.2f
                mCapsuleTriggerP = 1.5f
            } else {
                mMidEntranceResponseSize = res.getDimension(R.dimen.rapid_mid_entrance_hot_region_width_tablet_port)
                mStartShowP = 1.0f
                mStartTriggerP = 1.3f
                mCapsuleTriggerP = 1.4f
            }
        } else if (isFoldScreenExpand) {
            mCapsuleTriggerP = 1.3f
            thresholdScale = 0.9f
        } else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            mStartShowP = 0.6f
            mStartTriggerP = 0.9f
            mCapsuleTriggerP = 0.9f
        }
        // The capsule threshold is not scaled, so on an expanded fold it stays at 1.3.
        mStartShowP *= thresholdScale
        mStartTriggerP *= thresholdScale
        // The logged mIconViewMarginTop is the value from before this update, since updateBgRect
        // sets it afterwards.
        LogUtils.d(
            "", TAG, "initBoundaryProgress: thresholdScale"
                .plus(thresholdScale).plus("  mStartShowP=").plus(mStartShowP)
                .plus(", mStartTriggerP=").plus(mStartTriggerP).plus(", mMidIntervalInTriggerRow=")
                .plus(mMidIntervalInTriggerRow).plus(", rotation=").plus(rotation).plus(", mIconViewMarginTop=").plus(mIconViewMarginTop)
        )
    }

    /**
     * Sets damping and stiffness for the translate/scale and alpha springs by device class.
     * Tablets and expanded folds reuse the show spring for hiding. Phones use separate, stiffer
     * hide springs: 430 for translate/scale, and 1000 instead of 440 for alpha.
     */
    private fun updateSpringParam(isTablet: Boolean, isFoldScreenExpand: Boolean) {
        mSpringDampingAlphaHide = 1f
        mSpringStiffAlphaHide = 440f
        if (isTablet) {
            mSpringDampingTransScale = 0.82f
            mSpringStiffnessTransScale = 110f
            mSpringDampingTransScaleHide = mSpringDampingTransScale
            mSpringStiffTransScaleHide = mSpringStiffnessTransScale
        } else if (isFoldScreenExpand) {
            mSpringDampingTransScale = 0.82f
            mSpringStiffnessTransScale = 150f
            mSpringDampingTransScaleHide = mSpringDampingTransScale
            mSpringStiffTransScaleHide = mSpringStiffnessTransScale
        } else {
            mSpringDampingTransScale = 0.78f
            mSpringStiffnessTransScale = 158f
            mSpringDampingTransScaleHide = 1f
            mSpringStiffTransScaleHide = 430f
            mSpringDampingAlphaHide = 1f
            mSpringStiffAlphaHide = 1000f
        }
    }

    /**
     * @param progress 当前触发滑动进度[0,+∞]
     * @param centerPointHorizontalOffset 点击点坐标与触发面板中心点x坐标的距离
     * @param currentRotation 点击时屏幕旋转方向
     * @param lastAxisCode 上次被选区的轴编码
     * @param width 可见屏幕宽度
     * @param height 可见屏幕高度
     * @return 点击范围所属的区域的轴编码
     */
    override fun calculateSelectArea(
        progress: Float,
        centerPointHorizontalOffset: Int,
        currentRotation: Int,
        lastAxisCode: Int,
        width: Int,
        height: Int
    ): Int {
        // Builds four column borders around the panel centre: the middle hot region spans midHalf
        // on each side, and an interval band of mMidIntervalInTriggerRow lies beyond each side.
        // For example, a middle width of 200 and an interval of 40 give borders −140, −100, 100
        // and 140, which make five columns.
        val midHalf = mMidEntranceResponseSize / 2
        val outerRight = mMidIntervalInTriggerRow + midHalf
        val midLeft = -midHalf
        val midRight = midHalf
        val outerLeft = -outerRight
        val heightBordersInTriggerRow = listOf(outerLeft, midLeft, midRight, outerRight)
        // One threshold per column from left to right. The middle column needs mCapsuleTriggerP,
        // and the outer columns and both interval bands need mStartTriggerP.
        val heightProgressInTriggerRow = listOf(
            mStartTriggerP, mStartTriggerP,
            mCapsuleTriggerP, mStartTriggerP, mStartTriggerP
        )
        // Column 3 is kept for the two rows below the selection row, where getEntranceType returns
        // NONE whatever the column.
        var curAxisXYOffset = 3
        // 触发面板刚刚开始展开区域(progress < mStartShowP)
        // 中区(progress < mStartTriggerP)，触发面板处于完全展开区和不展开区间
        // 选区(progress >= mStartTriggerP)
        val curAxisArea: Int = if (progress < mStartShowP) {
            16
        } else if (progress < mStartTriggerP) {
            32
        } else {
            // X轴上所选区域的索引，得出具体由哪一列，最左侧为0，往右+1
            curAxisXYOffset = 0
            // Counts how many borders the offset has reached, giving a column from 0 to 4. An
            // offset equal to a border falls into the column on its right. With the borders above,
            // offset 0 gives column 2 and offset 120 gives column 3.
            for (每个区块以外边缘偏移量 in heightBordersInTriggerRow) {
                if (centerPointHorizontalOffset < 每个区块以外边缘偏移量) {
                    break
                } else {
                    ++curAxisXYOffset
                }
            }
            // 循环结束后curAxisXYOffset指向可能落选区
            curAxisXYOffset = if (curAxisXYOffset < heightProgressInTriggerRow.size && progress < heightProgressInTriggerRow[curAxisXYOffset]) {
                // 未达到该列的触发阈值时不选中任何入口
                0
            } else if (currentRotation == Surface.ROTATION_270) {
                5 - curAxisXYOffset
            } else {
                curAxisXYOffset + 1
            }
            // Row 48 is the only row for which getEntranceType returns an entrance.
            48
        }

        // 由面板触发区域信息得出选中区的数组编码
        val curAxisCode = codeAxis(curAxisXYOffset, curAxisArea)
        // Logs only when the result differs from lastAxisCode, so repeated calls with the same
        // selection produce no output.
        if (LogUtils.isLoggableInfo() && curAxisCode != lastAxisCode) {
            LogUtils.i(
                "", TAG, "calculateSelectArea(), " +
                        "progress=${progress}, centerPointHorizontalOffset=${centerPointHorizontalOffset}, " +
                        "borders=${heightBordersInTriggerRow.joinToString(", ")}, " +
                        "heightBordersInTriggerRow=${heightProgressInTriggerRow.joinToString(", ")}, " +
                        "mMidEntranceResponseSize=${mMidEntranceResponseSize}, mMidIntervalInTriggerRow=${mMidIntervalInTriggerRow}, " +
                        "currentRotation=${currentRotation}," +
                        " mStartTriggerP=$mStartTriggerP, mCapsuleTriggerP=$mCapsuleTriggerP" +
                        "lastAxisCode=${lastAxisCode}, lastSelectArea=${decodeToAxisForLog(lastAxisCode)}"
                        + ", curAxisCode=${curAxisCode}, curAxisArea=${decodeToAxisForLog(curAxisCode)}"
            )
        }
        // 最终得出的轴编码
        return curAxisCode
    }

    /**
     * Maps a code back to an entrance. Only row 48 with column 1, 3 or 5 names one. The other
     * codes calculateSelectArea produces (rows 16 and 32, column 0 and the interval columns 2 and
     * 4) give NONE.
     */
    override fun getEntranceType(axisCode: Int): SelectionOptions {
        val axisXY: Point = decodeToAxisXY(axisCode)
        return if (axisXY.y != 48) SelectionOptions.NONE else {
            when (axisXY.x) {
                1 -> SelectionOptions.SPLIT_WINDOW
                3 -> SelectionOptions.CAPSULE
                5 -> SelectionOptions.FLOATING_WINDOW
                else -> SelectionOptions.NONE
            }
        }
    }

    /**
     * The tablet and fold flags are sampled once and passed to all three updates, so springs,
     * thresholds and rectangles agree on the device class.
     */
    override fun updateParams(context: Context, currentRotation: Int, currentAppRotation: Int) {
        val isTablet = AppFeatureUtils.isTablet()
        val isFoldScreenExpandFromDisplay = OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()
        val res = context.resources
        updateSpringParam(isTablet, isFoldScreenExpandFromDisplay)
        updateBoundaryProgress(isTablet, isFoldScreenExpandFromDisplay, res, currentRotation, currentAppRotation)
        updateBgRect(isTablet, isFoldScreenExpandFromDisplay, res, currentRotation, currentAppRotation)
    }

    /**
     * Rebuilds every entrance's resting, zoom-out (half-size) and expand rectangles from the
     * current window bounds, with the display rotation choosing the layout. In ROTATION_90 and
     * ROTATION_270 the phone landscape dimensions are used whatever isTablet and
     * isFoldScreenExpand are.
     */
    override fun updateBgRect(isTablet: Boolean, isFoldScreenExpand: Boolean, res: Resources, currentRotation: Int, currentAppRotation: Int) {
        val windowBounds: Rect = res.configuration.windowConfiguration.bounds
        val width = windowBounds.width()
        val height = windowBounds.height()
        if (isTablet) {
            mIconViewMarginTop = res.getDimension(R.dimen.rapid_reaction_icon_margin_top_tablet_v15)
            // Three equal widths across the row: width 1600, margins 48 and 48 and interval 24
            // give (1600 − 96 − 48) / 3 ≈ 485.3.
            mBgWidthInNormal = ((width - leftMarginInNormal - rightMarginInNormal) - mBgIntervalInNormal * 2) / 3.0f
            mBgNormalMarginTop = topOffsetInNormalPortrait
        } else if (isFoldScreenExpand) {
            mIconViewMarginTop = res.getDimension(R.dimen.rapid_reaction_icon_margin_top_fold_v15)
            mBgWidthInNormal = ((width - leftMarginInNormal - rightMarginInNormal) - mBgIntervalInNormal * 2) / 3.0f
            mBgNormalMarginTop = topOffsetInNormalPortrait
        } else {
            if (currentRotation == Surface.ROTATION_0 || currentRotation == Surface.ROTATION_180) {
                mIconViewMarginTop = res.getDimension(R.dimen.rapid_reaction_icon_margin_top_port_b16)
                mBgWidthInNormal = ((width - leftMarginInNormal - rightMarginInNormal) - mBgIntervalInNormal * 2) / 3.0f
                mBgNormalMarginTop = topOffsetInNormalPortrait
            } else {
                mIconViewMarginTop = res.getDimension(R.dimen.rapid_reaction_icon_margin_top_v15)
                // On a landscape phone the row runs along the window height, so the height is
                // divided instead.
                mBgWidthInNormal = ((height - leftMarginInNormal - rightMarginInNormal) - mBgIntervalInNormal * 2) / 3.0f
                mBgNormalMarginTop = topOffsetInNormalLandscape
            }
        }
        val taskbarActivityContext: TaskbarActivityContext? = TaskbarUtils.getTaskbarActivityContext()
        val taskbarStashController: TaskbarStashController? = taskbarActivityContext?.getTaskbarStashController()
        // The taskbar height counts only when a stash controller exists, no transient taskbar is
        // present and the taskbar is not stashed; otherwise it is 0. Only the fold and
        // tablet-landscape split columns subtract it.
        val taskBarHeight: Int = if (taskbarStashController != null && !TaskbarStateUtils.isTransientTaskbarPresent() && !taskbarStashController.isStashed) {
            taskbarStashController.getUnstashedHeight()
        } else {
            0
        }

        // New sets replace those from any earlier call and are put into mBgRectMap before being
        // filled. The changes below, and those updateBgRectForTablet makes through the map,
        // therefore land in the stored sets.
        val splitBgRectInfo = TriggerPanelBgRectInfo()
        val floatBgRectInfo = TriggerPanelBgRectInfo()
        val capsuleBgRectInfo = TriggerPanelBgRectInfo()

        mEntranceType2AxisCode[SelectionOptions.SPLIT_WINDOW]?.also { axisCode ->
            mBgRectMap[axisCode] = splitBgRectInfo
        }
        mEntranceType2AxisCode[SelectionOptions.FLOATING_WINDOW]?.also { axisCode ->
            mBgRectMap[axisCode] = floatBgRectInfo
        }
        mEntranceType2AxisCode[SelectionOptions.CAPSULE]?.also { axisCode ->
            mBgRectMap[axisCode] = capsuleBgRectInfo
        }
        when (currentRotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                // Each rectangle starts at the origin with its size, and the offsets below
                // position it. scale(0.5f) multiplies all four coordinates, so at the origin it
                // halves the size and keeps the top-left at 0,0.
                val bgRect = RectF(
                    0f, 0f, mBgWidthInNormal, mBgHeightInNormal
                )
                splitBgRectInfo.bgNormalRect.set(bgRect)
                splitBgRectInfo.bgZoomOutRect.set(bgRect)
                splitBgRectInfo.bgZoomOutRect.scale(0.5f)
                // Split zoom-out sits just past the left edge: it moves left by its own width, so
                // its right edge is at x 0.
                splitBgRectInfo.bgZoomOutRect.offset(
                    -splitBgRectInfo.bgZoomOutRect.width(),
                    mBgNormalMarginTop
                )

                floatBgRectInfo.bgNormalRect.set(bgRect)
                floatBgRectInfo.bgZoomOutRect.set(bgRect)
                floatBgRectInfo.bgZoomOutRect.scale(0.5f)
                // Float zoom-out starts at x = width, just past the right edge.
                floatBgRectInfo.bgZoomOutRect
                    .offset(width.toFloat(), mBgNormalMarginTop)

                capsuleBgRectInfo.bgNormalRect.set(bgRect)
                capsuleBgRectInfo.bgZoomOutRect.set(bgRect)
                capsuleBgRectInfo.bgZoomOutRect.scale(0.5f)
                // Capsule zoom-out is centred: its width is bgWidth/2, so left = (width −
                // bgWidth/2) / 2, which is (1080 − 160) / 2 = 460 for a bgWidth of 320.
                capsuleBgRectInfo.bgZoomOutRect
                    .offset(
                        (width - mBgWidthInNormal / 2) / 2,
                        mBgNormalMarginTop
                    )
                if (isTablet){
                    updateBgRectForTablet(width, height, taskBarHeight, currentAppRotation)
                } else {
                    if (isFoldScreenExpand) {
                        updateBgRectForFoldScreenExpand(width, height, splitBgRectInfo, floatBgRectInfo, capsuleBgRectInfo, taskBarHeight)
                    } else {
                        // Phone portrait places resting backgrounds at the left margin,
                        // right-aligned and centred. The split expand spans the width between its
                        // offsets, and the float expand keeps a fixed size anchored right.
                        splitBgRectInfo.bgNormalRect.offset(leftMarginInNormal, mBgNormalMarginTop)
                        splitBgRectInfo.bgExpandRect.set(
                            0f, 0f, width.toFloat() - splitWindowExpandLeftOffsetPortPhone - splitWindowExpandRightOffsetPortPhone,
                            splitWindowExpandHeightPortPhone
                        )
                        splitBgRectInfo.bgExpandRect.offset(splitWindowExpandLeftOffsetPortPhone, splitWindowExpandTopOffsetPortPhone)
                        floatBgRectInfo.bgNormalRect.offset(
                            width - mBgWidthInNormal - rightMarginInNormal,
                            mBgNormalMarginTop
                        )
                        floatBgRectInfo.bgExpandRect.set(0f, 0f, floatWindowExpandWidthPortPhone, floatWindowExpandHeightPortPhone)
                        floatBgRectInfo.bgExpandRect.offset(
                            width.toFloat() - floatWindowExpandWidthPortPhone - floatWindowExpandRightOffsetPortPhone,
                            floatWindowExpandTopOffsetPortPhone
                        )
                        capsuleBgRectInfo.bgNormalRect
                            .offset(((width - mBgWidthInNormal) / 2), mBgNormalMarginTop)
                        // The capsule expand is set directly in screen coordinates: from its left
                        // offset to width minus its right offset, with a fixed height under its
                        // top offset.
                        capsuleBgRectInfo.bgExpandRect
                            .set(
                                capsuleExpandLeftOffset,
                                capsuleExpandTopOffsetPortPhone,
                                width - capsuleExpandRightOffset,
                                capsuleExpandTopOffsetPortPhone + capsuleExpandHeightPortPhone
                            )

                    }
                }
            }

            // Landscape layouts swap the sizes to bgHeight × bgWidth and stack the backgrounds
            // along the window height. In ROTATION_90 they sit near the right edge at x = width −
            // marginTop − bgHeight, with split at the top, float at the bottom and capsule
            // centred.
            Surface.ROTATION_90 -> {
                splitBgRectInfo.bgNormalRect.set(0f, 0f, mBgHeightInNormal, mBgWidthInNormal)
                splitBgRectInfo.bgZoomOutRect.set(splitBgRectInfo.bgNormalRect)
                splitBgRectInfo.bgZoomOutRect.scale(0.5f)
                splitBgRectInfo.bgNormalRect.offset(
                    width - mBgNormalMarginTop - mBgHeightInNormal,
                    leftMarginInNormal
                )
                // Split zoom-out is right-aligned with its resting rectangle and placed just above
                // the top edge, at y = −its height.
                splitBgRectInfo.bgZoomOutRect.offset(
                    splitBgRectInfo.bgNormalRect.right - splitBgRectInfo.bgZoomOutRect.width(),
                    -splitBgRectInfo.bgZoomOutRect.height()
                )
                splitBgRectInfo.bgExpandRect.set(
                    0f, 0f,
                    width.toFloat() - splitWindowExpandTopOffsetLandPhone - splitWindowExpandBottomOffsetLandPhone,
                    splitWindowExpandWidthLandPhone
                )
                // The bottom offset is used as x and the left offset as y, so the split expand
                // lies along the top of the window.
                splitBgRectInfo.bgExpandRect.offset(
                    splitWindowExpandBottomOffsetLandPhone,
                    splitWindowExpandLeftOffsetLandPhone
                )

                floatBgRectInfo.bgNormalRect.set(0f, 0f, mBgHeightInNormal, mBgWidthInNormal)
                floatBgRectInfo.bgZoomOutRect.set(floatBgRectInfo.bgNormalRect)
                floatBgRectInfo.bgZoomOutRect.scale(0.5f)
                floatBgRectInfo.bgNormalRect.offset(
                    width - mBgNormalMarginTop - mBgHeightInNormal,
                    height - rightMarginInNormal - mBgWidthInNormal
                )
                // Float zoom-out is right-aligned with its resting rectangle and starts at y =
                // height, just below the bottom edge.
                floatBgRectInfo.bgZoomOutRect.offset(
                    floatBgRectInfo.bgNormalRect.right - floatBgRectInfo.bgZoomOutRect.width(),
                    height.toFloat()
                )
                floatBgRectInfo.bgExpandRect.set(
                    0f, 0f, floatWindowExpandHeightLandPhone,
                    floatWindowExpandWidthLandPhone
                )
                // Float expand ends its top offset from the right edge and its right offset from
                // the bottom edge.
                floatBgRectInfo.bgExpandRect.offset(
                    width.toFloat() - floatWindowExpandTopOffsetLandPhone - floatWindowExpandHeightLandPhone,
                    height - floatWindowExpandWidthLandPhone - floatWindowExpandRightOffsetLandPhone
                )
                capsuleBgRectInfo.bgNormalRect.set(0f, 0f, mBgHeightInNormal, mBgWidthInNormal)
                capsuleBgRectInfo.bgZoomOutRect.set(capsuleBgRectInfo.bgNormalRect)
                capsuleBgRectInfo.bgZoomOutRect.scale(0.5f)
                capsuleBgRectInfo.bgNormalRect.offset(
                    width - mBgNormalMarginTop - mBgHeightInNormal,
                    (height - mBgWidthInNormal) / 2
                )
                // Capsule zoom-out is right-aligned with the resting rectangle and centred
                // vertically using half the background width.
                capsuleBgRectInfo.bgZoomOutRect.offset(
                    capsuleBgRectInfo.bgNormalRect.right - capsuleBgRectInfo.bgZoomOutRect.width(),
                    (height - mBgWidthInNormal / 2) / 2
                )
                capsuleBgRectInfo.bgExpandRect.set(
                    0f, 0f, capsuleExpandHeightPortPhone,
                    capsuleExpandWidthLandPhone
                )
                // Capsule expand ends its landscape top offset from the right edge and is centred
                // vertically.
                capsuleBgRectInfo.bgExpandRect.offset(
                    width - capsuleExpandTopOffsetLandPhone - capsuleExpandHeightPortPhone,
                    ((height - capsuleExpandWidthLandPhone) / 2)
                )
            }

            // ROTATION_270 mirrors ROTATION_90: the stack sits near the left edge at x =
            // marginTop, with split at the bottom and float at the top. This matches the 5 −
            // column order calculateSelectArea uses for this rotation.
            Surface.ROTATION_270 -> {
                splitBgRectInfo.bgNormalRect.set(0f, 0f, mBgHeightInNormal, mBgWidthInNormal)
                splitBgRectInfo.bgZoomOutRect.set(splitBgRectInfo.bgNormalRect)
                splitBgRectInfo.bgZoomOutRect.scale(0.5f)
                splitBgRectInfo.bgNormalRect.offset(
                    mBgNormalMarginTop,
                    height - leftMarginInNormal - mBgWidthInNormal
                )
                // Split zoom-out is left-aligned with its resting rectangle, with its top at
                // height plus its own height, below the bottom edge.
                splitBgRectInfo.bgZoomOutRect.offset(
                    splitBgRectInfo.bgNormalRect.left, height + splitBgRectInfo.bgZoomOutRect.height()
                )
                splitBgRectInfo.bgExpandRect.set(
                    0f, 0f,
                    width.toFloat() - splitWindowExpandTopOffsetLandPhone - splitWindowExpandBottomOffsetLandPhone,
                    splitWindowExpandWidthLandPhone
                )
                // Split expand starts at the top offset in x and ends its left offset above the
                // bottom edge.
                splitBgRectInfo.bgExpandRect.offset(
                    splitWindowExpandTopOffsetLandPhone,
                    height - splitWindowExpandWidthLandPhone - splitWindowExpandLeftOffsetLandPhone
                )

                floatBgRectInfo.bgNormalRect.set(0f, 0f, mBgHeightInNormal, mBgWidthInNormal)
                floatBgRectInfo.bgZoomOutRect.set(floatBgRectInfo.bgNormalRect)
                floatBgRectInfo.bgZoomOutRect.scale(0.5f)
                floatBgRectInfo.bgNormalRect
                    .offset(mBgNormalMarginTop, rightMarginInNormal)
                // Float zoom-out is left-aligned with its resting rectangle and placed just above
                // the top edge.
                floatBgRectInfo.bgZoomOutRect
                    .offset(floatBgRectInfo.bgNormalRect.left, -floatBgRectInfo.bgZoomOutRect.height())
                floatBgRectInfo.bgExpandRect.set(
                    0f, 0f, floatWindowExpandHeightLandPhone,
                    floatWindowExpandWidthLandPhone
                )
                // Float expand uses the top offset as x and the right offset as y, so it sits near
                // the top-left corner.
                floatBgRectInfo.bgExpandRect
                    .offset(
                        floatWindowExpandTopOffsetLandPhone,
                        floatWindowExpandRightOffsetLandPhone
                    )
                capsuleBgRectInfo.bgNormalRect.set(0f, 0f, mBgHeightInNormal, mBgWidthInNormal)
                capsuleBgRectInfo.bgZoomOutRect.set(capsuleBgRectInfo.bgNormalRect)
                capsuleBgRectInfo.bgZoomOutRect.scale(0.5f)
                capsuleBgRectInfo.bgNormalRect.offset(
                    mBgNormalMarginTop, (height - mBgWidthInNormal) / 2
                )
                // Capsule zoom-out uses the same x as the resting capsule and is centred
                // vertically using half the background width.
                capsuleBgRectInfo.bgZoomOutRect
                    .offset(
                        mBgNormalMarginTop,
                        (height - mBgWidthInNormal / 2) / 2
                    )
                capsuleBgRectInfo.bgExpandRect
                    .set(
                        0f,
                        0f,
                        capsuleExpandHeightPortPhone,
                        capsuleExpandWidthLandPhone
                    )
                // Capsule expand starts its landscape top offset from the left edge and is centred
                // vertically.
                capsuleBgRectInfo.bgExpandRect
                    .offset(
                        capsuleExpandTopOffsetLandPhone,
                        ((height - capsuleExpandWidthLandPhone) / 2)
                    )
            }
        }
        // Logs the inputs and resulting sizes. The capsule rectangles are not included in the
        // message.
        LogUtils.d(
            "RapidReaction", TAG, "updateBgRect(), currentRotation=$currentRotation" +
                ", currentAppRotation=$currentAppRotation" +
                ", width=$width, height=$height, taskBarHeight=$taskBarHeight" +
                ", leftOrRightBgWidthInNormal=$mBgWidthInNormal" + ", splitEntranceBgRects=$splitBgRectInfo" +
                ", floatEntranceBgRects=$floatBgRectInfo"
        )
    }

}
