/*
 * Root for a morph icon that holds its component name and FancyIconFormat. onCreateFancyDrawable
 * turns a controller and size into a MorphIconUniversalFancyDrawable that also receives the stored
 * name and format. toString adds a short summary of that format.
 */
package com.oplus.fancyicon.morphicon;

import android.content.ComponentName;
import android.content.Context;

import com.oplus.fancyicon.BaseRendererController;
import com.oplus.fancyicon.content.res.ResourceLoader;
import com.oplus.fancyicon.fancydrawable.FancyDrawableRoot;
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable;

/**
 * IconFancyDrawable 根
 * <p>
 * 创建 MorphIconUniversalFancyDrawable
 *
 */
public class MorphUniversalFancyDrawableRoot extends FancyDrawableRoot {
    private static final String TAG = "MorphUniversalFancyDrawableRoot";

    /** 组件名 */
    private final ComponentName mComponentName;

    /**
     * The same instance is passed to every drawable this root creates and is returned by
     * getIconFormat, so changes made through one are seen by all.
     */
    private final FancyIconFormat mIconFormat;

    public MorphUniversalFancyDrawableRoot(Context context, ResourceLoader resourceLoader,
            ComponentName componentName,
            FancyIconFormat iconFormat) {
        super(context, resourceLoader);
        mComponentName = componentName;
        mIconFormat = iconFormat;
    }

    public FancyIconFormat getIconFormat() {
        return mIconFormat;
    }

    @Override
    public IconFancyDrawable onCreateFancyDrawable(Context context,
                                                   BaseRendererController controller, int width, int height) {
        return new MorphIconUniversalFancyDrawable(context, mComponentName, controller, width, height, mIconFormat);
    }

    @Override
    public String toString() {
        StringBuilder string = new StringBuilder(super.toString());

        // The format summary is added only when a format was given, for example " | IconFormat:
        // span=2x1, ..."; with a null format the result is just the base string.
        if (mIconFormat != null) {
            string.append(" | IconFormat: span=")
                    .append(mIconFormat.getSpanX())
                    .append("x")
                    .append(mIconFormat.getSpanY())
                    .append(", type=")
                    .append(mIconFormat.getIconType())
                    .append(", scaleType=")
                    .append(mIconFormat.getScaleType())
                    .append(", size=")
                    .append(mIconFormat.getIconWidth())
                    .append("x")
                    .append(mIconFormat.getIconHeight());
        }

        return string.toString();
    }
}
