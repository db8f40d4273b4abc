/*
 * Holds the pixel sizes used to lay out the drag-and-drop target bar and its buttons, read once
 * from dimension resources through mConfig.res when the object is built. dump writes each value,
 * labelled and passed through pxToDpStr, to a PrintWriter. toShortString joins the raw pixel
 * values into one line.
 */
package com.android.launcher.layoutparam

import com.android.common.util.DebugLogHelper
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import java.io.PrintWriter

/**
 * The inv argument is taken but not read by any code in this class.
 */
class DropTargetParam(config: ConfigParam, inv: OplusInvariantDeviceProfile) : Param(config) {

    /**
     * getDimensionPixelSize rounds the dimension to a whole pixel, and a nonzero dimension never
     * rounds down to 0, so every field here is a fixed Int for the life of the object.
     */
    val dropTargetBarSizePx: Int = mConfig.res.getDimensionPixelSize(R.dimen.dynamic_grid_drop_target_size)

    val dropTargetBarTopMarginPx: Int = mConfig.res.getDimensionPixelSize(R.dimen.drop_target_top_margin)

    val dropTargetBarBottomMarginPx: Int = mConfig.res.getDimensionPixelSize(R.dimen.drop_target_bottom_margin)

    val dropTargetDragPaddingPx: Int = mConfig.res.getDimensionPixelSize(R.dimen.drop_target_drag_padding)

    val dropTargetTextSizePx: Int = mConfig.res.getDimensionPixelSize(R.dimen.drop_target_text_size)

    val dropTargetHorizontalPaddingPx: Int = mConfig.res.getDimensionPixelSize(R.dimen.drop_target_button_drawable_horizontal_padding)

    val dropTargetVerticalPaddingPx: Int = mConfig.res.getDimensionPixelSize(R.dimen.drop_target_button_drawable_vertical_padding)

    val dropTargetGapPx: Int = mConfig.res.getDimensionPixelSize(R.dimen.drop_target_button_gap)

    /**
     * Writes one labelled line per field, each with the same prefix.
     */
    fun dump(prefix: String, writer: PrintWriter) {
        DebugLogHelper.b(prefix, pxToDpStr("dropTargetBarSizePx", dropTargetBarSizePx), writer)
        DebugLogHelper.b(prefix, pxToDpStr("dropTargetBarTopMarginPx", dropTargetBarTopMarginPx), writer)
        DebugLogHelper.b(prefix, pxToDpStr("dropTargetBarBottomMarginPx", dropTargetBarBottomMarginPx), writer)
        DebugLogHelper.b(prefix, pxToDpStr("dropTargetDragPaddingPx", dropTargetDragPaddingPx), writer)
        DebugLogHelper.b(prefix, pxToDpStr("dropTargetTextSizePx", dropTargetTextSizePx), writer)
        DebugLogHelper.b(prefix, pxToDpStr("dropTargetHorizontalPaddingPx", dropTargetHorizontalPaddingPx), writer)
        DebugLogHelper.b(prefix, pxToDpStr("dropTargetVerticalPaddingPx", dropTargetVerticalPaddingPx), writer)
        DebugLogHelper.b(prefix, pxToDpStr("dropTargetGapPx", dropTargetGapPx), writer)
    }

    /**
     * The values are shown in pixels, not converted to dp as dump does.
     */
    fun toShortString(): String {
        return StringBuilder().apply {
            append("dropTargetBarSizePx=").append(dropTargetBarSizePx)
            append(", dropTargetBarTopMarginPx=").append(dropTargetBarTopMarginPx)
            append(", dropTargetBarBottomMarginPx=").append(dropTargetBarBottomMarginPx)
            append(", dropTargetDragPaddingPx=").append(dropTargetDragPaddingPx)
            append(", dropTargetTextSizePx=").append(dropTargetTextSizePx)
            append(", dropTargetHorizontalPaddingPx=").append(dropTargetHorizontalPaddingPx)
            append(", dropTargetVerticalPaddingPx=").append(dropTargetVerticalPaddingPx)
            append(", dropTargetGapPx=").append(dropTargetGapPx)
            // A trailing comma and space follow the last pair, so the result always ends in ", ".
            append(", ")
        }.toString()
    }
}
