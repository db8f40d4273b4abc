// Stand-in for the phone maker's adaptive icon extension: a plain AdaptiveIconDrawable carries no
// scale of its own, so the foreground takes the platform's share of the icon (the part inside the
// extra insets on both sides).
package com.oplus.graphics.drawable;

import android.graphics.drawable.AdaptiveIconDrawable;

public class OplusAdaptiveIconDrawable {

    public static float getForegroundScalePercent(AdaptiveIconDrawable drawable) {
        return 1f / (1f + 2f * AdaptiveIconDrawable.getExtraInsetFraction());
    }
}
