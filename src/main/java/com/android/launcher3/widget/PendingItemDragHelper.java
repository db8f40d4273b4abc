/*
 * Starts the launcher's drag for an item from the picker. The helper's view is what is dragged,
 * and the view's tag is the item. The drag only starts when a launcher activity with a drag
 * controller exists and the tag is an ItemInfo; otherwise the call does nothing.
 */
package com.android.launcher3.widget;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.DragSource;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.dragndrop.DraggableView;
import com.android.launcher3.model.data.ItemInfo;

/** Extension of DragPreviewProvider with logic specific to pending widgets/shortcuts dragged from the picker. */
public class PendingItemDragHelper {

    protected final View mView;

    public PendingItemDragHelper(View view) {
        mView = view;
    }

    /**
     * Starts the launcher's drag of the pending item (the view's tag), showing the view itself,
     * centred on the touch point.
     */
    public void startDrag(Rect previewBounds, int previewBitmapWidth, int previewViewWidth,
            Point screenPos, DragSource source, DragOptions options) {
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null || launcher.getDragController() == null
                || !(mView.getTag() instanceof ItemInfo)) {
            return;
        }
        // The scale is the bitmap width over the view width and is used for both axes: a 300 px
        // bitmap shown in a 150 px view gives 2.0. If either width is 0 or less, the scale is 1.
        float scale = previewViewWidth > 0 && previewBitmapWidth > 0
                ? (float) previewBitmapWidth / previewViewWidth : 1f;
        // The view's top-left is placed half its size up and left of the touch point, so the view
        // is centred there: x 500 with a 200 px wide view gives 400. A null screenPos counts as
        // the point 0,0.
        int x = (screenPos != null ? screenPos.x : 0) - mView.getWidth() / 2;
        int y = (screenPos != null ? screenPos.y : 0) - mView.getHeight() / 2;
        launcher.getDragController().startDrag(mView,
                DraggableView.ofType(DraggableView.DRAGGABLE_WIDGET), x, y, source,
                (ItemInfo) mView.getTag(), null, previewBounds, scale, scale, options);
    }
}
