// Stand-in for the phone maker's UI widget library (not served): caps how far the font scale
// enlarges text, by level (1 to 5).
package com.garberex.appcompat.textutil;

import android.util.TypedValue;
import android.widget.TextView;

public class COUIChangeTextUtil {
    private static final float[] MAX_SCALES = {1.0f, 1.1f, 1.15f, 1.25f, 1.45f};

    /** Caps the text view's size at the given level of the current font scale. */
    public static void b(TextView textView, int level) {
        float scale = textView.getResources().getConfiguration().fontScale;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, d(textView.getTextSize(), scale, level));
    }

    /** The size that text of the given scaled size takes when the scale is capped at level. */
    public static float d(float size, float scale, int level) {
        if (scale <= 0f) {
            return size;
        }
        float max = MAX_SCALES[Math.max(0, Math.min(level, MAX_SCALES.length) - 1)];
        return scale > max ? size / scale * max : size;
    }

    public static float getSuitableFontSize(float size, float scale, int level) {
        return d(size, scale, level);
    }

    public static float getSuitableTextSize(float size, float scale, int level) {
        return d(size, scale, level);
    }
}
