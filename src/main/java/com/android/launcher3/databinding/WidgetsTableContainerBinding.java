/*
 * Wraps the inflated widgets_table_container layout, whose root is itself a WidgetsListTableView,
 * so callers get typed access without any lookups. Both inflate overloads end in bind, which casts
 * the root and stores that one view twice, as rootView and as widgetsTable.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.widget.picker.WidgetsListTableView;

public final class WidgetsTableContainerBinding {
    private final WidgetsListTableView rootView;

    public final WidgetsListTableView widgetsTable;

    private WidgetsTableContainerBinding(WidgetsListTableView rootView, WidgetsListTableView widgetsTable) {
        this.rootView = rootView;
        this.widgetsTable = widgetsTable;
    }

    public static WidgetsTableContainerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public View getRoot() {
        return getRootView();
    }

    public static WidgetsTableContainerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating with attachToRoot false still takes layout params from viewGroup. Attaching
        // happens only when attachToParent is true, and that case needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.widgets_table_container, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public WidgetsListTableView getRootView() {
        return this.rootView;
    }

    public static WidgetsTableContainerBinding bind(View view) {
        if (view != null) {
            // A root of any other type throws ClassCastException here.
            WidgetsListTableView widgetsListTableView = (WidgetsListTableView) view;
            return new WidgetsTableContainerBinding(widgetsListTableView, widgetsListTableView);
        }
        throw new NullPointerException("rootView");
    }
}
