/*
 * Lets a view tell the drag code whether it is an icon or a widget. It can also give a step to run
 * before it is drawn as a drag bitmap, and fill in the rectangle of its visible part.
 */
package com.android.launcher3.dragndrop;

import android.graphics.Rect;

/** Interface defining methods required for drawing and previewing DragViews. */
public interface DraggableView {

    int DRAGGABLE_ICON = 0;
    int DRAGGABLE_WIDGET = 1;

    /** Static ctr for a simple instance which just returns the view type. */
    static DraggableView ofType(int type) {
        // The lambda supplies getViewType, the only abstract method, so the instance keeps every
        // default: no preparation step and bounds left untouched.
        return () -> type;
    }

    int getViewType();

    /** Before rendering as a DragView bitmap, some views need a preparation step. */
    default Runnable prepareDrawDragView() {
        return null;
    }

    /** Bounds of the visual part of the view, relative to the view. */
    default void getWorkspaceVisualDragBounds(Rect bounds) {
    }

    /** Bounds of the visual part of the view used for the drag source. */
    default void getSourceVisualDragBounds(Rect bounds) {
        // Source bounds are the workspace bounds unless overridden.
        getWorkspaceVisualDragBounds(bounds);
    }
}
