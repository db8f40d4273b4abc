package com.android.launcher3.views;

import android.graphics.drawable.Drawable;

/** The result of loading the icon of a floating icon view in the background. */
public final class IconLoadResult {
    public Drawable drawable;
    public Drawable badge;
    public int btvDrawablePadding;
    public boolean isIconLoaded;
    public Runnable onIconLoaded;
    public boolean isThemed;
}
