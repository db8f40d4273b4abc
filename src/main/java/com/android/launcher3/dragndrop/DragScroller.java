/*
 * Scroller fed motion events during a drag; generic events fall back to handleMotionEvent and
 * ignore isCheckEdge.
 */
package com.android.launcher3.dragndrop;

import android.view.MotionEvent;

public interface DragScroller {
    int getVisibility();

    boolean handleMotionEvent(MotionEvent motionEvent);

    default boolean handleGenericMotionEvent(MotionEvent motionEvent, boolean isCheckEdge) {
        return handleMotionEvent(motionEvent);
    }
}
