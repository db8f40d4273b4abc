/*
 * Declares layout-direction and icon-bounds queries for an icon view.
 */
package com.android.launcher3;

import android.graphics.Rect;

public interface IHorizontalIcon {
    boolean isLayoutHorizontal();

    /**
     * Writes the icon bounds into the caller's Rect instead of returning one.
     */
    void getIconRect(Rect rect);
}
