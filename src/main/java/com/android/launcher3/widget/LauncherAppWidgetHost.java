package com.android.launcher3.widget;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/** The AppWidgetHost of the launcher. */
public class LauncherAppWidgetHost extends AppWidgetHost {

    public static final int APPWIDGET_HOST_ID = 1024;

    protected final Context mContext;

    public LauncherAppWidgetHost(Context context) {
        super(context, APPWIDGET_HOST_ID);
        mContext = context;
    }

    /** Told when the set of widget providers changes. */
    public interface ProviderChangedListener {
        void notifyWidgetProvidersChanged();
    }
}
