/*
 * Tracks which cells of a grid are taken in the inherited boolean table cells, indexed [x][y] and
 * sized by the constructor. Callers mark items in or out with the markCells overloads, then ask
 * for free spots of a span: the first in reading order, the first at or after a given cell, one
 * limited to a column and row, or every gap among the items. The edges are handled differently.
 * isRegionVacant rejects regions that leave the grid, while markCells and isAllCellsRegionOccupied
 * clip to it.
 */
package com.android.launcher3.util;

import android.graphics.Rect;

import com.android.launcher3.model.data.ItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Occupancy of a countX by countY grid, all cells free at first.
 */
public class GridOccupancy extends OplusBaseGridOccupancy {

    public GridOccupancy(int countX, int countY) {
        mCountX = countX;
        mCountY = countY;
        // Java zeroes new boolean arrays, so every cell starts free; the first index is the
        // column, the second the row.
        cells = new boolean[countX][countY];
    }

    /**
     * Finds the first vacant cell (row by row), if one exists.
     *
     * @param vacantOut Holds the x and y coordinate of the vacant cell
     * @param spanX     Horizontal cell span.
     * @param spanY     Vertical cell span.
     * @return true if a vacant cell was found
     */
    public boolean findVacantCell(int[] vacantOut, int spanX, int spanY) {
        // Rows form the outer loop, so the result is the topmost, then leftmost fit. The bounds
        // keep the whole span inside the grid. Example: in a 4x4 grid with only (0,0) taken, a 2x2
        // span yields (1,0).
        for (int y = 0; (y + spanY) <= mCountY; y++) {
            for (int x = 0; (x + spanX) <= mCountX; x++) {
                // Starts from the top-left cell; the loops below then check every cell of the
                // span, that one included, and stop at the first taken one.
                boolean available = !cells[x][y];
                out:
                for (int i = x; i < x + spanX; i++) {
                    for (int j = y; j < y + spanY; j++) {
                        available = available && !cells[i][j];
                        if (!available) {
                            // The label leaves both span loops at once; a plain break would end
                            // only the row loop.
                            break out;
                        }
                    }
                }
                if (available) {
                    vacantOut[0] = x;
                    vacantOut[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    /** Copies the occupancy into {@code dest} (of the same size or larger). */
    public void copyTo(GridOccupancy dest) {
        for (int i = 0; i < mCountX; i++) {
            for (int j = 0; j < mCountY; j++) {
                // The loops use this grid's size, so a smaller dest throws
                // ArrayIndexOutOfBoundsException.
                dest.cells[i][j] = cells[i][j];
            }
        }
    }

    /** Whether all the cells of the region are free and inside the grid. */
    public boolean isRegionVacant(int x, int y, int spanX, int spanY) {
        // The far corner is inclusive. For example, x=2 and spanX=3 reach column 4, so a 4-column
        // grid returns false.
        int x2 = x + spanX - 1;
        int y2 = y + spanY - 1;
        if (x < 0 || y < 0 || x2 >= mCountX || y2 >= mCountY) {
            return false;
        }
        for (int i = x; i <= x2; i++) {
            for (int j = y; j <= y2; j++) {
                if (cells[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether every cell of the region is taken; the part outside the grid is ignored. */
    public boolean isAllCellsRegionOccupied(int x, int y, int spanX, int spanY) {
        // Bounds are exclusive and clipped, so a region wholly outside the grid, or one with a
        // zero span, checks no cell and returns true.
        int x2 = Math.min(x + spanX, mCountX);
        int y2 = Math.min(y + spanY, mCountY);
        for (int i = Math.max(x, 0); i < x2; i++) {
            for (int j = Math.max(y, 0); j < y2; j++) {
                if (!cells[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Marks (or clears) the cells of the region; the part outside the grid is ignored. */
    public void markCells(int cellX, int cellY, int spanX, int spanY, boolean value) {
        // A negative start drops the whole call; the part that lies inside the grid is not marked
        // either.
        if (cellX < 0 || cellY < 0) {
            return;
        }
        for (int x = cellX; x < cellX + spanX && x < mCountX; x++) {
            for (int y = cellY; y < cellY + spanY && y < mCountY; y++) {
                cells[x][y] = value;
            }
        }
    }

    public void markCells(Rect r, boolean value) {
        markCells(r.left, r.top, r.width(), r.height(), value);
    }

    public void markCells(CellAndSpan cell, boolean value) {
        markCells(cell.cellX, cell.cellY, cell.spanX, cell.spanY, value);
    }

    public void markCells(ItemInfo item, boolean value) {
        markCells(item.cellX, item.cellY, item.spanX, item.spanY, value);
    }

    /** Marks the item by its cell, or with {@code useAnotherCell} by its cell in the other orientation. */
    public void markCells(ItemInfo item, boolean value, boolean useAnotherCell) {
        if (useAnotherCell) {
            // Only the position changes; the span comes from the item as usual.
            markCells(item.vCellX, item.vCellY, item.spanX, item.spanY, value);
        } else {
            markCells(item, value);
        }
    }

    /** markCells for a reorder debug log: the title of the item is logged with its cells. */
    public void markCellsWithTitle(CellAndSpan cell, boolean value, String title) {
        // Logs before marking, so the message shows the request even if the region is clipped.
        android.util.Log.d("GridOccupancy", "markCells " + title + " at " + cell.cellX + "," + cell.cellY
                + " span " + cell.spanX + "x" + cell.spanY + " = " + value);
        markCells(cell, value);
    }

    /**
     * The free spots of the span that come before the last occupied cell in reading order (the
     * gaps among the items), top-left cells in reading order; none for an empty grid.
     */
    public List<int[]> findAllFrontVacantCell(int spanX, int spanY) {
        List<int[]> result = new ArrayList<>();
        int[] last = new int[2];
        // With nothing occupied there are no gaps between items, so the list stays empty.
        if (!findLastOccupiedCell(last)) {
            return result;
        }
        for (int y = 0; y <= last[1]; y++) {
            // Earlier rows are scanned in full, but on the row of the last occupied cell only the
            // columns left of it are tried. Example: with the last cell at (2,3), rows 0 to 2 are
            // scanned fully and row 3 only at columns 0 and 1.
            for (int x = 0; x < mCountX && (y < last[1] || x < last[0]); x++) {
                if (isAvailable(x, y, spanX, spanY)) {
                    result.add(new int[] {x, y});
                }
            }
        }
        return result;
    }

    /** The first free spot of the span at or after the cell (preX, preY) in reading order. */
    public boolean findBehindVacantCell(int[] vacantOut, int spanX, int spanY, int preX, int preY) {
        for (int y = preY; y + spanY <= mCountY; y++) {
            // Only the start row begins at preX, and later rows start at column 0, so the search
            // runs on in reading order from (preX, preY), that cell included.
            for (int x = (y == preY ? preX : 0); x + spanX <= mCountX; x++) {
                if (isAvailable(x, y, spanX, spanY)) {
                    vacantOut[0] = x;
                    vacantOut[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    /** The first free spot of the span (in reading order) whose cell is at or right of column and at or below row. */
    public boolean findVacantCellExtra(int[] vacantOut, int spanX, int spanY, int column, int row) {
        for (int y = row; y + spanY <= mCountY; y++) {
            // Unlike findBehindVacantCell, every row restarts at column, so cells left of it are
            // never tried on any row.
            for (int x = column; x + spanX <= mCountX; x++) {
                if (isAvailable(x, y, spanX, spanY)) {
                    vacantOut[0] = x;
                    vacantOut[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    /** Frees every cell. */
    public void clear() {
        // Marks the whole grid false, which clears it.
        markCells(0, 0, mCountX, mCountY, false);
    }
}
