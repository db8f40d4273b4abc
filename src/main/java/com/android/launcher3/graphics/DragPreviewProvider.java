package com.android.launcher3.graphics;

import android.view.View;

/** A utility class to generate preview bitmap for dragging. */
public class DragPreviewProvider {

    protected final View mView;

    public DragPreviewProvider(View view) {
        mView = view;
    }
}
