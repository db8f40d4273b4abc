package com.android.launcher3.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Widget host view that lets the keyboard move the focus into the widget's children. */
public abstract class NavigableAppWidgetHostView extends BaseLauncherAppWidgetHostView {

    public NavigableAppWidgetHostView(Context context) {
        super(context);
    }

    /** The view the widget draws into (the first child), or null. */
    public View getWidgetChild() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public int getDescendantFocusability() {
        return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
    }
}
