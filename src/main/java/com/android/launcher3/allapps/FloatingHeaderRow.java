/*
 * Declares what the floating header needs from each row: setup with the header and every row,
 * insets with the device profile, an expected height, draw and content checks, and the current
 * scroll offset.
 */
package com.android.launcher3.allapps;

import android.graphics.Rect;

import com.android.launcher3.DeviceProfile;

/** A row shown in the floating header above the all-apps list. */
public interface FloatingHeaderRow {

    void setup(FloatingHeaderView parent, FloatingHeaderRow[] allRows, boolean tabsHidden);

    void setInsets(Rect insets, DeviceProfile grid);

    int getExpectedHeight();

    /** Whether the row draws at all (it may still take no space). */
    boolean shouldDraw();

    /** Whether the row has anything to show. */
    boolean hasVisibleContent();

    void setVerticalScroll(int scroll, boolean isScrolledOut);

    Class<? extends FloatingHeaderRow> getTypeClass();
}
