/*
 * Builds the layout and gesture thresholds for a trigger panel that offers two entrances: a
 * split-window entrance on the left and a floating-window entrance on the right. Construction
 * loads fixed dimensions, registers the two axis codes and sets the text margins, then calls
 * updateParams. updateParams picks a device class (tablet, unfolded fold screen, or phone) and
 * from it sets spring values, progress thresholds and the background rectangles stored in
 * mBgRectMap. At gesture time, calculateSelectArea turns progress and horizontal offset into an
 * axis code, and getEntranceType maps that code to an option. calculateSelectArea reads the
 * thresholds that updateBoundaryProgress writes, so updateParams must have run for the current
 * rotation first.
 */
package com.oplus.quickstep.rapidreaction.panelparams

import android.content.Context
import android.content.res.Resources
import android.graphics.RectF
import android.view.Surface

import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.launcher3.R
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.oplus.basecommon.log.LogUtils

/**
 * Property initializers and the init block run in declaration order, so every dimension field
 * above init is already loaded when init calls updateParams; a field declared below init would
 * still be unset during that call.
 */
class SplitFloatParams(context: Context, res: Resources, currentRotation: Int, currentAppRotation: Int) :
    TriggerPanelParams(TriggerPanelParams.PanelType.SPLIT_FLOAT_TYPE, res, currentRotation) {
    /**
     * Used as mBgNormalMarginTop in all three device branches of updateBgRect, whatever the
     * rotation. In landscape it measures the distance from the long screen edge instead of from
     * the top.
     */
    private val topOffsetInNormalPortrait =
        res.getDimension(R.dimen.rapid_reaction_double_rect_background_portrait_top_offset)

    private val topOffsetInNormalLandscape =
        res.getDimension(R.dimen.rapid_reaction_double_rect_background_landscape_top_offset)

    /**
     * Gap between the two normal rectangles in phone portrait; the phone branch centres this gap
     * on the screen.
     */
    private val horizontalIntervalSizeInNormal =
        res.getDimension(R.dimen.rapid_reaction_double_rect_background_horizontal_interval)
    /**
     * leftMarginInNormal and rightMarginInNormal pin the normal rectangles to the screen edges in
     * landscape, fold and tablet layouts. In landscape they act along the y axis.
     */
    private val leftMarginInNormal =
        res.getDimension(R.dimen.rapid_reaction_double_rect_background_normal_left_margin)
    private val rightMarginInNormal =
        res.getDimension(R.dimen.rapid_reaction_double_rect_background_normal_right_margin)
    /**
     * Declared var because updateBgRect overwrites it on every call with the phone or large-screen
     * width; the initializer only supplies the phone value until then.
     */
    private var leftOrRightBgWidthInNormal =
        res.getDimension(R.dimen.rapid_reaction_double_rect_background_normal_width)

    /**
     * Phone expand-rectangle dimensions for the split entrance. The Port values apply in
     * ROTATION_0/180, and the Land values apply in ROTATION_90/270, where "width" lies along the y
     * axis.
     */
    private val splitWindowExpandTopOffsetPortPhone =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_top_offset_portrait_phone)
    private val splitWindowExpandLeftOffsetPortPhone =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_left_offset_portrait_phone)
    private val splitWindowExpandRightOffsetPortPhone =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_right_offset_portrait_phone)
    private val splitWindowExpandHeightPortPhone =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_height_portrait_phone)
    private val splitWindowExpandTopOffsetLandPhone =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_top_offset_landscape_phone)
    private val splitWindowExpandLeftOffsetLandPhone =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_left_offset_landscape_phone)
    private val splitWindowExpandBottomOffsetLandPhone =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_bottom_offset_landscape_phone)
    private val splitWindowExpandWidthLandPhone =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_width_landscape_phone)

    /**
     * Phone expand-rectangle dimensions for the floating entrance, split into portrait and
     * landscape sets in the same way as the split entrance.
     */
    private val floatWindowExpandTopOffsetPortPhone =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_top_offset_portrait_phone)
    private val floatWindowExpandRightOffsetPortPhone =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_right_offset_portrait_phone)
    private val floatWindowExpandWidthPortPhone =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_width_portrait_phone)
    private val floatWindowExpandHeightPortPhone =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_height_portrait_phone)
    private val floatWindowExpandTopOffsetLandPhone =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_top_offset_landscape_phone)
    private val floatWindowExpandRightOffsetLandPhone =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_right_offset_landscape_phone)
    private val floatWindowExpandWidthLandPhone =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_width_landscape_phone)
    private val floatWindowExpandHeightLandPhone =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_height_landscape_phone)


    /**
     * Read only by updateBgRectForFoldScreenExpand, which is reached only from the ROTATION_0/180
     * branch.
     */
    private val splitWindowExpandTopOffsetFold =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_top_offset_fold)
    private val splitWindowExpandLeftOffsetFold =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_left_offset_fold)
    private val splitWindowExpandBottomOffsetFold =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_bottom_offset_fold)
    private val splitWindowExpandWidthFold =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_width_fold)

    private val floatWindowExpandTopOffsetFold =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_top_offset_fold)
    private val floatWindowExpandRightOffsetFold =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_right_offset_fold)
    private val floatWindowExpandWidthFold =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_width_fold)
    private val floatWindowExpandHeightFold =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_height_fold)


    /**
     * Read only by updateBgRectForTablet, which chooses the Port or Land set by the app rotation,
     * not by the display rotation.
     */
    private val splitWindowExpandTopOffsetTabletPort =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_top_offset_portrait_tablet)
    private val splitWindowExpandLeftOffsetTabletPort =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_left_offset_portrait_tablet)
    private val splitWindowExpandRightOffsetTabletPort =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_right_offset_portrait_tablet)
    private val splitWindowExpandHeightTabletPort =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_height_portrait_tablet)
    private val splitWindowExpandTopOffsetTabletLand =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_top_offset_landscape_tablet)
    private val splitWindowExpandLeftOffsetTabletLand =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_left_offset_landscape_tablet)
    private val splitWindowExpandBottomOffsetTabletLand =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_bottom_offset_landscape_tablet)
    private val splitWindowExpandWidthTabletLand =
        res.getDimension(R.dimen.rapid_reaction_split_window_expand_width_landscape_tablet)

    private val floatWindowExpandTopOffsetTabletPort =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_top_offset_portrait_tablet)
    private val floatWindowExpandRightOffsetTabletPort =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_right_offset_portrait_tablet)
    private val floatWindowExpandWidthTabletPort =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_width_portrait_tablet)
    private val floatWindowExpandHeightTabletPort =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_height_portrait_tablet)
    private val floatWindowExpandTopOffsetTabletLand =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_top_offset_landscape_tablet)
    private val floatWindowExpandRightOffsetTabletLand =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_right_offset_landscape_tablet)
    private val floatWindowExpandWidthTabletLand =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_width_landscape_tablet)
    private val floatWindowExpandHeightTabletLand =
        res.getDimension(R.dimen.rapid_reaction_float_window_expand_height_landscape_tablet)


    /**
     * The base map is cleared so that only two codes remain. Horizontal 2 (left) is split and 4
     * (right) is floating, both in vertical row 48, which is the row calculateSelectArea reports
     * once progress reaches the trigger threshold.
     */
    init {
        mEntranceType2AxisCode.clear()
        mEntranceType2AxisCode[SelectionOptions.SPLIT_WINDOW] =
            TriggerPanelParams.codeAxis(2, 48)

        mEntranceType2AxisCode[SelectionOptions.FLOATING_WINDOW] =
            TriggerPanelParams.codeAxis(4, 48)

        // The text margins are read from context.resources, and updateParams runs last so that
        // every field it reads is already set.
        val res = context.resources
        initInvariousParams(res)
        updateParams(context, currentRotation, currentAppRotation)
    }

    /**
     * Sets text properties that depend on neither rotation nor device class. This runs once from
     * init and is not repeated by updateParams.
     */
    private fun initInvariousParams(res: Resources) {
        mTVMaxLines = 3

        mTVMarginLeft = res
            .getDimension(R.dimen.rapid_reaction_text_content_margin_left)

        mTVMarginTop = res.getDimension(R.dimen.rapid_reaction_text_content_margin_top)

        mTVMarginRight = res
            .getDimension(R.dimen.rapid_reaction_text_content_margin_right)

        // The bottom margin includes the top margin: with top 12 and bottom 8 the result is 20.
        mTVMarginBottom = mTVMarginTop + res
            .getDimension(R.dimen.rapid_reaction_text_content_margin_bottom)
    }

    /**
     * The vertical row comes from progress alone: below mStartShowP it is 16, below mStartTriggerP
     * it is 32, otherwise 48. Only in row 48 is there a dead zone of width
     * mMidIntervalInTriggerRow around the centre. For example, with phone portrait thresholds
     * 0.95/1.15 and progress 1.0, the row is 32 and the interval is 0, so any negative offset
     * gives column 2, any positive offset gives 4, and exactly 0 gives 3.
     */
    override fun calculateSelectArea(
        progress: Float,
        centerPointHorizontalOffset: Int,
        currentRotation: Int,
        lastAxisCode: Int,
        width: Int,
        height: Int
    ): Int {
        // Horizontal axis: 2 left, 3 middle, 4 right; vertical axis grows with progress: 16, 32, 48
        var axisHorizontal = 3
        val axisVertical: Int
        val midIntervalSize: Float

        if (progress < mStartShowP) {
            axisVertical = 16
            midIntervalSize = 0f
        } else if (progress < mStartTriggerP) {
            axisVertical = 32
            midIntervalSize = 0f
        } else {
            axisVertical = 48
            midIntervalSize = mMidIntervalInTriggerRow
        }

        // The comparisons are strict. With an interval of 40, an offset of -20 or +20 stays in
        // column 3, while -21 gives the left column. Under ROTATION_270 the offset sign maps to
        // the opposite column, so a negative offset selects 4.
        if (centerPointHorizontalOffset.toFloat() < -midIntervalSize / 2) {
            axisHorizontal = if (currentRotation == Surface.ROTATION_270) {
                4
            } else {
                2
            }
        } else if (centerPointHorizontalOffset.toFloat() > midIntervalSize / 2) {
            axisHorizontal = if (currentRotation == Surface.ROTATION_270) {
                2
            } else {
                4
            }
        }

        // The returned code is passed back by the caller as lastAxisCode on the next call, and
        // that is the only input used to detect a change.
        val curAxisCode = TriggerPanelParams.codeAxis(axisHorizontal, axisVertical)

        // Logging happens only when the code differs from lastAxisCode, so a stream of calls with
        // an unchanged result writes nothing.
        if (LogUtils.isLoggableInfo() && curAxisCode != lastAxisCode) {
            LogUtils.i("", TAG,
                "calculateSelectArea(), progress=$progress, centerPointHorizontalOffset=$centerPointHorizontalOffset" +
                        ", currentRotation=$currentRotation" +
                        ", midIntervalSize=$midIntervalSize, mStartTriggerP=$mStartTriggerP" +
                        ", lastAxisCode=$lastAxisCode, lastSelectArea=${
                            TriggerPanelParams.decodeToAxisForLog(
                                lastAxisCode
                            )
                        }" +
                        ", curAxisCode=$curAxisCode, curAxisCode=${
                            TriggerPanelParams.decodeToAxisForLog(
                                curAxisCode
                            )
                        }")
        }

        return curAxisCode
    }

    /**
     * Only row 48 can yield an entrance: column 2 gives SPLIT_WINDOW and column 4 gives
     * FLOATING_WINDOW. The middle column 3, rows 16 and 32, and any other code give NONE. This
     * matches the two codes registered in init and used as keys in mBgRectMap.
     */
    override fun getEntranceType(axisCode: Int): SelectionOptions {
        val axisXY = TriggerPanelParams.decodeToAxisXY(axisCode)

        return when (axisXY.y) {
            48 -> {
                when (axisXY.x) {
                    2 -> {
                        SelectionOptions.SPLIT_WINDOW
                    }

                    4 -> {
                        SelectionOptions.FLOATING_WINDOW
                    }

                    else -> SelectionOptions.NONE
                }
            }

            else -> SelectionOptions.NONE
        }
    }

    /**
     * Recomputes everything that depends on device class and rotation. It is called from init and
     * can be called again on a rotation or fold change. If both isTablet and isFoldScreenExpand
     * are true, every helper checks isTablet first, so the tablet values win.
     */
    override fun updateParams(
        context: Context, currentRotation: Int, currentAppRotation: Int
    ) {
        val isTablet: Boolean = AppFeatureUtils.isTablet()
        val isFoldScreenExpand: Boolean = OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()
        val res = context.resources

        // Spring values depend only on the device class.
        updateSpringParam(isTablet, isFoldScreenExpand)
        // Thresholds are recomputed from fixed defaults on each call, so repeated calls do not
        // stack their scaling.
        updateBoundaryProgress(isTablet, isFoldScreenExpand, res, currentRotation)

        updateBgRect(isTablet, isFoldScreenExpand, res, currentRotation, currentAppRotation)
    }

    override fun updateBgRect(
        isTablet: Boolean,
        isFoldScreenExpand: Boolean,
        res: Resources,
        currentRotation: Int,
        currentAppRotation: Int
    ) {
        // Each branch sets the icon margin and normal rectangle width for its device class. All
        // three use the same top offset for mBgNormalMarginTop.
        if (isTablet) {
            mIconViewMarginTop =
                res.getDimension(R.dimen.rapid_reaction_icon_margin_top_tablet_v15)
            leftOrRightBgWidthInNormal = res.getDimension(R.dimen.rapid_reaction_double_rect_background_normal_width_large_screen)
            mBgNormalMarginTop = topOffsetInNormalPortrait
        } else if (isFoldScreenExpand) {
            mIconViewMarginTop =
                res.getDimension(R.dimen.rapid_reaction_icon_margin_top_fold_v15)
            leftOrRightBgWidthInNormal = res.getDimension(R.dimen.rapid_reaction_double_rect_background_normal_width_large_screen)
            mBgNormalMarginTop = topOffsetInNormalPortrait
        } else {
            mIconViewMarginTop = res.getDimension(R.dimen.rapid_reaction_icon_margin_top_v15)
            leftOrRightBgWidthInNormal = res.getDimension(R.dimen.rapid_reaction_double_rect_background_normal_width)
            mBgNormalMarginTop = topOffsetInNormalPortrait
        }

        // The taskbar height stays 0 unless a taskbar context and stash controller exist, no
        // transient taskbar is present, and the taskbar is not stashed. It is subtracted only from
        // the split expand height in the fold layout and in the tablet layout when the app
        // rotation is landscape.
        var taskbarUnstashedHeight = 0
        val taskBarActivityContext = TaskbarUtils.getTaskbarActivityContext()
        if (taskBarActivityContext != null) {
            val taskBarStashController = taskBarActivityContext.taskbarStashController
            if (taskBarStashController != null && !TaskbarStateUtils.isTransientTaskbarPresent() && !taskBarStashController.isStashed) {
                taskbarUnstashedHeight = taskBarStashController.unstashedHeight
            }
        }

        // Width and height come from the current window configuration bounds, so they already
        // reflect the present orientation. The rotation branches below rely on that when they
        // anchor rectangles to the right or bottom edge.
        val currentBounds = res.configuration.windowConfiguration.bounds
        val width = currentBounds.width()
        val height = currentBounds.height()

        // New info objects are built on every call and then replace the previous map entries, so a
        // caller keeping an old reference keeps the old geometry. A rotation that matches none of
        // the four branches stores these objects exactly as constructed.
        var splitEntranceBgRects = TriggerPanelBgRectInfo()
        var floatEntranceBgRects = TriggerPanelBgRectInfo()

        when (currentRotation) {
            // In ROTATION_90 the normal rectangle is mBgHeightInNormal wide and
            // leftOrRightBgWidthInNormal tall. RectF.scale multiplies all four coordinates, so the
            // zoom-out copy is scaled while it still sits at the origin, which halves its size;
            // scaling after the offset would also halve its position.
            Surface.ROTATION_90 -> {
                splitEntranceBgRects.bgNormalRect.set(
                    0f, 0f, mBgHeightInNormal, leftOrRightBgWidthInNormal
                )
                splitEntranceBgRects.bgZoomOutRect.set(splitEntranceBgRects.bgNormalRect)
                splitEntranceBgRects.bgZoomOutRect.scale(0.5f);
                // Places the split rectangle mBgNormalMarginTop in from the right edge. For
                // example, with width 2400, margin 100 and height 200, it spans x 2100 to 2300,
                // and it starts leftMarginInNormal down from the top.
                splitEntranceBgRects.bgNormalRect.offset(
                    width - mBgNormalMarginTop - mBgHeightInNormal, leftMarginInNormal
                )
                // Aligns the zoom-out right edge with the normal rectangle, and moves it up by its
                // own height so that it ends exactly at y = 0, just above the top edge.
                splitEntranceBgRects.bgZoomOutRect.offset(
                    splitEntranceBgRects.bgNormalRect.right - splitEntranceBgRects.bgZoomOutRect.width(),
                    -splitEntranceBgRects.bgZoomOutRect.height()
                )

                // The split expand rectangle spans the width minus both landscape offsets. In this
                // rotation it starts at the bottom offset on x, while ROTATION_270 starts it at
                // the top offset, which mirrors the layout.
                splitEntranceBgRects.bgExpandRect.set(
                    0f,
                    0f,
                    width - splitWindowExpandTopOffsetLandPhone - splitWindowExpandBottomOffsetLandPhone,
                    splitWindowExpandWidthLandPhone
                )
                splitEntranceBgRects.bgExpandRect.offset(
                    splitWindowExpandBottomOffsetLandPhone, splitWindowExpandLeftOffsetLandPhone
                )

                floatEntranceBgRects.bgNormalRect.set(
                    0f, 0f, mBgHeightInNormal, leftOrRightBgWidthInNormal
                )
                floatEntranceBgRects.bgZoomOutRect.set(floatEntranceBgRects.bgNormalRect)
                floatEntranceBgRects.bgZoomOutRect.scale(0.5f);
                // The floating rectangle sits on the same x as the split one but is anchored to
                // the bottom edge: y = height - rightMarginInNormal - the rectangle's extent.
                floatEntranceBgRects.bgNormalRect.offset(
                    width - mBgNormalMarginTop - mBgHeightInNormal,
                    height - rightMarginInNormal - leftOrRightBgWidthInNormal
                )
                // The floating zoom-out rectangle starts at y = height, just past the bottom edge,
                // which mirrors the split copy above the top edge.
                floatEntranceBgRects.bgZoomOutRect.offset(
                    floatEntranceBgRects.bgNormalRect.right - floatEntranceBgRects.bgZoomOutRect.width(),
                    height.toFloat()
                )

                floatEntranceBgRects.bgExpandRect.set(
                    0f, 0f, floatWindowExpandHeightLandPhone, floatWindowExpandWidthLandPhone
                )
                // The floating expand rectangle is anchored to the right and bottom edges by its
                // top and right offsets.
                floatEntranceBgRects.bgExpandRect.offset(
                    width - floatWindowExpandTopOffsetLandPhone - floatWindowExpandHeightLandPhone,
                    height - floatWindowExpandWidthLandPhone - floatWindowExpandRightOffsetLandPhone
                )
            }

            // ROTATION_270 mirrors ROTATION_90. The normal rectangles sit mBgNormalMarginTop in
            // from the left edge, the split entrance is near the bottom edge, and the floating
            // entrance is near the top edge.
            Surface.ROTATION_270 -> {
                splitEntranceBgRects.bgNormalRect.set(
                    0f, 0f, mBgHeightInNormal, leftOrRightBgWidthInNormal
                )
                splitEntranceBgRects.bgZoomOutRect.set(splitEntranceBgRects.bgNormalRect)
                splitEntranceBgRects.bgZoomOutRect.scale(0.5f);
                splitEntranceBgRects.bgNormalRect.offset(
                    mBgNormalMarginTop,
                    height - leftMarginInNormal - leftOrRightBgWidthInNormal
                )
                // The split zoom-out rectangle keeps the normal left edge and starts one zoom-out
                // height below y = height.
                splitEntranceBgRects.bgZoomOutRect.offset(
                    splitEntranceBgRects.bgNormalRect.left,
                    height + splitEntranceBgRects.bgZoomOutRect.height()
                )

                // Same expand size as ROTATION_90, but it is offset by the top offset on x and
                // anchored to the bottom edge on y.
                splitEntranceBgRects.bgExpandRect.set(
                    0f,
                    0f,
                    width - splitWindowExpandTopOffsetLandPhone - splitWindowExpandBottomOffsetLandPhone,
                    splitWindowExpandWidthLandPhone
                )
                splitEntranceBgRects.bgExpandRect.offset(
                    splitWindowExpandTopOffsetLandPhone,
                    height - splitWindowExpandWidthLandPhone - splitWindowExpandLeftOffsetLandPhone
                )

                floatEntranceBgRects.bgNormalRect.set(
                    0f, 0f, mBgHeightInNormal, leftOrRightBgWidthInNormal
                )
                floatEntranceBgRects.bgZoomOutRect.set(floatEntranceBgRects.bgNormalRect)
                floatEntranceBgRects.bgZoomOutRect.scale(0.5f);
                // The floating normal rectangle starts rightMarginInNormal from the top edge, and
                // its zoom-out copy is placed directly above y = 0.
                floatEntranceBgRects.bgNormalRect.offset(
                    mBgNormalMarginTop, rightMarginInNormal
                )
                floatEntranceBgRects.bgZoomOutRect.offset(
                    floatEntranceBgRects.bgNormalRect.left,
                    -floatEntranceBgRects.bgZoomOutRect.height()
                )

                floatEntranceBgRects.bgExpandRect.set(
                    0f, 0f, floatWindowExpandHeightLandPhone, floatWindowExpandWidthLandPhone
                )
                // The floating expand rectangle is offset from the top-left corner by the
                // landscape top and right offsets.
                floatEntranceBgRects.bgExpandRect.offset(
                    floatWindowExpandTopOffsetLandPhone, floatWindowExpandRightOffsetLandPhone
                )
            }

            // Portrait uses one shared template rectangle. Both zoom-out copies are placed
            // off-screen at y = mBgNormalMarginTop: the split copy just left of x = 0 and the
            // floating copy at x = width. The normal rectangles stay at the origin until the
            // device-specific offset below.
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                val leftOrRightBgRect = RectF(
                    0f, 0f, leftOrRightBgWidthInNormal, mBgHeightInNormal
                )
                // RectF.set copies coordinates, so each info gets its own values and offsetting
                // one rectangle does not move the template or the other info.
                splitEntranceBgRects.bgNormalRect.set(leftOrRightBgRect)
                splitEntranceBgRects.bgZoomOutRect.set(leftOrRightBgRect)
                splitEntranceBgRects.bgZoomOutRect.scale(0.5f);
                splitEntranceBgRects.bgZoomOutRect.offset(
                    -splitEntranceBgRects.bgZoomOutRect.width(), mBgNormalMarginTop
                )

                floatEntranceBgRects.bgNormalRect.set(leftOrRightBgRect)
                floatEntranceBgRects.bgZoomOutRect.set(leftOrRightBgRect)
                floatEntranceBgRects.bgZoomOutRect.scale(0.5f);
                floatEntranceBgRects.bgZoomOutRect.offset(width.toFloat(), mBgNormalMarginTop)

                // Tablet and unfolded fold screens pin the normal rectangles to the side margins,
                // while phones centre them around the gap.
                if (isTablet) {
                    updateBgRectForTablet(
                        width,
                        height,
                        splitEntranceBgRects,
                        floatEntranceBgRects,
                        taskbarUnstashedHeight,
                        currentAppRotation
                    )
                } else if (isFoldScreenExpand) {
                    updateBgRectForFoldScreenExpand(
                        width,
                        height,
                        splitEntranceBgRects,
                        floatEntranceBgRects,
                        taskbarUnstashedHeight
                    )
                } else {
                    // With width 1080, a gap of 40 and a rectangle width of 300, the split
                    // rectangle spans x 220 to 520 and the floating one starts at (40 + 1080) / 2
                    // = 560, leaving the 40-pixel gap centred on 540.
                    splitEntranceBgRects.bgNormalRect.offset(
                        (width - horizontalIntervalSizeInNormal) / 2 - leftOrRightBgWidthInNormal,
                        mBgNormalMarginTop
                    )

                    // The split expand rectangle spans the full width minus the left and right
                    // portrait offsets, starting at the top offset.
                    splitEntranceBgRects.bgExpandRect.set(
                        0f,
                        0f,
                        width - splitWindowExpandLeftOffsetPortPhone - splitWindowExpandRightOffsetPortPhone,
                        splitWindowExpandHeightPortPhone
                    )
                    splitEntranceBgRects.bgExpandRect.offset(
                        splitWindowExpandLeftOffsetPortPhone, splitWindowExpandTopOffsetPortPhone
                    )

                    floatEntranceBgRects.bgNormalRect.offset(
                        (horizontalIntervalSizeInNormal + width) / 2,
                        mBgNormalMarginTop
                    )

                    floatEntranceBgRects.bgExpandRect.set(
                        0f, 0f, floatWindowExpandWidthPortPhone, floatWindowExpandHeightPortPhone
                    )
                    // The floating expand rectangle is anchored to the right edge: with width
                    // 1080, an expand width of 400 and a right offset of 30, it starts at x 650.
                    floatEntranceBgRects.bgExpandRect.offset(
                        width - floatWindowExpandWidthPortPhone - floatWindowExpandRightOffsetPortPhone,
                        floatWindowExpandTopOffsetPortPhone
                    )
                }
            }
        }

        // These keys must match the codes registered in init and decoded by getEntranceType:
        // column 2 for split and column 4 for floating, both in row 48.
        mBgRectMap[TriggerPanelParams.codeAxis(
            2, 48
        )] = splitEntranceBgRects

        mBgRectMap[TriggerPanelParams.codeAxis(
            4, 48
        )] = floatEntranceBgRects

        LogUtils.d(
            "RapidReaction",
            TAG,
            "updateBgRect(), currentRotation=$currentRotation" + ", currentAppRotation=$currentAppRotation" +
                    ", width=$width, height=$height, taskBarHeight=$taskbarUnstashedHeight" +
                    ", leftOrRightBgWidthInNormal=$leftOrRightBgWidthInNormal" +
                    ", splitEntranceBgRects=$splitEntranceBgRects" +
                    ", floatEntranceBgRects=$floatEntranceBgRects"
        )
    }

    /**
     * Used only in portrait rotations on an unfolded screen. The normal rectangles are pinned to
     * the left and right margins, and only the split expand height subtracts the taskbar. For
     * example, a height of 2200 with top 100, bottom 80 and a taskbar of 120 gives 1900.
     */
    private fun updateBgRectForFoldScreenExpand(
        width: Int,
        height: Int,
        splitEntranceBgRects: TriggerPanelBgRectInfo,
        floatEntranceBgRects: TriggerPanelBgRectInfo,
        taskbarUnstashedHeight: Int
    ) {
        splitEntranceBgRects.bgNormalRect.offset(leftMarginInNormal, mBgNormalMarginTop)

        splitEntranceBgRects.bgExpandRect.set(
            0f,
            0f,
            splitWindowExpandWidthFold,
            height - splitWindowExpandTopOffsetFold - splitWindowExpandBottomOffsetFold - taskbarUnstashedHeight
        )
        splitEntranceBgRects.bgExpandRect.offset(
            splitWindowExpandLeftOffsetFold, splitWindowExpandTopOffsetFold
        )

        // Right-aligns the floating normal rectangle: with width 2200, a right margin of 40 and a
        // rectangle width of 400, it starts at x 1760.
        floatEntranceBgRects.bgNormalRect.offset(
            width - rightMarginInNormal - leftOrRightBgWidthInNormal, mBgNormalMarginTop
        )

        floatEntranceBgRects.bgExpandRect.set(
            0f, 0f, floatWindowExpandWidthFold, floatWindowExpandHeightFold
        )
        floatEntranceBgRects.bgExpandRect.offset(
            width - floatWindowExpandWidthFold - floatWindowExpandRightOffsetFold,
            floatWindowExpandTopOffsetFold
        )
    }

    /**
     * The normal rectangles use the same margin pinning as the fold layout. The expand rectangles
     * follow currentAppRotation, which can differ from the display rotation that selected this
     * path. An app rotation outside the four Surface constants leaves both expand rectangles as
     * constructed.
     */
    private fun updateBgRectForTablet(
        width: Int,
        height: Int,
        splitEntranceBgRects: TriggerPanelBgRectInfo,
        floatEntranceBgRects: TriggerPanelBgRectInfo,
        taskbarUnstashedHeight: Int,
        currentAppRotation: Int
    ) {
        splitEntranceBgRects.bgNormalRect.offset(leftMarginInNormal, mBgNormalMarginTop)
        floatEntranceBgRects.bgNormalRect.offset(
            width - rightMarginInNormal - leftOrRightBgWidthInNormal, mBgNormalMarginTop
        )

        when (currentAppRotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                // The split expand rectangle spans the width minus both tablet portrait offsets,
                // with a fixed height.
                splitEntranceBgRects.bgExpandRect.set(
                    0f,
                    0f,
                    width - splitWindowExpandLeftOffsetTabletPort - splitWindowExpandRightOffsetTabletPort,
                    splitWindowExpandHeightTabletPort
                )
                splitEntranceBgRects.bgExpandRect.offset(
                    splitWindowExpandLeftOffsetTabletPort, splitWindowExpandTopOffsetTabletPort
                )

                floatEntranceBgRects.bgExpandRect.set(
                    0f,
                    0f,
                    floatWindowExpandWidthTabletPort,
                    floatWindowExpandHeightTabletPort
                )
                floatEntranceBgRects.bgExpandRect.offset(
                    width - floatWindowExpandWidthTabletPort - floatWindowExpandRightOffsetTabletPort,
                    floatWindowExpandTopOffsetTabletPort
                )
            }

            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                // In landscape app rotation the split expand rectangle has a fixed width, and its
                // height is the screen height minus the top and bottom offsets and the unstashed
                // taskbar height. For example, 1600 - 100 - 80 - 120 = 1300.
                splitEntranceBgRects.bgExpandRect.set(
                    0f,
                    0f,
                    splitWindowExpandWidthTabletLand,
                    height - splitWindowExpandTopOffsetTabletLand - splitWindowExpandBottomOffsetTabletLand - taskbarUnstashedHeight
                )
                splitEntranceBgRects.bgExpandRect.offset(
                    splitWindowExpandLeftOffsetTabletLand, splitWindowExpandTopOffsetTabletLand
                )

                floatEntranceBgRects.bgExpandRect.set(
                    0f,
                    0f,
                    floatWindowExpandWidthTabletLand,
                    floatWindowExpandHeightTabletLand
                )
                // The floating expand rectangle is right-aligned by its width and right offset in
                // both tablet cases.
                floatEntranceBgRects.bgExpandRect.offset(
                    width - floatWindowExpandWidthTabletLand - floatWindowExpandRightOffsetTabletLand,
                    floatWindowExpandTopOffsetTabletLand
                )
            }
        }
    }

    /**
     * Starts from the defaults on every call, applies device and rotation overrides, and then
     * scales them. For example, on an unfolded fold screen 0.95 and 1.15 become 0.855 and 1.035.
     * Phone landscape and tablet landscape use 0.6 and 0.9 unscaled.
     */
    private fun updateBoundaryProgress(
        isTablet: Boolean,
        isFoldScreenExpand: Boolean,
        res: Resources,
        rotation: Int
    ) {
        mStartShowP = 0.95f
        mStartTriggerP = 1.15f
        // Phones and fold screens keep this default dead-zone width. Tablets replace it with a
        // portrait or landscape value.
        mMidIntervalInTriggerRow =
            res.getDimension(R.dimen.rapid_reaction_entrance_no_select_interval_size)

        // Only the fold branch changes this factor; the tablet assignment of 1.0 leaves the
        // thresholds unchanged.
        var thresholdScale = 1f

        if (isTablet) {
            thresholdScale = 1.0f
            when (rotation) {
                Surface.ROTATION_0, Surface.ROTATION_180 -> {
                    mMidIntervalInTriggerRow =
                        res.getDimension(R.dimen.rapid_reaction_entrance_no_select_interval_size_tablet_portrait)
                }

                else -> {
                    mStartShowP = 0.6f
                    mStartTriggerP = 0.9f
                    mMidIntervalInTriggerRow =
                        res.getDimension(R.dimen.rapid_reaction_entrance_no_select_interval_size_tablet_landscape)
                }
            }
        } else if (isFoldScreenExpand) {
            thresholdScale = 0.9f
        } else {
            when (rotation) {
                Surface.ROTATION_90, Surface.ROTATION_270 -> {
                    mStartShowP = 0.6f
                    mStartTriggerP = 0.9f
                }

                else -> {
                }
            }
        }

        // Scaling comes after all overrides, so it applies to whichever pair was chosen. Because
        // the defaults are reset at the top of the method, the scaling does not compound across
        // calls.
        mStartShowP *= thresholdScale;
        mStartTriggerP *= thresholdScale;

        // The icon margin logged here is the value from the previous updateBgRect call, because
        // updateParams calls updateBgRect after this method.
        LogUtils.d(
            "",
            TAG,
            "initBoundaryProgress: thresholdScale$thresholdScale" + "  mStartShowP=$mStartShowP" + ", mStartTriggerP=$mStartTriggerP" + ", mMidIntervalInTriggerRow=$mMidIntervalInTriggerRow" + ", rotation=$rotation" + ", mIconViewMarginTop=$mIconViewMarginTop"
        )
    }

    /**
     * Spring damping and stiffness are chosen by device class only, with tablet taking precedence
     * over fold. Rotation has no effect.
     */
    private fun updateSpringParam(isTablet: Boolean, isFoldScreenExpand: Boolean) {
        if (isTablet) {
            mSpringDampingTransScale = 0.82f
            mSpringStiffnessTransScale = 110f
        } else if (isFoldScreenExpand) {
            mSpringDampingTransScale = 0.82f
            mSpringStiffnessTransScale = 150f
        } else {
            mSpringDampingTransScale = 0.78f
            mSpringStiffnessTransScale = 158f
        }
    }

    companion object {
        /**
         * Tag passed to every LogUtils call in this class.
         */
        private const val TAG = "SplitFloatParams"
    }
}
