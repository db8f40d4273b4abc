package com.android.launcher3.widget;

import android.appwidget.AppWidgetProviderInfo;

import com.android.launcher3.PendingAddItemInfo;

/** Meta data used for late binding of a widget dragged from the picker. */
public class PendingAddWidgetInfo extends PendingAddItemInfo {

    public AppWidgetProviderInfo info;

    public PendingAddWidgetInfo(AppWidgetProviderInfo i, int container) {
        this.info = i;
        this.container = container;
        if (i != null) {
            this.componentName = i.provider;
        }
    }
}
