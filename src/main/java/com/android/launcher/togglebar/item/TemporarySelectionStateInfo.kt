/*
 * Immutable pairing of a selected position, defaulting to -1, with an optional config item.
 */
package com.android.launcher.togglebar.item

data class TemporarySelectionStateInfo(
    val mSelectedPos: Int = -1,
    val mFirstConfigItemXY: ToggleBarLayoutConfigItem? = null,
)
