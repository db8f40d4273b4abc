/*
 * Checks grid marking with labels, where cells are indexed [x][y]. A span that runs past the right
 * edge is clipped, unmarking a cell clears its label, and a negative origin marks nothing.
 * toString prints one row per line, with the label in the span's first cell and *** in the other
 * occupied cells.
 */
package com.android.launcher3.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogableGridOccupancyTest {

    @Test
    fun labelsFirstCellClipsAtEdgeAndClearsLabels() {
        val grid = LogableGridOccupancy(3, 2)
        // Three cells wide from x=1 runs past the 3-column grid: only x=1 and x=2 are marked.
        grid.markCells(1, 0, 3, 2, true, "A")
        assertTrue(grid.cells[2][1])
        assertFalse(grid.cells[0][0])
        assertEquals("\n\t |A|***|\n\t |***|***|", grid.toString())

        // Unmarking (1,0) clears its label as well, so that cell prints blank instead of A, while
        // (2,0) stays ***.
        grid.markCells(1, 0, 1, 1, false, "")
        assertFalse(grid.cells[1][0])
        assertEquals("\n\t | |***|\n\t |***|***|", grid.toString())

        // A negative origin marks nothing.
        grid.markCells(-1, 0, 2, 1, true, "B")
        assertFalse(grid.cells[0][0])
    }
}
