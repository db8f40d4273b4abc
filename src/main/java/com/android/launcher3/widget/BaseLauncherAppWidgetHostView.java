/*
 * Base widget host view holding the background bounds and one enforced corner radius, which
 * subclasses set and getRadiusArr spreads over all corners.
 */
package com.android.launcher3.widget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Rect;

/** Launcher AppWidgetHostView with the rounded corners of the widget's background. */
public abstract class BaseLauncherAppWidgetHostView extends AppWidgetHostView {

    /** Bounds of the widget's background, relative to this view (empty when none). */
    protected Rect mWidgetCornerRect = new Rect();
    /**
     * Zero until a subclass sets it, which gives square corners.
     */
    protected float mEnforcedCornerRadius;

    public BaseLauncherAppWidgetHostView(Context context) {
        super(context);
    }

    /** The title view shown with the widget, or null when it has none. */
    public com.android.launcher3.OplusBubbleTextView getWidgetName() {
        return null;
    }

    public Rect getWidgetCornerRect() {
        return mWidgetCornerRect;
    }

    public float getEnforcedCornerRadius() {
        return mEnforcedCornerRadius;
    }

    /** Radii of the corners (8 values: x and y of each corner). */
    public float[] getRadiusArr() {
        // A new array on each call with the same radius everywhere: 16 gives eight 16s, the x/y
        // pairs per corner that rounded-rect paths take.
        float r = mEnforcedCornerRadius;
        return new float[] {r, r, r, r, r, r, r, r};
    }
}
