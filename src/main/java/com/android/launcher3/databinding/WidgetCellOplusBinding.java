/*
 * Wraps the widget_cell_oplus layout, whose root is an OplusWidgetCell. There are no children to
 * find, so bind only rejects a null root and casts it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.widget.OplusWidgetCell;

public final class WidgetCellOplusBinding {
    private final OplusWidgetCell rootView;

    /**
     * Holds the same object as rootView, as bind passes the one cast root for both arguments.
     */
    public final OplusWidgetCell widgetCellId;

    private WidgetCellOplusBinding(OplusWidgetCell rootView,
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

    public static WidgetCellOplusBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WidgetCellOplusBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached and added with addView only when attachToParent is true,
        // so that case needs a non-null parent.
        View root = inflater.inflate(R.layout.widget_cell_oplus, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetCellOplusBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        OplusWidgetCell widgetCellId = (OplusWidgetCell) rootView;

        return new WidgetCellOplusBinding((OplusWidgetCell) rootView, widgetCellId);
    }
}
