/*
 * Computes hotseat cell x-offsets, cell indices, target widths and icon paddings, and tags
 * CellLayoutLayoutParams with their hotseat item kind. Positions combine cell widths with
 * HotseatDividerHelper divider widths. Subscribe items and subscribe dividers use plain cell
 * slots, expand items swap one cell slot per divider for that divider's width, and other items
 * lose one cell to a divider when a subscribe divider exists. injectCellLayoutParamsx reads the
 * kind flags that injectInitCellLayoutParams sets. Target widths and getHotseatHeight both build
 * on the horizontal icon padding.
 */
package com.android.launcher3.hotseat

import android.view.View
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusHotseat
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.hotseat.animations.HotseatResizeHelper
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.taskbar.TaskbarStateUtils
import kotlin.jvm.JvmStatic
import util.AlphaRounder

/**
 * This class used for inject code to Hotseat and CellLayoutLayoutParams
 */
@Suppress("TooManyFunctions")
object HotseatLayoutParamsInject {

    /**
     * Gives the x of the slot after index, using the same branches as injectCellLayoutParamsx,
     * then subtracts emptyPostionDistance. Example: a plain item, no divider, cellWidth 100, index
     * 2, distance 30 gives 3*100-30 = 270.
     */
    @JvmStatic
    fun injectCellLayoutParamsAnimXTypeCommon(cellWidth: Float, child: View, index: Int, emptyPostionDistance: Float) : Int {
        // The cast throws if the view's tag is null or is not an ItemInfo.
        val info = child.tag as ItemInfo
        return when {
            HotseatItemUtils.isSubscribeItem(info) || HotseatItemUtils.isSubscribeDividerItem(info) -> {
                ((index + 1) * cellWidth - emptyPostionDistance).toInt()
            }
            HotseatItemUtils.isExpandItem(info) -> {
                // Example: one divider 20 wide, cellWidth 100, index 3, distance 0 gives
                // (3+1-1)*100+20 = 320.
                val dividerCount = HotseatDividerHelper.getDividerCount()
                ((index + 1 - dividerCount) * cellWidth + dividerCount * HotseatDividerHelper.getDividerViewWidth()
                        - emptyPostionDistance).toInt()
            }
            // For the remaining items, one cell width before them is replaced by one divider
            // width.
            HotseatDividerHelper.hasSubscribeDividerView() -> {
                (index * cellWidth + HotseatDividerHelper.getDividerViewWidth() - emptyPostionDistance).toInt()
            }
            else -> {
                ((index + 1) * cellWidth - emptyPostionDistance).toInt()
            }

        }
    }

    /**
     * Same position as injectCellLayoutParamsx for this index, shifted right by
     * emptyPostionDistance.
     */
    @JvmStatic
    fun injectCellLayoutParamsAnimXTypeIn(cellWidth: Float, child: View, index: Int, emptyPostionDistance: Float) : Int {
        val info = child.tag as ItemInfo
        return when {
            HotseatItemUtils.isSubscribeItem(info) || HotseatItemUtils.isSubscribeDividerItem(info) -> {
                (index  * cellWidth + emptyPostionDistance).toInt()
            }
            HotseatItemUtils.isExpandItem(info) -> {
                val dividerCount = HotseatDividerHelper.getDividerCount()
                ((index - dividerCount) * cellWidth + dividerCount * HotseatDividerHelper.getDividerViewWidth()
                        + emptyPostionDistance).toInt()
            }
            HotseatDividerHelper.hasSubscribeDividerView() -> {
                ((index - 1) * cellWidth + HotseatDividerHelper.getDividerViewWidth() + emptyPostionDistance).toInt()
            }
            else -> {
                (index * cellWidth + emptyPostionDistance).toInt()
            }

        }
    }

    /**
     * Same position as injectCellLayoutParamsx for this index, shifted left by
     * emptyPostionDistance.
     */
    @JvmStatic
    fun injectCellLayoutParamsAnimXTypeOut(cellWidth: Float, child: View, index: Int, emptyPostionDistance: Float) : Int {
        val info = child.tag as ItemInfo
        return when {
            HotseatItemUtils.isSubscribeItem(info) || HotseatItemUtils.isSubscribeDividerItem(info) -> {
                (index  * cellWidth - emptyPostionDistance).toInt()
            }
            HotseatItemUtils.isExpandItem(info) -> {
                val dividerCount = HotseatDividerHelper.getDividerCount()
                ((index - dividerCount) * cellWidth + dividerCount * HotseatDividerHelper.getDividerViewWidth()
                        - emptyPostionDistance).toInt()
            }
            HotseatDividerHelper.hasSubscribeDividerView() -> {
                ((index - 1) * cellWidth + HotseatDividerHelper.getDividerViewWidth() - emptyPostionDistance).toInt()
            }
            else -> {
                (index * cellWidth - emptyPostionDistance).toInt()
            }
        }
    }

    /**
     * Pixel x of a cell from cellX, where each divider occupies getDividerViewWidth instead of a
     * full cell. Example: cellWidth 100, one divider 20 wide, expand item at cellX 4 gives
     * 100*3+20 = 320.
     */
    @JvmStatic
    fun injectCellLayoutParamsx (hotseat: OplusHotseat, cellLayoutLayoutParams: CellLayoutLayoutParams): Int {
        val dividerCount = HotseatDividerHelper.getDividerCount()
        return when {
            cellLayoutLayoutParams.isHotseatSubscribeItem || cellLayoutLayoutParams.isHotseatSubscribeDivider -> {
                hotseat.cellWidth * (cellLayoutLayoutParams.cellX )
            }
            cellLayoutLayoutParams.isHotseatExpandItem -> {
                hotseat.cellWidth * (cellLayoutLayoutParams.cellX - dividerCount) + dividerCount * HotseatDividerHelper.getDividerViewWidth()
            }
            // Remaining items, including expand dividers, sit after the subscribe divider: cellX 3
            // gives 100*2+20 = 220.
            HotseatDividerHelper.hasSubscribeDividerView() -> {
                hotseat.cellWidth * (cellLayoutLayoutParams.cellX - 1) + HotseatDividerHelper.getDividerViewWidth()
            }
            else -> {
                hotseat.cellWidth * (cellLayoutLayoutParams.cellX )
            }
        }
    }

    /**
     * Reverses the divider compression of injectCellLayoutParamsx to get a full-cell x, then
     * rounds that to a cell index.
     */
    @JvmStatic
    fun injectCellLayoutParamsWillCellX (hotseat: OplusHotseat, child: View, cellLayoutLayoutParams: CellLayoutLayoutParams) : Int {
        // Guards the division below, so a zero or negative cell width yields cell 0.
        if (hotseat.cellWidth <= 0) return 0
        val info = child.tag as ItemInfo
        var xPosition: Int = cellLayoutLayoutParams.x
        if (HotseatDividerHelper.hasSubscribeDividerView() && (HotseatItemUtils.isNormalItem(info) || HotseatItemUtils.isExpandDividerItem(info))) {
            // Adds back the width lost to the subscribe divider: x 220, cellWidth 100, divider 20
            // gives 300.
            xPosition = cellLayoutLayoutParams.x + hotseat.cellWidth - HotseatDividerHelper.getDividerViewWidth()
        } else if (HotseatItemUtils.isExpandItem(info)) {
            // Adds back cellWidth minus the divider width once per divider.
            xPosition = cellLayoutLayoutParams.x + (hotseat.cellWidth - HotseatDividerHelper.getDividerViewWidth()) * HotseatDividerHelper.getDividerCount()
        }

        // Adding half a cell before integer division rounds to the nearest index: 300 and 349 give
        // 3, while 350 gives 4.
        return (xPosition + hotseat.cellWidth / 2) / hotseat.cellWidth
    }

    /**
     * Counts dividers with hotseat.getUIDividerCount rather than HotseatDividerHelper. Example: 5
     * children, 1 divider, cellWidth 100, divider 20, padding 10 gives 400+20+20 = 440.
     */
    @JvmStatic
    fun injectHotseatTargetWidth (hotseat: OplusHotseat, childCount: Int) : Int {
        val numDividers = hotseat.getUIDividerCount()
        var emptyPostionDistance = (childCount - numDividers) * hotseat.cellWidth
        emptyPostionDistance += numDividers * HotseatDividerHelper.getDividerViewWidth()
        // An empty hotseat stays 0 with no padding added.
        if (emptyPostionDistance > 0) {
            emptyPostionDistance += 2 * getHotseatIconVisiblePaddingHor()
        }
        return emptyPostionDistance
    }

    /**
     * Width once one more item is added. With isDockerMax5, the cell width is the adaptive width
     * for childCount+1 items. Example: 4 children, 1 divider, cellWidth 100, divider 20, padding
     * 10 gives 4*100+20+20 = 440.
     */
    @JvmStatic
    fun injectHotseatTargetWidthTypeToIn (hotseat: OplusHotseat, childCount: Int) : Int {
        val dividerCount = HotseatDividerHelper.getDividerCount()
        val cellWidth = if (FeatureOption.isDockerMax5()) {
            hotseat.getAdaptiveHotseatCellWidth(childCount + 1)
        } else {
            hotseat.cellWidth
        }
        var target = (childCount - dividerCount + 1) * cellWidth
        target += dividerCount * HotseatDividerHelper.getDividerViewWidth()
        return if (target > 0) {
            target + 2 * getHotseatIconVisiblePaddingHor()
        } else target
    }

    /**
     * Width once one item leaves. A sum of zero or less is returned without padding, so childCount
     * 0 with no dividers gives minus one cell width.
     */
    @JvmStatic
    fun injectHotseatTargetWidthTypeToOut (hotseat: OplusHotseat, childCount: Int) : Int {
        val dividerCount = HotseatDividerHelper.getDividerCount()
        val cellWidth = if (FeatureOption.isDockerMax5()) {
            hotseat.getAdaptiveHotseatCellWidth(childCount - 1)
        } else {
            hotseat.cellWidth
        }
        var target = (childCount - dividerCount - 1) * cellWidth
        target += dividerCount * HotseatDividerHelper.getDividerViewWidth()
        return if (target > 0) {
            target + 2 * getHotseatIconVisiblePaddingHor()
        } else target
    }

    /**
     * For hotseat children with an ItemInfo tag, sets at most one kind flag, checked in this
     * order: expand, expand divider, subscribe, subscribe divider. Flags are only ever set to true
     * here, never cleared.
     */
    @JvmStatic
    fun injectInitCellLayoutParams(container: Int, child: View, lp: CellLayoutLayoutParams) {
        lp.let {
            // -101: hotseat container
            if (container != -101) {
                // Outside the hotseat only isHotseatChild is reset, and any kind flag already true
                // stays true.
                lp.isHotseatChild = false
            } else {
                (child.tag as? ItemInfo)?.let { info ->
                    if (HotseatItemUtils.isExpandItem(info)) {
                        lp.isHotseatExpandItem = true
                    } else if (HotseatItemUtils.isExpandDividerItem(info)) {
                        lp.isHotseatExpandDivider = true
                    } else if (HotseatItemUtils.isSubscribeItem(info)) {
                        lp.isHotseatSubscribeItem = true
                    } else if (HotseatItemUtils.isSubscribeDividerItem(info)) {
                        lp.isHotseatSubscribeDivider = true
                    }
                }
                // A tag that is not an ItemInfo sets no kind flag, but the view is still marked as
                // a hotseat child.
                lp.isHotseatChild = container == -101
            }
        }
    }

    /**
     * 根据可见图标大小和水平填充值计算出Hotseat高度
     * @param iconVisibleSizePx
     * @return Hotseat高度
     */
    @JvmStatic
    fun getHotseatHeight(iconVisibleSizePx: Int): Int {
        val iconPadding = getHotseatIconVisiblePaddingHor()
        // Example: icon 100 with horizontal padding 10 gives 100+4*10 = 140.
        return iconVisibleSizePx + 4 * iconPadding
    }

    /**
     * 计算Hotseat中可见图标的水平填充长度
     * @return paddingHor
     */
    @JvmStatic
    fun getHotseatIconVisiblePaddingHor(): Int {
        // Tablets with docker expansion enabled take HotseatResizeHelper's rounded padding.
        // Otherwise the padding is nonzero only when TaskbarStateUtils reports a hotseat.
        return when {
            (!AppFeatureUtils.isDockerExpandDisabled && AppFeatureUtils.isTablet()) -> {
                // 大平板，直接使用HotseatResizeHelper中的值
                AlphaRounder.round(HotseatResizeHelper.mIconPaddingHor)
            }
            (TaskbarStateUtils.isHotseatPresent()) -> {
                val paddingHor = when {
                    // Compact arrangement reads the device profile on each call and uses the _min
                    // resource when its icon size is larger than the default.
                    HotseatItemUtils.dockerCompactArrangement() -> {
                        val context = LauncherApplication.getAppContext()
                        val idp = LauncherAppState.getIDP(context)
                        val deviceProfile = idp.getDeviceProfile(context)
                        val dimenId = if (HotseatItemUtils.iconSizeLargerThanDefaultSize(deviceProfile.icon().iconSizePx)) {
                            com.android.launcher3.R.dimen.hotseat_icon_visible_region_padding_compact_arrangement_min
                        } else {
                            com.android.launcher3.R.dimen.hotseat_icon_visible_region_padding_compact_arrangement
                        }
                        LauncherApplication.getAppContext().resources.getDimensionPixelSize(dimenId)
                    }
                    else -> AlphaRounder.round(HotseatResizeHelper.mIconPaddingHor)
                }
                paddingHor
            }
            else -> 0
        }
    }

    /**
     * 计算Hotseat中可见图标的垂直填充长度
     * @param iconVisiableSizePx
     * @return paddingVer
     */
    @JvmStatic
    fun getHotseatIconVisiblePaddingVer(iconVisiableSizePx: Int): Int {
        // Unlike the horizontal version, this has no hotseat-present check and tests the passed
        // icon size instead of the device profile.
        return when {
            FeatureOption.isNewTabletNotCompactDocker -> {
                // 新增的大平板 且图标不是紧凑排列的，直接使用HotseatResizeHelper中的值
                AlphaRounder.round(HotseatResizeHelper.mIconPaddingVer)
            }
            else -> {
                // 其他情况
                val paddingVer = when {
                    // Uses the _min padding resource when iconVisiableSizePx is larger than the
                    // default size.
                    HotseatItemUtils.dockerCompactArrangement() -> {
                        val context = if (HotseatItemUtils.iconSizeLargerThanDefaultSize(iconVisiableSizePx)) {
                            com.android.launcher3.R.dimen.hotseat_icon_visible_region_padding_compact_arrangement_min
                        } else {
                            com.android.launcher3.R.dimen.hotseat_icon_visible_region_padding_compact_arrangement
                        }
                        LauncherApplication.getAppContext().resources.getDimensionPixelSize(context)
                    }
                    else -> AlphaRounder.round(HotseatResizeHelper.mIconPaddingVer)
                }
                paddingVer
            }
        }
    }
}
