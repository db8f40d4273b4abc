/*
 * Turns a wallpaper bitmap or a single ARGB color into a ColorMasterData palette of UI colors.
 * Both public entry points build DynamicColorsOptions around a content-based seed color. They then
 * build the DynamicScheme subclass for the requested MaterialStyle, passing the dark flag and the
 * system contrast. getColorGroup reads roles from MaterialDynamicColors and applies fixed alphas
 * or HSL overrides to them. A bitmap whose pixel area is above the budget is downscaled first, and
 * the scaled copy is recycled right after the options are built, so the options must not need that
 * bitmap later. No state is kept between calls.
 */
package com.oplus.materialsdk.uxcolor.color

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.Size
import com.oplus.materialsdk.uxcolor.UxColorHelper
import com.oplus.materialsdk.uxcolor.color.data.ColorMasterData
import com.oplus.materialsdk.uxcolor.color.utilities.DynamicScheme
import com.oplus.materialsdk.uxcolor.color.utilities.Hct
import com.oplus.materialsdk.uxcolor.color.utilities.MaterialDynamicColors
import com.oplus.materialsdk.uxcolor.color.utilities.SchemeContent
import com.oplus.materialsdk.uxcolor.color.utilities.SchemeExpressive
import com.oplus.materialsdk.uxcolor.color.utilities.SchemeFidelity
import com.oplus.materialsdk.uxcolor.color.utilities.SchemeFruitSalad
import com.oplus.materialsdk.uxcolor.color.utilities.SchemeMonochrome
import com.oplus.materialsdk.uxcolor.color.utilities.SchemeNeutral
import com.oplus.materialsdk.uxcolor.color.utilities.SchemeRainbow
import com.oplus.materialsdk.uxcolor.color.utilities.SchemeTonalSpot
import com.oplus.materialsdk.uxcolor.color.utilities.SchemeVibrant
import kotlin.math.sqrt
import util.MathUtils2

const val TAG = "Material3ColorManager"

/**
 * Turns an alpha fraction into a 0..255 channel value; the product is truncated, so 0.54 becomes
 * 137 (137.7 truncated).
 */
const val CONST_255 = 255f
const val MAX_BITMAP_SIZE = 112
/**
 * Pixel budget for seed extraction: 112 × 112 = 12544 pixels.
 */
const val MAX_WALLPAPER_EXTRACTION_AREA = MAX_BITMAP_SIZE * MAX_BITMAP_SIZE
const val COLOR_ALPHA_100 = 1.0f
const val COLOR_ALPHA_90 = 0.90f
const val COLOR_ALPHA_54 = 0.54f
const val COLOR_ALPHA_40 = 0.40f
const val COLOR_ALPHA_26 = 0.26f
const val COLOR_ALPHA_8 = 0.08f
/**
 * Saturation forced by setColorSL; the two lightness values below are used for dark (0.55) and
 * light (0.35).
 */
const val COLOR_ACCENT_S = 0.95f
const val COLOR_ACCENT_L_55 = 0.55f
const val COLOR_ACCENT_L_35 = 0.35f
/**
 * One slot each for the hue, saturation and lightness written by colorToHsl.
 */
const val ARRAY_SL_SIZE = 3

class Material3ColorManager {
    /**
     * Single-method hook deciding, for an activity and a theme value, whether dynamic colors
     * should be applied; as a fun interface it accepts a lambda.
     */
    fun interface Precondition {
        fun shouldApplyDynamicColors(activity: Activity, theme: Int): Boolean
    }

    /**
     * Single-method callback given the activity; as a fun interface it accepts a lambda.
     */
    fun interface OnAppliedCallback {
        fun onApplied(activity: Activity)
    }

    /**
     * Calculates the optimal size to keep the bitmap within the pixel budget.
     */
    private fun calculateOptimalSize(width: Int, height: Int): Size {
        val originalArea = width * height
        // Scaling both sides by the square root of the area ratio keeps the aspect ratio and lands
        // the area at the budget; 1080×2400 (2,592,000 px) gives a scale of about 0.0696, so
        // 75×166.
        val scale = if (originalArea > MAX_WALLPAPER_EXTRACTION_AREA) {
            sqrt(MAX_WALLPAPER_EXTRACTION_AREA.toDouble() / originalArea)
        } else {
            1.0
        }
        // toInt truncates, so the scaled area never rises above the budget.
        var newWidth = (width * scale).toInt()
        var newHeight = (height * scale).toInt()
        // Very thin images can round a side to zero, e.g. 20000×1 scales by about 0.79 and the
        // height becomes 0. createScaledBitmap rejects non-positive sizes, so each side is clamped
        // to 1.
        if (newWidth == 0) newWidth = 1
        if (newHeight == 0) newHeight = 1
        return Size(newWidth, newHeight)
    }

    /**
     * Maps scheme roles to palette fields. The primary role feeds the scrim, primary, axis icon,
     * toast background and second edge light. onPrimaryContainer is used at alphas 90/54/40/26/8
     * percent for header, title and toast description, subtitle, disabled and divider.
     * secondaryContainer and inversePrimary are used opaque. isDark affects only the two fields
     * passed through setColorSL.
     */
    private fun getColorGroup(schemeExpressive: DynamicScheme, isDark: Boolean): ColorMasterData {
        val colors = MaterialDynamicColors()
        return ColorMasterData(
            scrimColor = setColorSL(colors.primary().getArgb(schemeExpressive), isDark),
            primaryColor = setAlpha(colors.primary().getArgb(schemeExpressive), COLOR_ALPHA_100),
            headerColor = setAlpha(
                colors.onPrimaryContainer().getArgb(schemeExpressive),
                COLOR_ALPHA_90
            ),
            titleColor = setAlpha(
                colors.onPrimaryContainer().getArgb(schemeExpressive),
                COLOR_ALPHA_54
            ),
            subtitleColor = setAlpha(
                colors.onPrimaryContainer().getArgb(schemeExpressive),
                COLOR_ALPHA_40
            ),
            disabledColor = setAlpha(
                colors.onPrimaryContainer().getArgb(schemeExpressive),
                COLOR_ALPHA_26
            ),
            dividerColor = setAlpha(
                colors.onPrimaryContainer().getArgb(schemeExpressive),
                COLOR_ALPHA_8
            ),
            iconColorControl = setAlpha(
                colors.inversePrimary().getArgb(schemeExpressive),
                COLOR_ALPHA_100
            ),
            iconColorForAxisApp = setAlpha(
                colors.primary().getArgb(schemeExpressive),
                COLOR_ALPHA_100
            ),
            textColorForAxisApp = setAlpha(
                colors.secondaryContainer().getArgb(schemeExpressive),
                COLOR_ALPHA_100
            ),
            edgeLightColor1ForAxisApp = setAlpha(
                colors.secondaryContainer().getArgb(schemeExpressive),
                COLOR_ALPHA_100
            ),
            edgeLightColor2ForAxisApp = setColorSL(
                colors.primary().getArgb(schemeExpressive),
                isDark
            ),
            toastBackgroundColor = setAlpha(
                colors.primary().getArgb(schemeExpressive),
                COLOR_ALPHA_100
            ),
            toastDescColor = setAlpha(
                colors.onPrimaryContainer().getArgb(schemeExpressive),
                COLOR_ALPHA_54
            ),
            swipeBackSheetIconColor= setAlpha(
                colors.secondaryContainer().getArgb(schemeExpressive),
                COLOR_ALPHA_100
            ),
        )
    }

    /**
     * The same three arguments reach every branch and only the scheme class differs. Because the
     * when is the returned expression it must cover every MaterialStyle, so a new style needs a
     * new branch. A missing seed reaches the constructor as null through let.
     */
    private fun getDynamicSchemeStyle(
        style: MaterialStyle,
        isDark: Boolean,
        originalContext: Context,
        dynamicColorsOptions: DynamicColorsOptions
    ): DynamicScheme? {
        return when (style) {
            MaterialStyle.CONTENT -> {
                SchemeContent(
                    dynamicColorsOptions.contentBasedSeedColor?.let { it1 ->
                        Hct.fromInt(
                            it1
                        )
                    },
                    isDark,
                    getSystemContrast(originalContext).toDouble()
                )
            }
            MaterialStyle.EXPRESSIVE -> {
                SchemeExpressive(
                    dynamicColorsOptions.contentBasedSeedColor?.let { it1 ->
                        Hct.fromInt(
                            it1
                        )
                    },
                    isDark,
                    getSystemContrast(originalContext).toDouble()
                )
            }
            MaterialStyle.FIDELITY -> {
                SchemeFidelity(
                    dynamicColorsOptions.contentBasedSeedColor?.let { it1 ->
                        Hct.fromInt(
                            it1
                        )
                    },
                    isDark,
                    getSystemContrast(originalContext).toDouble()
                )
            }
            MaterialStyle.FRUIT_SALAD -> {
                SchemeFruitSalad(
                    dynamicColorsOptions.contentBasedSeedColor?.let { it1 ->
                        Hct.fromInt(
                            it1
                        )
                    },
                    isDark,
                    getSystemContrast(originalContext).toDouble()
                )
            }
            MaterialStyle.MONOCHROME -> {
                SchemeMonochrome(
                    dynamicColorsOptions.contentBasedSeedColor?.let { it1 ->
                        Hct.fromInt(
                            it1
                        )
                    },
                    isDark,
                    getSystemContrast(originalContext).toDouble()
                )
            }
            MaterialStyle.NEUTRAL -> {
                SchemeNeutral(
                    dynamicColorsOptions.contentBasedSeedColor?.let { it1 ->
                        Hct.fromInt(
                            it1
                        )
                    },
                    isDark,
                    getSystemContrast(originalContext).toDouble()
                )
            }
            MaterialStyle.RAINBOW -> {
                SchemeRainbow(
                    dynamicColorsOptions.contentBasedSeedColor?.let { it1 ->
                        Hct.fromInt(
                            it1
                        )
                    },
                    isDark,
                    getSystemContrast(originalContext).toDouble()
                )
            }
            MaterialStyle.TONAL_SPOT -> {
                SchemeTonalSpot(
                    dynamicColorsOptions.contentBasedSeedColor?.let { it1 ->
                        Hct.fromInt(
                            it1
                        )
                    },
                    isDark,
                    getSystemContrast(originalContext).toDouble()
                )
            }
            MaterialStyle.VIBRANT -> {
                SchemeVibrant(
                    dynamicColorsOptions.contentBasedSeedColor?.let { it1 ->
                        Hct.fromInt(
                            it1
                        )
                    },
                    isDark,
                    getSystemContrast(originalContext).toDouble()
                )
            }
        }
    }

    /**
     * getContrast exists only from API 34; older releases report 0, the standard contrast. On API
     * 34 and above the value lies between -1 and 1.
     */
    private fun getSystemContrast(context: Context): Float {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            0.0f
        } else uiModeManager.contrast
    }

    /**
     * Replaces the color's alpha with the fraction scaled to 0..255, e.g. COLOR_ALPHA_26 gives 66.
     */
    private fun setAlpha(colorInt: Int, alpha: Float): Int {
        return MathUtils2.withAlpha(
            colorInt,
            (alpha * CONST_255).toInt()
        )
    }

    /**
     * Keeps the first HSL component (hue) and overwrites saturation and lightness, so every
     * primary color becomes an equally saturated accent that is lighter on dark backgrounds.
     */
    private fun setColorSL(colorInt: Int, isDark: Boolean): Int {
        val colorSL = FloatArray(ARRAY_SL_SIZE)
        MathUtils2.colorToHsl(colorInt, colorSL)
        colorSL[1] = COLOR_ACCENT_S
        colorSL[2] = if (isDark) COLOR_ACCENT_L_55 else COLOR_ACCENT_L_35
        return MathUtils2.hslToColor(colorSL)
    }

    fun setBitmap(
        originalContext: Context,
        bitmap: Bitmap,
        isDark: Boolean,
        style: MaterialStyle
    ): ColorMasterData? {
        UxColorHelper.LogE(TAG, "setBitmap style = $style")
        // A bitmap exactly at the budget, such as 112×112, is used as is.
        val wallpaperArea = bitmap.width * bitmap.height
        val needsScaling = wallpaperArea > MAX_WALLPAPER_EXTRACTION_AREA
        val bitmapToExtractFrom = if (needsScaling) {
            val optimalSize = calculateOptimalSize(
                bitmap.width,
                bitmap.height
            )
            // filter = false samples the nearest pixel without smoothing.
            Bitmap.createScaledBitmap(
                bitmap,
                optimalSize.width,
                optimalSize.height,
                false
            )
        } else {
            bitmap
        }
        val dynamicColorsOptions = DynamicColorsOptions.Builder()
            .setContentBasedSource(bitmapToExtractFrom)
            .build()
        // Only the scaled copy is recycled; when no scaling happened the variable is the caller's
        // bitmap, which must stay usable.
        if (needsScaling) {
            bitmapToExtractFrom.recycle()
        }
        // Logs the extracted seed in hex, or "null" when none was found.
        UxColorHelper.LogE(
            TAG,
            "setBitmap seed = ${dynamicColorsOptions.contentBasedSeedColor?.let {
                Integer.toHexString(
                    it
                )
            }} "
        )
        val generatedGroupBitmap = getDynamicSchemeStyle(
            style,
            isDark,
            originalContext,
            dynamicColorsOptions
        )
        // A null scheme gives a null result instead of a palette.
        return generatedGroupBitmap?.let { getColorGroup(it, isDark) }
    }

    /**
     * Same path as setBitmap with one color as the seed, so there is no scaling or recycling.
     */
    fun setColorInt(
        originalContext: Context,
        colorInt: Int,
        isDark: Boolean,
        style: MaterialStyle
    ): ColorMasterData? {
        val dynamicColorsOptions = DynamicColorsOptions.Builder()
            .setContentBasedSource(
                colorInt
            )
            .build()
        UxColorHelper.LogE(
            TAG,
            "setColorInt seed = ${dynamicColorsOptions.contentBasedSeedColor?.let {
                Integer.toHexString(
                    it
                )
            }} "
        )
        val generatedGroupColorInt = getDynamicSchemeStyle(
            style,
            isDark,
            originalContext,
            dynamicColorsOptions
        )

        // A null scheme gives a null result instead of a palette.
        return generatedGroupColorInt?.let { getColorGroup(it, isDark) }
    }
}
