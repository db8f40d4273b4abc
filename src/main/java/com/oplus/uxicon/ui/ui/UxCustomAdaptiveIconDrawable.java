/*
 * Adds no behaviour to AdaptiveIconDrawable; it only gives these icons a type of their own that an
 * instanceof check can tell apart.
 */
package com.oplus.uxicon.ui.ui;

import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

/** An icon the themed loader built: a background and a foreground layer in the icon shape. */
public class UxCustomAdaptiveIconDrawable extends AdaptiveIconDrawable {
    public UxCustomAdaptiveIconDrawable(Drawable backgroundDrawable, Drawable foregroundDrawable) {
        super(backgroundDrawable, foregroundDrawable);
    }
}
