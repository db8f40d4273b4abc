package com.android.launcher3.util;

/**
 * Occupancy of a countX by countY grid, all cells free at first.
 */
public class GridOccupancy extends OplusBaseGridOccupancy {

    public GridOccupancy(int countX, int countY) {
        mCountX = countX;
        mCountY = countY;
        cells = new boolean[countX][countY];
    }
}
