/*
 * Derives theme colors from a wallpaper using the platform's WallpaperColors extraction and HSL
 * adjustments through MathUtils2. The brand-id path takes the primary, secondary and tertiary
 * colors and keeps strongly saturated ones with clamped lightness. It swaps black, white,
 * near-transparent or very dark ones for a brand or gray fallback, orders the rest by saturation,
 * then pads the list to five by turning the first color's hue in 10 degree steps. Other entry
 * points return one color remapped through resource hue tables, three shades of the primary color,
 * or the primary color passed to Material3ColorManager. Most helpers write into a caller-owned
 * float[3] HSL scratch array, so call order matters.
 */
package com.oplus.materialsdk.uxcolor;

import android.app.WallpaperColors;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.oplus.materialsdk.R;
import com.oplus.materialsdk.uxcolor.color.Material3ColorManager;
import com.oplus.materialsdk.uxcolor.color.MaterialStyle;
import com.oplus.materialsdk.uxcolor.color.data.ColorMasterData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.MathUtils2;

public class UxWallpaperColors {
    /**
     * isSpecialColor compares alpha against the same 40 written as a literal, so both must change
     * together.
     */
    private static final int ALPHA_THRESHOLD = 40;
    /**
     * Fallback used by checkWithBrandColor when no brand substitution is asked for. Its saturation
     * is 0, so it sorts last among low-saturation colors.
     */
    private static final int COLOR_MIDDLE_GRAY = Color.parseColor("#808080");
    private static final int DEFAULT_COLOR_BRAND_O = Color.parseColor("#FF39Bf56");
    private static final int DEFAULT_COLOR_BRAND_P = Color.parseColor("#FF2144BF");
    private static final int DEFAULT_COLOR_BRAND_R = Color.parseColor("#FF347CFF");
    private static final int HSL_SIZE = 3;
    private static final int HUE_ADJUSTED_30 = 30;
    private static final float HUE_ANGLE = 10.0f;
    private static final float HUE_MAX = 360.0f;
    private static final float LIGHTNESS_BLACK_THRESHOLD = 0.05f;
    private static final float LIGHTNESS_DESC = 0.1f;
    private static final float LIGHTNESS_FOR_LOW_SATURATION = 0.6f;
    private static final float LIGHTNESS_MAX = 0.9f;
    private static final float LIGHTNESS_MIN = 0.3f;
    private static final float LIGHTNESS_THRESHOLD_55 = 0.55f;
    private static final float LIGHTNESS_THRESHOLD_75 = 0.75f;
    private static final int PURE_BLACK_COLOR = Color.parseColor("#FF000000");
    private static final int PURE_WHITE_COLOR = Color.parseColor("#FFFFFFFF");
    private static final float SATURATION_FOR_THEME_GREEN = 0.8f;
    private static final float SATURATION_THRESHOLD = 0.1f;
    private static final String TAG = "UxWallpaperColors";
    private static final int TARGET_COLOR_COUNT = 5;

    /**
     * Arguments are swapped so larger saturation comes first, e.g. 0.5 sorts before 0.2.
     */
    private static int compareSaturationDescending(Pair<Float, Integer> pair1, Pair<Float, Integer> pair2) {
        return pair2.first.compareTo(pair1.first);
    }

    /**
     * Matches exact opaque black or white, or any color with alpha at most 40 out of 255.
     */
    private static boolean isSpecialColor(int color) {
        return color == PURE_BLACK_COLOR || color == PURE_WHITE_COLOR || Color.alpha(color) <= 40;
    }

    /**
     * Fills HSL with the color's values as a side effect, which getTargetColors relies on before
     * calling isHSLModified.
     */
    private static boolean isSaturationSatisfy(int color, float[] HSL) {
        MathUtils2.colorToHsl(color, HSL);
        return HSL[1] >= SATURATION_FOR_THEME_GREEN;
    }

    /**
     * Adjusts only lightness in place and reports whether it changed. With saturation below 0.1,
     * lightness outside 0.3..0.9 becomes 0.6, e.g. 0.95 to 0.6. Otherwise lightness under 0.3
     * rises to 0.3 and lightness over 0.9 drops by 0.1, e.g. 0.95 to 0.85.
     */
    private static boolean isHSLModified(float[] HSL) {
        if (HSL[1] < SATURATION_THRESHOLD) {
            float lightness = HSL[2];
            if (lightness < LIGHTNESS_MIN || lightness > LIGHTNESS_MAX) {
                HSL[2] = LIGHTNESS_FOR_LOW_SATURATION;
                return true;
            }
        } else {
            float lightness = HSL[2];
            if (lightness < LIGHTNESS_MIN) {
                HSL[2] = LIGHTNESS_MIN;
                return true;
            } else if (lightness > LIGHTNESS_MAX) {
                HSL[2] = lightness - 0.1f;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index just before the first bound that is at or above hue, never below 0, and
     * returns 0 when hue exceeds every bound. With bounds {0, 30, 60}: hue 45 stops at index 2 and
     * returns 1, hue 10 returns 0, and hue 0 returns 0.
     */
    private static int getAdjustedHueAndLightnessIndex(float hue, int[] hueRanges) {
        for (int i = 0; i < hueRanges.length; i++) {
            if (hue <= ((float) hueRanges[i])) {
                return i - 1 >= 0 ? i - 1 : 0;
            }
        }
        return 0;
    }

    /**
     * brandId 1 and 2 select their own defaults, and any other value selects the remaining one.
     */
    private static int getBrandColor(int brandId) {
        if (brandId == 1) {
            return DEFAULT_COLOR_BRAND_R;
        }
        if (brandId != 2) {
            return DEFAULT_COLOR_BRAND_O;
        }
        return DEFAULT_COLOR_BRAND_P;
    }

    /**
     * Returns the color or a fallback and leaves HSL describing what it returns. The fallback is
     * the brand color when isModifySaturation is set and middle gray otherwise. It is used for
     * special colors, for lightness at or below 0.05, and, only when isModifySaturation is set,
     * for saturation exactly 0. Colors that pass get their lightness clamped through
     * isHSLModified.
     */
    private static int checkWithBrandColor(int color, float[] HSL, int brandId, boolean isModifySaturation) {
        int mBrandColor = COLOR_MIDDLE_GRAY;
        if (isModifySaturation) {
            mBrandColor = getBrandColor(brandId);
        }
        if (!isSpecialColor(color)) {
            MathUtils2.colorToHsl(color, HSL);
            if (HSL[2] > LIGHTNESS_BLACK_THRESHOLD && (HSL[1] != 0.0f || !isModifySaturation)) {
                if (isHSLModified(HSL)) {
                    return MathUtils2.hslToColor(HSL);
                }
                return color;
            }
        }
        MathUtils2.colorToHsl(mBrandColor, HSL);
        return mBrandColor;
    }

    /**
     * With no secondary color the result is a single color with the brand fallback. Otherwise the
     * 2 or 3 extracted colors are split up. Those with saturation at least 0.8 are added first in
     * extraction order after the lightness clamp. The rest go through checkWithBrandColor with the
     * gray fallback and are appended sorted by saturation, so the list always holds 1 to 3 colors.
     */
    public static ArrayList<Integer> getTargetColors(WallpaperColors wallpaperColors, int brandId) {
        ArrayList<Integer> targetColors = new ArrayList<>();
        float[] HSL = new float[3];
        if (wallpaperColors.getSecondaryColor() == null) {
            targetColors.add(Integer.valueOf(checkWithBrandColor(wallpaperColors.getPrimaryColor().toArgb(), HSL, brandId, true)));
        } else {
            ArrayList<Integer> originColors = new ArrayList<>();
            int tempColor = wallpaperColors.getPrimaryColor().toArgb();
            originColors.add(Integer.valueOf(tempColor));
            int tempColor2 = wallpaperColors.getSecondaryColor().toArgb();
            originColors.add(Integer.valueOf(tempColor2));
            if (wallpaperColors.getTertiaryColor() != null) {
                originColors.add(Integer.valueOf(wallpaperColors.getTertiaryColor().toArgb()));
            }
            ArrayList<Pair<Float, Integer>> lowSaturationColors = new ArrayList<>();
            Iterator<Integer> it = originColors.iterator();
            while (it.hasNext()) {
                int color = it.next().intValue();
                if (isSaturationSatisfy(color, HSL)) {
                    if (isHSLModified(HSL)) {
                        targetColors.add(Integer.valueOf(MathUtils2.hslToColor(HSL)));
                    } else {
                        targetColors.add(Integer.valueOf(color));
                    }
                } else {
                    // the saturation is read after the check, which may replace HSL with the fallback color
                    int checkedColor = checkWithBrandColor(color, HSL, brandId, false);
                    // A gray fallback records saturation 0 here, so it sorts after every genuine
                    // low-saturation color.
                    lowSaturationColors.add(new Pair<>(Float.valueOf(HSL[1]), Integer.valueOf(checkedColor)));
                }
            }
            // List.sort is stable, so equal saturations keep their extraction order.
            lowSaturationColors.sort(UxWallpaperColors::compareSaturation);
            Iterator<Pair<Float, Integer>> it2 = lowSaturationColors.iterator();
            while (it2.hasNext()) {
                Pair<Float, Integer> pair = it2.next();
                targetColors.add(pair.second);
            }
        }
        return targetColors;
    }

    /**
     * Turns the hue by step with one wrap into 0..360, e.g. 355 + 20 becomes 15. It converts to a
     * color, then restores HSL[0] so the same array can take the next step.
     */
    private static int getColorWithHueStep(float[] HSL, float step) {
        float originHue = HSL[0];
        float targetHue = originHue + step;
        if (targetHue > HUE_MAX) {
            HSL[0] = targetHue - HUE_MAX;
        } else if (targetHue < 0.0f) {
            HSL[0] = targetHue + HUE_MAX;
        } else {
            HSL[0] = targetHue;
        }
        int color = MathUtils2.hslToColor(HSL);
        HSL[0] = originHue;
        return color;
    }

    /**
     * Needs a non-empty list and appends 5 - size colors derived from the first color's hue,
     * mutating and returning the same list. Tracing the branches: size 1 adds steps -1, -2, +1, +2
     * (times 10 degrees), size 2 adds -1, +1, +2, and size 3 adds +1, +2. With size 5 or more
     * nothing is added.
     */
    public static ArrayList<Integer> generateLeftoverColor(ArrayList<Integer> targetColors) {
        int startIndex;
        int colorCount = targetColors.size();
        float[] firstColorHsl = new float[3];
        MathUtils2.colorToHsl(targetColors.get(0).intValue(), firstColorHsl);
        int leftNum = 5 - colorCount;
        for (int i = 4 - colorCount; i >= 0; i--) {
            if (i > 1) {
                if (leftNum > 3) {
                    startIndex = i - 4;
                } else {
                    startIndex = 1 - i;
                }
            } else {
                startIndex = 2 - i;
            }
            targetColors.add(Integer.valueOf(getColorWithHueStep(firstColorHsl, startIndex * HUE_ANGLE)));
        }
        return targetColors;
    }

    /**
     * Public entry for the descending-saturation order, used as the method reference in
     * getTargetColors.
     */
    public static int compareSaturation(Pair<Float, Integer> firstPair, Pair<Float, Integer> nextPair) {
        return compareSaturationDescending(firstPair, nextPair);
    }

    /**
     * Pure white maps to black and pure black to white. Other colors, including low-alpha ones,
     * are remapped in HSL with saturation forced to 1.
     */
    public static Integer getWallpaperColor(Context context, Bitmap wallpaperBitmap) {
        Resources resources = context.getResources();
        WallpaperColors wallpaperColors = WallpaperColors.fromBitmap(wallpaperBitmap);
        float[] hslColors = new float[3];
        int originColor = wallpaperColors.getPrimaryColor().toArgb();
        if (isSpecialColor(originColor)) {
            if (originColor == PURE_WHITE_COLOR) {
                return Integer.valueOf(PURE_BLACK_COLOR);
            }
            if (originColor == PURE_BLACK_COLOR) {
                return Integer.valueOf(PURE_WHITE_COLOR);
            }
        }
        MathUtils2.colorToHsl(originColor, hslColors);
        float originHue = hslColors[0];
        float originLightness = hslColors[2];
        // Lightness outside 0.55..0.75 takes its hue from the hue_ranges tables and a fixed
        // lightness of 0.6. Inside that band the _two tables give the hue and lightness_values
        // gives a percentage, e.g. 65 becomes 0.65.
        if (originLightness > LIGHTNESS_THRESHOLD_75 || originLightness < LIGHTNESS_THRESHOLD_55) {
            int[] rangeToHue = resources.getIntArray(R.array.hue_ranges);
            int[] targetHue = resources.getIntArray(R.array.hue_ranges_values);
            int targetIndex = getAdjustedHueAndLightnessIndex(originHue, rangeToHue);
            // Only an empty value table fails this check, and then the extracted hue is kept.
            if (targetIndex < targetHue.length) {
                originHue = (float) targetHue[targetIndex];
            }
            originLightness = LIGHTNESS_FOR_LOW_SATURATION;
        } else {
            int[] rangeToHue2 = resources.getIntArray(R.array.hue_ranges_two);
            int[] targetHue2 = resources.getIntArray(R.array.hue_ranges_values_two);
            int[] lightnessValue = resources.getIntArray(R.array.lightness_values);
            int targetIndex2 = getAdjustedHueAndLightnessIndex(originHue, rangeToHue2);
            if (targetIndex2 < targetHue2.length) {
                originHue = (float) targetHue2[targetIndex2];
                originLightness = ((float) lightnessValue[targetIndex2]) * 0.01f;
            }
        }
        hslColors[0] = originHue;
        hslColors[1] = 1.0f;
        hslColors[2] = originLightness;
        return Integer.valueOf(MathUtils2.hslToColor(hslColors));
    }

    /**
     * Both overloads build a new Material3ColorManager on each call; this one first reduces the
     * bitmap to its extracted primary color.
     */
    public static ColorMasterData getMaterialColor(Context context, Bitmap wallpaperBitmap, Boolean decrisCache, MaterialStyle materialStyle) {
        int argb = WallpaperColors.fromBitmap(wallpaperBitmap).getPrimaryColor().toArgb();
        return new Material3ColorManager().setColorInt(context, argb, decrisCache, materialStyle);
    }

    public static ColorMasterData getMaterialColor(Context context, int argb, Boolean decrisCache, MaterialStyle materialStyle) {
        return new Material3ColorManager().setColorInt(context, argb, decrisCache, materialStyle);
    }

    /**
     * Five-color palette: selected extracted colors followed by hue-turned variants of the first
     * one.
     */
    public static ArrayList<Integer> getWallpaperColors(Bitmap wallpaperBitmap, int brandId) {
        WallpaperColors wallpaperColors = WallpaperColors.fromBitmap(wallpaperBitmap);
        return generateLeftoverColor(getTargetColors(wallpaperColors, brandId));
    }

    /**
     * Bitmap drawables reuse the bitmap path; any other drawable is analysed with
     * WallpaperColors.fromDrawable.
     */
    public static ArrayList<Integer> getWallpaperColors(Drawable drawable, int brandId) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return getWallpaperColors(bitmap, brandId);
        }
        WallpaperColors wallpaperColors = WallpaperColors.fromDrawable(drawable);
        return generateLeftoverColor(getTargetColors(wallpaperColors, brandId));
    }

    /**
     * Returns three shades of the primary color, changing only lightness, except that a hue below
     * 10 is first shifted up by 10. Special colors rise by 0.1 per shade, with white starting at
     * 0.8, so white gives 0.8, 0.9, 1.0 and black gives 0, 0.1, 0.2. Other colors give L, L+0.1,
     * L+0.2 when L is below 0.1, L-0.2, L-0.1, L when L is above 0.9, and otherwise L-0.1, L,
     * L+0.1, e.g. 0.5 gives 0.4, 0.5, 0.6.
     */
    public static ArrayList<Integer> getWallpaperColors(Bitmap wallpaperBitmap) {
        WallpaperColors wallpaperColors = WallpaperColors.fromBitmap(wallpaperBitmap);
        ArrayList<Integer> themeColors = new ArrayList<>();
        float[] hslColors = new float[3];
        int originColor = wallpaperColors.getPrimaryColor().toArgb();
        MathUtils2.colorToHsl(originColor, hslColors);
        if (isSpecialColor(originColor)) {
            if (originColor == PURE_WHITE_COLOR) {
                hslColors[2] = hslColors[2] - 0.2f;
            }
            for (int i = 0; i < 3; i++) {
                themeColors.add(Integer.valueOf(MathUtils2.hslToColor(hslColors)));
                hslColors[2] = hslColors[2] + 0.1f;
            }
        } else {
            float originHue = hslColors[0];
            if (originHue < 10.0f) {
                hslColors[0] = originHue + 10.0f;
            }
            float originLightness = hslColors[2];
            if (originLightness < 0.1f || originLightness > 0.9f) {
                if (originLightness < 0.1f) {
                    addTargetColor(hslColors, themeColors, 0.0f);
                    addTargetColor(hslColors, themeColors, 0.1f);
                    addTargetColor(hslColors, themeColors, 0.1f);
                } else if (originLightness > 0.9f) {
                    addTargetColor(hslColors, themeColors, -0.2f);
                    addTargetColor(hslColors, themeColors, 0.1f);
                    addTargetColor(hslColors, themeColors, 0.1f);
                }
            } else {
                addTargetColor(hslColors, themeColors, -0.1f);
                addTargetColor(hslColors, themeColors, 0.1f);
                addTargetColor(hslColors, themeColors, 0.1f);
            }
        }
        return themeColors;
    }

    /**
     * The lightness change stays in hslColors, so consecutive calls add up rather than each
     * starting from the original value.
     */
    private static void addTargetColor(float[] hslColors, List<Integer> themeColors, float descValue) {
        hslColors[2] = hslColors[2] + descValue;
        int color = MathUtils2.hslToColor(hslColors);
        themeColors.add(Integer.valueOf(color));
    }

    /**
     * True only when bit 0x40000 is set and the low 16 bits are not all zero, e.g. 0x40001 gives
     * true and 0x40000 gives false. Unlike the rest of the class, this is an instance method.
     */
    public boolean isGoogleColor(int oplusColor) {
        return (UxColorHelper.UXCOLOR_WALLPAPER_FLAG & oplusColor) == 262144 && (UxColorHelper.UXCOLOR_INDEX_FLAG & oplusColor) != 0;
    }
}
