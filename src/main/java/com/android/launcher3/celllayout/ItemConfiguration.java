/*
 * Tracks, per view, the cell and span that a reorder solution proposes, with a parallel saved copy
 * for rolling back trial moves. add registers a view in both maps and in the ordered list, and
 * save and restore copy positions field by field between them. The inherited cell and span
 * describe the drop cell itself.
 */
package com.android.launcher3.celllayout;

import android.util.ArrayMap;
import android.view.View;

import com.android.launcher3.util.CellAndSpan;

import java.util.ArrayList;

/** A proposed arrangement of the items of a cell layout during a reorder, and its drop cell. */
public class ItemConfiguration extends CellAndSpan {

    public final ArrayMap<View, CellAndSpan> map = new ArrayMap<>();
    public final ArrayMap<View, CellAndSpan> savedMap = new ArrayMap<>();
    public final ArrayList<View> sortedViews = new ArrayList<>();
    public ArrayList<View> intersectingViews;
    public boolean isSolution = false;

    public ItemConfiguration() {
    }

    /** Keeps the current positions so they can be restored. */
    public void save() {
        // Copy current state into savedMap
        for (View v : map.keySet()) {
            // Copies into the existing saved objects rather than replacing them, so every view
            // must have gone through add first.
            copy(map.get(v), savedMap.get(v));
        }
    }

    /** Restores the positions kept by save(). */
    public void restore() {
        // Restore current state from savedMap
        for (View v : savedMap.keySet()) {
            copy(savedMap.get(v), map.get(v));
        }
    }

    /** Copies the cell and span of another position into this one. */
    public void copyFrom(CellAndSpan copy) {
        copy(copy, this);
    }

    private static void copy(CellAndSpan from, CellAndSpan to) {
        to.cellX = from.cellX;
        to.cellY = from.cellY;
        to.spanX = from.spanX;
        to.spanY = from.spanY;
    }

    public void add(View v, CellAndSpan cs) {
        map.put(v, cs);
        // Each view gets its own empty saved slot. Adding the same view twice replaces both map
        // entries but lists the view twice in sortedViews.
        savedMap.put(v, new CellAndSpan());
        sortedViews.add(v);
    }

    public int area() {
        // For example, a 2×3 span gives 6 cells.
        return spanX * spanY;
    }
}
