/*
 * Toggle bar grid item with column, row and selection, whose displayed row follows
 * WordlessDesktopHelper.isOpened.
 */
package com.android.launcher.togglebar.item

import com.android.launcher.togglebar.WordlessDesktopHelper

class ToggleBarLayoutConfigItem : ToggleBarItem() {
    var mColumn: Int = 0
    var mRow: Int = 0
    var mSelected: Boolean = false

    var mRowForWordlessDesktop = 0
    /**
     * Returns mRowForWordlessDesktop while the helper is open, otherwise mRow.
     */
    val realShowRow: Int
        get() = if (WordlessDesktopHelper.isOpened) mRowForWordlessDesktop else mRow
}
