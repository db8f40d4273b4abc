/*
 * Runs one drag at a time through mDragObject and mOptions, which a subclass's startDrag sets up.
 * Touch events and system drag events go to the DragDriver, which calls back onDriverDragMove,
 * onDriverDragEnd or onDriverDragCancel. A move repositions the drag view, finds the drop target
 * under it and sends enter, over and exit. An end drops and then calls endDrag, and a cancel goes
 * through cancelDrag. A drag may stay in pre-drag until the options' preDragCondition agrees, and
 * when the drag view's removal is deferred for an animation, listeners hear onDragEnd only from
 * onDeferredEndDrag.
 */
package com.android.launcher3.dragndrop;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.TouchController;
import com.android.launcher3.views.ActivityContext;

import java.util.ArrayList;

/**
 * Class for initiating a drag within a view or across multiple views: keeps the drag object,
 * moves the drag view with the touch, tells the drop targets and the drag listeners.
 */
public abstract class DragController<T extends ActivityContext>
        implements DragDriver.EventListener, TouchController {

    /**
     * The folder icon background's shrink and grow-back animations: two different types, neither
     * the icon's resting type 0 (a long press on the icon is refused only after a grow-back).
     */
    public static final int ANIMATION_START_DISAPPEAR = 1;
    public static final int ANIMATION_END_DISAPPEAR = 2;

    protected final T mActivity;
    /**
     * Non-null exactly while a touch or system drag is running; endDrag sets it back to null.
     */
    public DragDriver mDragDriver = null;
    /** Options controlling the drag behavior. */
    protected DragOptions mOptions;
    /** Coordinates of the down event, in drag layer coordinates. */
    protected final Point mMotionDown = new Point();
    /** The last touch location, in drag layer coordinates. */
    protected final Point mLastTouch = new Point();
    protected final Point mTmpPoint = new Point();
    /**
     * Stays set after endDrag, which only clears its drag view, so getters can still read the last
     * drag's data.
     */
    public DropTarget.DragObject mDragObject;
    /** Who can receive drop events. */
    protected final ArrayList<DropTarget> mDropTargets = new ArrayList<>();
    protected final ArrayList<DragListener> mListeners = new ArrayList<>();
    /**
     * The target that last got onDragEnter; a later change of target or the end of the drag sends
     * onDragExit to it.
     */
    public DropTarget mLastDropTarget;
    /**
     * Pixels moved since the last reset, given to shouldStartDrag to decide when a pre-drag turns
     * into a real drag.
     */
    protected int mDistanceSinceScroll = 0;
    /**
     * While true, drop calls neither onDrop nor onDropCompleted, and cancelDrag skips
     * onDropCompleted.
     */
    protected boolean mIsInPreDrag;
    /**
     * Whether the last drop reached a target that accepted it.
     */
    protected boolean mAccepted;
    protected boolean mIsGlobalDragging;
    protected boolean mIsFileManagerGlobalDragging;
    /**
     * Shared scratch array: drop reads the coordinates that the preceding findDropTarget wrote
     * here.
     */
    protected final int[] mCoordinatesTemp = new int[2];
    protected final Rect mRectTemp = new Rect();
    /** The drag view of the drag that ended last; it may still animate in the drag layer. */
    protected DragView mLastDragView;

    public DragController(T activity) {
        mActivity = activity;
    }

    /** Interface to receive notifications when a drag starts or stops. */
    public interface DragListener {
        /** A drag has begun. */
        void onDragStart(DropTarget.DragObject dragObject, DragOptions options);

        /** The drag has ended. */
        void onDragEnd();
    }

    // ---------------------------------------------------------------- start

    /** Starts a drag of a view's picture; subclasses create the drag view. */
    public DragView startDrag(View v, DraggableView originalView, int dragLayerX, int dragLayerY,
            DragSource source, ItemInfo dragInfo, Point dragOffset, Rect dragRegion,
            float initialDragViewScale, float dragViewScaleOnDrop, DragOptions options) {
        // A null drawable tells the abstract startDrag to draw the view instead.
        return startDrag(null, v, originalView, dragLayerX, dragLayerY, source, dragInfo,
                dragOffset, dragRegion, initialDragViewScale, dragViewScaleOnDrop, options);
    }

    /** Starts a drag of a drawable; subclasses create the drag view. */
    public DragView startDrag(Drawable drawable, DraggableView originalView, int dragLayerX,
            int dragLayerY, DragSource source, ItemInfo dragInfo, Point dragOffset, Rect dragRegion,
            float initialDragViewScale, float dragViewScaleOnDrop, DragOptions options) {
        return startDrag(drawable, null, originalView, dragLayerX, dragLayerY, source, dragInfo,
                dragOffset, dragRegion, initialDragViewScale, dragViewScaleOnDrop, options);
    }

    protected abstract DragView startDrag(Drawable drawable, View view,
            DraggableView originalView, int dragLayerX, int dragLayerY, DragSource source,
            ItemInfo dragInfo, Point dragOffset, Rect dragRegion, float initialDragViewScale,
            float dragViewScaleOnDrop, DragOptions options);

    /** Tells the listeners that the drag started (leaving the pre-drag state). */
    public void callOnDragStart() {
        // The pre-drag condition hears that the drag started before mIsInPreDrag is cleared.
        if (mOptions != null && mOptions.preDragCondition != null) {
            mOptions.preDragCondition.onPreDragEnd(mDragObject, true /* dragStarted*/);
        }
        mIsInPreDrag = false;
        if (mDragObject != null && mDragObject.dragView != null) {
            mDragObject.dragView.onDragStart();
        }
        // Walks a copy, so a listener may add or remove listeners during the callback without a
        // ConcurrentModificationException.
        for (DragListener listener : new ArrayList<>(mListeners)) {
            listener.onDragStart(mDragObject, mOptions);
        }
    }

    // ---------------------------------------------------------------- state

    public boolean isDragging() {
        // An accessible drag counts as dragging without a driver, until callOnDragEnd clears
        // mOptions.
        return mDragDriver != null || (mOptions != null && mOptions.isAccessibleDrag);
    }

    public boolean isGlobalDragging() {
        return mIsGlobalDragging;
    }

    public void setGlobalDragging(boolean globalDragging) {
        mIsGlobalDragging = globalDragging;
    }

    public boolean isFileManagerGlobalDragging() {
        return mIsFileManagerGlobalDragging;
    }

    /** Marks a drag coming from the file manager (another window); cleared when drags end. */
    public void setFileManagerGlobalDragging(boolean dragging) {
        mIsFileManagerGlobalDragging = dragging;
    }

    /**
     * The pages under the drag (of a folder) started to move: the distance moved before the
     * next scroll counts from here.
     */
    public void onPageBeginTransition() {
        mDistanceSinceScroll = 0;
    }

    public boolean isDriverDragCanceling() {
        return mDragObject != null && mDragObject.cancelled;
    }

    public boolean isDragViewShowing() {
        return mDragObject != null && mDragObject.dragView != null
                && mDragObject.dragView.getParent() != null;
    }

    public DropTarget.DragObject getDragObject() {
        return mDragObject;
    }

    /**
     * The source of the current drag object; with {@code onlyWhileDragging} null once no drag
     * runs any more.
     */
    public DragSource getDragSource(boolean onlyWhileDragging) {
        // With onlyWhileDragging, a drag object kept after endDrag no longer yields its source.
        if (mDragObject == null || (onlyWhileDragging && !isDragging())) {
            return null;
        }
        return mDragObject.dragSource;
    }

    public View getDragView() {
        return mDragObject == null ? null : mDragObject.dragView;
    }

    /** The view of the running drag, or with includeEnded the one of the drag that ended last. */
    public DragView getDragView(boolean includeEnded) {
        DragView current = mDragObject == null ? null : mDragObject.dragView;
        if (current != null || !includeEnded) {
            return current;
        }
        return mLastDragView;
    }

    public ArrayList<DragListener> getListeners() {
        return mListeners;
    }

    /** Whether the soft keyboard stays when dragging the view. */
    protected boolean needHideSoftInput(View view) {
        return false;
    }

    protected boolean needHideSoftInput(DraggableView view) {
        // Only views reach the View overload; any other DraggableView yields false.
        return view instanceof View && needHideSoftInput((View) view);
    }

    protected boolean mHasFinishAutoReorder = true;

    /** Whether the reorder run by the current drag finished. */
    public void updateHasFinishAutoReorder(boolean finished) {
        mHasFinishAutoReorder = finished;
    }

    public boolean hasFinishAutoReorder() {
        return mHasFinishAutoReorder;
    }

    public boolean shouldDispatchDragViewMoveEvent() {
        return true;
    }

    // ---------------------------------------------------------------- end

    /** Stops dragging without dropping. */
    public void cancelDrag() {
        if (isDragging()) {
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragObject);
            }
            // Turning off the deferred cleanup makes endDrag remove the drag view at once and call
            // onDragEnd now.
            mDragObject.deferDragViewCleanupPostAnimation = false;
            mDragObject.cancelled = true;
            mDragObject.dragComplete = true;
            // A drag still in pre-drag never started, so its source is not told of a failed drop.
            if (!mIsInPreDrag && mDragObject.dragSource != null) {
                mDragObject.dragSource.onDropCompleted(null, mDragObject, false);
            }
        }
        // Runs even when no drag is active; endDrag then does nothing.
        endDrag();
    }

    public void onAppsRemoved() {
    }

    protected void endDrag() {
        if (isDragging()) {
            // Clearing the driver first makes isDragging false, unless the options mark an
            // accessible drag.
            mDragDriver = null;
            boolean isDeferred = false;
            if (mDragObject.dragView != null) {
                // When the removal is deferred, the drag view stays for its animation and
                // onDragEnd waits for onDeferredEndDrag.
                isDeferred = mDragObject.deferDragViewCleanupPostAnimation;
                if (!isDeferred) {
                    mDragObject.dragView.remove();
                } else if (mIsInPreDrag) {
                    // A deferred drag that never left pre-drag animates back to its start; -1 is
                    // passed as the duration.
                    animateDragViewToOriginalPosition(null, null, -1);
                }
                // Kept so that getDragView(true) can still return the view while it animates in
                // the drag layer.
                mLastDragView = mDragObject.dragView;
                mDragObject.dragView = null;
            }
            // Only end the drag if we are not deferred
            if (!isDeferred) {
                callOnDragEnd();
            }
        }
    }

    /**
     * Animates the drag view back to where the drag began; at the end the drag layer clears it,
     * which ends the deferred drag (onDeferredEndDrag).
     */
    public void animateDragViewToOriginalPosition(Runnable onComplete, final View originalIcon,
            int duration) {
        // Needs a drag view on the drag object; endDrag calls this before it clears that view.
        DragView dragView = mDragObject.dragView;
        Runnable onCompleteRunnable = () -> {
            if (originalIcon != null) {
                originalIcon.setVisibility(View.VISIBLE);
            }
            if (onComplete != null) {
                onComplete.run();
            }
        };
        ((DragLayer) mActivity.getDragLayer()).animateViewIntoPosition(dragView,
                mMotionDown.x - dragView.mRegistrationX, mMotionDown.y - dragView.mRegistrationY,
                1f, dragView.getInitialScale(), dragView.getInitialScale(), onCompleteRunnable,
                DragLayer.ANIMATION_END_DISAPPEAR, duration, null, false);
    }

    /** The drag view finished its drop animation: the drag really ends now. */
    public void onDeferredEndDrag(DragView dragView) {
        dragView.remove();
        // onDragEnd is called here only when endDrag skipped it because the removal was deferred.
        if (mDragObject != null && mDragObject.deferDragViewCleanupPostAnimation) {
            // If we skipped calling onDragEnd() before, do it now
            callOnDragEnd();
        }
    }

    protected void callOnDragEnd() {
        // A drag ending while still in pre-drag tells the condition it never started.
        if (mIsInPreDrag && mOptions != null && mOptions.preDragCondition != null) {
            mOptions.preDragCondition.onPreDragEnd(mDragObject, false /* dragStarted*/);
        }
        mIsInPreDrag = false;
        // Clearing the options also ends an accessible drag as far as isDragging is concerned.
        mOptions = null;
        mIsFileManagerGlobalDragging = false;
        for (DragListener listener : new ArrayList<>(mListeners)) {
            listener.onDragEnd();
        }
    }

    /** A drag view was never drawn (its window vanished): the drag ends at once. */
    public void handleNotDrawnDragView() {
        cancelDrag();
    }

    // ---------------------------------------------------------------- moving

    /** Clamps the touch position to the drag layer's bounds. */
    protected Point getClampedDragLayerPos(float x, float y) {
        View dragLayer = mActivity.getDragLayer();
        // Without a drag layer the upper bound is huge, so only negative values get clamped.
        int w = dragLayer == null ? Integer.MAX_VALUE : dragLayer.getWidth();
        int h = dragLayer == null ? Integer.MAX_VALUE : dragLayer.getHeight();
        // With a width of 1080, x = 1200 becomes 1079 and x = -5 becomes 0. The point returned is
        // the shared mTmpPoint, so read it before the next call.
        mTmpPoint.set((int) Math.max(0, Math.min(x, w - 1)), (int) Math.max(0, Math.min(y, h - 1)));
        return mTmpPoint;
    }

    /** Runs the move handling again at the last touch point (the targets under it changed). */
    public void forceTouchMove() {
        if (isDragging()) {
            int x = mLastTouch.x;
            int y = mLastTouch.y;
            // The distance check would skip an unchanged point; reset the last touch first.
            mLastTouch.set(Integer.MIN_VALUE / 2, Integer.MIN_VALUE / 2);
            handleMoveEvent(x, y);
        }
    }

    protected void handleMoveEvent(int x, int y) {
        // Nothing is moved when no drag view exists, e.g. after endDrag has cleared it.
        if (mDragObject == null || mDragObject.dragView == null) return;
        mDragObject.dragView.move(x, y);
        // Drop on someone?
        final int[] coordinates = mCoordinatesTemp;
        // findDropTarget also writes the point into mDragObject.x and y and into coordinates.
        DropTarget dropTarget = findDropTarget(x, y, coordinates);
        mDragObject.x = coordinates[0];
        mDragObject.y = coordinates[1];
        checkTouchMove(dropTarget);
        // Check if we are hovering over the scroll areas
        mDistanceSinceScroll += (int) Math.hypot(mLastTouch.x - x, mLastTouch.y - y);
        mLastTouch.set(x, y);
        if (mIsInPreDrag && mOptions != null && mOptions.preDragCondition != null
                && mOptions.preDragCondition.shouldStartDrag(mDistanceSinceScroll)) {
            callOnDragStart();
        }
    }

    /**
     * A new target gets onDragEnter after the old one gets onDragExit, the current target gets
     * onDragOver on every move, and leaving all targets sends only the exit.
     */
    protected void checkTouchMove(DropTarget dropTarget) {
        if (dropTarget != null) {
            if (mLastDropTarget != dropTarget) {
                if (mLastDropTarget != null) {
                    mLastDropTarget.onDragExit(mDragObject);
                }
                dropTarget.onDragEnter(mDragObject);
            }
            dropTarget.onDragOver(mDragObject);
        } else {
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragObject);
            }
        }
        mLastDropTarget = dropTarget;
    }

    public DropTarget findDropTarget(int x, int y, int[] dropCoordinates) {
        return findDropTarget(x, y, dropCoordinates, false);
    }

    /** The enabled drop target under the point; dropCoordinates get the point in its frame. */
    public DropTarget findDropTarget(int x, int y, int[] dropCoordinates, boolean accessible) {
        mDragObject.x = x;
        mDragObject.y = y;
        final Rect r = mRectTemp;
        final ArrayList<DropTarget> dropTargets = mDropTargets;
        final int count = dropTargets.size();
        // Walks from the last added target back, so a later target wins where hit areas overlap;
        // disabled targets are skipped.
        for (int i = count - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            if (!target.isDropEnabled()) continue;
            target.getHitRectRelativeToDragLayer(r);
            if (r.contains(x, y)) {
                dropCoordinates[0] = x;
                dropCoordinates[1] = y;
                return target;
            }
        }
        // Pass all unhandled drag to workspace. Workspace finds the correct
        // cell layout to drop to in the existing drag/drop logic.
        dropCoordinates[0] = x;
        dropCoordinates[1] = y;
        // Here the default is null, so a point outside every target has no target.
        return getDefaultDropTarget(dropCoordinates);
    }

    protected DropTarget getDefaultDropTarget(int[] dropCoordinates) {
        return null;
    }

    /** Drops the drag object on the target (or fails the drop when it does not accept it). */
    protected void drop(DropTarget dropTarget, Runnable flingAnimation) {
        // Relies on mCoordinatesTemp still holding the point from the findDropTarget call just
        // before it.
        final int[] coordinates = mCoordinatesTemp;
        mDragObject.x = coordinates[0];
        mDragObject.y = coordinates[1];
        // Move dragging to the final target.
        if (dropTarget != mLastDropTarget) {
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragObject);
            }
            mLastDropTarget = dropTarget;
            if (dropTarget != null) {
                dropTarget.onDragEnter(mDragObject);
            }
        }
        mDragObject.dragComplete = true;
        // A pre-drag drop only balances the enter with an exit: no onDrop, no onDropCompleted and
        // mAccepted is left as it was.
        if (mIsInPreDrag) {
            if (dropTarget != null) {
                dropTarget.onDragExit(mDragObject);
            }
            return;
        }
        // Drop onto the target.
        boolean accepted = false;
        if (dropTarget != null) {
            // The target gets onDragExit before it is asked to accept, so enter and exit stay
            // paired.
            dropTarget.onDragExit(mDragObject);
            if (dropTarget.acceptDrop(mDragObject)) {
                // A fling animation, when given, runs in place of onDrop.
                if (flingAnimation != null) {
                    flingAnimation.run();
                } else {
                    dropTarget.onDrop(mDragObject, mOptions);
                }
                accepted = true;
            }
        }
        mAccepted = accepted;
        dropTraceLayoutInject(accepted, dropTarget);
        // The source gets the target as a view, or null when the target is no view or there is
        // none.
        final View dropTargetAsView = dropTarget instanceof View ? (View) dropTarget : null;
        if (mDragObject.dragSource != null) {
            mDragObject.dragSource.onDropCompleted(dropTargetAsView, mDragObject, accepted);
        }
    }

    /** Trace hook of a drop. */
    protected void dropTraceLayoutInject(boolean accepted, DropTarget dropTarget) {
    }

    // ---------------------------------------------------------------- driver events

    @Override
    public void onDriverDragMove(float x, float y) {
        Point dragLayerPos = getClampedDragLayerPos(x, y);
        handleMoveEvent(dragLayerPos.x, dragLayerPos.y);
    }

    @Override
    public void onDriverDragExitWindow() {
        // Clearing the target makes a later move send onDragEnter again when the drag comes back.
        if (mLastDropTarget != null) {
            mLastDropTarget.onDragExit(mDragObject);
            mLastDropTarget = null;
        }
    }

    @Override
    public void onDriverDragEnd(float x, float y) {
        Point dragLayerPos = getClampedDragLayerPos(x, y);
        // The final move gives the targets their last onDragOver before the drop.
        handleMoveEvent(dragLayerPos.x, dragLayerPos.y);
        // This fills mCoordinatesTemp, which drop reads next, and endDrag then runs after the
        // drop.
        DropTarget dropTarget = findDropTarget(dragLayerPos.x, dragLayerPos.y, mCoordinatesTemp);
        drop(dropTarget, null);
        endDrag();
    }

    @Override
    public void onDriverDragCancel() {
        cancelDrag();
    }

    @Override
    public void onDriverDragEndPre(float x, float y) {
    }

    /** Call this from a drag view's drag listener to forward system drag events. */
    public boolean onDragEvent(DragEvent event) {
        // Without a driver, system drag events are not handled.
        return mDragDriver != null && mDragDriver.onDragEvent(event);
    }

    // ---------------------------------------------------------------- touch

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // An accessible drag is not driven by touch, so touches pass through.
        if (mOptions != null && mOptions.isAccessibleDrag) {
            return false;
        }
        Point dragLayerPos = getClampedDragLayerPos(ev.getX(), ev.getY());
        mLastTouch.set(dragLayerPos.x, dragLayerPos.y);
        // The down point is where animateDragViewToOriginalPosition sends the drag view back to.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Remember location of down touch
            mMotionDown.set(dragLayerPos.x, dragLayerPos.y);
        }
        return mDragDriver != null && mDragDriver.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return mDragDriver != null && mDragDriver.onTouchEvent(ev);
    }

    // ---------------------------------------------------------------- listeners and targets

    public void addDragListener(DragListener l) {
        // Duplicates are ignored, so each listener hears each event once.
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public boolean hasDragListener(DragListener l) {
        return mListeners.contains(l);
    }

    public void removeDragListener(DragListener l) {
        mListeners.remove(l);
    }

    public void addDropTarget(DropTarget target) {
        // Duplicates are ignored, so findDropTarget checks each target once.
        if (!mDropTargets.contains(target)) {
            mDropTargets.add(target);
        }
    }

    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
    }
}
