/*
 * Wraps the widget_cell layout, whose root is an OplusWidgetCell with no child views to look up,
 * so bind only null-checks and casts the root.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.widget.OplusWidgetCell;

public final class WidgetCellBinding {
    private final OplusWidgetCell rootView;

    /**
     * Refers to the same object as rootView, because bind assigns the one cast root to both.
     */
    public final OplusWidgetCell widgetCellId;

    private WidgetCellBinding(OplusWidgetCell rootView,
            OplusWidgetCell widgetCellId) {
        this.rootView = rootView;
        this.widgetCellId = widgetCellId;
    }

    public OplusWidgetCell getRootView() {
        return rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static WidgetCellBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WidgetCellBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.widget_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetCellBinding bind(View rootView) {
        // A null root fails here with the message rootView rather than later, while a root of
        // another type fails at the cast with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        OplusWidgetCell widgetCellId = (OplusWidgetCell) rootView;

        return new WidgetCellBinding((OplusWidgetCell) rootView, widgetCellId);
    }
}
