/*
 * Both constructors pass their arguments unchanged to AutoInstallsLayout and add no behaviour of
 * their own. They differ only in naming the layout by a resource id in sourceRes or by a supplier
 * of an XmlPullParser.
 */
package com.android.launcher3;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.content.res.Resources;

import org.xmlpull.v1.XmlPullParser;

import java.util.function.Supplier;

/** Implements the layout parser with the default workspace tags. */
public class DefaultLayoutParser extends AutoInstallsLayout {

    public DefaultLayoutParser(Context context, AppWidgetHost appWidgetHost,
            LayoutParserCallback callback, Resources sourceRes, int layoutId) {
        super(context, appWidgetHost, callback, sourceRes, layoutId);
    }

    public DefaultLayoutParser(Context context, AppWidgetHost appWidgetHost,
            LayoutParserCallback callback, Resources sourceRes,
            Supplier<XmlPullParser> initialLayoutSupplier) {
        super(context, appWidgetHost, callback, sourceRes, initialLayoutSupplier);
    }
}
