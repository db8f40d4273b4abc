/*
 * Builds plain fades, transparent to opaque and the reverse; duration and listeners are left to
 * the caller.
 */
package com.android.launcher.guide.side;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class SideSlipGesturesAnimationUtils {

    private static final float SCALE_0 = 0F;
    private static final float SCALE_1 = 1F;

    public static Animation createAlphaZoomInAnimation() {
        return new AlphaAnimation(SCALE_0, SCALE_1);
    }

    public static Animation createAlphaZoomOutAnimation() {
        return new AlphaAnimation(SCALE_1, SCALE_0);
    }
}
