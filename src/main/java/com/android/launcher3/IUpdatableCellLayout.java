/*
 * Declares one hook that asks a cell layout to update its item colours.
 */
package com.android.launcher3;

public interface IUpdatableCellLayout {
    void updateCellLayoutItemColor();

}
