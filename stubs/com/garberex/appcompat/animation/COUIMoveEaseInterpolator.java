// Stand-in for the phone maker's UI library: its "move" easing curve, here a standard
// fast-out-slow-in cubic Bezier.
package com.garberex.appcompat.animation;

import android.view.animation.PathInterpolator;

public class COUIMoveEaseInterpolator extends PathInterpolator {
    public COUIMoveEaseInterpolator() {
        super(0.4f, 0f, 0.2f, 1f);
    }
}
