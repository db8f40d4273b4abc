package com.android.launcher3.widget;

import android.view.View;

/** The bottom sheet behaviour of the widget panel. */
public class WidgetSheetBehavior<V extends View> {
}
