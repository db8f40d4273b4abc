package com.android.launcher3.widget;

import android.content.Context;

/** The host view of a widget that is still being installed or restored. */
public class PendingAppWidgetHostView extends LauncherAppWidgetHostView {

    public PendingAppWidgetHostView(Context context) {
        super(context);
    }
}
