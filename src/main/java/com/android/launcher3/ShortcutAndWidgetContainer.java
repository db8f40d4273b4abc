package com.android.launcher3;

import android.content.Context;
import android.view.ViewGroup;

/** The child of a CellLayout that holds and lays out its icons and widgets. */
public class ShortcutAndWidgetContainer extends ViewGroup {

    protected final int mContainerType;

    public ShortcutAndWidgetContainer(Context context, int containerType) {
        super(context);
        mContainerType = containerType;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
