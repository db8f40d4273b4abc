package com.android.launcher3.dragndrop;

import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;

import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;

/** Drag listener of an item dragged into the launcher from outside (system drag). */
public abstract class BaseItemDragListener implements View.OnDragListener, DragSource,
        DragOptions.PreDragCondition {

    protected final Rect mPreviewRect;
    protected final int mPreviewBitmapWidth;
    protected final int mPreviewViewWidth;

    public BaseItemDragListener(Rect previewRect, int previewBitmapWidth, int previewViewWidth) {
        mPreviewRect = previewRect;
        mPreviewBitmapWidth = previewBitmapWidth;
        mPreviewViewWidth = previewViewWidth;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        return false;
    }

    @Override
    public boolean shouldStartDrag(double distanceDragged) {
        // Stay in pre-drag mode, if workspace is locked.
        return true;
    }

    @Override
    public void onPreDragStart(DropTarget.DragObject dragObject) {
    }

    @Override
    public void onPreDragEnd(DropTarget.DragObject dragObject, boolean dragStarted) {
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
    }
}
