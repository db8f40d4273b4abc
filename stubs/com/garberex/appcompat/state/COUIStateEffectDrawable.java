// Stand-in for the phone maker's UI widget library (not served): the state effect layers of a
// view's background.
package com.garberex.appcompat.state;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class COUIStateEffectDrawable extends LayerDrawable {
    public COUIStateEffectDrawable(Drawable[] layers) {
        super(layers);
    }
}
