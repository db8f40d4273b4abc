// Stand-in for the phone maker's UI library: its plain easing curve, here the standard ease
// cubic Bezier.
package com.garberex.appcompat.animation;

import android.view.animation.PathInterpolator;

public class COUIEaseInterpolator extends PathInterpolator {
    public COUIEaseInterpolator() {
        super(0.25f, 0.1f, 0.25f, 1f);
    }
}
