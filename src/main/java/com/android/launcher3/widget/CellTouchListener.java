/*
 * Touch listener that hands every event and its view to OplusWidgetCell.dispatchCellTouch for its
 * cell, returning that result as whether the touch was consumed.
 */
package com.android.launcher3.widget;

import android.view.MotionEvent;
import android.view.View;

/** Touch listener of a widget cell in the picker: forwards the touches to the cell. */
public class CellTouchListener implements View.OnTouchListener {

    private final OplusWidgetCell mCell;
    private final int mId;

    public CellTouchListener(OplusWidgetCell cell, int id) {
        mCell = cell;
        mId = id;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return OplusWidgetCell.dispatchCellTouch(mCell, v, event);
    }
}
