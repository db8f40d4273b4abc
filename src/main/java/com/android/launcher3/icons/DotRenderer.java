/*
 * Holds the parameters for drawing a notification or number dot over an icon: colors, icon bounds,
 * animation scale, alpha and side. All the drawing itself is inherited from the superclass, which
 * this class builds with the context and a true flag.
 */
package com.android.launcher3.icons;

import android.content.Context;
import android.graphics.Rect;

/** Used to draw a notification dot (or a number dot) on top of an icon. */
public class DotRenderer extends OplusDotRenderer {

    public DotRenderer(Context context) {
        // Every instance passes true as the superclass's boolean argument; no constructor here
        // lets a caller choose another value.
        super(context, true);
    }

    /** Parameters of one dot drawing. */
    public static class DrawParams {
        /** The color (possibly based on the icon) to use for the dot. */
        public int dotColor;
        /** The color of the app the dot belongs to. */
        public int appColor;
        /** The color (possibly based on the icon) to use for a predicted app. */
        public int shadowDotColor;
        /** The bounds of the icon that the dot is drawn on top of. */
        public Rect iconBounds = new Rect();
        /** The progress of the animation, from 0 to 1. */
        public float scale;
        /** The alpha of the dot, from 0 to 1. */
        public float alpha = 1f;
        /** Whether the dot should align to the top left of the icon rather than the top right. */
        public boolean leftAlign;
    }
}
