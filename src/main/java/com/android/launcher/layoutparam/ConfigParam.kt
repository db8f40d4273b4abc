/*
 * Captures one snapshot of a launcher window's layout configuration, built entirely in the
 * constructor from the invariant profile, the display info, the window bounds and mode flags. The
 * init block runs in a fixed order: it reads orientation and bounds, fills the grid size, device
 * class and panel count (partly through the optional ext object), and builds a density-fixed
 * configuration context. It then reads resources and nav bar sizes from that context and ends by
 * computing the invalid flag. After construction only the insets, the available size, the two
 * extra inset rects and the seascape flag change, through updateInsets, updateColorInsets and
 * updateIsSeascape; dump prints the state for diagnostics.
 */
package com.android.launcher.layoutparam

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.Surface

import androidx.recyclerview.widget.TwoValueLineStarter

import com.android.common.config.ScreenInfo
import com.android.common.config.DumpSizeLogHelper
import com.android.common.config.ConfigLogUtils2
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.DisplayUtils
import com.android.common.util.FontManager
import com.android.common.util.ScreenUtils
import com.android.common.util.ExceptionLogger
import com.android.common.util.DebugLogHelper
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher.BooleanStatePrinter
import com.android.launcher3.IDeviceProfileExt
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.Utilities
import com.android.launcher3.secondarydisplay.SecondaryDisplayLauncher
import com.android.launcher3.shortcuts.animations.ShortcutAnimationHelper
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.SystemPropertiesHelper
import com.oplus.basecommon.util.WindowBounds
import com.oplus.ext.core.ExtLoader
import com.oplus.launcher.overlay.RROverlayManager

import java.io.PrintWriter

import kotlin.math.max
import kotlin.math.min

class ConfigParam(
    context: Context,
    inv: OplusInvariantDeviceProfile,
    info: DisplayController.Info,
    windowBounds: WindowBounds,
    isMultiWindowMode: Boolean,
    transposeLayoutWithOrientation: Boolean,
    isGestureMode: Boolean
) {
    /**
     * Created in init with this instance as its base; when it is null, isTablet, isTwoPanels and
     * isTaskbarPresent all stay false.
     */
    val ext: IDeviceProfileExt?

    val inv: OplusInvariantDeviceProfile

    var isLandscape: Boolean

    /**
     * Taken from the global ScreenInfo window bounds rather than the bounds passed in, so it can
     * differ from isLandscape in a split or resized window.
     */
    var isPhysicalLandscape: Boolean
    /**
     * Changed only by updateIsSeascape and read only through isSeascape.
     */
    private var mIsSeascape = false

    val windowX: Int

    val windowY: Int

    val rotationHint: Int
    /**
     * A copy of the window insets; updateInsets and updateColorInsets write into this same Rect,
     * so callers holding it see the new values.
     */
    val insets: Rect

    fun isMultiWindowMode(): Boolean = isMultiWindowMode

    /**
     * JvmName keeps this getter from clashing on the JVM with the isMultiWindowMode() function
     * above; widthPx and heightPx use the same pattern.
     */
    @get:JvmName("isMultiWindowModeProp")
    val isMultiWindowMode: Boolean

    val isGestureMode: Boolean
    private val mTransposeLayoutWithOrientation: Boolean

    /**
     * Stays empty until updateColorInsets is called; the same holds for mWorkspaceInset.
     */
    private val mSystemWindowRect: Rect

    private val mWorkspaceInset: Rect

    val systemWindowRect: Rect
        get() = mSystemWindowRect

    val workspaceInsets: Rect
        get() = mWorkspaceInset

    val isScalableGrid: Boolean

    val isTablet: Boolean

    val isPhone: Boolean

    val isTwoPanels: Boolean

    fun getWidthPx(): Int = widthPx

    @get:JvmName("widthPxProp")
    val widthPx: Int

    fun getHeightPx(): Int = heightPx

    @get:JvmName("heightPxProp")
    val heightPx: Int

    /**
     * Starts from the window's available size and is recomputed by updateInsets.
     */
    var availableWidthPx: Int
        private set

    var availableHeightPx: Int
        private set

    val numColumns: Int

    val numRows: Int

    val aspectRatio: Float

    val typeIndex: Int

    val isSecondary: Boolean

    val info: DisplayController.Info

    val context: Context

    val deviceProfileContext: Context

    val res: Resources

    val metrics: DisplayMetrics

    val density: Float

    val edgeMarginPx: Int

    var isTaskbarPresent: Boolean
    val areNavButtonsInline: Boolean
    var navBarHeight = 0
    var realNavBarHeight = 0
    val isNarBarShowingInNavMode: Boolean

    val isSimpleMode: Boolean
    /**
     * True when the folding mode, the current rotation or the overlay check fails; see the end of
     * init.
     */
    val invalid: Boolean

    init {
        this.isMultiWindowMode = isMultiWindowMode
        this.isGestureMode = isGestureMode
        ext = ExtLoader.type(IDeviceProfileExt::class.java).base(this).create() as IDeviceProfileExt?
        this.inv = inv
        // isLandscape and mTransposeLayoutWithOrientation must be set before the scalable-grid
        // check, because isVerticalBarLayout reads both of them.
        isLandscape = windowBounds.isLandscape
        isPhysicalLandscape =
            ScreenInfo.getWindowBounds().width() > ScreenInfo
                .getWindowBounds().height()
        val bounds = windowBounds.bounds
        windowX = bounds.left
        windowY = bounds.top
        rotationHint = windowBounds.rotationHint
        insets = Rect(windowBounds.insets)
        mTransposeLayoutWithOrientation = transposeLayoutWithOrientation

        mSystemWindowRect = Rect()
        mWorkspaceInset = Rect()

        var isTheScalableGrid = false
        // A scalable grid is used only when the profile allows it, the layout is not a vertical
        // bar layout and the window is not in multi-window mode.
        if (inv.isScalable) {
            if (!isVerticalBarLayout && !isMultiWindowMode) {
                isTheScalableGrid = true
            }
        }
        isScalableGrid = isTheScalableGrid

        var tablet = false
        ext?.let {
            tablet = it.isTablet(info, windowBounds)
        }
        isTablet = tablet

        isPhone = !isTablet

        var twoPanel = false
        ext?.let {
            twoPanel = it.isTwoPanel(windowBounds)
        }
        isTwoPanels = twoPanel

        widthPx = windowBounds.bounds.width()
        heightPx = windowBounds.bounds.height()

        val availableSize = windowBounds.availableSize
        availableWidthPx = availableSize.x
        availableHeightPx = availableSize.y
        // With switch-on-rotation support the wider side gets the larger count: for a 4-column,
        // 6-row profile, a 2400x1080 window gives 6 columns and 4 rows, and a 1080x2400 window
        // gives 4 columns and 6 rows.
        numColumns =
            if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                if (widthPx > heightPx) max(inv.getNumColumns(), inv.getNumRows()) else min(
                    inv.getNumColumns(),
                    inv.getNumRows()
                )
            } else inv.getNumColumns()
        numRows =
            if (ScreenRotationHelper.isSupportSwitchLayoutWhenRotation()) {
                if (widthPx > heightPx) min(inv.getNumColumns(), inv.getNumRows()) else max(
                    inv.getNumColumns(),
                    inv.getNumRows()
                )
            } else inv.getNumRows()
        // Long side over short side, so it is at least 1, e.g. 2400x1080 gives about 2.22; a zero
        // side gives Infinity, and two zero sides give NaN.
        aspectRatio =
            max(widthPx.toFloat(), heightPx.toFloat()) / min(widthPx.toFloat(), heightPx.toFloat())
        // Encodes panel mode and orientation as 0 single portrait, 1 single landscape, 2 two-panel
        // portrait, 3 two-panel landscape; dump uses it to index inv.minCellSize.
        typeIndex = if (isTwoPanels) {
            if (isLandscape) 3 else 2
        } else {
            if (isLandscape) 1 else 0
        }
        isSecondary = context is SecondaryDisplayLauncher
        // Must run before getContext, which reads this.info for its densityDpi and smallest width.
        this.info = getInfo(context, info)
        // The resource context is forced to landscape for a physical vertical bar layout or a
        // landscape tablet, and to portrait otherwise.
        this.context = getContext(
            context,
            if (isPhysicalVerticalBarLayout() || (isTablet && isLandscape)) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT,
            windowBounds
        )
        deviceProfileContext = this.context
        res = deviceProfileContext.resources
        metrics = res.displayMetrics
        density = metrics.density
        // Read from the derived context, so it follows the forced orientation and fixed density
        // rather than the caller's context.
        edgeMarginPx = res.getDimensionPixelSize(com.android.launcher3.R.dimen.dynamic_grid_edge_margin)
        var taskbarPresent = false
        ext?.let {
            taskbarPresent = it.isTaskbarPresent(deviceProfileContext)
        }
        isTaskbarPresent = taskbarPresent
        // Nav buttons count as inline only with a taskbar and three-button navigation.
        areNavButtonsInline = isTaskbarPresent && !isGestureMode
        navBarHeight = ScreenInfo
            .getNavigationBarHeight(deviceProfileContext, true)
        realNavBarHeight = ScreenInfo
            .getRealNavigationBarHeight(deviceProfileContext, true)
        isNarBarShowingInNavMode = ScreenInfo
            .isNarBarShowingInNavMode(deviceProfileContext)
        isSimpleMode = LauncherModeManager.getInstance().isInSimpleMode()
        // A mismatch is logged to file and later marks the instance invalid.
        val isFoldingModeMatch = DisplayUtils.isFoldingModeMatch(info, widthPx, heightPx, isTwoPanels)
        if (!isFoldingModeMatch) {
            LogUtils.toFile(
                TAG,
                "foldingModeMatch mismatch, dp=" + this + "; \n" + "info =" + info
            )
        }
        var currentRotationMismatch = false
        // Checked only on tablets, and only when the rotation hint equals the context
        // configuration's current rotation; the metrics' orientation must then agree with the
        // available width and height.
        if (ScreenUtils.isTablet() && rotationHint == deviceProfileContext.resources.configuration.windowConfiguration.rotation) {
            currentRotationMismatch = !DisplayUtils.isOrientationMatch(metrics, availableWidthPx, availableHeightPx)
            if (LogUtils.isLoggableDebug()) {
                DumpSizeLogHelper.logWithValue(
                    TwoValueLineStarter.startLine(
                        rotationHint,
                        numColumns,
                        "check current rotation...",
                        ", ConfigParam's numColumns = ",
                        ", ConfigParam's numRows = "
                    ),
                    numRows,
                    TAG
                )
            }
        }
        var overlayAvailable = true
        // Only large display devices run the overlay check; a failure marks the instance invalid
        // and clears the overlay-enabled state.
        if (ScreenUtils.isLargeDisplayDevice() && !RROverlayManager.checkAvailableWithContext(deviceProfileContext)) {
            overlayAvailable = false
        }
        invalid = !isFoldingModeMatch || currentRotationMismatch || !overlayAvailable
        if (!overlayAvailable) {
            RROverlayManager.clearIsOverlayEnable()
        }
    }

    /**
     * Returns 2 for two panels and 1 otherwise, defaulting to this instance's own panel mode.
     */
    fun getPanelCount(isTwoPanel: Boolean = isTwoPanels): Int {
        return if (isTwoPanel) 2 else 1
    }

    val isNewCellSize: Boolean
        /**
         * is new cell size
         */
        get() = isNewCellSize(numColumns, numRows)

    /**
     * A null argument changes nothing; otherwise the available size is the full size minus the
     * insets, e.g. a height of 2400 with top 100 and bottom 50 gives 2250.
     */
    fun updateInsets(insets: Rect?) {
        if (null != insets) {
            if (LogUtils.isLoggableInfo()) {
                val builder = StringBuilder()
                builder.append("updateInsets from ")
                builder.append(this.insets)
                builder.append(" to ")
                builder.append(insets)
                LogUtils.i(TAG, builder.toString())
            }
            this.insets.set(insets)
            availableHeightPx = heightPx - insets.top - insets.bottom
            availableWidthPx = widthPx - insets.left - insets.right
        }
    }

    /**
     * Large display devices use the physical screen orientation from ScreenInfo, while other
     * devices use the window orientation.
     */
    private fun isPhysicalVerticalBarLayout(): Boolean {
        return if (!ScreenUtils.isLargeDisplayDevice()) {
            isVerticalBarLayout
        } else {
            isPhysicalLandscape && mTransposeLayoutWithOrientation
        }
    }

    /**
     * Formats one value as pixels and as dp, converted with the display's densityDpi.
     */
    private fun pxToDpStr(name: String, value: Float): String {
        val dpiFromPx = Utilities.dpiFromPx(value, metrics.densityDpi)
        return "\t$name: ${value}px (${dpiFromPx}dp)"
    }

    /**
     * Also prints global state from the font, wordless-desktop and drag helpers, so its output is
     * not limited to the fields of this instance.
     */
    fun dump(prefix: String, writer: PrintWriter) {
        BooleanStatePrinter.printBoolean(invalid, prefix, "\tinvalid = ", writer)
        writer.println("$prefix\t1 dp = ${metrics.density} px")
        BooleanStatePrinter.printBoolean(isTablet, prefix, "\tisTablet:", writer)
        BooleanStatePrinter.printBoolean(isPhone, prefix, "\tisPhone:", writer)
        BooleanStatePrinter.printBoolean(
            mTransposeLayoutWithOrientation,
            prefix,
            "\ttransposeLayoutWithOrientation:",
            writer
        )
        BooleanStatePrinter.printBoolean(isGestureMode, prefix, "\tisGestureMode:", writer)
        BooleanStatePrinter.printBoolean(isLandscape, prefix, "\tisLandscape:", writer)
        ConfigLogUtils2.printInt(prefix, "\trotationHint:", rotationHint, writer)
        BooleanStatePrinter.printBoolean(this.isMultiWindowMode, prefix, "\tisMultiWindowMode:", writer)
        BooleanStatePrinter.printBoolean(this.isTwoPanels, prefix, "\tisTwoPanels:", writer)
        DebugLogHelper.printLine(prefix, pxToDpStr("windowX", windowX.toFloat()), writer)
        DebugLogHelper.printLine(prefix, pxToDpStr("windowY", windowY.toFloat()), writer)
        DebugLogHelper.printLine(prefix, pxToDpStr("widthPx", widthPx.toFloat()), writer)
        DebugLogHelper.printLine(prefix, pxToDpStr("heightPx", heightPx.toFloat()), writer)
        DebugLogHelper.printLine(prefix, pxToDpStr("availableWidthPx", availableWidthPx.toFloat()), writer)
        DebugLogHelper.printLine(prefix, pxToDpStr("availableHeightPx", availableHeightPx.toFloat()), writer)
        DebugLogHelper.printLine(prefix, pxToDpStr("insets.left", insets.left.toFloat()), writer)
        DebugLogHelper.printLine(prefix, pxToDpStr("insets.top", insets.top.toFloat()), writer)
        DebugLogHelper.printLine(prefix, pxToDpStr("insets.right", insets.right.toFloat()), writer)
        DebugLogHelper.printLine(prefix, pxToDpStr("insets.bottom", insets.bottom.toFloat()), writer)
        ExceptionLogger.printFloat(prefix, "\taspectRatio:", aspectRatio, writer)
        BooleanStatePrinter.printBoolean(isScalableGrid, prefix, "\tisScalableGrid:", writer)
        ConfigLogUtils2.printInt(prefix, "\tConfigParam.numRows: ", numRows, writer)
        ConfigLogUtils2.printInt(prefix, "\tConfigParam.numColumns: ", numColumns, writer)
        ConfigLogUtils2.printInt(prefix, "\tinv.numRows: ", this.inv.getNumRows(), writer)
        ConfigLogUtils2.printInt(prefix, "\tinv.numColumns: ", this.inv.getNumColumns(), writer)
        ConfigLogUtils2.printInt(
            prefix,
            "\tinv.numSearchContainerColumns: ",
            this.inv.numSearchContainerColumns,
            writer
        )
        writer.println("$prefix\tminCellSize: " + this.inv.minCellSize[typeIndex] + "dp")
        writer.println("$prefix\tisWordlessDesktopSwitchOpenedFromUX: " + WordlessDesktopHelper.isSwitchOpenedFromUX)
        writer.println("$prefix\tisWordlessDesktopSwitchOpenedFromLauncher: " + WordlessDesktopHelper.isSwitchOpenedFromLauncher)
        writer.println("$prefix\tisTextFreeMode: " + this.isTextFreeMode)
        ConfigLogUtils2.printInt(prefix, "\tWordlessDesktopHelper.getTextSizePos: ", WordlessDesktopHelper.getTextSizePos(), writer)
        writer.println("$prefix\tmTextScalePos: " + FontManager.INSTANCE.get(context).mTextScalePos)
        writer.println("$prefix\tfirstApiLevel: " + SystemPropertiesHelper.getFirstApiLevel())
        BooleanStatePrinter.printBoolean(ShortcutAnimationHelper.isFileManagerGlobalDragging(), prefix, "\tisFileManagerGlobalDragging: ", writer)
    }

    /**
     * Text-free mode means the font manager's text size scale is exactly zero.
     */
    val isTextFreeMode: Boolean
        get() = FontManager.INSTANCE.get(
            context
        ).mTextSizeScale == 0.0f

    /**
     * Reports true only in a vertical bar layout, and then only after updateIsSeascape has
     * recorded a 270-degree rotation.
     */
    val isSeascape: Boolean
        get() = isVerticalBarLayout && mIsSeascape

    /**
     * True when in landscape and the layout is transposed with orientation.
     */
    val isVerticalBarLayout: Boolean
        get() = isLandscape && mTransposeLayoutWithOrientation

    fun shouldFadeAdjacentWorkspaceScreens(): Boolean {
        return isVerticalBarLayout
    }

    /**
     * With seamless rotation, hints differing by 2 (opposite rotations) count as equal: a stored
     * hint of 1 matches 1 or 3 but not 0 or 2. Without it, only an exact match counts.
     */
    fun isRotationHintEquals(rotationHint: Int): Boolean {
        return if (ScreenRotationHelper.isTableSupportSeamlessRotation()) {
            if (rotationHint != this.rotationHint && Math.abs(rotationHint - this.rotationHint) != 2) {
                false
            } else {
                true
            }
        } else {
            if (rotationHint != this.rotationHint) {
                false
            } else {
                true
            }
        }
    }

    /**
     * The same rule as isRotationHintEquals, applied to the rotation of the given display info.
     */
    fun isInfoRotationEquals(info: DisplayController.Info, rotation: Int): Boolean {
        return if (ScreenRotationHelper.isTableSupportSeamlessRotation()) {
            if (rotation != info.rotation && Math.abs(rotation - info.rotation) != 2) {
                false
            } else {
                true
            }
        } else {
            if (rotation != info.rotation) {
                false
            } else {
                true
            }
        }
    }

    /**
     * Only the gesture flag is printed; the folding-mode mismatch log in init embeds this string.
     */
    override fun toString(): String {
        return " isGestureMode=$isGestureMode "
    }

    /**
     * Overwrites the shared insets Rect directly and, unlike updateInsets, leaves availableWidthPx
     * and availableHeightPx as they were.
     */
    fun updateColorInsets(workspaceInset: Rect, stableInset: Rect, systemWindowRect: Rect) {
        mWorkspaceInset.set(workspaceInset)
        insets.set(stableInset)
        mSystemWindowRect.set(systemWindowRect)
    }

    /**
     * Reads the current rotation and returns true only when the seascape flag changed; outside a
     * vertical bar layout the flag is left as it is and the result is false.
     */
    fun updateIsSeascape(context: Context): Boolean {
        if (isVerticalBarLayout) {
            val rotation = DisplayController.INSTANCE.get(context).info.rotation
            val isSeascape = rotation == Surface.ROTATION_270
            if (mIsSeascape != isSeascape) {
                mIsSeascape = isSeascape
                return true
            }
        }
        return false
    }

    /**
     * Copies the caller's configuration, then overrides orientation, density and smallest screen
     * width from this.info before creating a context with fixed density.
     */
    private fun getContext(c: Context, orientation: Int, bounds: WindowBounds): Context {
        val config = Configuration(c.resources.configuration)
        config.orientation = orientation
        config.densityDpi = info.densityDpi
        config.smallestScreenWidthDp = info.smallestSizeDp(bounds).toInt()
        return DisplayDensityUtils.getFixedDensityContext(c.createConfigurationContext(config))
    }

    /**
     * Fixes the context's density first, then writes that density into the given info's metrics in
     * place and returns the same info object.
     */
    private fun getInfo(context: Context, info: DisplayController.Info): DisplayController.Info {
        DisplayDensityUtils.fixDensityForContext(context)
        val metrics = context.resources.displayMetrics
        val infoMetrics = info.metrics
        if (metrics.density != infoMetrics.density || metrics.densityDpi != infoMetrics.densityDpi) {
            infoMetrics.density = metrics.density
            infoMetrics.densityDpi = metrics.densityDpi
        }
        return info
    }

    companion object {
        const val TAG: String = "ConfigParam"

        @JvmStatic
        fun isNewCellSize(numColumns: Int, numRows: Int): Boolean {
            return numColumns == 5 && numRows == 7 || numColumns == 5 && numRows == 9
        }
    }
}
