/*
 * A FocusIndicatorHelper bound to a container view, adding nothing beyond the base class's focus
 * tracking and redraw.
 */
package com.android.launcher3.keyboard;

import android.view.View;

/** FocusIndicatorHelper for a generic view group: maps rects of descendants to the container. */
public class ViewGroupFocusHelper extends FocusIndicatorHelper {

    public ViewGroupFocusHelper(View container) {
        super(container);
    }
}
