package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.launcher3.dragndrop.DragController;

/** The bar at the top of the screen that holds the drop targets during a drag. */
public class DropTargetBar extends FrameLayout implements DragController.DragListener, Insettable {

    public DropTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, com.android.launcher3.dragndrop.DragOptions options) {
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void setInsets(android.graphics.Rect insets) {
    }
}
