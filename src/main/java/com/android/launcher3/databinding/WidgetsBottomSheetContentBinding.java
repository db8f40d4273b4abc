/*
 * Binds the widgets_bottom_sheet_content layout into an existing parent and gives typed access to
 * a handle View, a TextView title, a LinearLayout and a ScrollView. The single inflate overload
 * demands a parent, inflates the layout into it and binds the parent itself as the root. bind
 * checks the four ids in a fixed order and throws a NullPointerException naming the first one
 * whose lookup returns null.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.launcher3.R;

import bindingutil.ViewFinder;

public final class WidgetsBottomSheetContentBinding {
    /**
     * Plain View because the root is the parent passed to inflate, or whatever view the caller
     * hands to bind.
     */
    private final View rootView;

    public final View collapseHandle;

    public final TextView title;

    public final LinearLayout widgetsBottomSheet;

    public final ScrollView widgetsTableScrollView;

    private WidgetsBottomSheetContentBinding(View rootView, View collapseHandle,
            TextView title, LinearLayout widgetsBottomSheet,
            ScrollView widgetsTableScrollView) {
        this.rootView = rootView;
        this.collapseHandle = collapseHandle;
        this.title = title;
        this.widgetsBottomSheet = widgetsBottomSheet;
        this.widgetsTableScrollView = widgetsTableScrollView;
    }

    public View getRoot() {
        return rootView;
    }

    public static WidgetsBottomSheetContentBinding inflate(LayoutInflater inflater,
            ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // This inflate overload attaches the inflated views to parent, so bind is run on parent
        // and no addView follows.
        inflater.inflate(R.layout.widgets_bottom_sheet_content, parent);
        return bind(parent);
    }

    public static WidgetsBottomSheetContentBinding bind(View rootView) {
        int id;
        // Leaving the block early keeps id at the failing lookup. For example, with
        // collapse_handle and title found but widgets_bottom_sheet null, the exception names
        // widgets_bottom_sheet.
        missingId: {
            id = R.id.collapse_handle;
            View collapseHandle = ViewFinder.findChild(id, rootView);
            if (collapseHandle == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = (TextView) ViewFinder.findChild(id, rootView);
            if (title == null) {
                break missingId;
            }

            id = R.id.widgets_bottom_sheet;
            LinearLayout widgetsBottomSheet = (LinearLayout) ViewFinder.findChild(id, rootView);
            if (widgetsBottomSheet == null) {
                break missingId;
            }

            id = R.id.widgets_table_scroll_view;
            ScrollView widgetsTableScrollView = (ScrollView) ViewFinder.findChild(id, rootView);
            if (widgetsTableScrollView == null) {
                break missingId;
            }

            return new WidgetsBottomSheetContentBinding(rootView, collapseHandle, title,
                    widgetsBottomSheet, widgetsTableScrollView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
