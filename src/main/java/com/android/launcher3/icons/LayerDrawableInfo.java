/*
 * Wraps one drawable, stored as given, in a public field set by fromDrawable.
 */
package com.android.launcher3.icons;

import android.graphics.drawable.Drawable;

public class LayerDrawableInfo {
    public Drawable mLayerDrawable;

    public static LayerDrawableInfo fromDrawable(Drawable layerDrawable){
        LayerDrawableInfo info = new LayerDrawableInfo();
        info.mLayerDrawable = layerDrawable;
        return info;
    }
}
