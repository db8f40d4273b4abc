/*
 * Contract between DragLayer and the views that accept drops; the layer casts each target to View,
 * so every implementer must be a view. During a drag a target gets enter once, over on each move,
 * exit when the drag leaves or ends, then acceptDrop, and onDrop only if it accepted.
 */
package com.android.launcher2;

/** A view that takes dragged items: the drag layer tells it where the drag goes. */
public interface DropTarget {

    /** The drag in progress, its point relative to the target it is over. */
    class DragObject {
        /**
         * -1 until the drag layer finds a target under the touch.
         */
        public int x = -1;
        public int y = -1;
        /** Where the touch holds the drag view, from its top left corner. */
        public int xOffset = -1;
        public int yOffset = -1;
        public DragView dragView = null;
        public Object dragInfo = null;
    }

    boolean isDropEnabled();

    void onDrop(DragObject dragObject);

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    /** Another target that takes this drag instead, or null. */
    DropTarget getDropTargetDelegate(DragObject dragObject);

    boolean acceptDrop(DragObject dragObject);

    /** This target's place in the drag layer. */
    void getLocationInDragLayer(int[] loc);
}
