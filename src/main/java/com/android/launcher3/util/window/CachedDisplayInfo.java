/*
 * Value object holding a display size and rotation, so code can tell whether the display changed
 * by comparing two instances.
 */
package com.android.launcher3.util.window;

import android.graphics.Point;

/** The size and rotation of the display, as last seen. */
public class CachedDisplayInfo {

    public final Point size;
    public final int rotation;

    /** Nothing seen yet: no size, no rotation. */
    public CachedDisplayInfo() {
        // Compares unequal to any reading with a nonzero size.
        this(new Point(0, 0), 0);
    }

    public CachedDisplayInfo(Point size, int rotation) {
        this.size = size;
        this.rotation = rotation;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CachedDisplayInfo)) {
            return false;
        }
        CachedDisplayInfo that = (CachedDisplayInfo) o;
        // Equality uses both fields, matching hashCode, so instances work as hash keys.
        return rotation == that.rotation && size.equals(that.size);
    }

    @Override
    public int hashCode() {
        return 31 * size.hashCode() + rotation;
    }
}
