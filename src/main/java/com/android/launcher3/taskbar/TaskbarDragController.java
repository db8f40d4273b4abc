/*
 * Specialises the shared drag controller for the taskbar window: startDrag builds the drag object
 * and drag view from the touch-down point and the dragged icon, creates the drag driver and
 * notifies the taskbar context through onDragStart. callOnDragEnd adds the matching onDragEnd
 * after the base end handling.
 */
package com.android.launcher3.taskbar;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragDriver;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.dragndrop.DraggableView;
import com.android.launcher3.model.data.ItemInfo;

/** Drags of taskbar icons inside a taskbar window; the window is told when a drag starts and ends. */
public class TaskbarDragController extends DragController<BaseTaskbarContext> {

    private TaskbarControllers mControllers;

    public TaskbarDragController(BaseTaskbarContext activity) {
        super(activity);
    }

    public void init(TaskbarControllers controllers) {
        mControllers = controllers;
    }

    /** Whether a drag is running that the system carries (to another window). */
    public boolean isSystemDragInProgress() {
        // True only during a drag whose driver is the system drag driver; a drag handled inside
        // the window gives false.
        return isDragging() && mDragDriver instanceof com.android.launcher3.dragndrop.DragDriver.SystemDragDriver;
    }

    /**
     * Starts the drag of the icon: a drag view of the drawable (or of a copy of the view) follows
     * the touch in the taskbar's drag layer, which the window makes room for until the drag ends.
     */
    @Override
    protected DragView startDrag(Drawable drawable, View view, DraggableView originalView,
            int dragLayerX, int dragLayerY, DragSource source, ItemInfo dragInfo, Point dragOffset,
            Rect dragRegion, float initialDragViewScale, float dragViewScaleOnDrop,
            DragOptions options) {
        // A null options argument is replaced with defaults so the rest reads mOptions without
        // checks.
        mOptions = options != null ? options : new DragOptions();
        // A simulated start point replaces both the last and the down touch, so the offsets below
        // are measured from it.
        if (mOptions.simulatedDndStartPoint != null) {
            mLastTouch.x = mMotionDown.x = mOptions.simulatedDndStartPoint.x;
            mLastTouch.y = mMotionDown.y = mOptions.simulatedDndStartPoint.y;
        }
        // Where the touch sits inside the drag view: a touch at x 150 with the view's left at 100
        // in the drag layer gives 50.
        final int registrationX = mMotionDown.x - dragLayerX;
        final int registrationY = mMotionDown.y - dragLayerY;
        final int dragRegionLeft = dragRegion == null ? 0 : dragRegion.left;
        final int dragRegionTop = dragRegion == null ? 0 : dragRegion.top;

        mLastDropTarget = null;
        mDragObject = new DropTarget.DragObject(mActivity.getApplicationContext());
        mDragObject.originalView = originalView;
        // In pre-drag when a condition exists and refuses to start at zero distance; then
        // onPreDragStart runs instead of the drag start.
        mIsInPreDrag = mOptions.preDragCondition != null
                && !mOptions.preDragCondition.shouldStartDrag(0);

        // The drawable is used when given; otherwise the view is copied at its measured size, so
        // view must then be non-null and measured.
        final DragView<BaseTaskbarContext> dragView = drawable != null
                ? new DragView<BaseTaskbarContext>(mActivity, drawable, registrationX,
                        registrationY, initialDragViewScale, dragViewScaleOnDrop, 0f) { }
                : new DragView<BaseTaskbarContext>(mActivity, view, view.getMeasuredWidth(),
                        view.getMeasuredHeight(), registrationX, registrationY,
                        initialDragViewScale, dragViewScaleOnDrop, 0f) { };
        mDragObject.dragView = dragView;
        dragView.setItemInfo(dragInfo);
        if (originalView instanceof View) {
            dragView.mOriginView = (View) originalView;
        }
        mDragObject.dragComplete = false;
        // Offsets include the drag region's top-left corner; a null region counts as 0, 0.
        mDragObject.xOffset = mMotionDown.x - (dragLayerX + dragRegionLeft);
        mDragObject.yOffset = mMotionDown.y - (dragLayerY + dragRegionTop);

        mDragDriver = DragDriver.create(this, mOptions, ev -> { });
        mDragObject.dragSource = source;
        mDragObject.dragInfo = dragInfo;
        if (dragInfo != null) {
            // A new ItemInfo filled by copyFrom keeps the item's values at drag start apart from
            // dragInfo.
            mDragObject.originalDragInfo = new ItemInfo();
            mDragObject.originalDragInfo.copyFrom(dragInfo);
        }
        if (dragOffset != null) {
            dragView.setDragVisualizeOffset(new Point(dragOffset));
        }
        if (dragRegion != null) {
            dragView.setDragRegion(new Rect(dragRegion));
        }
        mActivity.onDragStart();
        View dragLayer = mActivity.getDragLayer();
        if (dragLayer != null) {
            dragLayer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        dragView.show(mLastTouch.x, mLastTouch.y);
        mDistanceSinceScroll = 0;
        if (!mIsInPreDrag) {
            callOnDragStart();
        } else if (mOptions.preDragCondition != null) {
            mOptions.preDragCondition.onPreDragStart(mDragObject);
        }
        // Treats the start point as a first move so the drag state matches the touch before any
        // motion event arrives.
        handleMoveEvent(mLastTouch.x, mLastTouch.y);
        return dragView;
    }

    @Override
    protected void callOnDragEnd() {
        // Base end handling runs first, then the window hears the end, pairing the onDragStart
        // call in startDrag.
        super.callOnDragEnd();
        mActivity.onDragEnd();
    }
}
