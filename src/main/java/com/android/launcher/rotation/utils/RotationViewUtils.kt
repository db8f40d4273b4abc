/*
 * Finds CellLayout containers in the view tree: either the one two or three levels above a given
 * view, or the first page of the running Launcher's workspace. Each method returns null when the
 * expected structure is not found.
 */
package com.android.launcher.rotation.utils

import android.view.View
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher

object RotationViewUtils {
    @JvmStatic
    fun getCellLayoutFromView(view: View?): CellLayout? {
        var cellLayout: CellLayout? = null
        if (view == null) {
            return cellLayout
        }
        // The view's direct parent is skipped. The parent's parent is checked first, then the
        // level above that, and anything higher is not searched.
        val viewParent = view.parent
        if (viewParent is View) {
            val parent = viewParent.parent
            if (parent is View) {
                cellLayout = if (parent is CellLayout) parent
                else {
                    val grandParent = parent.parent
                    if (grandParent is CellLayout) grandParent
                    else null
                }
            }
        }
        return cellLayout
    }

    @JvmStatic
    fun getFirstPageCellLayout(): CellLayout? {
        // Returns null if no Launcher activity has been created, if there is no workspace or no
        // pages, or if page 0 is not a CellLayout.
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        val workspace = launcher?.workspace ?: return null
        if (workspace.pageCount <= 0) {
            return null
        }
        val pageView = workspace.getPageAt(0)
        return if (pageView is CellLayout) pageView
        else null
    }
}
