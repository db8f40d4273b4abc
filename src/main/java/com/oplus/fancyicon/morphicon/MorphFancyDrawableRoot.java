/*
 * Builds the root for morph icons: it holds a FancyIconFormat, makes every drawable it creates a
 * MorphIconFancyDrawable with that format, and adds the format's fields to its string form.
 */
package com.oplus.fancyicon.morphicon;

import android.content.Context;

import com.oplus.fancyicon.BaseRendererController;
import com.oplus.fancyicon.content.res.ResourceLoader;
import com.oplus.fancyicon.fancydrawable.FancyDrawableRoot;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;

public class MorphFancyDrawableRoot extends FancyDrawableRoot {
    /**
     * The constructor does not null-check this format, and toString skips it when it is null.
     */
    private final FancyIconFormat mIconFormat;

    public MorphFancyDrawableRoot(Context context, ResourceLoader resourceLoader, FancyIconFormat fancyIconFormat) {
        super(context, resourceLoader);
        this.mIconFormat = fancyIconFormat;
    }

    public FancyIconFormat getIconFormat() {
        return this.mIconFormat;
    }

    @Override
    public IconFancyDrawable onCreateFancyDrawable(Context context, BaseRendererController baseRendererController, int width, int height) {
        // Passes the requested width and height through unchanged, together with the stored
        // format.
        return new MorphIconFancyDrawable(context, baseRendererController, width, height, this.mIconFormat);
    }

    @Override
    public String toString() {
        // Appends to the parent's text; span 4x2, for example, adds " | IconFormat: span=4x2",
        // followed by type, scaleType and the icon's width x height.
        StringBuilder builder = new StringBuilder(super.toString());
        FancyIconFormat fancyIconFormat = this.mIconFormat;
        if (fancyIconFormat != null) {
            builder.append(" | IconFormat: span=");
            builder.append(fancyIconFormat.getSpanX());
            builder.append("x");
            builder.append(fancyIconFormat.getSpanY());
            builder.append(", type=");
            builder.append(fancyIconFormat.getIconType());
            builder.append(", scaleType=");
            builder.append(fancyIconFormat.getScaleType());
            builder.append(", size=");
            builder.append(fancyIconFormat.getIconWidth());
            builder.append("x");
            builder.append(fancyIconFormat.getIconHeight());
        }
        return builder.toString();
    }
}
