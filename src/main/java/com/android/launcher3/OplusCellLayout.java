package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;

/** The launcher's own cell layout: reorder, batch drag and card additions on top of CellLayout. */
public class OplusCellLayout extends CellLayout {

    public OplusCellLayout(Context context) {
        this(context, null);
    }

    public OplusCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
