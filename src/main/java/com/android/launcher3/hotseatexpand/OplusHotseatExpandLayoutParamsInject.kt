/*
 * Sets layout flags and computes pixel geometry for hotseat children when the expanded dock is in
 * use. injectInitCellLayoutParams marks each child's layout params by item type and container. The
 * width helpers give the hotseat's target width for the current cell count, for one cell fewer
 * ("to out") and for one cell more ("to in"). The X helpers place children, and
 * injectCellLayoutParamsWillCellX turns a pixel x back into a cell index. Each result is read from
 * hotseat.cellWidth and OplusHotseatDividerHelper at call time, so the geometry follows whatever
 * divider state holds at that moment.
 */
package com.android.launcher3.hotseatexpand

import android.view.View
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusHotseat
import com.android.launcher3.R
import com.android.launcher3.model.data.ItemInfo
import kotlin.jvm.JvmStatic

object OplusHotseatExpandLayoutParamsInject {

    @JvmStatic
    fun injectInitCellLayoutParams(
        container: Int,
        child: View,
        lp: CellLayout.LayoutParams
    ) {
        // When the expand screen is unsupported, nothing is written, so every flag, isHotseatChild
        // included, keeps the value it already had.
        if (!ScreenUtils.isSupportDockerExpandScreen()) {
            return
        }
        // The type flags are only ever set to true here, never cleared. A tag that is not an
        // ItemInfo leaves them alone, but isHotseatChild is still assigned below.
        val tag = child.tag
        if (tag is ItemInfo) {
            when (tag.itemType) {
                // expanded dock item
                202 -> {
                    lp.isHotseatExpandItem = true
                }

                // dock divider
                201 -> {
                    lp.isHotseatExpandDivider = true
                }
            }
        }
        // -101 is the hotseat container
        lp.isHotseatChild = container == -101
    }

    @JvmStatic
    fun injectHotseatTargetWidth(hotseat: OplusHotseat, actualDesiredCellWidth: Int): Int {
        // With a divider, the divider's width takes the place of one cell. For example, 5 cells of
        // width 100 with a 20 px divider give 4*100+20=420; without a divider they give 500.
        val width = if (OplusHotseatDividerHelper.hasDividerViewInLogic()) {
            (actualDesiredCellWidth - 1) * hotseat.cellWidth + OplusHotseatDividerHelper.getDividerViewWidth()
        } else {
            actualDesiredCellWidth * hotseat.cellWidth
        }
        // Background padding is added on both sides only for a positive width. A zero or negative
        // width, such as a cell count of 0, is returned without padding.
        return width.takeIf {
            it > 0
        }?.let {
            it + getHotseatBgPaddingHorizontal() * 2
        } ?: width
    }

    @JvmStatic
    fun injectHotseatTargetWidthTypeToOut(hotseat: OplusHotseat, actualDesiredCellWidth: Int): Int {
        // This counts one cell fewer than injectHotseatTargetWidth. For example, 5 cells of 100
        // with a 20 px divider give 3*100+20=320, or 400 without a divider.
        val width = if (OplusHotseatDividerHelper.hasDividerViewInLogic()) {
            (actualDesiredCellWidth - 2) * hotseat.cellWidth + OplusHotseatDividerHelper.getDividerViewWidth()
        } else {
            (actualDesiredCellWidth - 1) * hotseat.cellWidth
        }
        return width.takeIf {
            it > 0
        }?.let {
            it + getHotseatBgPaddingHorizontal() * 2
        } ?: width
    }

    @JvmStatic
    fun injectHotseatTargetWidthTypeToIn(hotseat: OplusHotseat, actualDesiredCellWidth: Int): Int {
        val width = if (OplusHotseatDividerHelper.hasDividerViewInLogic()) {
            // This counts one cell more than injectHotseatTargetWidth. For example, 5 cells of 100
            // with a 20 px divider give 5*100+20=520, or 600 without a divider.
            actualDesiredCellWidth * hotseat.cellWidth + OplusHotseatDividerHelper.getDividerViewWidth()
        } else {
            (actualDesiredCellWidth + 1) * hotseat.cellWidth
        }
        return width.takeIf {
            it > 0
        }?.let {
            it + getHotseatBgPaddingHorizontal() * 2
        } ?: width
    }

    @JvmStatic
    fun injectCellLayoutParamsAnimXTypeOut(hotseat: OplusHotseat, child: View, i: Int, offset: Int): Int {
        // The tag is cast without a check, so this throws if the child's tag is null or not an
        // ItemInfo. The same holds for the other animation helpers and the cell-X helper.
        val itemType = (child.tag as ItemInfo).itemType
        // An expanded item after a divider moves back one cell and forward by the divider width.
        // For example, i=3, cellWidth 100, divider 20 and offset 10 give 200+20-10=210; any other
        // child gets 300-10=290. The TypeIn variant below adds the offset instead of subtracting
        // it.
        return if (OplusHotseatDividerHelper.hasDividerViewInLogic() && itemType == 202) {
            ((i - 1) * hotseat.cellWidth) +
            OplusHotseatDividerHelper.getDividerViewWidth() -
            offset
        } else {
            i * hotseat.cellWidth - offset
        }
    }

    @JvmStatic
    fun injectCellLayoutParamsAnimXTypeIn(hotseat: OplusHotseat, child: View, i: Int, offset: Int): Int {
        val itemType = (child.tag as ItemInfo).itemType
        return if (OplusHotseatDividerHelper.hasDividerViewInLogic() &&
            itemType == 202
        ) {
            ((i - 1) * hotseat.cellWidth) +
            OplusHotseatDividerHelper.getDividerViewWidth() +
            offset
        } else {
            i * hotseat.cellWidth + offset
        }
    }

    @JvmStatic
    fun injectCellLayoutParamsx(hotseat: OplusHotseat, cellLayoutLayoutParams: CellLayout.LayoutParams): Int {
        // This branch tests the isHotseatExpandItem flag rather than the tag's type. For example,
        // cellX 4, cellWidth 100 and divider 20 give 400-100+20=320.
        return if (cellLayoutLayoutParams.isHotseatExpandItem && OplusHotseatDividerHelper.hasDividerViewInLogic()) {
            cellLayoutLayoutParams.cellX * hotseat.cellWidth - (hotseat.cellWidth) +
            OplusHotseatDividerHelper.getDividerViewWidth()
        } else {
            cellLayoutLayoutParams.cellX * hotseat.cellWidth
        }
    }

    @JvmStatic
    fun injectCellLayoutParamsAnimXTypeCommon(hotseat: OplusHotseat, child: View, i: Int, offset: Int): Int {
        val itemType = (child.tag as ItemInfo).itemType
        // Unlike the Out and In variants, this one counts i+1 cells. For example, i=3, cellWidth
        // 100, divider 20 and offset 10 give 300+20-10=310 for an expanded item and 400-10=390
        // otherwise.
        return if (OplusHotseatDividerHelper.hasDividerViewInLogic() &&
            itemType == 202
        ) {
            (i * hotseat.cellWidth) +
            OplusHotseatDividerHelper.getDividerViewWidth() - offset
        } else {
            ((i + 1) * hotseat.cellWidth) - offset
        }
    }

    @JvmStatic
    fun injectCellLayoutParamsWillCellX(
        hotseat: OplusHotseat,
        child: View,
        cellLayoutLayoutParams: CellLayout.LayoutParams
    ): Int {
        // This guard keeps the rounding division below from dividing by zero.
        if (hotseat.cellWidth == 0) {
            return 0
        }
        val itemType = (child.tag as ItemInfo).itemType
        // expanded dock items sit after the divider instead of a full cell
        val pos = if (OplusHotseatDividerHelper.hasDividerViewInLogic() && itemType == 202) {
            // This undoes the shift applied in injectCellLayoutParamsx. For example, x=320 with
            // cellWidth 100 and divider 20 becomes 320+100-20=400.
            cellLayoutLayoutParams.x + hotseat.cellWidth - OplusHotseatDividerHelper.getDividerViewWidth()
        } else {
            cellLayoutLayoutParams.x
        }
        // The half-cell bias rounds to the nearest cell. For example, (400+50)/100 gives 4, while
        // x=349 gives (349+50)/100=3.
        return (pos + hotseat.cellWidth / 2) / hotseat.cellWidth
    }


    @JvmStatic
    fun getHotseatBgPaddingHorizontal(): Int {
        // The width helpers add this value twice, once per side. It is 0 when the dock expand
        // feature is disabled or the device is not a tablet.
        return if (AppFeatureUtils.isDockerExpandDisabled || !AppFeatureUtils.isTablet) {
            0
        } else {
            LauncherApplication.getAppContext().resources.getDimensionPixelSize(
                R.dimen.hotseat_layout_params_x_offset
            )
        }
    }
}
