package com.android.launcher3.model.data;

import android.content.ComponentName;

/**
 * Represents a widget (either instantiated or about to be) in the Launcher.
 */
public class LauncherAppWidgetInfo extends ItemInfo {

    /**
     * Identifier for this widget when talking with
     * {@link android.appwidget.AppWidgetManager} for updates.
     */
    public int appWidgetId = NO_ID;

    public ComponentName providerName;

    /** The widget's minimum size in pixels, from its provider. */
    public int minWidth;
    public int minHeight;

    public LauncherAppWidgetInfo(int appWidgetId, ComponentName providerName) {
        this.appWidgetId = appWidgetId;
        this.providerName = providerName;
    }

    @Override
    public ComponentName getTargetComponent() {
        return providerName;
    }
}
