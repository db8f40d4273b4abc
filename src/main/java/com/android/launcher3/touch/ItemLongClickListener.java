/*
 * Decides whether a long press on an item view starts a drag, with one listener for workspace
 * items and one for the all-apps list. Both first pass canStartDrag, then check the launcher
 * state, and only after that ask the workspace to drag the view.
 */
package com.android.launcher3.touch;

import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.dragndrop.DragOptions;

/**
 * Long click handling of the item views: a long click starts dragging the item.
 */
public class ItemLongClickListener {

    public static final View.OnLongClickListener INSTANCE_WORKSPACE =
            ItemLongClickListener::onWorkspaceItemLongClick;

    public static final View.OnLongClickListener INSTANCE_ALL_APPS =
            ItemLongClickListener::onAllAppsItemLongClick;

    private static boolean onWorkspaceItemLongClick(View v) {
        Launcher launcher = Launcher.getLauncher(v.getContext());
        if (!canStartDrag(launcher)) {
            return false;
        }
        // Workspace drags start only in the NORMAL or TOGGLE_BAR state; in any other state the
        // press is not consumed.
        if (!launcher.isInState(LauncherState.NORMAL)
                && !launcher.isInState(LauncherState.TOGGLE_BAR)) {
            return false;
        }
        // The tag must be item info to build the CellInfo, so views without one decline the long
        // click.
        if (!(v.getTag() instanceof com.android.launcher3.model.data.ItemInfo)) {
            return false;
        }
        launcher.getWorkspace().startDrag(new com.android.launcher3.celllayout.CellInfo(v,
                (com.android.launcher3.model.data.ItemInfo) v.getTag()), new DragOptions());
        // True consumes the long press.
        return true;
    }

    private static boolean onAllAppsItemLongClick(View v) {
        Launcher launcher = Launcher.getLauncher(v.getContext());
        if (!canStartDrag(launcher)) {
            return false;
        }
        // When we have exited all apps or are in transition, disregard long clicks
        if (!launcher.isInState(LauncherState.ALL_APPS)
                && !launcher.isInState(LauncherState.OVERVIEW)) {
            return false;
        }
        // While the workspace is still switching state the press is dropped.
        if (launcher.getWorkspace().isSwitchingState()) {
            return false;
        }
        // Start the drag
        launcher.getWorkspace().beginDragShared(v, launcher.getAppsView(), new DragOptions());
        // Returns false even after the drag has begun, so the long click is reported as not
        // consumed.
        return false;
    }

    /** Whether a drag may start: the workspace is loaded and no drag runs. */
    public static boolean canStartDrag(Launcher launcher) {
        // A null launcher can never start a drag.
        if (launcher == null) {
            return false;
        }
        // We prevent dragging when we are loading the workspace as it is possible to pick up a
        // view that is subsequently removed from the workspace in startBinding().
        if (launcher.isWorkspaceLocked()) {
            return false;
        }
        // Return early if an item is already being dragged (e.g. when long-pressing two shortcuts)
        return !launcher.getDragController().isDragging();
    }
}
