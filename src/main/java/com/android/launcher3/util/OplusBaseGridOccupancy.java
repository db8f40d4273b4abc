/*
 * Tracks which cells of a rectangular grid are taken and answers placement searches over it. The
 * cells array holds occupancy, indexed by column then row, and mCountX and mCountY bound every
 * loop. The search methods scan in row-major order, forwards or backwards, and report positions
 * through caller-supplied int arrays. They test a span either through isAvailable or with inline
 * loops that apply the same rule, that every covered cell must be free. No shown method changes
 * cells; the rest count free and taken cells or dump the grid as text.
 */
package com.android.launcher3.util;

import android.util.Log;
import android.util.Pair;

import com.android.common.config.ConfigLogger;

import java.util.Collections;
import java.util.List;

class OplusBaseGridOccupancy extends AbsGridOccupancy {
    private static final String TAG = "OplusBaseGridOccupancy";
    /**
     * True marks an occupied cell. The array must be at least mCountX by mCountY, since every loop
     * indexes up to those bounds.
     */
    public boolean[][] cells;
    protected int mCountX;
    protected int mCountY;

    public OplusBaseGridOccupancy() {}

    /**
     * Scans rows top to bottom and left to right, and writes the first free cell into outCell[0]
     * and outCell[1]. When every cell is taken it returns false and leaves outCell untouched.
     */
    public boolean findConsecutiveVacantCellInTail(int[] outCell) {
        for (int y = 0; y < this.mCountY; y++) {
            for (int x = 0; x < this.mCountX; x++) {
                if (!this.cells[x][y]) {
                    outCell[0] = x;
                    outCell[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the run of free cells that ends the grid in row-major order. It scans backwards
     * from the bottom-right, stops at the first occupied cell, then reverses the list. Example: in
     * a 3x2 grid with only (1,0) taken, it gathers (2,1),(1,1),(0,1),(2,0) and returns
     * (2,0),(0,1),(1,1),(2,1). The list is always cleared first, so it ends empty when the
     * bottom-right cell is taken.
     */
    public void findConsecutiveVacantCellsInTail(List<Pair<Integer, Integer>> cellCoors) {
        cellCoors.clear();
        for (int y = this.mCountY - 1; y >= 0; y--) {
            for (int x = this.mCountX - 1; x >= 0; x--) {
                if (!this.cells[x][y]) {
                    cellCoors.add(new Pair<>(Integer.valueOf(x), Integer.valueOf(y)));
                } else {
                    Collections.reverse(cellCoors);
                    return;
                }
            }
        }
        // Reached only when no cell is occupied, so the list holds the whole grid and reversing
        // restores row-major order.
        if (!cellCoors.isEmpty()) {
            Collections.reverse(cellCoors);
        }
    }

    /**
     * Walks rows from the bottom and columns from the right, so the first hit is the last occupied
     * cell in row-major order.
     */
    public boolean findLastOccupiedCell(int[] cell) {
        if (cell == null) {
            cell = new int[2];
        }
        for (int y = this.mCountY - 1; y >= 0; y--) {
            for (int x = this.mCountX - 1; x >= 0; x--) {
                if (this.cells[x][y]) {
                    cell[0] = x;
                    cell[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the first top-left position after the last occupied cell where a spanX by spanY block
     * is wholly free. Cells before that occupied cell are never considered, even when they are
     * free.
     */
    public boolean findLastVacantCell(int[] vacantCell, int spanX, int spanY) {
        int tx;
        if (vacantCell == null) {
            vacantCell = new int[2];
        }
        // A span larger than the grid can never fit, so it is rejected before any scan.
        if (spanX > this.mCountX || spanY > this.mCountY) {
            Log.w(TAG, "findLastVacantCell out of range! spanX = " + spanX + ", spanY = " + spanY + ", mCountX = " + this.mCountX + ", mCountY = " + this.mCountY);
            return false;
        }
        int[] lastPos = new int[2];
        // With no occupied cell there is no anchor to search from, so an empty grid returns false.
        if (!findLastOccupiedCell(lastPos)) {
            return false;
        }
        int ty = lastPos[1];
        // Later rows lie lower, so if the span already overruns the bottom at the anchor row, it
        // cannot fit anywhere after it.
        if (lastPos[1] + spanY > this.mCountY) {
            return false;
        }
        // Start searching right after the last occupied cell, wrapping to the next row
        if (lastPos[0] < this.mCountX - 1) {
            tx = lastPos[0] + 1;
        } else {
            tx = 0;
        }
        // Example with 4 columns: a last occupied cell at (3,1) gives tx=0, ty=2, while one at
        // (1,1) gives tx=2, ty=1.
        if (lastPos[0] >= this.mCountX - 1) {
            ty++;
        }
        while (ty + spanY <= this.mCountY) {
            int cellX = tx;
            while (cellX + spanX <= this.mCountX) {
                // Once any covered cell is taken, ret stays false. The break exits only the row
                // loop, so the remaining columns add nothing.
                boolean ret = !this.cells[cellX][ty];
                for (int x = cellX; x < cellX + spanX; x++) {
                    int y = ty;
                    while (y < ty + spanY) {
                        ret = ret && !this.cells[x][y];
                        if (!ret) {
                            break;
                        }
                        y++;
                    }
                }
                if (ret) {
                    vacantCell[0] = cellX;
                    vacantCell[1] = ty;
                    return true;
                }
                cellX++;
            }
            ty++;
            // Only the anchor row starts mid-row; each later row is scanned from column 0.
            tx = 0;
        }
        return false;
    }

    /**
     * Tries the preferred cell first, then the preferred column from the top, then the preferred
     * row from the left, and finally the whole grid in row-major order. A preferred position out
     * of range is simply rejected by isAvailable.
     */
    public boolean findPreferVacantCell(int[] cellXY, int spanX, int spanY, int prefX, int prefY) {
        if (isAvailable(prefX, prefY, spanX, spanY)) {
            ConfigLogger.logPosition(prefX, prefY, "findPreferVacantCell(), available x=", ", y=", "OplusBaseGridOccupancy");
            cellXY[0] = prefX;
            cellXY[1] = prefY;
            return true;
        }
        for (int y = 0; y + spanY <= this.mCountY; y++) {
            if (isAvailable(prefX, y, spanX, spanY)) {
                cellXY[0] = prefX;
                cellXY[1] = y;
                ConfigLogger.logPosition(prefX, y, "findPreferVacantCell(), available x=", ", y=", "OplusBaseGridOccupancy");
                return true;
            }
        }
        for (int x = 0; x + spanX <= this.mCountX; x++) {
            if (isAvailable(x, prefY, spanX, spanY)) {
                cellXY[0] = x;
                cellXY[1] = prefY;
                ConfigLogger.logPosition(prefX, prefY, "findPreferVacantCell(), available x=", ", y=", "OplusBaseGridOccupancy");
                return true;
            }
        }
        for (int y = 0; y + spanY <= this.mCountY; y++) {
            for (int x = 0; x + spanX <= this.mCountX; x++) {
                if (isAvailable(x, y, spanX, spanY)) {
                    cellXY[0] = x;
                    cellXY[1] = y;
                    ConfigLogger.logPosition(prefX, y, "findPreferVacantCell(), available x=", ", y=", "OplusBaseGridOccupancy");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries only the preferred cell and then the preferred row from the left, with no full-grid
     * fallback, so it returns false when that row has no room.
     */
    public boolean findPreferVacantVDFCell(int[] cellXY, int spanX, int spanY, int prefX, int prefY) {
        if (isAvailable(prefX, prefY, spanX, spanY)) {
            ConfigLogger.logPosition(prefX, prefY, "findPreferVacantCell preferxy is available X = ", " y = ", "OplusBaseGridOccupancy");
            cellXY[0] = prefX;
            cellXY[1] = prefY;
            return true;
        }
        for (int x = 0; x + spanX <= this.mCountX; x++) {
            if (isAvailable(x, prefY, spanX, spanY)) {
                cellXY[0] = x;
                cellXY[1] = prefY;
                ConfigLogger.logPosition(x, prefY, "findPreferVacantCell prefery is available X = ", " y = ", "OplusBaseGridOccupancy");
                return true;
            }
        }
        return false;
    }

    /**
     * Treats each (x,y) as the bottom-right corner of the span, scanning from the grid's
     * bottom-right. The loop bounds keep the span's left and top edges at zero or more. It reports
     * the top-left corner: for spanX=2, spanY=1 and free cells (2,2) and (3,2), left=1 and top=1,
     * so it writes (2,2).
     */
    public boolean findVacantCellBackwards(int[] vacantCell, int spanX, int spanY) {
        if (vacantCell == null) {
            vacantCell = new int[2];
        }
        for (int y = this.mCountY - 1; y >= spanY - 1; y--) {
            for (int x = this.mCountX - 1; x >= spanX - 1; x--) {
                boolean ret = !this.cells[x][y];
                int left = x - spanX;
                int top = y - spanY;
                for (int i = x; i > left; i--) {
                    for (int j = y; j > top; j--) {
                        ret = ret && !this.cells[i][j];
                        if (!ret) {
                            break;
                        }
                    }
                }
                if (ret) {
                    vacantCell[0] = left + 1;
                    vacantCell[1] = top + 1;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same backward corner scan, but reports the bottom-right corner itself. The
     * condition y - spanY >= -1 equals y >= spanY - 1. vacantCell must be non-null, since it is
     * written directly.
     */
    public boolean findVacantCellReverse(int[] vacantCell, int spanX, int spanY) {
        for (int y = this.mCountY - 1; y - spanY >= -1; y--) {
            for (int x = this.mCountX - 1; x - spanX >= -1; x--) {
                boolean ret = !this.cells[x][y];
                int left = x - spanX;
                int top = y - spanY;
                for (int i = x; i > left; i--) {
                    for (int j = y; j > top; j--) {
                        ret = ret && !this.cells[i][j];
                        if (!ret) {
                            break;
                        }
                    }
                }
                if (ret) {
                    vacantCell[0] = x;
                    vacantCell[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    public int getCountX() {
        return this.mCountX;
    }

    public int getCountY() {
        return this.mCountY;
    }

    /**
     * Counts occupied cells. Together with getRemainderEmptyCells it always sums to mCountX *
     * mCountY.
     */
    public int getFullCellCount() {
        int count = 0;
        for (int y = 0; y < this.mCountY; y++) {
            for (int x = 0; x < this.mCountX; x++) {
                if (this.cells[x][y]) {
                    count++;
                }
            }
        }
        return count;
    }

    public int getRemainderEmptyCells() {
        int count = 0;
        for (int y = 0; y < this.mCountY; y++) {
            for (int x = 0; x < this.mCountX; x++) {
                if (!this.cells[x][y]) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The bounds check runs first, so the loops below index only cells inside the grid.
     */
    public boolean isAvailable(int x, int y, int spanX, int spanY) {
        if (x < 0 || x + spanX > this.mCountX || y < 0 || y + spanY > this.mCountY) {
            return false;
        }
        boolean ret = !this.cells[x][y];
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                ret = ret && !this.cells[i][j];
                if (!ret) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // Emits one line per row, with each column's true or false value followed by a tab, after
        // a leading newline.
        StringBuilder sb = new StringBuilder("\n");
        for (int y = 0; y < this.mCountY; y++) {
            for (int x = 0; x < this.mCountX; x++) {
                sb.append(this.cells[x][y]);
                sb.append('\t');
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
