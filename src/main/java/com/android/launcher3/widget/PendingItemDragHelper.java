package com.android.launcher3.widget;

import android.view.View;

/** Extension of DragPreviewProvider with logic specific to pending widgets/shortcuts dragged from the picker. */
public class PendingItemDragHelper {

    protected final View mView;

    public PendingItemDragHelper(View view) {
        mView = view;
    }
}
