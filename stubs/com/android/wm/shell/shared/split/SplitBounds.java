// Stand-in for the window manager shell's SplitBounds: where the two tasks of a split pair lie
// on the screen, and which is which.
package com.android.wm.shell.shared.split;

import android.graphics.Rect;

public class SplitBounds {
    public final Rect leftTopBounds;
    public final Rect rightBottomBounds;
    /** The gap between the two tasks, where the divider is drawn. */
    public final Rect visualDividerBounds;
    /** Whether the tasks are stacked top and bottom rather than side by side. */
    public final boolean appsStackedVertically;
    public final int leftTopTaskId;
    public final int rightBottomTaskId;

    public SplitBounds(Rect leftTopBounds, Rect rightBottomBounds, int leftTopTaskId,
            int rightBottomTaskId) {
        this.leftTopBounds = leftTopBounds;
        this.rightBottomBounds = rightBottomBounds;
        this.leftTopTaskId = leftTopTaskId;
        this.rightBottomTaskId = rightBottomTaskId;
        if (rightBottomBounds.top > leftTopBounds.top) {
            visualDividerBounds = new Rect(leftTopBounds.left, leftTopBounds.bottom,
                    leftTopBounds.right, rightBottomBounds.top);
            appsStackedVertically = true;
        } else {
            visualDividerBounds = new Rect(leftTopBounds.right, leftTopBounds.top,
                    rightBottomBounds.left, leftTopBounds.bottom);
            appsStackedVertically = false;
        }
    }
}
