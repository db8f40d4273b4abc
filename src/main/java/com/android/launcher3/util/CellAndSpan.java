/*
 * Mutable cell position and span of a grid item; a fresh one has no cell (-1, -1) and covers a
 * single cell.
 */
package com.android.launcher3.util;

/**
 * A cell position and the cells an item spans from it.
 */
public class CellAndSpan {
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;

    public CellAndSpan() {
    }

    public CellAndSpan(int cellX, int cellY, int spanX, int spanY) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.spanX = spanX;
        this.spanY = spanY;
    }

    /** Copies the cell and the span of another one. */
    public void copyFrom(CellAndSpan copy) {
        cellX = copy.cellX;
        cellY = copy.cellY;
        spanX = copy.spanX;
        spanY = copy.spanY;
    }

    /** Sets the cell and the span at once. */
    public void setCellAndSpan(int cellX, int cellY, int spanX, int spanY) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.spanX = spanX;
        this.spanY = spanY;
    }

    @Override
    public String toString() {
        // Printed as (cellX, cellY: spanX, spanY), for example (2, 3: 1, 2) for an item at x 2, y
        // 3 that is one cell wide and two tall.
        return "(" + cellX + ", " + cellY + ": " + spanX + ", " + spanY + ")";
    }
}
