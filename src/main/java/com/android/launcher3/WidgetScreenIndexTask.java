package com.android.launcher3;

import com.android.launcher3.widget.OplusWidgetCell;

/** Marks a widget cell as already added once its widget was found on a screen. */
public class WidgetScreenIndexTask implements Runnable {

    private final OplusWidgetCell mCell;
    private final int mId;

    public WidgetScreenIndexTask(OplusWidgetCell cell, int id) {
        mCell = cell;
        mId = id;
    }

    @Override
    public void run() {
        OplusWidgetCell.onWidgetScreenIndexFound(mCell);
    }
}
