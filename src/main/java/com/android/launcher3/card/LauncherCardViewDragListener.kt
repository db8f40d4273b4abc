/*
 * Drag listener that calls startDrag on the dragged card view when the drag begins and endDrag
 * when it ends, then unregisters itself. If the dragged view is not a card, it unregisters at once
 * and touches no view. A null original view leaves the target null, so at drag end it only
 * unregisters.
 */
package com.android.launcher3.card

import com.android.launcher3.DropTarget
import com.android.launcher3.Launcher
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DragOptions

/**
 * Starts and ends the drag state of a launcher card view while it is dragged.
 */
class LauncherCardViewDragListener(private var mLauncher: Launcher) : DragController.DragListener {
    private var mTarget: LauncherCardView? = null

    override fun onDragStart(dragObject: DropTarget.DragObject?, options: DragOptions?) {
        val launcherCard = dragObject?.originalView
        if (launcherCard == null || launcherCard is LauncherCardView) {
            mTarget = if (dragObject?.originalView is LauncherCardView) dragObject.originalView as LauncherCardView else null
            mTarget?.startDrag()
        } else {
            mLauncher.getDragController().removeDragListener(this)
        }
    }

    override fun onDragEnd() {
        mTarget?.endDrag()
        mLauncher.getDragController().removeDragListener(this)
    }
}
