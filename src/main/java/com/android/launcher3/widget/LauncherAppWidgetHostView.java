package com.android.launcher3.widget;

import android.content.Context;

/** The widget host view of the launcher's workspace. */
public class LauncherAppWidgetHostView extends NavigableAppWidgetHostView {

    public LauncherAppWidgetHostView(Context context) {
        super(context);
    }
}
