package com.android.launcher.batchdrag;

import android.view.View;

import com.android.launcher3.DropTarget;

/**
 * Abstraction of the batch drag source that can be dragged from.
 */
public interface OplusBatchDragSource {
    /**
     * Called when one item dropped when multi-drag in the source.
     */
    void onDropOneItemCompleted(View target, DropTarget.DragObject dragObject,
                                BatchDragView batchDragView, boolean success, boolean isDragViewReleased);
}
