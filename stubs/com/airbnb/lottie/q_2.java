// A helper in the animation library's package that the launcher calls by its short name.
package com.airbnb.lottie;

import android.content.Context;

public class q_2 {

    /** Drops the cached animations, which were built for the old density and font scale. */
    public static void b(Context context) {
        LottieCompositionFactory.clearCache(context);
    }
}
