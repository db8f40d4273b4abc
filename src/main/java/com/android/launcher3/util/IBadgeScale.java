/*
 * Declares float setter and getter pairs for a badge scale and a visible-size scale.
 */
package com.android.launcher3.util;

public interface IBadgeScale {
    public void updateBadgeScale(float scale);
    public float getBadgeScale();

    public void setVisibleSizeScale(float scale);
    public float getVisibleSizeScale();
}
