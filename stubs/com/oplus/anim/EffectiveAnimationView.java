// Stands in for the phone maker's animation SDK view (com.oplus.anim), which plays the same
// json animations as Lottie; the stand-in is the Lottie view.
package com.oplus.anim;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class EffectiveAnimationView extends LottieAnimationView {

    public EffectiveAnimationView(Context context) {
        super(context);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setComposition(EffectiveAnimationComposition composition) {
        if (composition != null && composition.getLottieComposition() != null) {
            setComposition(composition.getLottieComposition());
        }
    }
}
