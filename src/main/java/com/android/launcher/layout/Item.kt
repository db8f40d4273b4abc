/*
 * Gives one launcher item's placement record and, unless auto-fill is off, moves it to the vacant
 * spot that a GridOccupancy finds for its span.
 */
package com.android.launcher.layout

import android.graphics.Point
import com.android.launcher3.util.GridOccupancy

data class Item(val id: Int = -1, val container: Int = 0, val screenId: Int = -1, val tagName: String = "",
    val originalPosition: Point = Point(0, 0), val verifiedPosition: Point = Point(0, 0), val span: Point = Point(1, 1),
    val disableAutoFill: Boolean = false, val cardType: Int = -1
) {

    /**
     * success is true only for a non-negative id, so the default id of -1 gives false.
     */
    val success: Boolean by lazy { id >= 0 }

    companion object {
        @JvmStatic
        fun getNewPositionUseFill(occupied: GridOccupancy?, item: Item): Point {
            // With no grid or with auto-fill disabled, a copy of the original position is returned
            // and no cells are marked.
            if (occupied == null || item.disableAutoFill) {
                return Point(item.originalPosition.x, item.originalPosition.y)
            }
            val originalX: Int = item.originalPosition.x
            val originalY: Int = item.originalPosition.y
            val width: Int = item.span.x
            val height: Int = item.span.y
            // Unmarks the item's own cells so they count as vacant during the search, then marks
            // the cells at the found spot, which changes the caller's grid.
            occupied.markCells(originalX, originalY, width, height, false)
            val pos = IntArray(2)
            occupied.findVacantCell(pos, width, height)
            occupied.markCells(pos[0], pos[1], width, height, true)
            val position = Point(pos[0], pos[1])
            return position
        }
    }
}
