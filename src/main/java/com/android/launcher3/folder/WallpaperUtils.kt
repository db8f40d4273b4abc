/*
 * Grid helpers for folder icons. One passes a grid's column and row counts to the item model's
 * extended-grid check and treats a null grid as not extended. The other builds a grid from the
 * column and row counts of the workspace page now shown.
 */
package com.android.launcher3.folder

import com.android.launcher3.Launcher
import com.android.launcher3.model.data.ItemInfo

/** Grid checks of the folder icon's long press against the workspace pages. */
object WallpaperUtils {

    /** Whether the grid spans more than one cell in either direction (an extended grid). */
    @JvmStatic
    fun isUseExtendGrid(grid: GridLayout?): Boolean {
        return grid != null && ItemInfo.hasExtendedGrids(grid.column, grid.row)
    }

    /** The grid of the workspace page shown now, or null when there is none. */
    @JvmStatic
    fun getCurrentPageMaxGridLayout(launcher: Launcher?): GridLayout? {
        val page = launcher?.workspace?.currentCellLayout ?: return null
        return GridLayout(page.countX, page.countY)
    }
}
