package com.android.launcher3;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.content.res.Resources;

/** Implements the layout parser with the default workspace tags. */
public class DefaultLayoutParser extends AutoInstallsLayout {

    public DefaultLayoutParser(Context context, AppWidgetHost appWidgetHost,
            LayoutParserCallback callback, Resources sourceRes) {
        super(context, appWidgetHost, callback, sourceRes);
    }
}
