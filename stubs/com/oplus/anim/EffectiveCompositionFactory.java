// Stand-in for the phone maker's animation SDK (com.oplus.anim), which plays the same json animations as
// Lottie; here backed by Lottie. Parses animations (cached by resource).
package com.oplus.anim;

import android.content.Context;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;

public class EffectiveCompositionFactory {
    private EffectiveCompositionFactory() {
    }

    /** Parses the raw json resource on the calling thread. */
    public static EffectiveAnimationResult<EffectiveAnimationComposition> fromRawResSync(
            Context context, int rawRes) {
        LottieResult<com.airbnb.lottie.LottieComposition> result =
                LottieCompositionFactory.fromRawResSync(context, rawRes);
        if (result.getValue() != null) {
            return new EffectiveAnimationResult<>(
                    new EffectiveAnimationComposition(result.getValue()));
        }
        return new EffectiveAnimationResult<>(result.getException());
    }

    public static void clearCache(Context context) {
        LottieCompositionFactory.clearCache(context);
    }
}
