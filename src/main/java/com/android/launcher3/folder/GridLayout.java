/*
 * Holds a fixed pair of column and row counts without checking their values; toString prints them
 * in a form such as GridLayout(4x5).
 */
package com.android.launcher3.folder;

/**
 * A grid of columns and rows: the cells a folder icon spans, or the cells of a workspace page.
 */
public class GridLayout {

    private final int mColumn;
    private final int mRow;

    public GridLayout(int column, int row) {
        mColumn = column;
        mRow = row;
    }

    public int getColumn() {
        return mColumn;
    }

    public int getRow() {
        return mRow;
    }

    @Override
    public String toString() {
        return "GridLayout(" + mColumn + "x" + mRow + ")";
    }
}
