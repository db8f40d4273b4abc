/*
 * Computes and caches the launcher's icon metrics: icon size, label text size and height, drawable
 * padding, label font and colour, and the badge dot renderers. Construction derives every value
 * from the device profile, resources, font settings, theme and wordless-desktop state. The init
 * block then saves the icon size setting and resolves the simple-mode text size. Two sets of
 * fields exist side by side: live ones and "ForPreview" ones driven by the preview text scale,
 * which applyPreviewIconPaddingForLayoutPreview can copy into the live padding. Derived values
 * change only when their matching update method is called.
 */
package com.android.launcher.layoutparam

import android.graphics.Paint
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FontManager
import com.android.launcher.SwitchStateRenderer
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.powersave.utils.SuperPowerSaveUtils
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.icons.OplusDotRenderer
import com.android.launcher3.secondarydisplay.SecondaryLauncherUtils
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import java.io.PrintWriter
import java.util.Arrays
import kotlin.math.ceil

/**
 * mConfig supplies resources, context and layout flags; inv supplies padding values that are read
 * only during construction.
 */
class IconParam(config: ConfigParam, inv: OplusInvariantDeviceProfile) : Param(config) {

    companion object {
        const val TAG = "IconParam"

        private const val NUM_SIX = 6

        const val MAX_ICON_IMAGE_SIZE = 60

        const val ICON_IMAGE_SIZE_50 = 50

        const val MIN_ICON_IMAGE_SIZE = 40

        /**
         * Subtracted from the rounded base text size when the layout has 5 columns and the device
         * is not a fold screen.
         */
        const val ICON_TEXT_SIZE_OFFSET_5_COLS = 3
    }

    /**
     * Remains 0 unless the launcher is in simple mode when updateIconTextSizePxForSuperPower runs.
     */
    var mIconTextSizePxForSuperPower = 0

    /**
     * These arrays are declared before the text size fields because Kotlin initialises properties
     * in order, and getIconTextSizeCol reads the arrays during construction.
     */
    val mIconTextSizesFoldScreenCol5 =
        mConfig.res.getIntArray(R.array.base_text_view_font_size_foldScreen_col_5)
    val mIconTextSizesFoldScreen = mConfig.res.getIntArray(R.array.base_text_view_font_size_foldscreen)
    val mIconTextSizes = mConfig.res.getIntArray(R.array.base_text_view_font_size)

    /**
     * Read once here. categoryIconSizePx and mSwitchStateRenderer are built from this value at
     * construction, so they do not follow later icon size changes.
     */
    var iconSizePx =
        if (config.isSecondary) SecondaryLauncherUtils.getSecondaryIconSize()
        else LauncherIconConfig.getInstance().calculateIconSizeByUxDesign()

    var categoryIconSizePx =
        LauncherIconConfig.getInstance().calculateCategoryIconSizeByUxDesign(iconSizePx)
    /**
     * A scale of 0 means labels are hidden, which is text-free mode; the label height and drawable
     * padding then become 0.
     */
    var mIconTextSizeScale = FontManager.INSTANCE.get(mConfig.context).mTextSizeScale

    var mIconTextSizeBasePx = getIconTextSizeBaseCol()
    /**
     * getIconTextSizeCol also reassigns mIconTextSizeScale from FontManager as a side effect.
     */
    var iconTextSizePx = getIconTextSizeCol()
    /** workspace和所有app中的参数*/
    val mIconTextHeight: Int = getIconTextHeightCol()

    /**
     * The padding is 0 when labels are hidden. A vertical bar layout uses the landscape padding
     * instead of the portrait one.
     */
    val iconDrawablePaddingOriginalPx =
        if (mIconTextSizeScale == 0F) 0 else if (mConfig.isVerticalBarLayout) inv.landscapeIconDrawablePaddingPx.toInt()
        else inv.iconDrawablePaddingPx.toInt()

    var iconDrawablePaddingPx = iconDrawablePaddingOriginalPx

    /** 图标 名字预览*/
    var iconDrawablePaddingOriginalPxForPreview =
        if (mIconTextSizeScale == 0F) 0 else if (mConfig.isVerticalBarLayout) inv.landscapeIconDrawablePaddingPx.toInt()
        else inv.iconDrawablePaddingPx.toInt()

    /**
     * Starts equal to mIconTextHeight; after that only updateIconTextHeight changes it.
     */
    var mIconTextHeightForPreview = getIconTextHeightCol()
    var iconDrawablePaddingPxForPreview = iconDrawablePaddingOriginalPxForPreview
    /** 图标 名字预览*/
    var mIconTextSizeScaleForPreview = FontManager.INSTANCE.get(mConfig.context).mTextSizeScale

    val mWorkspaceIconPaddingTopPx = inv.workspaceIconPaddingTopPx

    /** Cached Configuration items */

    var mIsDefaultTheme: Boolean = LauncherIconConfig.getInstance().isDefaultTheme
    var mIconSizeUx: Int = LauncherIconConfig.getInstance().iconSizeUx

    val iconTitleFont: String = getIconTitleFontCol()
    var iconTitleColor: Int = getIconTitleColorCol()

    val mDotRendererWorkSpace: OplusDotRenderer = OplusDotRenderer(mConfig.context, false)
    /**
     * The same renderer instance serves both workspace and all apps, so any state held by one is
     * shared with the other.
     */
    val mDotRendererAllApps: OplusDotRenderer = mDotRendererWorkSpace

    /**
     * The flag follows whether the taskbar was transient at construction time.
     */
    val mDotRendererTaskbar: OplusDotRenderer = OplusDotRenderer(
        mConfig.context, DisplayController.isTransientTaskbar(
            mConfig.context
        )
    )
    val mDotRendererHotseat: OplusDotRenderer = OplusDotRenderer(mConfig.context, true)

    val mSwitchStateRenderer: SwitchStateRenderer = SwitchStateRenderer(mConfig.context, iconSizePx)

    init {
        // Saves the icon size in dp, converted from px with the current density.
        LayoutSettingsHelper.saveIconSize(
            mConfig.deviceProfileContext, Utilities.dpiFromPx(
                iconSizePx, mConfig.metrics.densityDpi
            )
        )
        // Must run after iconTextSizePx is initialised, because a first simple-mode entry records
        // that value.
        updateIconTextSizePxForSuperPower()
        updateDrawablePaddingAndCell()
        if (!config.isSecondary) {
            // The UX icon size is saved only for the primary display.
            LayoutSettingsHelper.saveIconSizeForUX(mConfig.deviceProfileContext)
        }
    }

    /**
     * Allocates a new Paint on each call and returns descent minus ascent, rounded up. For
     * example, ascent -27.8 and descent 7.3 give 35.1, which becomes 36.
     */
    private fun calculateTextHeightIgnoreFontPadding(textSizePx: Float): Int {
        val tp = Paint()
        val fm = tp.apply { textSize = textSizePx }.fontMetrics
        return ceil((fm.descent - fm.ascent).toDouble()).toInt()
    }

    private fun getIconTitleFontCol(): String =
        if (mConfig.inv.textStyleBold) "sans-serif" else "sans-serif-medium"

    private fun updateDefaultTheme() {
        mIsDefaultTheme = LauncherIconConfig.getInstance().isDefaultTheme
    }

    private fun updateDrawablePadding() {
        iconDrawablePaddingPx = iconDrawablePaddingOriginalPx
        updateDrawablePaddingForPreview()
    }

    private fun updateDrawablePaddingForPreview() {
        iconDrawablePaddingPxForPreview = iconDrawablePaddingOriginalPxForPreview
    }

    /**
     * Uses the same secondary and primary branches as the iconSizePx initialiser.
     */
    private fun updateIconSizePx() {
        // Only the saved setting is refreshed; the cached iconSizePx stays unchanged.
        val iconSize =
            if (mConfig.isSecondary) SecondaryLauncherUtils.getSecondaryIconSize()
            else LauncherIconConfig.getInstance().calculateIconSizeByUxDesign()
        LayoutSettingsHelper.saveIconSize(
            mConfig.deviceProfileContext,
            Utilities.dpiFromPx(iconSize, mConfig.metrics.densityDpi)
        )
    }

    private fun updateIconSizeUx() {
        mIconSizeUx = LauncherIconConfig.getInstance().iconSizeUx
    }

    /**
     * Outside simple mode this does nothing. On the first simple-mode entry it stores the current
     * label size and marks the entry. On later entries it reads the stored size back, so the first
     * captured size persists.
     */
    private fun updateIconTextSizePxForSuperPower() {
        if (LauncherModeManager.getInstance().isInSimpleMode) {
            try {
                if (!SuperPowerSaveUtils.getSuperPowerFromSimpleModeFirstEnter(mConfig.deviceProfileContext)) {
                    mIconTextSizePxForSuperPower = iconTextSizePx
                    SuperPowerSaveUtils.setSuperPowerFromSimpleMode(
                        mConfig.deviceProfileContext,
                        true,
                        mIconTextSizePxForSuperPower
                    )
                } else {
                    mIconTextSizePxForSuperPower =
                        SuperPowerSaveUtils.getSuperPowerFromSimpleModeTextSize(mConfig.deviceProfileContext)
                }
            } catch (e: Exception) {
                // On failure the cached value keeps its previous contents.
                LogUtils.e(TAG, "exception : " + e)
            }
        }
    }

    // region ================================== for launcherPreviewSettings ==================================
    fun applyPreviewIconPaddingForLayoutPreview() {
        // The preview scale is refreshed first because the preview padding becomes 0 when that
        // scale is 0. The final copy overwrites the live padding until updateDrawablePadding
        // restores the original value.
        updatePreviewIconTextSizeScale()
        updatePreviewIconDrawablePaddingOriginalPx()
        updateDrawablePaddingForPreview()
        iconDrawablePaddingPx = iconDrawablePaddingPxForPreview
    }

    // endregion
    fun dump(prefix: String, writer: PrintWriter) {
        writer.apply {
            // Each value is printed through pxToDpStr with the given prefix.
            println(prefix + pxToDpStr("icon().getIconSizePx()", iconSizePx))
            println(prefix + pxToDpStr("icon().getIconTextSizePx", iconTextSizePx))
            println(prefix + pxToDpStr("icon().getIconDrawablePaddingPx()", iconDrawablePaddingPx))
        }
    }

    fun getIconTextHeightCol(col: Int = mConfig.numColumns): Int {
        // Outside check layout, the height is 0 when the live scale is 0. Inside check layout, the
        // height is 0 when the wordless desktop is opened. The scale check reads the field before
        // getIconTextSizeCol refreshes it.
        return when (WordlessDesktopHelper.isCheckLayout) {
            false -> {
                if (mIconTextSizeScale != 0F)
                    calculateTextHeightIgnoreFontPadding(getIconTextSizeCol(col).toFloat()) else 0
            }

            true -> {
                if (!WordlessDesktopHelper.isOpened)
                    calculateTextHeightIgnoreFontPadding(getIconTextSizeCol(col).toFloat()) else 0
            }
        }
    }

    fun getIconTextSizeBaseCol(col: Int = mConfig.numColumns): Int {
        // Example: iconTextSize[0] = 12.4 rounds to 12. With 5 columns on a non-fold device, the
        // result is 12 - 3 = 9.
        return Math.round(mConfig.inv.iconTextSize[0]) + (if (col == 5 && !AppFeatureUtils.isFoldScreen()) -ICON_TEXT_SIZE_OFFSET_5_COLS else 0)
    }

    fun getIconTextSizeCol(col: Int = mConfig.numColumns): Int {
        // This method refreshes the live scale, so calling it changes what isTextFreeMode reports.
        mIconTextSizeScale =
            FontManager.INSTANCE.get(mConfig.context).mTextSizeScale

        return if (AppFeatureUtils.isFoldScreen()) {
            val isCheckLayout = WordlessDesktopHelper.isCheckLayout
            // Check layout takes its position from WordlessDesktopHelper. Otherwise the font scale
            // position is shifted down by one to form an index.
            val mTextSizePos = if(isCheckLayout) WordlessDesktopHelper.getTextSizePos() else (FontManager.INSTANCE.get(mConfig.context).mTextScalePos).minus(1)
            // Clamps the index into the array's bounds. For example, a position of 0 gives -1,
            // which becomes 0. A position of 9 with 6 entries gives 8, which becomes 5.
            val pos1 =
                if (mTextSizePos < 0) 0 else if (mTextSizePos > mIconTextSizesFoldScreen.size - 1) mIconTextSizesFoldScreen.size - 1 else mTextSizePos
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG,
                    "getIconTextSizeCol, isFoldScreen = " + AppFeatureUtils.isFoldScreen() + ", mIconTextSizeScale = " + mIconTextSizeScale + ", " +
                            "mTextScalePos = " + FontManager.INSTANCE.get(mConfig.context).mTextScalePos + ", pos = " + pos1
                )
            }
            // In check layout the array entry is used even when the scale is 0.
            return if (isCheckLayout) {
                if (col == 5)
                    mIconTextSizesFoldScreenCol5[pos1]
                else
                    mIconTextSizesFoldScreen[pos1]
            } else {
                // A scale of 0 falls back to the base size. Otherwise the 5-column array or the
                // general fold array is chosen.
                if (mIconTextSizeScale == 0F || pos1 == -1) getIconTextSizeBaseCol(col) else if (col == 5) mIconTextSizesFoldScreenCol5[pos1] else mIconTextSizesFoldScreen[pos1]
            }
        } else {
            // Check layout applies the wordless-desktop font scale only while it is closed; while
            // it is open the base size is kept.
            if (WordlessDesktopHelper.isCheckLayout) {
                (getIconTextSizeBaseCol(col) * (
                        if (!WordlessDesktopHelper.isOpened) {
                            WordlessDesktopHelper.curFontScale
                        } else 1f)).toInt()
            } else
                return (getIconTextSizeBaseCol(col) * (if (mIconTextSizeScale != 0F) mIconTextSizeScale else 1F)).toInt()

        }
    }

    fun getIconTextSizeIgnoreCheckLayout(
        col: Int = mConfig.numColumns
    ): Int {
        // The fold branch uses the same clamping as getIconTextSizeCol, ignoring the check-layout
        // position. It reads mIconTextSizeScale without refreshing it.
        return if (AppFeatureUtils.isFoldScreen()) {
            val pos1 =
                (FontManager.INSTANCE.get(mConfig.context).mTextScalePos).minus(1)
            val pos2 = if (pos1 < 0) 0 else if (pos1 > mIconTextSizesFoldScreen.size - 1) mIconTextSizesFoldScreen.size - 1 else pos1
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG,
                    "getIconTextSizeIgnoreCheckLayout, isFoldScreen = " + AppFeatureUtils.isFoldScreen() + ", mIconTextSizeScale = " + mIconTextSizeScale + ", " +
                            "mTextScalePos = " + FontManager.INSTANCE.get(mConfig.context).mTextScalePos + ", pos = " + pos2
                )
            }
            if (mIconTextSizeScale == 0F || pos2 == -1) getIconTextSizeBaseCol(col) else if (col == 5) mIconTextSizesFoldScreenCol5[pos2] else mIconTextSizesFoldScreen[pos2]
        } else {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(
                    TAG,
                    "getIconTextSizeIgnoreCheckLayout, mIconTextSizeScaleForPreview:$mIconTextSizeScaleForPreview"
                )
            }
            // The non-fold branch scales by the preview scale instead of the live scale.
            return (getIconTextSizeBaseCol(col) * (if (mIconTextSizeScaleForPreview != 0F) mIconTextSizeScaleForPreview else 1F)).toInt()
        }
    }

    /**
     * Returns the stored array itself, so any change a caller makes to it changes this object's
     * table.
     */
    fun getIconTextSizes(): IntArray {
        if (AppFeatureUtils.isFoldScreen()) {
            if (mConfig.numColumns == 5) {
                return mIconTextSizesFoldScreenCol5
            }
            return mIconTextSizesFoldScreen
        }
        return mIconTextSizes
    }

    fun getIconTitleColorCol(): Int {
        // A non-default theme text colour uses the default main-menu colour. Only the default
        // setting switches to the bright-wallpaper colour, and only when the workspace wallpaper
        // is bright.
        if (!OplusUIEngine.isThemeTextColorDefault()) {
            return mConfig.res.getColor(R.color.oplus_launcher_mainmenu_default_text_color, null)


        } else {
            if (WallpaperResolver.isWorkspaceWpBright()) {
                return mConfig.res.getColor(R.color.oplus_launcher_text_color_bright_wallpaper, null)
            } else {
                return mConfig.res.getColor(R.color.oplus_launcher_mainmenu_default_text_color, null)
            }
        }
    }

    fun isTextFreeMode(): Boolean {
        return mIconTextSizeScale == 0F
    }

    fun isTextFreeModeForPreview(): Boolean {
        return mIconTextSizeScaleForPreview == 0F
    }

    /**
     * Computes nothing; it only logs the current metrics when debug logging is on.
     */
    fun updateDrawablePaddingAndCell() {
        val vIsVertical = mConfig.isVerticalBarLayout
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "updateIconSize, vertical = " + vIsVertical + ", mul = " + mConfig.isMultiWindowMode + ", size = " + iconSizePx + ", wIPTPx = " + mWorkspaceIconPaddingTopPx + ", " +
                        "aWPx = " + mConfig.availableWidthPx + ", aHPx = " + mConfig.availableHeightPx + ", textSize = " + iconTextSizePx + ", textSp:" + Arrays.toString(
                    mConfig.inv.iconTextSize
                ) +
                        ", inv.wo = " + mConfig.inv.mAdjustPaddingBottomForEnterMultiMode + ", metrics:" + mConfig.info.metrics + ", inv.iconTextHeightDp = " + mConfig.inv.iconTextHeightDp + ", mIconTextHeight = " + mIconTextHeight
            )
        }
    }

    /**
     * Resetting the padding here discards any preview padding copied into the live value.
     */
    fun updateIconSize() {
        updateIconSizePx()
        updateIconSizeUx()
        updateDefaultTheme()
        updateDrawablePadding()
        updateIconTitleColor()
    }

    fun updateIconTextHeight(
        col: Int = mConfig.numColumns,
        isNoText: Boolean
    ) {
        // Writes only the preview height; the live mIconTextHeight is a val and stays as built. In
        // check layout, isNoText also forces the height to 0.
        mIconTextHeightForPreview = when (WordlessDesktopHelper.isCheckLayout) {
            false -> {
                if (mIconTextSizeScale != 0F) {
                    calculateTextHeightIgnoreFontPadding(getIconTextSizeCol(col).toFloat())
                } else 0
            }

            true -> {
                if (!WordlessDesktopHelper.isOpened && !isNoText){
                    calculateTextHeightIgnoreFontPadding(getIconTextSizeCol(col).toFloat())
                } else {
                    0
                }
            }
        }
    }

    fun updateIconTextSize() {
        // Recomputes the live label size, which also refreshes the live scale; the simple-mode
        // size is resolved afterwards.
        iconTextSizePx = getIconTextSizeCol()
        updateIconTextSizePxForSuperPower()
    }

    fun updateIconTextSizeScale() {
        // The live scale comes from mTextSizeScale; the preview scale is then read from
        // mPreviewTextSizeScale.
        mIconTextSizeScale = FontManager.INSTANCE.get(mConfig.context).mTextSizeScale
        updatePreviewIconTextSizeScale()
    }

    fun updateIconTitleColor() {
        iconTitleColor = getIconTitleColorCol()
    }

    fun updatePreviewIconDrawablePaddingOriginalPx() {
        // Depends on mIconTextSizeScaleForPreview, so call updatePreviewIconTextSizeScale first
        // for the scale to be current.
        iconDrawablePaddingOriginalPxForPreview =
            if (mIconTextSizeScaleForPreview == 0F) 0 else if (mConfig.isVerticalBarLayout) mConfig.inv.landscapeIconDrawablePaddingPx.toInt()
            else mConfig.inv.iconDrawablePaddingPx.toInt()
    }

    fun updatePreviewIconTextSizeScale() {
        mIconTextSizeScaleForPreview =
            FontManager.INSTANCE.get(mConfig.context).mPreviewTextSizeScale
    }
}
