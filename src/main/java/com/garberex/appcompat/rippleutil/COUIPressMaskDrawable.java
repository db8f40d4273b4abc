package com.garberex.appcompat.rippleutil;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.garberex.appcompat.roundRect.COUIRoundDrawable;

/**
 * Mask drawable that limits the press ripple to a rounded rectangle with the given corner radius.
 */
public class COUIPressMaskDrawable extends COUIRoundDrawable {

    /**
     * Copied into the state on each draw; the path only shows a new value after a bounds change or
     * invalidateSelf.
     */
    public int cornerRadius;

    @Override
    public final void draw(@NonNull Canvas canvas) {
        setCornerRadius(cornerRadius);
        super.draw(canvas);
    }
}
