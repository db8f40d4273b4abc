package com.android.launcher3.widget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;

/** Launcher AppWidgetHostView with the corner handling common to all widget host views. */
public abstract class BaseLauncherAppWidgetHostView extends AppWidgetHostView {

    public BaseLauncherAppWidgetHostView(Context context) {
        super(context);
    }
}
