package com.android.launcher3.dragndrop;

import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

/** An AdaptiveIconDrawable that draws a folder's preview, used when dragging a folder. */
public class FolderAdaptiveIcon extends AdaptiveIconDrawable {

    protected FolderAdaptiveIcon(Drawable bg, Drawable fg) {
        super(bg, fg);
    }
}
