/*
 * The flow is init, then onDrag calls, then postCleanup. init stores the launcher and attaches
 * this listener to its drag layer, and it returns false so the tracker does not call it again.
 * onDrag hands a matching drag start to onDragStart, forwards every later event to the launcher's
 * drag controller and cleans up when the drag ends. postCleanup clears the global-drag flag,
 * detaches from the drag layer and unregisters from the activity tracker, so each listener serves
 * one drag only.
 */
package com.android.launcher3.dragndrop;

import android.content.ClipDescription;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;

import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.util.ActivityTracker;
import com.android.launcher3.widget.PendingItemDragHelper;

/**
 * Drag listener of an item dragged into the launcher from outside (system drag). It waits for the
 * launcher, listens on its drag layer for a drag of its own MIME type, and lets the launcher's
 * drag controller follow that drag until it ends.
 */
public abstract class BaseItemDragListener implements View.OnDragListener, DragSource,
        DragOptions.PreDragCondition, ActivityTracker.SchedulerCallback<Launcher> {

    /** The MIME type prefix of a drag that a listener of this kind takes. */
    public static final String MIME_TYPE_PREFIX = "com.android.launcher3.drag_and_drop/";

    protected final Rect mPreviewRect;
    protected final int mPreviewBitmapWidth;
    protected final int mPreviewViewWidth;

    /** The launcher the drag goes into, once known. */
    protected Launcher mLauncher;

    public BaseItemDragListener(Rect previewRect, int previewBitmapWidth, int previewViewWidth) {
        mPreviewRect = previewRect;
        mPreviewBitmapWidth = previewBitmapWidth;
        mPreviewViewWidth = previewViewWidth;
    }

    /** The MIME type of the drags this listener takes. */
    public String getMimeType() {
        // The identity hash in hex makes the type differ from one listener object to another, so a
        // drag started for one listener is not taken by another.
        return MIME_TYPE_PREFIX + Integer.toHexString(System.identityHashCode(this));
    }

    @Override
    public boolean init(Launcher launcher, boolean alreadyOnHome) {
        mLauncher = launcher;
        // With no drag layer yet, nothing listens, and drags that follow are never seen by this
        // listener.
        if (launcher.getDragLayer() != null) {
            launcher.getDragLayer().setOnDragListener(this);
        }
        // One launcher is enough: no more updates are wanted.
        return false;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        // Without a launcher or its drag controller there is nowhere to send events, so the
        // listener gives up and detaches.
        if (mLauncher == null || mLauncher.getDragController() == null) {
            postCleanup();
            return false;
        }
        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
            ClipDescription description = event.getClipDescription();
            // A drag of another type also ends this listener for good: it detaches and
            // unregisters.
            if (description == null || !description.hasMimeType(getMimeType())) {
                postCleanup();
                return false;
            }
            return onDragStart(event);
        }
        // Events after the start go to the controller, whose answer is returned as this
        // listener's.
        boolean handled = mLauncher.getDragController().onDragEvent(event);
        // Cleanup runs after forwarding, so the controller still receives the end event.
        if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            postCleanup();
        }
        return handled;
    }

    /** A drag of this listener's type started over the launcher. */
    protected boolean onDragStart(DragEvent event) {
        // Marks the controller as following a drag from another window before the helper is made.
        mLauncher.getDragController().setGlobalDragging(true);
        createDragHelper();
        return true;
    }

    /** The helper that starts the launcher's own drag of the pending item. */
    protected PendingItemDragHelper createDragHelper() {
        return new PendingItemDragHelper(new View(mLauncher));
    }

    /** Stops listening: the drag is over or was not for this listener. */
    protected void postCleanup() {
        if (mLauncher != null) {
            if (mLauncher.getDragController() != null) {
                mLauncher.getDragController().setGlobalDragging(false);
            }
            if (mLauncher.getDragLayer() != null) {
                mLauncher.getDragLayer().setOnDragListener(null);
            }
        }
        // Runs even when no launcher was set, so the tracker never keeps this callback after
        // cleanup.
        Launcher.ACTIVITY_TRACKER.unregisterCallback(this);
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
