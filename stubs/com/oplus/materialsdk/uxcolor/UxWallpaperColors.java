// Stand-in for the phone maker's material colour SDK class com.oplus.materialsdk.uxcolor.UxWallpaperColors
// (the copy in src/ stays out: its scheme generator is built against another version of ColorMasterData).
// Only the palette the mono icon colours read: tones of the seed's hue, darker on light backgrounds.
package com.oplus.materialsdk.uxcolor;

import android.content.Context;

import androidx.core.graphics.ColorUtils;

import com.oplus.materialsdk.uxcolor.color.MaterialStyle;
import com.oplus.materialsdk.uxcolor.color.data.ColorMasterData;

public class UxWallpaperColors {

    public static ColorMasterData getMaterialColor(Context context, int argb, Boolean isDark,
            MaterialStyle materialStyle) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(argb, hsl);
        boolean dark = Boolean.TRUE.equals(isDark);
        int hue = Math.round(hsl[0]);
        int primary = tone(hsl, dark ? 0.8f : 0.4f);
        int secondary = tone(hsl, dark ? 0.7f : 0.5f);
        int background = tone(hsl, dark ? 0.2f : 0.9f);
        return new ColorMasterData(argb, argb, primary, secondary, tone(hsl, 0.6f),
                tone(hsl, dark ? 0.5f : 0.7f), tone(hsl, dark ? 0.4f : 0.8f),
                tone(hsl, dark ? 0.3f : 0.85f), hue, (hue + 60) % 360, background,
                argb, primary, secondary, background);
    }

    /** The seed's hue and saturation at the given lightness. */
    private static int tone(float[] hsl, float lightness) {
        return ColorUtils.HSLToColor(new float[] {hsl[0], hsl[1], lightness});
    }
}
