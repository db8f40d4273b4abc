/*
 * Workspace hooks: a fling decision from overlay translation and the default result, and marking
 * drag cells unoccupied.
 */
package com.android.launcher3

import com.android.launcher3.celllayout.CellInfo

interface IWorkspaceExt {
    fun onInterceptShouldFlingForVelocity(
        mOverlayTranslation: Float, superResult: Boolean, deviceProfile: DeviceProfile): Boolean
    fun markDragViewUnoccupied(dragInfo: CellInfo?, dragObject: DropTarget.DragObject)
}
