/*
 * A window's outer rectangle, its insets and the space left between them. The two Rect
 * constructors derive availableSize from bounds minus insets. The sizes constructor goes the other
 * way and derives insets from the full and available sizes. isLandscape compares only the
 * available size.
 */
package com.oplus.basecommon.util;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * A window's bounds, the insets inside them and the size left between the insets.
 */
public class WindowBounds {
    public final Rect bounds;
    public final Rect insets;
    public final Point availableSize;
    public final int rotationHint;

    public WindowBounds(Rect bounds, Rect insets) {
        // -1 stands for no rotation hint given.
        this(bounds, insets, -1);
    }

    public WindowBounds(Rect bounds, Rect insets, int rotationHint) {
        this.bounds = bounds;
        this.insets = insets;
        this.rotationHint = rotationHint;
        // For example, bounds 1080x2400 with insets top 100 and bottom 50 give an available size
        // of 1080x2250. Both Rects are kept as given, not copied.
        availableSize = new Point(bounds.width() - insets.left - insets.right,
                bounds.height() - insets.top - insets.bottom);
    }

    public WindowBounds(int width, int height, int availableWidth, int availableHeight, int rotationHint) {
        this.bounds = new Rect(0, 0, width, height);
        this.availableSize = new Point(availableWidth, availableHeight);
        // All the missing space is put on the right and bottom edges. For example, 1080x2400 with
        // 1080x2250 available gives insets (0, 0, 0, 150).
        this.insets = new Rect(0, 0, width - availableWidth, height - availableHeight);
        this.rotationHint = rotationHint;
    }

    public boolean isLandscape() {
        // A square available area counts as portrait.
        return availableSize.x > availableSize.y;
    }
}
