package com.android.launcher3.widget;

import android.content.Context;

/** Widget host view that lets the keyboard move the focus into the widget's children. */
public abstract class NavigableAppWidgetHostView extends BaseLauncherAppWidgetHostView {

    public NavigableAppWidgetHostView(Context context) {
        super(context);
    }
}
