// Stand-in for the phone maker's animation SDK (com.oplus.anim), which plays the same json animations as
// Lottie; here backed by Lottie. A parsed animation.
package com.oplus.anim;

import com.airbnb.lottie.LottieComposition;

public class EffectiveAnimationComposition {
    private final LottieComposition mComposition;

    public EffectiveAnimationComposition(LottieComposition composition) {
        mComposition = composition;
    }

    public LottieComposition getLottieComposition() {
        return mComposition;
    }
}
