/*
 * Wraps the widget_panel_toolbar_with_divider layout, an AppBarLayout root holding a divider view
 * and a COUIToolbar. The inflate overloads inflate the layout and pass the root to bind. bind
 * looks up the divider first and the toolbar second, and builds the binding only when both are
 * non-null. Otherwise the NullPointerException names the id of the first view that was not found.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

import bindingutil.ViewFinder;

public final class WidgetPanelToolbarWithDividerBinding {
    private final AppBarLayout rootView;

    /**
     * Kept as plain View, so any view type under divider_line is accepted without a cast.
     */
    public final View dividerLine;

    public final COUIToolbar toolbar;

    private WidgetPanelToolbarWithDividerBinding(AppBarLayout rootView,
            View dividerLine, COUIToolbar toolbar) {
        this.rootView = rootView;
        this.dividerLine = dividerLine;
        this.toolbar = toolbar;
    }

    public AppBarLayout getRootView() {
        return rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static WidgetPanelToolbarWithDividerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WidgetPanelToolbarWithDividerBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.widget_panel_toolbar_with_divider, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetPanelToolbarWithDividerBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.divider_line;
            View dividerLine = ViewFinder.findChild(id, rootView);
            if (dividerLine == null) {
                break missingId;
            }

            id = R.id.toolbar;
            COUIToolbar toolbar = (COUIToolbar) ViewFinder.findChild(id, rootView);
            if (toolbar == null) {
                break missingId;
            }

            // The root is cast to AppBarLayout only here, after both children were found, and a
            // root of another type then fails with ClassCastException.
            return new WidgetPanelToolbarWithDividerBinding((AppBarLayout) rootView, dividerLine,
                    toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
