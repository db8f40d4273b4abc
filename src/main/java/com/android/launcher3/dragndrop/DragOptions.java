/*
 * Holds the settings for one drag. Every field is public and mutable, and the defaults describe an
 * ordinary touch drag. DragDriver.create reads simulatedDndStartPoint and isAccessibleDrag to
 * choose a driver: a start point selects the platform drag driver, and an accessible drag with a
 * start point gets no driver at all.
 */
package com.android.launcher3.dragndrop;

import android.graphics.Point;

import com.android.launcher3.DropTarget;

/** Set of options to control the drag and drop behavior. */
public class DragOptions {

    /** Whether or not an accessible drag operation is in progress. */
    public boolean isAccessibleDrag = false;

    /** Whether or not the drag is a key-board drag. */
    public boolean isKeyboardDrag = false;

    /** Specifies the start location for a simulated DnD (like system drag or accessibility drag). */
    public Point simulatedDndStartPoint = null;

    /** Determines when a pre-drag should transition to a drag. By default, this is immediate. */
    public PreDragCondition preDragCondition = null;

    /** Scale of the icons over the workspace icon size. */
    public float intrinsicIconScaleFactor = 1f;

    public boolean isFlingToDelete;

    /** Whether the drop may create or change folders (file manager drags turn this off). */
    public boolean mCanManageFolder = true;

    /** Whether the dropped item lands without the usual drop animation. */
    public boolean mNeedSeamlessDrop = false;

    /** Specifies a condition that must be met before DragListener#onDragStart() is called. */
    public interface PreDragCondition {

        /**
         * Called with the distance dragged so far; returning true lets the pre-drag turn into a
         * drag.
         */
        boolean shouldStartDrag(double distanceDragged);

        void onPreDragStart(DropTarget.DragObject dragObject);

        void onPreDragEnd(DropTarget.DragObject dragObject, boolean dragStarted);
    }
}
