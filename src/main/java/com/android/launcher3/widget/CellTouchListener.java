package com.android.launcher3.widget;

import android.view.MotionEvent;
import android.view.View;

/** Touch listener of a widget cell in the picker. */
public class CellTouchListener implements View.OnTouchListener {

    private final Object mTarget;
    private final int mId;

    public CellTouchListener(Object target, int id) {
        mTarget = target;
        mId = id;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
