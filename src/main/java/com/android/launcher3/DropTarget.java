/*
 * Declares the callbacks a drop target implements during a drag, each of which receives the same
 * mutable DragObject for that drag. DragObject is defined here as well.
 */
package com.android.launcher3;

import android.graphics.Rect;

import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.model.data.ItemInfo;

/** Interface defining an object that can receive a drag. */
public interface DropTarget {

    /** Everything about one drag in progress, handed to the drop targets. */
    class DragObject {
        /**
         * The drag point. getVisualCenter subtracts xOffset and yOffset from it to get the drag
         * view's top-left corner; all four start at -1.
         */
        public int x = -1;
        public int y = -1;
        public int xOffset = -1;
        public int yOffset = -1;
        public boolean dragComplete = false;
        public DragView dragView = null;
        public ItemInfo dragInfo = null;
        public ItemInfo originalDragInfo = null;
        public DragSource dragSource = null;
        public boolean cancelled = false;
        public boolean deferDragViewCleanupPostAnimation = true;
        public DragOptions.PreDragCondition preDragCondition = null;
        public com.android.launcher3.dragndrop.DraggableView originalView = null;
        public com.android.launcher3.accessibility.DragViewStateAnnouncer stateAnnouncer;
        public com.android.launcher3.folder.FolderNameProvider folderNameProvider;
        /**
         * Each DragObject takes a fresh id from its own new InstanceIdSequence when constructed.
         */
        public com.android.launcher3.logging.InstanceId logInstanceId =
                new com.android.launcher3.logging.InstanceIdSequence().newInstanceId();

        public DragObject() {
        }

        public DragObject(android.content.Context context) {
        }

        /** The center of the drag view, in drag layer coordinates. */
        public final float[] getVisualCenter(float[] recycle) {
            // A supplied array is overwritten and returned, which spares an allocation per call;
            // it must hold at least two entries.
            final float[] res = (recycle == null) ? new float[2] : recycle;
            int left = x - xOffset;
            int top = y - yOffset;
            if (dragView != null) {
                // For example, x 300, xOffset 40 and a drag region 100 wide give 260 + 50 = 310.
                // Without a drag view the top-left corner itself is returned.
                res[0] = left + dragView.getDragRegion().width() / 2f;
                res[1] = top + dragView.getDragRegion().height() / 2f;
            } else {
                res[0] = left;
                res[1] = top;
            }
            return res;
        }
    }

    boolean isDropEnabled();

    void onDrop(DragObject dragObject, DragOptions options);

    /** The drag was cancelled over this target; the dragged item must go back where it was. */
    default void onDragCancelAndForceGoBack(DragObject dragObject) {
    }

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    boolean acceptDrop(DragObject dragObject);

    void prepareAccessibilityDrop();

    /**
     * Writes into the given rectangle rather than returning a new one.
     */
    void getHitRectRelativeToDragLayer(Rect outRect);
}
