/*
 * Contract for handling system DragEvents that carry cards, tracking the original view and the
 * dragged card's info, and animating the drag surface to a target position or out of sight.
 * SurfaceAnimParams bundles the launcher, views, drag objects and coordinates that the surface
 * animations read.
 */
package com.android.launcher3.dragndrop;

import android.view.DragEvent;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.Workspace;
import com.android.launcher3.stack.view.StackGroupView;

public interface IDragEventHandler {
    void animateDragViewScale(StackGroupView stackGroupView, View sourceView, View targetView,
            DropTarget.DragObject dragObject, DragView dragView, boolean animate);

    void animateSurfaceToHide(SurfaceAnimParams surfaceAnimParams, long duration);

    void animateSurfaceToPosition(SurfaceAnimParams surfaceAnimParams, Runnable runnable);

    void cancelSurfaceAnimation();

    DragCardInfo getDragCardInfo();

    View getOriginalView();

    boolean handleDragEvent(DragEvent dragEvent);

    boolean isDraggingInLauncher();

    void setOriginalView(View view);

    void setupDefaultManager();

    /**
     * A mutable holder with public fields; callers fill in the coordinates and cells, and the
     * constructors set only the view and launcher references.
     */
    public static class SurfaceAnimParams {
        public View mAddingCard;
        public DragView mDragView;
        public float mCurrentX;
        public float mCurrentY;
        public DropTarget.DragObject mDragObject;
        public View mDestCard;
        public CellLayout mCellLayout;
        public float mEnterLauncherX;
        public float mEnterLauncherY;
        public int mDragFromLauncherSource;
        public int mDragSource;
        public Launcher mLauncher;
        public int[] mOriginalPos;
        public View mPendingGroup;
        public int mOriginalOffsetX;
        public int mOriginalOffsetY;
        /**
         * Preallocated two-element array so callers write the target cell into it rather than
         * replacing it.
         */
        public int[] mTargetCell = new int[2];
        public Workspace mWorkspace;

        /**
         * For drops with no pending group and no destination card; it delegates with both set to
         * null.
         */
        public SurfaceAnimParams(Launcher launcher, View addingCard, DropTarget.DragObject dragObject,
                int[] originalPos, DragView dragView) {
            this(launcher, (View) null, (View) null, addingCard, dragObject, originalPos, dragView);
        }

        /**
         * Clears the launcher and view references so a retained params object does not hold them.
         * Coordinates, mOriginalPos and mTargetCell are kept. setCurrentXY reads mLauncher, so it
         * must not be called after recycle.
         */
        public void recycle() {
            this.mLauncher = null;
            this.mWorkspace = null;
            this.mPendingGroup = null;
            this.mDestCard = null;
            this.mAddingCard = null;
            this.mDragObject = null;
            this.mCellLayout = null;
            this.mDragView = null;
        }

        public void setCurrentXY(float curX, float curY) {
            this.mCurrentX = curX;
            this.mCurrentY = curY;
            // In multi-window mode the window's top offset is added to Y. For example, curY 100
            // with a window Y of 400 stores 500.
            if (this.mLauncher.getDeviceProfile().config().isMultiWindowMode()) {
                this.mCurrentY += (float) this.mLauncher.getDeviceProfile().config().getWindowY();
            }
        }

        public SurfaceAnimParams(Launcher launcher, View pendingGroup, View destCard, View addingCard,
                DropTarget.DragObject dragObject, int[] originalPos, DragView dragView) {
            this.mLauncher = launcher;
            // A null launcher is accepted and leaves mWorkspace null.
            if (launcher != null) {
                this.mWorkspace = launcher.getWorkspace();
            } else {
                this.mWorkspace = null;
            }
            this.mPendingGroup = pendingGroup;
            this.mDestCard = destCard;
            this.mAddingCard = addingCard;
            this.mDragObject = dragObject;
            this.mOriginalPos = originalPos;
            this.mDragView = dragView;
        }
    }
}
