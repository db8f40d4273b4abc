package com.android.launcher3.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;

/**
 * A widget provider's info with the span it takes on the launcher grid.
 */
public class LauncherAppWidgetProviderInfo extends AppWidgetProviderInfo {
    public int spanX;
    public int spanY;
    public int minSpanX;
    public int minSpanY;
    /** Whether the provider's 2x3 or 3x2 span was turned into 2x2. */
    public boolean mIs23to22;

    public ComponentName getComponent() {
        return provider;
    }
}
