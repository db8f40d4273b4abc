/*
 * Builds a JSON string of no-padding card layout and style values for the current launcher grid.
 * getBuildCardUrlParam takes the grid's column and row counts and passes them to
 * getBuildCardUrlParamForLayout. That method resets the shared param to sentinel values, gathers
 * sizes converted from px to dp and the card padding from getCardPadding, then serializes the
 * result with Gson. titleShadowParam is shared state that saveTitleShadowParam updates in place
 * and each build then reads. dump prints whichever param was built last.
 */
package com.android.launcher3.card.appsuggestnopadding

import android.graphics.Rect
import android.view.View

import com.android.common.config.ErrorLogger2
import com.android.common.debug.DebugLog2
import com.android.common.util.IconUtils
import com.android.launcher.Launcher
import com.android.launcher.layoutparam.CellLayoutParam
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.CellLayout
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Utilities
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.LauncherCardInfo
import com.google.gson.Gson
import com.oplus.basecommon.log.LogUtils

import java.io.PrintWriter

/**
 * 通过url共享的自由化参数类
 */
object SuggestCardNoPaddingParamHelper {

    private val TAG = "SuggestCardNoPaddingParamHelper"

    /**
     * Span used for the card width in getCardPadding when no card info is given.
     */
    private const val DEFAULT_CARD_SPAN = 4
    private const val NUM_DOT_ONE_DIGIT = 1
    // 黑色阴影
    private const val SHADOW_COLOR_BLACK = 0x4D000000

    /**
     * Uses the density of the created Launcher activity's resources, and falls back to
     * Utilities.pxToDp when there is no such activity.
     */
    private fun dpiFromPx(size: Float): Float {
        val displayMetrics = (com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?)?.application?.resources?.displayMetrics
        return if (displayMetrics == null) {
            Utilities.pxToDp(size)
        } else Utilities.dpiFromPx(
            size,
            displayMetrics.densityDpi
        )
    }

    @JvmStatic
    fun dump(prefix: String, writer: PrintWriter) {
        // Reads param once, so every printed line describes the same object even if a build
        // replaces param meanwhile.
        val p = param
        writer.println(prefix + "SuggestCardNoPaddingParam:")
        writer.println(prefix + "  isWordlessMode=" + p.isWordlessMode)
        writer.println(prefix + "  titleSize=" + p.titleSize)
        writer.println(prefix + "  titleFont=" + p.titleFont)
        writer.println(prefix + "  titleColor=" + p.titleColor)
        writer.println(prefix + "  iconNameSpacing=" + p.iconNameSpacing)
        writer.println(prefix + "  cardRadius=" + p.cardRadius)
        writer.println(prefix + "  cardSmoothRadiusWeight=" + p.cardSmoothRadiusWeight)
        writer.println(prefix + "  cardUseSmoothRadius=" + p.cardUseSmoothRadius)
        writer.println(prefix + "  isSupportNoPadding=" + p.isSupportNoPadding)
        writer.println(prefix + "  cardDisplayState=" + p.cardDisplayState)
        writer.println(prefix + "  layoutColumns=" + p.layoutColumns)
        writer.println(prefix + "  layoutRows=" + p.layoutRows)
        writer.println(prefix + "  bubbleTextViewPaddingTop=" + p.bubbleTextViewPaddingTop)
        writer.println(prefix + "  iconSize=" + p.iconSize)
        writer.println(prefix + "  badgeNumberOffsetX=" + p.badgeNumberOffsetX)
        writer.println(prefix + "  badgeNumberOffsetY=" + p.badgeNumberOffsetY)
        // Padding and shadow are null in the sentinel param, so they print as <null> until a build
        // succeeds.
        p.cardPadding?.run {
            writer.println("${prefix}  cardPadding=(${left}, ${top}, ${right}, ${bottom})")
        } ?: writer.println("$prefix" + "  cardPadding=<null>")
        p.titleShadow?.run {
            writer.println("${prefix}  titleShadow=(radius=${radius}, dx=${dx}, dy=${dy}, color=${color})")
        } ?: writer.println("$prefix" + "  titleShadow=<null>")
        // A Gson failure is swallowed here, so dump still completes.
        runCatching {
            val s = Gson().toJson(p)
            writer.println(prefix + "  paramJson=" + s)
        }
    }

    /**
     * 图标文字视图的顶部间距（dp）
     */
    private fun getBubbleTextViewPaddingTop(grid: DeviceProfile, column: Int, row: Int): Float {
        // Scales the gap between the cell height and the preview content height by the factor,
        // e.g. (300 - 240) * 0.5 = 30 px. A negative gap is clamped to 0, and the value is
        // truncated to whole px before the dp conversion.
        val factor = grid.cellLayout().getPreviewIconFactor(column)
        val lpHeight = grid.cellLayout().getCellSize(column, row).y
        val cHeight = grid.cellLayout().getPreviewContentHeight(column, row)
        val value = ((lpHeight - cHeight) * factor).coerceAtLeast(0f).toInt()
        LogUtils.d(TAG, "getBubbleTextViewPaddingTop column:$column,row:$row,lp.height:$lpHeight,cHeight:$cHeight,factor:$factor,value:$value")
        return dpiFromPx(value.toFloat())
    }

    @JvmStatic
    fun getBuildCardUrlParam(cardInfo: LauncherCardInfo, engineState: CardDisPlayStateForEngine? = null): String {
        // Returns an empty string, not JSON, when there is no created Launcher activity or device
        // profile.
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher? ?: return ""
        val profile = launcher.deviceProfile ?: return ""
        val column = profile.mConfig.numColumns
        val row = profile.mConfig.numRows
        return getBuildCardUrlParamForLayout(cardInfo, column, row, engineState)
    }

    @JvmStatic
    fun getBuildCardUrlParamForLayout(
        cardInfo: LauncherCardInfo,
        column: Int,
        row: Int,
        engineState: CardDisPlayStateForEngine? = null
    ): String {
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher? ?: return ""
        val profile = launcher.deviceProfile ?: return ""
        // The reset means an unsupported card, a null padding or an exception yields sentinel
        // values rather than the previous card's values.
        param = initParam()
        runCatching {
            if (cardInfo.mIsLauncherSupportNoPadding) {
                val bubbleTextViewPaddingTop = getBubbleTextViewPaddingTop(profile, column = column, row = row)
                val titleSize = dpiFromPx(profile.icon().getIconTextSizeIgnoreCheckLayout(column).toFloat()).toInt()
                val isWorkless =
                    WordlessDesktopHelper.isOpened
                val titleFont = profile.icon().iconTitleFont
                // Formats the colour as '#' plus 8 uppercase hex digits, e.g. 0xFFFFFFFF becomes
                // "#FFFFFFFF".
                val titleColor = String.format("#%08X", profile.icon().getIconTitleColorCol())
                val padding = getCardPadding(launcher, cardInfo, profile, column, row)
                // The padding is null only when no CellLayout could be found, and then param keeps
                // its sentinel values.
                if (padding != null) {
                    val paddingParam = LauncherPaddingParam(
                        dpiFromPx(padding.left.toFloat()),
                        dpiFromPx(padding.top.toFloat()),
                        dpiFromPx(padding.right.toFloat()),
                        dpiFromPx(padding.bottom.toFloat())
                    )
                    val radius = dpiFromPx(IconUtils.getBigFolderOrCardRadius(launcher, profile.icon().iconSizePx).toFloat())
                    // Serializes the enum ordinal and defaults to COMPACT, so reordering
                    // CardDisPlayStateForEngine changes the JSON.
                    val cardDisplayState = engineState?.ordinal ?: CardDisPlayStateForEngine.COMPACT.ordinal
                    val iconNameSpacing = dpiFromPx(profile.icon().iconDrawablePaddingPxForPreview.toFloat())
                    // Sent as a string, e.g. 48.0f becomes "48.0".
                    val iconSize = dpiFromPx(profile.cellLayout().getIconSizeTmp(column, row).toFloat())
                    // Index 0 is used as the x offset and index 1 as the y offset, and each is
                    // converted to dp below.
                    val badgeNumberOffset = IconUtils.calculateBadgeCenterOffset(launcher, profile, NUM_DOT_ONE_DIGIT, column, row)
                    // The shadow values come from whatever saveTitleShadowParam last stored.
                    param = NoPaddingParam(
                        isWorkless, titleSize, titleFont, titleColor, iconNameSpacing,
                        paddingParam, radius, 1.1f, true, true, cardDisplayState, column, row,
                        titleShadowParam, bubbleTextViewPaddingTop, iconSize.toString(), dpiFromPx(badgeNumberOffset[0].toFloat()), dpiFromPx(badgeNumberOffset[1].toFloat())
                    )
                }
            }
        }.onFailure {
            // Only logs the error; param stays as reset, because the assignment above is the last
            // step.
            ErrorLogger2.logError("getBuildCardUrlParam err:", it.message, TAG)
        }
        // Stays empty if Gson serialization fails.
        var paramJson = ""
        runCatching {
            paramJson = Gson().toJson(param)
        }.onFailure {
            DebugLog2.log("getBuildCardUrlParam e:", TAG, it)
        }
        LogUtils.d(TAG, "engineState=$engineState, getBuildCardUrlParam:$paramJson")
        return paramJson
    }

    private fun getCardPadding(
        launcher: Launcher,
        cardInfo: LauncherCardInfo?,
        grid: DeviceProfile,
        column: Int,
        row: Int
    ): Rect? {
        val rect = Rect()
        // Uses the page for the card's screenId. The as? cast turns a page that is not a
        // CellLayout into null.
        var cellLayout =
            (cardInfo?.let { launcher.workspace?.getPageAt(it.screenId) } as? CellLayout)
        if (cellLayout == null) {
            // Falls back to the workspace's current drop layout, then to page 0.
            cellLayout = (launcher.workspace?.currentDropLayout ?: (launcher.workspace?.getPageAt(0) as? CellLayout))
        }
        if (cellLayout != null) {
            val lp = grid.cellLayout().getCellSize(column, row)
            // The exact width is the cell width times the span, e.g. 200 px * 4 = 800 px.
            val widthMeasureSpec: Int = View.MeasureSpec.makeMeasureSpec(
                lp.x * (cardInfo?.spanX ?: DEFAULT_CARD_SPAN), View.MeasureSpec.EXACTLY
            )
            // Implements IAreaWidget only so that calculatePaddingRect can fill rect for this
            // layout.
            object : IAreaWidget {
                override fun isOfAreaWidgetType(areaWidgetType: Int): Boolean {
                    // Kotlin evaluates this as (areaWidgetType and 2) != 0, so 3 gives true and 1
                    // gives false.
                    return areaWidgetType and 2 != 0
                }

                override fun getScaleToFit(): Float {
                    val scale = grid.appWidgetScale
                    // Takes the smaller axis scale, e.g. (0.9, 0.8) gives 0.8.
                    return kotlin.math.min(scale.x, scale.y)
                }

                override fun getWidgetInset(grid: DeviceProfile, inout: Rect) {
                    // Reports no inset, so only calculatePaddingRect determines the padding.
                    inout.setEmpty()
                }
            }.calculatePaddingRect(launcher, cellLayout, widthMeasureSpec, rect, lp, column, row)
            LogUtils.d(TAG, "getCardPadding final result: paddingBottom=$rect")
        } else {
            LogUtils.e(TAG, "getCardPadding err, cellLayout is null")
            return null
        }
        return rect
    }

    /**
     * Sentinel values are -1, -1f, "", false or null in every field. They mark a param that was
     * never filled.
     */
    private fun initParam(): NoPaddingParam {
        return NoPaddingParam(
            false, ERR_VALUE_INT, ERR_VALUE_STRING, ERR_VALUE_STRING, ERR_VALUE_FLOAT,
            null, ERR_VALUE_FLOAT, ERR_VALUE_FLOAT, false, false, ERR_VALUE_INT, ERR_VALUE_INT, ERR_VALUE_INT,
            null, ERR_VALUE_FLOAT, ERR_VALUE_STRING, ERR_VALUE_FLOAT, ERR_VALUE_FLOAT
        )
    }

    @JvmStatic
    fun saveTitleShadowParam() {
        LogUtils.d(TAG, "saveTitleShadowParam")
        // A shadow is applied only with the default theme text colour on a wallpaper that is not
        // bright. Otherwise every value is zero and the colour is "#00000000".
        if (OplusUIEngine.isThemeTextColorDefault() && !WallpaperResolver.isWorkspaceWpBright()) {
            titleShadowParam.radius = dpiFromPx(8f)
            titleShadowParam.dx = dpiFromPx(0f)
            titleShadowParam.dy = dpiFromPx(0f)
            // Formats the constant as "#4D000000".
            titleShadowParam.color = String.format("#%08X", SHADOW_COLOR_BLACK)
        } else {
            titleShadowParam.radius = 0f
            titleShadowParam.dx = 0f
            titleShadowParam.dy = 0f
            titleShadowParam.color = String.format("#%08X", 0)
        }
    }

    private const val ERR_VALUE_INT = -1
    private const val ERR_VALUE_FLOAT = -1f
    private const val ERR_VALUE_STRING = ""

    /**
     * Stays all zero until saveTitleShadowParam runs. It is updated in place, not replaced.
     */
    private var titleShadowParam = TitleShadowParam(0f, 0f, 0f, String.format("#%08X", 0))
    /**
     * Holds the last value built by getBuildCardUrlParamForLayout, which dump reads.
     */
    private var param = initParam()
}
