/*
 * Snapshots an item's cell position, span, screen and container together with its view when a drag
 * starts, so the drag can refer back to where the item came from.
 */
package com.android.launcher3.celllayout;

import android.view.View;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.CellAndSpan;

/** The cell, span and screen of a view that is being dragged. */
public class CellInfo extends CellAndSpan {
    public final View cell;
    public final int screenId;
    public final int container;
    /** The item was removed from the launcher while it was dragged (dropped outside it). */
    public boolean removed;

    public CellInfo(View v, ItemInfo info) {
        // Values are copied once here, so later changes to the ItemInfo do not show up in this
        // object.
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        cell = v;
        screenId = info.screenId;
        container = info.container;
    }

    @Override
    public String toString() {
        // Prints only the view's class and cell; spans and screen are left out.
        return "Cell[view=" + (cell == null ? "null" : cell.getClass())
                + ", x=" + cellX + ", y=" + cellY + "]";
    }
}
