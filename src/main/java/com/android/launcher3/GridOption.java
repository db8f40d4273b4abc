package com.android.launcher3;

/** One grid option of the device profile xml: rows, columns and hotseat size. */
public class GridOption {

    public String name;
    public int numRows;
    public int numColumns;
    public int numHotseatIcons;

    public GridOption() {
    }
}
