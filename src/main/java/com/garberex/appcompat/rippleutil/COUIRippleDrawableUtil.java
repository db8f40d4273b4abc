/*
 * Static helpers that set a ripple background on a view. One wraps a mask ripple with a corner
 * radius inside a state-effect drawable, and the other installs the rounded press ripple. Both
 * replace whatever background the view had.
 */
package com.garberex.appcompat.rippleutil;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.garberex.appcompat.state.COUIMaskRippleDrawable;
import com.garberex.appcompat.state.COUIStateEffectDrawable;

public class COUIRippleDrawableUtil {

    /**
     * The state-effect drawable receives a one-element layer array holding only the ripple.
     */
    public static void applyMaskRipple(@NonNull ImageView imageView, int cornerSize){
        COUIMaskRippleDrawable rippleDrawable = new COUIMaskRippleDrawable(imageView.getContext());
        rippleDrawable.setCornerRadius(cornerSize);
        Drawable[] drawables = new Drawable[1];
        drawables[0] = rippleDrawable;
        COUIStateEffectDrawable stateEffectDrawable = new COUIStateEffectDrawable(drawables);
        imageView.setBackground(stateEffectDrawable);

        // Force-dark is turned off for the view, so the system does not recolour the ripple
        // background.
        imageView.setForceDarkAllowed(false);
    }

    public static void applyPressRipple(int cornerRadius, View view) {
        // A null view is ignored silently instead of throwing.
        if (view == null) {
            return;
        }
        view.setBackground(new COUIPressRippleDrawable(view.getContext(), cornerRadius));
    }

    /**
     * Delegates to applyPressRipple with the same arguments.
     */
    public static void b(int cornerRadius, View view) {
        applyPressRipple(cornerRadius, view);
    }
}
