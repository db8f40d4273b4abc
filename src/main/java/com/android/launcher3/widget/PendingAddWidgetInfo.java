/*
 * A pending item for a widget dragged from the picker. It keeps the provider info and the
 * container. When given a context, it also works out a span from the provider's minimum size and
 * the current cell size. A bound host view and bind options can be attached to it as well.
 */
package com.android.launcher3.widget;

import android.appwidget.AppWidgetProviderInfo;

import com.android.launcher3.PendingAddItemInfo;

/** Meta data used for late binding of a widget dragged from the picker. */
public class PendingAddWidgetInfo extends PendingAddItemInfo {

    public AppWidgetProviderInfo info;
    /** The card type when the widget is a card (0 for a plain widget). */
    public int mCardType;
    /** A host view already bound for this widget, reused on drop instead of binding again. */
    public android.appwidget.AppWidgetHostView boundWidget;
    /** Options passed when binding the widget id. */
    public android.os.Bundle bindOptions;
    /** The container the widget was dragged from (-1 when unknown). */
    public int sourceContainer = -1;

    public PendingAddWidgetInfo(AppWidgetProviderInfo i, int container) {
        this.info = i;
        this.container = container;
        // Without provider info, componentName is left unset.
        if (i != null) {
            this.componentName = i.provider;
        }
    }

    /** The pending widget with the span its provider asks for in this context. */
    public PendingAddWidgetInfo(AppWidgetProviderInfo i, android.content.Context context,
            int container) {
        this(i, container);
        if (i != null && context != null) {
            com.android.launcher3.views.ActivityContext activity =
                    com.android.launcher3.views.ActivityContext.lookupContextNoThrow(context);
            android.graphics.Point cell = activity == null || activity.getDeviceProfile() == null
                    ? null : activity.getDeviceProfile().cellLayout().getCellSize();
            // Spans change only when the context leads to a device profile with a positive cell
            // size; otherwise they keep the value they had. Each span is the minimum size divided
            // by the cell size, rounded up and at least 1. For example, minWidth 250 with a 200
            // wide cell gives ceil(1.25) = 2, and minWidth 0 gives 1.
            if (cell != null && cell.x > 0 && cell.y > 0) {
                spanX = Math.max(1, (int) Math.ceil((double) i.minWidth / cell.x));
                spanY = Math.max(1, (int) Math.ceil((double) i.minHeight / cell.y));
            }
        }
    }
}
