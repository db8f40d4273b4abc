/*
 * Runs a whole drag inside one view tree. The launcher registers drop targets, a caller starts a
 * drag from a view, and the touch stream then moves a bitmap copy of that view and walks the
 * targets. The down position is recorded in onInterceptTouchEvent before any drag exists, because
 * startDrag uses it to fix where the finger holds the picture. Each move picks the topmost enabled
 * target under the point, sends exit and enter when the target changes, and sends over every time.
 * Up or cancel ends the drag in drop, which always reports to the source.
 */
package com.android.launcher2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The launcher's root view. It carries a drag: the picture of the dragged view follows the touch,
 * and the drop target under it is told of the drag and of the drop.
 */
public class DragLayer extends FrameLayout {

    /**
     * Searched from the end, so a target added later wins where two overlap.
     */
    private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
    /**
     * Shared scratch array for view positions; startDrag and findDropTarget both overwrite it.
     */
    private final int[] mCoordinates = new int[2];
    /**
     * Last ACTION_DOWN position in this layer's coordinates, recorded even when no drag runs.
     */
    private int mMotionDownX;
    private int mMotionDownY;
    /**
     * Non-null exactly while a drag runs; isDragging reads it.
     */
    private DropTarget.DragObject mDragObject;
    private DragSource mDragSource;
    private DropTarget mLastDropTarget;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    /** The descendant's top left corner in this layer. */
    public void getLocationInDragLayer(View child, int[] loc) {
        Rect r = new Rect(0, 0, child.getWidth(), child.getHeight());
        // Maps the child's bounds through every ancestor offset up to this layer, so the child
        // must be a descendant of it.
        offsetDescendantRectToMyCoords(child, r);
        loc[0] = r.left;
        loc[1] = r.top;
    }

    /** Starts dragging the picture of the view, held where the last touch went down on it. */
    public void startDrag(View child, DragSource source, Object dragInfo) {
        // A zero width or height would make createBitmap fail, so each side is at least 1 pixel.
        Bitmap b = Bitmap.createBitmap(Math.max(child.getWidth(), 1), Math.max(child.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(b));
        getLocationInDragLayer(child, mCoordinates);
        mDragObject = new DropTarget.DragObject();
        mDragObject.dragView = new DragView(getContext(), b);
        mDragObject.dragInfo = dragInfo;
        // Offset of the touch inside the view: a touch at (120, 300) on a view whose corner is at
        // (100, 260) gives (20, 40), so the picture stays under the finger at that spot.
        mDragObject.xOffset = mMotionDownX - mCoordinates[0];
        mDragObject.yOffset = mMotionDownY - mCoordinates[1];
        mDragSource = source;
        mLastDropTarget = null;
        addView(mDragObject.dragView, new LayoutParams(b.getWidth(), b.getHeight()));
        moveDragView(mMotionDownX, mMotionDownY);
    }

    public boolean isDragging() {
        return mDragObject != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mMotionDownX = (int) ev.getX();
            mMotionDownY = (int) ev.getY();
        }
        // Once a drag runs, every event goes to onTouchEvent here and the children no longer see
        // it.
        return isDragging() && onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveDragView(x, y);
                DropTarget target = findDropTarget(x, y);
                if (target != mLastDropTarget) {
                    if (mLastDropTarget != null) {
                        mLastDropTarget.onDragExit(mDragObject);
                    }
                    if (target != null) {
                        target.onDragEnter(mDragObject);
                    }
                }
                if (target != null) {
                    target.onDragOver(mDragObject);
                }
                mLastDropTarget = target;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops on no target, so nothing accepts the drop but the source is still
                // told.
                drop(ev.getAction() == MotionEvent.ACTION_UP ? findDropTarget(x, y) : null);
                break;
        }
        return true;
    }

    private void drop(DropTarget target) {
        DropTarget.DragObject d = mDragObject;
        // Cleared first, so isDragging is already false while the targets and the source handle
        // the end.
        mDragObject = null;
        removeView(d.dragView);
        // The previous target gets its exit here only when the drop lands elsewhere; the drop
        // target gets its own exit below, before acceptDrop.
        if (mLastDropTarget != null && mLastDropTarget != target) {
            mLastDropTarget.onDragExit(d);
        }
        boolean accepted = false;
        if (target != null) {
            target.onDragExit(d);
            if (target.acceptDrop(d)) {
                target.onDrop(d);
                accepted = true;
            }
        }
        // The cast needs every target to be a View; with no target, null is passed.
        mDragSource.onDropCompleted((View) target, d, accepted);
    }

    private void moveDragView(int x, int y) {
        mDragObject.dragView.setTranslationX(x - mDragObject.xOffset);
        mDragObject.dragView.setTranslationY(y - mDragObject.yOffset);
    }

    /** The enabled target under the point, with the drag's point made relative to it. */
    private DropTarget findDropTarget(int x, int y) {
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = mDropTargets.get(i);
            View v = (View) target;
            if (!target.isDropEnabled() || !v.isShown()) {
                continue;
            }
            target.getLocationInDragLayer(mCoordinates);
            if (x >= mCoordinates[0] && y >= mCoordinates[1] && x < mCoordinates[0] + v.getWidth()
                    && y < mCoordinates[1] + v.getHeight()) {
                // A delegate takes the drag instead, and the point is then made relative to the
                // delegate's place, not to the hit target's.
                DropTarget delegate = target.getDropTargetDelegate(mDragObject);
                if (delegate != null) {
                    target = delegate;
                    target.getLocationInDragLayer(mCoordinates);
                }
                // For example, a touch at (300, 500) over a target whose corner is at (0, 400)
                // gives x 300 and y 100.
                mDragObject.x = x - mCoordinates[0];
                mDragObject.y = y - mCoordinates[1];
                return target;
            }
        }
        return null;
    }
}
