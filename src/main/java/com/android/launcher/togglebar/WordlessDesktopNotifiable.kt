package com.android.launcher.togglebar

import com.android.launcher3.OplusCellLayout

/**
 * Implemented by views that show or hide icon text when the wordless desktop changes.
 */
interface WordlessDesktopNotifiable {
    /**
     * Notify by setting text visibility
     * @param isVisible text visible
     * @param curCellLayout current cell layout
     */
    fun notifyTextVisible(
        isVisible: Boolean,
        curCellLayout: OplusCellLayout?,
        isNeedRequestLayout: Boolean,
    )
}
