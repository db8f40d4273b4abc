/*
 * Immutable bundle of two switch flags, an Int pair and an expansion flag defaulting false.
 */
package com.android.launcher.togglebar.item

import android.util.Pair

data class TemporaryWordlessDesktopState(
    val switchStateFromUX: Boolean,
    val switchStateFromLauncher: Boolean,
    val curHavaAppNameCellLayoutXY: Pair<Int, Int>,
    val isFoldScreenExpanded: Boolean = false
)
