/*
 * Holds a CellLayout with its on-screen origin, size, page index and hotseat flag.
 */
package com.android.launcher3.anim.ripple

import com.android.launcher3.CellLayout

data class LayoutCandidate(
    val layout: CellLayout,
    val screenX: Int, val screenY: Int,
    val width: Int, val height: Int,
    val pageIndex: Int, val isHotseat: Boolean
)
