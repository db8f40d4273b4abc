/*
 * A Runnable holding a widget sheet and an id fixed at construction; running it passes the sheet
 * to the static startOpenAnimation call.
 */
package com.android.launcher3;

import com.android.launcher3.views.OplusWidgetsFullSheet;

/** Starts the open animation of the widget panel once it was laid out. */
public class PostShowRunnable implements Runnable {

    private final OplusWidgetsFullSheet mSheet;
    private final int mId;

    public PostShowRunnable(OplusWidgetsFullSheet sheet, int id) {
        mSheet = sheet;
        mId = id;
    }

    @Override
    public void run() {
        OplusWidgetsFullSheet.startOpenAnimation(mSheet);
    }
}
