package com.android.launcher3.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/** Utility class to work with AppWidgetManager. */
public class WidgetManagerHelper {

    final AppWidgetManager mAppWidgetManager;
    final Context mContext;

    public WidgetManagerHelper(Context context) {
        mContext = context;
        mAppWidgetManager = AppWidgetManager.getInstance(context);
    }
}
