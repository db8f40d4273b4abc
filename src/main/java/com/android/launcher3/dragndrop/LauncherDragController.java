/*
 * Starts a drag for the launcher activity. It takes the touch start point, builds the floating
 * drag view from a drawable or a measured view, fills the shared drag object, creates the drag
 * driver, shows the view and then starts the drag or enters pre-drag. The fling helper made in the
 * constructor reaches each driver as a reference to its recordMotionEvent method. Drops that find
 * no other target fall back to the workspace.
 */
package com.android.launcher3.dragndrop;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.accessibility.DragViewStateAnnouncer;
import com.android.launcher3.model.data.ItemInfo;

/** Drag controller of the launcher activity: creates the drag view and drops on the workspace. */
public abstract class LauncherDragController
        extends DragController<com.android.launcher.Launcher> {

    protected OplusFlingToDeleteHelper mFlingToDeleteHelper;

    public LauncherDragController(com.android.launcher.Launcher launcher) {
        super(launcher);
        mFlingToDeleteHelper = new OplusFlingToDeleteHelper(launcher);
    }

    public OplusFlingToDeleteHelper getFlingToDeleteHelper() {
        return mFlingToDeleteHelper;
    }

    @Override
    protected DragView startDrag(Drawable drawable, View view, DraggableView originalView,
            int dragLayerX, int dragLayerY, DragSource source, ItemInfo dragInfo, Point dragOffset,
            Rect dragRegion, float initialDragViewScale, float dragViewScaleOnDrop,
            DragOptions options) {
        // A missing options object becomes a default one, so the rest of the method reads mOptions
        // without null checks.
        mOptions = options != null ? options : new DragOptions();
        // A simulated start point replaces both the touch-down and the last touch, so the
        // registration, show and first move below all use it.
        if (mOptions.simulatedDndStartPoint != null) {
            mLastTouch.x = mMotionDown.x = mOptions.simulatedDndStartPoint.x;
            mLastTouch.y = mMotionDown.y = mOptions.simulatedDndStartPoint.y;
        }
        // Touch position inside the dragged item. A touch at (300, 500) with the item at (260,
        // 440) gives (40, 60), which is handed to the drag view.
        final int registrationX = mMotionDown.x - dragLayerX;
        final int registrationY = mMotionDown.y - dragLayerY;
        // Without a drag region the offsets below are measured from the item's top-left corner.
        final int dragRegionLeft = dragRegion == null ? 0 : dragRegion.left;
        final int dragRegionTop = dragRegion == null ? 0 : dragRegion.top;

        mLastDropTarget = null;
        mDragObject = new DropTarget.DragObject(mActivity.getApplicationContext());
        mDragObject.originalView = originalView;
        // Pre-drag holds only when a condition exists and declines to start at zero distance.
        // Without a condition the drag starts at once.
        mIsInPreDrag = mOptions.preDragCondition != null
                && !mOptions.preDragCondition.shouldStartDrag(0);

        // A drawable wins when given. Otherwise the view must be non-null, and its measured size
        // sizes the drag view.
        final DragView dragView = mDragObject.dragView = drawable != null
                ? new OplusDragView(mActivity, drawable, registrationX, registrationY,
                initialDragViewScale, dragViewScaleOnDrop, 0f)
                : new OplusDragView(mActivity, view, view.getMeasuredWidth(),
                view.getMeasuredHeight(), registrationX, registrationY, initialDragViewScale,
                dragViewScaleOnDrop, 0f);
        dragView.setItemInfo(dragInfo);
        // The origin view is kept only when the DraggableView is also a View.
        if (originalView instanceof View) {
            dragView.mOriginView = (View) originalView;
        }
        mDragObject.dragComplete = false;
        // Touch position relative to the drag region's corner. With the numbers above and a region
        // left of 8, xOffset is 300 - (260 + 8) = 32.
        mDragObject.xOffset = mMotionDown.x - (dragLayerX + dragRegionLeft);
        mDragObject.yOffset = mMotionDown.y - (dragLayerY + dragRegionTop);

        // Built after mOptions is settled, since the options are passed in.
        mDragDriver = DragDriver.create(this, mOptions, mFlingToDeleteHelper::recordMotionEvent);
        if (!mOptions.isAccessibleDrag) {
            // Accessible drags get no state announcer.
            mDragObject.stateAnnouncer = DragViewStateAnnouncer.createFor(dragView);
        }
        mDragObject.dragSource = source;
        mDragObject.dragInfo = dragInfo;
        // The copy keeps the item's values as they were when the drag began, even if dragInfo is
        // changed later.
        if (dragInfo != null) {
            mDragObject.originalDragInfo = new ItemInfo();
            mDragObject.originalDragInfo.copyFrom(dragInfo);
        }
        if (dragOffset != null) {
            // Point and Rect are copied, so later changes by the caller do not reach the drag
            // view.
            dragView.setDragVisualizeOffset(new Point(dragOffset));
        }
        if (dragRegion != null) {
            dragView.setDragRegion(new Rect(dragRegion));
        }
        // When there is no drag layer, the drag starts without haptic feedback.
        View dragLayer = mActivity.getDragLayer();
        if (dragLayer != null) {
            dragLayer.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        // Shown at the last touch, which equals the simulated start point when one is given.
        dragView.show(mLastTouch.x, mLastTouch.y);
        mDistanceSinceScroll = 0;
        // Outside pre-drag, the drag start is announced. In pre-drag, only the condition is told.
        if (!mIsInPreDrag) {
            callOnDragStart();
        } else if (mOptions.preDragCondition != null) {
            mOptions.preDragCondition.onPreDragStart(mDragObject);
        }
        // Runs move handling once at the start position before any real motion arrives.
        handleMoveEvent(mLastTouch.x, mLastTouch.y);
        return dragView;
    }

    @Override
    protected DropTarget getDefaultDropTarget(int[] dropCoordinates) {
        // The coordinates are ignored: the fallback is always the workspace.
        return mActivity.getWorkspace();
    }
}
