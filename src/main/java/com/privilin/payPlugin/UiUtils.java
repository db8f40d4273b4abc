/*
 * Static helpers for the pay views. The first three forward to DensityUtils; the rest build
 * GradientDrawable and StateListDrawable objects directly. Unlike
 * DensityUtils.createColorDrawable, createStrokeDrawable's border is 1 pixel, not 1dp.
 */
package com.privilin.payPlugin;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Sizes, strings and the plain drawables the pay views draw their boxes and labels with.
 */
public class UiUtils {
    public static int dpToPx(int dp, Context context) {
        return DensityUtils.dpToPx(dp, context);
    }

    public static int scaleTextSize(int size, Context context) {
        return DensityUtils.scaleTextSize(size, context);
    }

    public static String getResString(Context context, String name) {
        return DensityUtils.getString(context, name);
    }

    /** A one-pixel box of that color, outlined or filled by style. */
    public static Drawable createStrokeDrawable(int color, Paint.Style style) {
        GradientDrawable drawable = new GradientDrawable();
        if (style == Paint.Style.STROKE) {
            // The width is a raw pixel, so the line looks thinner on denser screens.
            drawable.setStroke(1, color);
        } else {
            drawable.setColor(color);
        }
        return drawable;
    }

    /** normal, or checked when the view is checked. */
    public static Drawable createStateDrawable(Drawable normal, Drawable checked) {
        StateListDrawable drawable = new StateListDrawable();
        // The checked entry goes first because the empty set matches every state and would
        // otherwise always win.
        drawable.addState(new int[] {android.R.attr.state_checked}, checked);
        drawable.addState(new int[0], normal);
        return drawable;
    }

    /** A rounded box with a border. */
    public static Drawable createBorderDrawable(int strokeWidth, int strokeColor, int fillColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setColor(fillColor);
        // Widths and radius are in pixels; callers convert dp first, for example with dpToPx.
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** The orange bonus label over an amount. */
    public static Drawable createLabelDrawable(int strokeWidth, int radius) {
        // The colors are fixed; only the border width and corner radius come from the caller, both
        // in pixels.
        return createBorderDrawable(strokeWidth, 0xFFFE8F00, 0xFFFFF4E5, radius);
    }
}
