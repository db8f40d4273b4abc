/*
 * Computes the hotseat's sizes, horizontal paddings and bottom margins from the invariant device
 * profile, the shared ConfigParam and the sibling workspace, cell layout and icon params. The init
 * block fills the derived values in a fixed order. The inline-QSB decision and the shown icon
 * count must exist before qsbWidth is computed. After construction, public methods work out cell
 * widths, side paddings and bottom margins on demand from the current config and screen state. The
 * padding getter and buildMargin both write into the one Rect held by mViewParam, and that Rect is
 * what callers receive.
 */
package com.android.launcher.layoutparam

import android.graphics.Rect

import com.android.common.config.FeatureOption
import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ScreenUtils
import com.android.launcher.UiConfig
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher.custom.OplusToolUtils
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.ResourceUtils
import com.android.launcher3.hotseat.HotseatDividerHelper
import com.android.launcher3.hotseat.HotseatLayoutParamsInject
import com.oplus.basecommon.log.LogUtils

import java.io.PrintWriter

import kotlin.math.ceil

/**
 * Hotseat layoutParams.
 */
class HotseatParam(
    config: ConfigParam,
    inv: OplusInvariantDeviceProfile,
    workspace: WorkspaceParam,
    cellLayout: CellLayoutParam,
    icon: IconParam) : Param(config) {
    /**
     * Bottom margins for gesture navigation and for the navigation bar. buildHotseatMarginBottom
     * fills them from the profile, and chooseMarginBottom and getMarginBottom pick among them.
     */
    private var mHotseatMarginBottomGesturePx = 0
    private var mHotseatMarginBottomNavigationBarPx = 0
    private var mHotseatMarginBottomGestureSearchWidgetPx = 0
    private var mHotseatMarginBottomNavigationBarSearchWidgetPx = 0
    /**
     * Holds the Rect that buildMargin and the padding getter write into. The getter returns this
     * same instance each time rather than a new Rect.
     */
    private val mViewParam = ViewParam()
    // Hotseat
    val numShownHotseatIcons: Int
    /**
     * Subtracted once per shown icon when qsbWidth is computed inline; its setter is private, so
     * only this class can change it.
     */
    var hotseatBorderSpace = 0
        private set
    val qsbWidth: Int
    /**
     * Writable so that updateHotseatBarSizePx can recompute it after construction.
     */
    var hotseatBarSizePx: Int
    val hotseatQsbHeight: Int
    private val hotseatIconSizePx: Int
    val hotseatCellHeightPx: Int
    val hotseatBarBottomPaddingPx: Int
    private val hotseatBarTopPaddingPx: Int
    private val hotseatBarSidePaddingEndPx: Int
    /**
     * Inner horizontal padding used by getAdaptivePaddingHorInner once the hotseat holds more
     * children than the grid has columns.
     */
    private val minPaddingHor: Int
    private val hotseatBarSidePaddingStartPx: Int
    /**
     * True only when the QSB widget height is positive and the profile allows an inline QSB for
     * some panel type of the current one- or two-panel mode.
     */
    private val canQsbInline: Boolean
    /**
     * Narrows canQsbInline to the profile entry at the current typeIndex.
     */
    val isQsbInline: Boolean
    val mHotseatHeightWithBottomSearch: Int
    val tabletIconInnerPaddingHor: Int

    private val mWorkspace: WorkspaceParam
    private val mCellLayout: CellLayoutParam
    private val mIcon: IconParam


    /**
     * On short-screen devices only the navigation-bar margin is reduced by the resource offset;
     * the gesture margin is copied unchanged.
     */
    private fun buildHotseatMarginBottom(inv: OplusInvariantDeviceProfile) {
        mHotseatMarginBottomGesturePx = inv.mHotseatMarginBottomGesturePx
        mHotseatMarginBottomNavigationBarPx = inv.mHotseatMarginBottomNavigationBarPx
        if (UiConfig.isShortScreenDevice()) {
            val hotseatBottomMarginOffset = mConfig.res.getDimensionPixelSize(R.dimen.hotseat_margin_bottom_Offset_for_short_screen)
            mHotseatMarginBottomNavigationBarPx -= hotseatBottomMarginOffset
        }
    }

    private fun buildMargin(inv: OplusInvariantDeviceProfile) {
        mViewParam.mPadding.bottom = getMarginBottom(inv)
    }

    /**
     * Inline case: the icon-to-icon width across every column, doubled for two panels, minus the
     * room taken by the hotseat icons and their border spaces. For example, cellSize.x 100, border
     * 20, 4 columns and icon 60 give 420. With 4 shown icons and a border space of 0, that leaves
     * 180. Static case: the same width over the profile's hotseat column span.
     */
    private fun calculateQsbWidth(inv: OplusInvariantDeviceProfile): Int {
        if (isQsbInline) {
            val cellLayoutColumnSpanMultiplier = if (mConfig.isTwoPanels) mConfig.numColumns shl 1 else mConfig.numColumns
            return getIconToIconWidthForColumns(cellLayoutColumnSpanMultiplier, mIcon.iconSizePx) -
                    numShownHotseatIcons * mIcon.iconSizePx - numShownHotseatIcons * hotseatBorderSpace
        } else {
            //Static qsb
            return getIconToIconWidthForColumns(inv.hotseatColumnSpan[mConfig.typeIndex],
                mIcon.iconSizePx)
        }
    }

    /**
     * More children than columns falls back to minPaddingHor. Equal or fewer children both use the
     * workspace left padding plus the cell layout left padding.
     */
    private fun getAdaptivePaddingHorInner(childCount: Int): Int {
        val paddingHor: Int
        if (childCount > mConfig.numColumns) {
            paddingHor = minPaddingHor
        } else if (childCount == mConfig.numColumns) {
            paddingHor = mWorkspace.getPaddingLeft() + mCellLayout.getPaddingLeft()
        } else {
            paddingHor = mWorkspace.getPaddingLeft() + mCellLayout.getPaddingLeft()
        }
        if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "DockerMax5",
            "getAdaptivePaddingHorInner,"
            + "numColumns:" + mConfig.numColumns
            + ",childCount:" + childCount
            + ",paddingHor:" + paddingHor)
        return paddingHor
    }

    /**
     * Returns the side padding that centres the hotseat row on an expanded foldable.
     */
    private fun getFoldExpandPaddingHorizontal(inv: InvariantDeviceProfile): Int {
        val paddingHorizontal: Int
        val minWidthForSmallScreen = DisplayUtils.getMinWidthForSmallScreen()
        // A window no wider than the small-screen minimum does not match the expanded state, so a
        // fixed resource padding is used instead of centring.
        if (mConfig.widthPx <= minWidthForSmallScreen) {
            if (FeatureOption.getSIsSupportTaskBar() && !AppFeatureUtils.isTaskbarSubscribeDisable()) {
                paddingHorizontal = mConfig.deviceProfileContext.resources.getDimensionPixelSize(
                    R.dimen.hotseat_folded_screen_expand_padding_horizontal_default_with_subscribe)
            } else {
                paddingHorizontal = mConfig.deviceProfileContext.resources.getDimensionPixelSize(
                    R.dimen.hotseat_folded_screen_expand_padding_horizontal_default)
            }
            LogUtils.d("Hotseat_expand", TAG,
                "windowBounds not match fold state,paddingHorizontal:" + paddingHorizontal)
        } else {
            val res = mConfig.deviceProfileContext
            var hotseatElementWidth = res.resources.getDimensionPixelSize(R.dimen.hotseat_expand_folded_screen_element_width)
            val dockerIconPadding: Int = HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor()
            var dividerCount = 1
            // With taskbar support, each element is the icon plus visible padding on both sides.
            // The subscribe feature adds a second divider, and each divider takes one of the
            // profile's shown slots.
            if (FeatureOption.getSIsSupportTaskBar()) {
                hotseatElementWidth = mIcon.iconSizePx + 2 * dockerIconPadding
                if (!AppFeatureUtils.isTaskbarSubscribeDisable()) {
                    dividerCount = 2
                }
            }
            val allIconWidth = hotseatElementWidth * (inv.numShownHotseatIcons - dividerCount)
            val emptyViewWidth = HotseatDividerHelper.getDividerViewWidth()
            val totalElementWidth = allIconWidth + 2 * dockerIconPadding + emptyViewWidth * dividerCount
            // Centres the row. For example, width 2000, element 100, 8 slots, 1 divider, icon
            // padding 10 and divider 20 give icons of 700 and a total of 740, so the padding is
            // (2000-740)/2 = 630.
            paddingHorizontal = (mConfig.widthPx - totalElementWidth) / 2
        }
        return paddingHorizontal
    }

    private fun getHotseatBarSize(): Int {
        return getHotseatBarSizeInject(mConfig)
    }

    /**
     * The column span measured from the first cell's left edge through the last cell's right edge.
     * Subtracting the empty part of one cell (cell width minus icon) leaves the distance between
     * icon edges. For example, 4 cells of 100 with 20 borders give 460; with a 60 icon that
     * becomes 460-40 = 420.
     */
    private fun getIconToIconWidthForColumns(columns: Int,
                                             iconSizePx: Int): Int {
        val cellLayoutContentWidth = columns * mCellLayout.cellSize.x +
                (columns - 1) * mCellLayout.cellLayoutBorderSpacePx.x
        // Width from the left edge of the first icon to the right edge of the last icon.
        return (cellLayoutContentWidth - (mCellLayout.cellSize.x - iconSizePx))
    }

    /**
     * Returns the tablet side padding that centres the icons, the dividers and the outer
     * inner-padding.
     */
    private fun getTabletPaddingHorizontal(inv: InvariantDeviceProfile): Int {
        val tabletIconInnerPadding: Int = if (FeatureOption.isNewTabletNotCompactDocker()) {
            tabletIconInnerPaddingHor
        } else {
            HotseatLayoutParamsInject.getHotseatIconVisiblePaddingHor()
        }
        var appItemWidth: Int
        appItemWidth = if (FeatureOption.isRLMDevice() || FeatureOption.getSIsSupportTaskBar()) {
            mIcon.iconSizePx + 2 * tabletIconInnerPadding
        } else {
            mConfig.deviceProfileContext.applicationContext.resources.getDimensionPixelSize(
                R.dimen.hotseat_expand_folded_screen_element_width)
        }
        var dividerCount = 1
        if (FeatureOption.getSIsSupportTaskBar() && !AppFeatureUtils.isTaskbarSubscribeDisable()) {
            dividerCount = 2
        }
        val dockerIconCount: Int = inv.numShownHotseatIcons - dividerCount
        val emptyViewWidth = HotseatDividerHelper.getDividerViewWidth()
        var paddingHorizontal = (dockerIconCount * appItemWidth) + emptyViewWidth * dividerCount +
                2 * tabletIconInnerPadding
        // The content is centred against the longer screen side when the available area is
        // landscape and against the shorter side otherwise. For example, a 60 icon with 12 padding
        // gives items of 84; 7 slots with 2 dividers of 30 give 420+60+24 = 504, and on a 2560
        // width the padding is 1028.
        if (mConfig.availableWidthPx > mConfig.availableHeightPx) {
            paddingHorizontal = ((Math.max(mConfig.widthPx,
                mConfig.heightPx) - paddingHorizontal) / 2)
        } else {
            paddingHorizontal = ((Math.min(mConfig.widthPx,
                mConfig.heightPx) - paddingHorizontal) / 2)
        }
        return paddingHorizontal
    }

    /**
     * Uses the configured navigation mode.
     */
    fun chooseMarginBottom(bottomSearchEnable: Boolean): Int {
        return chooseMarginBottom(mConfig.isGestureMode, bottomSearchEnable)
    }

    /**
     * Writes the padding sides, sizes and margins one per line, each behind the given prefix.
     */
    fun dump(prefix: String, writer: PrintWriter) {
        writer.println(prefix + pxToDpStr("mHotseatPadding.top", mViewParam.mPadding.top))
        writer.println(prefix + pxToDpStr("mHotseatPadding.bottom",
            mViewParam.mPadding.bottom))
        writer.println(prefix + pxToDpStr("mHotseatPadding.left", mViewParam.mPadding.left))
        writer.println(prefix + pxToDpStr("mHotseatPadding.right",
            mViewParam.mPadding.right))
        writer.println(prefix + "\tnumShownHotseatIcons: $numShownHotseatIcons")
        writer.println(prefix + pxToDpStr("hotseatBorderSpace", hotseatBorderSpace))
        writer.println(prefix + "\tisQsbInline: $isQsbInline")
        writer.println(prefix + pxToDpStr("qsbWidth", qsbWidth))
        writer.println(prefix + pxToDpStr("hotseatBarSizePx", hotseatBarSizePx))
        writer.println(prefix + "\tinv.hotseatColumnSpan: "
            + mConfig.inv.hotseatColumnSpan[mConfig.typeIndex])
        writer.println(prefix + pxToDpStr("hotseatCellHeightPx", hotseatCellHeightPx))
        writer.println(prefix + pxToDpStr("hotseatBarTopPaddingPx", hotseatBarTopPaddingPx))
        writer.println(prefix + pxToDpStr("hotseatBarBottomPaddingPx",
            hotseatBarBottomPaddingPx))
        writer.println(prefix + pxToDpStr("hotseatBarSidePaddingStartPx",
            hotseatBarSidePaddingStartPx))
        writer.println(prefix + pxToDpStr("hotseatBarSidePaddingEndPx",
            hotseatBarSidePaddingEndPx))
        writer.println(prefix + pxToDpStr("mHotseatMarginBottomGesturePx",
            mHotseatMarginBottomGesturePx))
        writer.println(prefix + pxToDpStr("mHotseatMarginBottomGestureSearchWidgetPx",
            mHotseatMarginBottomGestureSearchWidgetPx))
        writer.println(prefix + pxToDpStr("mHotseatMarginBottomNavigationBarPx",
            mHotseatMarginBottomNavigationBarPx))
        writer.println(prefix + pxToDpStr("mHotseatMarginBottomNavigationBarSearchWidgetPx",
            mHotseatMarginBottomNavigationBarSearchWidgetPx))
    }

    /**
     * Divides the hotseat width, less inner padding on both sides, by the larger of the child
     * count and the column count, and truncates to int. For example, width 1080, 4 columns, 5
     * children and a minPaddingHor of 40 give (1080-80)/5 = 200.
     */
    fun getAdaptiveHotseatCellWidth(targetChildCount: Int): Int {
        val numColumns = if (targetChildCount >= mConfig.numColumns) {
            targetChildCount
        } else {
            mConfig.numColumns
        }
        val paddingHorInner = getAdaptivePaddingHorInner(numColumns)
        var hotseatWidth = mConfig.widthPx.toFloat()
        // A phone, not an expanded foldable, in landscape measures against its height instead of
        // its width.
        if (!ScreenUtils.isTablet()
            && !ScreenUtils.isFoldScreenExpanded() && hotseatWidth > mConfig.heightPx) {
            LogUtils.d(TAG, "getAdaptiveHotseatCellWidth width > height : width:" + mConfig.widthPx
                + ",height:" + mConfig.heightPx)
            hotseatWidth = mConfig.heightPx.toFloat()
        }
        var hotseatCellWidth = (hotseatWidth - paddingHorInner * 2)  / mConfig.numColumns
        if (targetChildCount > mConfig.numColumns) {
            hotseatCellWidth = (hotseatWidth - paddingHorInner * 2)  / targetChildCount
        }
        if (LogUtils.isLoggableDebug()) LogUtils.d(TAG,
            "DockerMax5---->hotseatWidth:" + hotseatWidth,
            "getAdaptiveHotseatCellWidth,"
            + "targetChildCount:" + targetChildCount
            + ",hotseatCellWidth:" + hotseatCellWidth)
        return hotseatCellWidth.toInt()
    }

    /**
     * Centres childCount cells across widthPx. Using the 200-pixel example above, (1080 - 200*5)/2
     * = 40. The width used here is widthPx even when the cell width was based on the height.
     */
    fun getAdaptivePaddingHor(childCount: Int): Int {
        val hotseatCellWidth = getAdaptiveHotseatCellWidth(childCount)
        val paddingHor = (mConfig.widthPx - hotseatCellWidth * childCount) / 2
        if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "DockerMax5",
            "getAdaptivePaddingHor,"
            + "numColumns:" + mConfig.numColumns
            + ",childCount:" + childCount
            + ",paddingHor:" + paddingHor)
        return paddingHor
    }

    /**
     * Resolves to the one-argument overload, so it uses the configured navigation mode with the
     * search widget off.
     */
    fun getMarginBottom(): Int {
        return chooseMarginBottom(false)
    }

    /**
     * Recomputes from mIcon's current size, so the bar size follows icon changes made after
     * construction.
     */
    fun updateHotseatBarSizePx() {
        hotseatBarSizePx = getHotseatBarSize()
    }

    /**
     * The branches are checked in order. Gesture mode with the search widget comes first. A shown
     * or enabled bottom search bar comes next: its height with margin in gesture mode, otherwise
     * its height plus the navigation bar height. After that come the plain gesture margin, the
     * navigation-bar search-widget margin, and finally the navigation-bar margin.
     */
    private fun chooseMarginBottom(isGestureMode: Boolean, bottomSearchEnabled: Boolean): Int {
        var hotseatMarginBottomPx: Int
        hotseatMarginBottomPx = if (isGestureMode && bottomSearchEnabled) {
            mHotseatMarginBottomGestureSearchWidgetPx
        } else if (BottomSearchManager.isBottomSearchViewShownOrItsSwitchOn(mConfig.context)) {
            if (isGestureMode) {
                val bottomSearchBarHeight = BottomSearchManager.getBottomSearchHeightWithMargin(mConfig.context)
                bottomSearchBarHeight
            } else {
                val bottomSearchBarHeight = BottomSearchManager.getBottomSearchHeight(mConfig.context)
                val navHeight = ScreenInfo.getActuallyNavHeight(mConfig.context)
                bottomSearchBarHeight + navHeight
            }
        } else if (isGestureMode) {
            mHotseatMarginBottomGesturePx
        } else if (bottomSearchEnabled) {
            mHotseatMarginBottomNavigationBarSearchWidgetPx
        } else {
            mHotseatMarginBottomNavigationBarPx
        }
        // RLM devices with a dock background and a bottom search bar add a further dp_12 resource
        // on top of whichever branch was chosen.
        if (FeatureOption.isRLMDevice
            && OplusToolUtils.isSupportDockerBg(mConfig.context)
            && BottomSearchManager.isBottomSearchViewShownOrItsSwitchOn(mConfig.context)) {
            val dp12 = mConfig.context.resources.getDimensionPixelSize(R.dimen.dp_12)
            hotseatMarginBottomPx += dp12
        }
        return hotseatMarginBottomPx
    }

    fun getMarginBottom(isGestureMode: Boolean): Int {
        return chooseMarginBottom(isGestureMode, false)
    }

    /**
     * The result depends only on the configured navigation mode; bottom search state and the
     * short-screen search branches are not consulted.
     */
    fun getMarginBottom(inv: OplusInvariantDeviceProfile?): Int {
        var marginBottom = if (mConfig.isGestureMode) {
            mHotseatMarginBottomGesturePx
        } else {
            mHotseatMarginBottomNavigationBarPx
        }
        return marginBottom
    }

    /**
     * Returns left and right padding only; top and bottom are always 0.
     */
    private fun getPadding(inv: InvariantDeviceProfile): Rect {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Hotseat", TAG,
                "getHotseatLayoutPadding"
                + ",hotseatBarSidePaddingStartPx:" + hotseatBarSidePaddingStartPx
                + ",hotseatBarSidePaddingEndPx:" + hotseatBarSidePaddingEndPx
                + ",mConfig.numColumns:" + mConfig.numColumns
                + ",inv.numColumns:" + inv.getNumColumns()
                + ",inv.numShownHotseatIcons:" + inv.numShownHotseatIcons
                + ",isSeascape:" + mConfig.isSeascape
                + ",mHotseatPadding:" + mViewParam.mPadding)
        }
        val padding: Rect
        // Expand-capable screens start from a resource padding and replace it for an expanded fold
        // or a tablet.
        if (ScreenUtils.isSupportDockerExpandScreen()) {
            var paddingHorizontal = mConfig.deviceProfileContext.resources
                .getDimensionPixelSize(R.dimen.hotseat_expand_portrait_padding_horizontal)
            if (OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {
                paddingHorizontal = getFoldExpandPaddingHorizontal(inv)
            } else if (AppFeatureUtils.isTablet()) {
                paddingHorizontal = getTabletPaddingHorizontal(inv)
            }
            padding = Rect(paddingHorizontal, 0, paddingHorizontal, 0)
        } else {
            // Otherwise each side gains half the difference between a workspace column width and a
            // hotseat slot width, which lines the icons up under the columns. For example, width
            // 1080, 4 columns and 5 icons give round((270-216)/2) = 27.
            val workspaceItemSpaceLeft = Math.round((mConfig.widthPx.toFloat() / mConfig.numColumns
                - mConfig.widthPx.toFloat() / inv.numShownHotseatIcons) / 2)
            padding = Rect(mWorkspace.getPaddingLeft() + workspaceItemSpaceLeft + mCellLayout.getPadding().left,
                0, workspaceItemSpaceLeft + mWorkspace.getPaddingRight() + mCellLayout.getPadding().right, 0)
        }
        return padding
    }

    /**
     * The double-bang throws if LauncherAppState has no invariant profile. Rect.set copies all
     * four sides, so the bottom written by buildMargin becomes 0 once this getter runs.
     */
    val padding: Rect
        get() {
            val invariantDeviceProfile = LauncherAppState.getInstance(mConfig
                .deviceProfileContext).invariantDeviceProfile
            mViewParam.mPadding.set(getPadding(invariantDeviceProfile!!))
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "hotseat getPadding:" + mViewParam.mPadding)
            }
            return mViewParam.mPadding
        }

    /**
     * The horizontal icon padding is shifted left twice, which multiplies it by four. For example,
     * a 60 icon with 8 padding gives 60+32 = 92.
     */
    private fun getHotseatBarSizeInject(configParam: ConfigParam): Int {
        val hotseatCellSize = mIcon.iconSizePx
        val hotseatBarSize = (hotseatCellSize
                + ((configParam.res.getDimensionPixelSize(R.dimen.hotseat_icon_padding_horizontal) shl 1) shl 1))
        LogUtils.d("Taskbar", TAG, "hotseatBarSizePxInject,hotseatBarSizePx:" + hotseatBarSize)
        return hotseatBarSize
    }

    companion object {
        const val TAG = "HotseatParam"
        const val NUM_FOUR = 4
        const val NUM_TWO = 2
    }


    /**
     * The init block runs after every property initializer above, so the margin fields and
     * mViewParam already exist. The sibling params must be assigned first because
     * getHotseatBarSize reads mIcon.
     */
    init {
        mWorkspace = workspace
        mCellLayout = cellLayout
        mIcon = icon

        mHotseatHeightWithBottomSearch = mConfig.context.resources.
                getDimensionPixelSize(R.dimen.hotseat_height_has_bottom_search_box)
        hotseatBarTopPaddingPx = ResourceUtils.pxFromDp(inv.hotseatPaddingTopDp,
            mConfig.info.metrics)
        hotseatBarBottomPaddingPx = ResourceUtils.pxFromDp(inv.hotseatPaddingBottomDp,
            mConfig.info.metrics)
        // The vertical-bar layout reuses the top and bottom paddings as the side paddings.
        hotseatBarSidePaddingEndPx = if (mConfig.isVerticalBarLayout) hotseatBarBottomPaddingPx
        else mConfig.res.getDimensionPixelSize(R.dimen.dynamic_grid_hotseat_side_padding)
        minPaddingHor = mConfig.res.getDimensionPixelSize(R.dimen.hotseat_min_padding_hor)
        hotseatBarSidePaddingStartPx = if (mConfig.isVerticalBarLayout) hotseatBarTopPaddingPx else 0
        hotseatBarSizePx = getHotseatBarSize()
        hotseatQsbHeight = mConfig.res.getDimensionPixelSize(R.dimen.qsb_widget_height)
        hotseatIconSizePx = ResourceUtils.pxFromDp(inv.iconSize[0], mConfig.metrics)
        // Rounded up, so a 48-pixel icon gives 54 and a 50-pixel icon gives 57 (56.25 rounded up).
        hotseatCellHeightPx = ceil(hotseatIconSizePx * 1.125f).toInt()

        tabletIconInnerPaddingHor = mConfig.res.
         getDimensionPixelSize(R.dimen.oplusLayoutTabletDockIconInnerPaddingDp)
        // Two-panel mode checks profile entries 2 and 3 and single-panel mode checks entries 0 and
        // 1. A zero QSB height rules out inlining.
        val needsQsbInline = if (hotseatQsbHeight > 0) {
            val inlineQsb = inv.inlineQsb
            (mConfig.isTwoPanels && (inlineQsb[2] ||
                    inlineQsb[3]) ||
                    !(mConfig.isTwoPanels) && (inlineQsb[0] ||
                    inlineQsb[1]))
        } else false

        canQsbInline = needsQsbInline
        isQsbInline = inv.inlineQsb[mConfig.typeIndex] && canQsbInline

        // The shrunken count is used when the navigation buttons share the bar with a possible
        // inline QSB. Two panels use the database count; otherwise the profile's shown count is
        // used.
        numShownHotseatIcons = if (mConfig.areNavButtonsInline && needsQsbInline) {
            inv.numShrunkenHotseatIcons
        } else if (mConfig.isTwoPanels) {
            inv.numDatabaseHotseatIcons
        } else {
            inv.numShownHotseatIcons
        }
        // Must follow isQsbInline and numShownHotseatIcons, because calculateQsbWidth reads both.
        qsbWidth = calculateQsbWidth(inv)

        buildMargin(inv)
        buildHotseatMarginBottom(inv)
    }
}
