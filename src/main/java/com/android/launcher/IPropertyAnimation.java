/*
 * Declares the setters an animator calls on a view that takes its animated alpha, scale,
 * translation and visibility through its own methods, plus a query the animator checks before
 * animating.
 */
package com.android.launcher;

/**
 * A view that takes its animated scale, alpha, translation and visibility through its own setters.
 */
public interface IPropertyAnimation {
    void setAnimAlpha(float alpha);

    void setAnimScaleX(float scaleX);

    void setAnimScaleY(float scaleY);

    void setAnimTransX(float transX);

    void setAnimTransY(float transY);

    void setAnimVisibility(int visibility);

    /** Whether property changes of this view are animated in the launcher's current state. */
    boolean requireAnimate();
}
