// Stand-in for the phone maker's UI widget library (not served): a pressed-state ripple clipped
// to a round rect.
package com.garberex.appcompat.state;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

public class COUIMaskRippleDrawable extends RippleDrawable {
    private static final int RIPPLE_COLOR = 0x1F000000;
    private final GradientDrawable mMask;

    public COUIMaskRippleDrawable(Context context) {
        this(new GradientDrawable());
    }

    private COUIMaskRippleDrawable(GradientDrawable mask) {
        super(ColorStateList.valueOf(RIPPLE_COLOR), null, mask);
        mMask = mask;
        mMask.setColor(Color.WHITE);
    }

    public void setCornerRadius(float radius) {
        mMask.setCornerRadius(radius);
    }
}
