/*
 * Turns a span of grid cells into a widget size in dp, and into the size options the framework
 * passes to a widget. getWidgetSizeOptions builds the options from that size and looks up the
 * device profile from the context when none is given. updateWidgetSizeRanges sends those options
 * for a bound host view.
 */
package com.android.launcher3.widget.util;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.SizeF;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.views.ActivityContext;

import java.util.ArrayList;

/**
 * A utility class for widget sizes related calculations: the size (dp) a span of cells gives a
 * widget, and the size options the widget is told.
 */
public final class WidgetSizes {

    private WidgetSizes() {
    }

    /** The size (dp) of a widget of the span: the cells and the spaces between them. */
    public static SizeF getWidgetSizeDp(Context context, DeviceProfile dp, int spanX, int spanY) {
        float density = context.getResources().getDisplayMetrics().density;
        // With no device profile or no cell size, the size is 0 by 0.
        android.graphics.Point cell = dp == null ? null : dp.cellLayout().getCellSize();
        if (cell == null) {
            return new SizeF(0, 0);
        }
        android.graphics.Point border = dp.cellLayout().getCellLayoutBorderSpacePx();
        // A missing border spacing counts as 0.
        int bx = border == null ? 0 : border.x;
        int by = border == null ? 0 : border.y;
        // The size is the cells plus the gaps between them in px, divided by density. For example,
        // 2 cells of 200 px with a 16 px gap give 416 px, which is 208 dp at density 2. A span of
        // 1 adds no gap.
        float width = spanX * cell.x + (spanX - 1) * bx;
        float height = spanY * cell.y + (spanY - 1) * by;
        return new SizeF(width / density, height / density);
    }

    /**
     * The widget options for the span: the min and max size (both the size of the span) and the
     * list of sizes. The device profile of the context is used when none is given.
     */
    public static Bundle getWidgetSizeOptions(Context context, DeviceProfile dp,
            ComponentName provider, int spanX, int spanY) {
        if (dp == null) {
            ActivityContext activity = ActivityContext.lookupContextNoThrow(context);
            dp = activity == null ? null : activity.getDeviceProfile();
        }
        SizeF size = getWidgetSizeDp(context, dp, spanX, spanY);
        Bundle options = new Bundle();
        // The size is rounded to whole dp. Min and max both take it, so the widget is told one
        // exact size rather than a range, and the size list holds just that one size.
        int w = Math.round(size.getWidth());
        int h = Math.round(size.getHeight());
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, w);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, h);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, w);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, h);
        ArrayList<SizeF> sizes = new ArrayList<>();
        sizes.add(size);
        options.putParcelableArrayList(AppWidgetManager.OPTION_APPWIDGET_SIZES, sizes);
        return options;
    }

    /** Tells the widget of the view its size options for the span. */
    public static void updateWidgetSizeRanges(AppWidgetHostView widgetView, Context context,
            int spanX, int spanY) {
        // A null view, or a view with no provider info, is skipped.
        if (widgetView == null || widgetView.getAppWidgetInfo() == null) {
            return;
        }
        Bundle options = getWidgetSizeOptions(context, null,
                widgetView.getAppWidgetInfo().provider, spanX, spanY);
        // The options go to the framework under the view's widget id.
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(
                widgetView.getAppWidgetId(), options);
    }
}
