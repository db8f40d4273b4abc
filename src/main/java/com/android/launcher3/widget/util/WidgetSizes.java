package com.android.launcher3.widget.util;

/** A utility class for widget sizes related calculations. */
public final class WidgetSizes {

    private WidgetSizes() {
    }
}
