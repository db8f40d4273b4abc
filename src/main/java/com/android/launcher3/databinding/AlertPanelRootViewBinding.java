/*
 * Holds the views of an inflated alert_panel_root_view layout, whose root must be an
 * AlertPanelView. That root contains a content area, a button area and negative and positive
 * buttons. The inflate overloads create the tree and pass it to bind. bind resolves the four
 * children in declaration order and builds the holder only when all of them exist; otherwise it
 * throws a NullPointerException naming the missing ID.
 */
package com.android.launcher3.databinding;

import android.widget.LinearLayout;

import com.android.launcher.views.AlertPanelView;
import com.android.launcher.views.SuitableTextSizeTextView;
import com.android.launcher3.R;

import bindings.ViewLookup;

public final class AlertPanelRootViewBinding {
    public final LinearLayout alertPanelContentArea;
    public final LinearLayout btnArea;
    public final SuitableTextSizeTextView btnNegative;
    public final SuitableTextSizeTextView btnPositive;
    private final AlertPanelView rootView;

    /**
     * Private, so the only way to get an instance is through bind, which guarantees that none of
     * these arguments is null.
     */
    private AlertPanelRootViewBinding(AlertPanelView rootView, LinearLayout alertPanelContentArea, LinearLayout btnArea, SuitableTextSizeTextView btnNegative, SuitableTextSizeTextView btnPositive) {
        this.rootView = rootView;
        this.alertPanelContentArea = alertPanelContentArea;
        this.btnArea = btnArea;
        this.btnNegative = btnNegative;
        this.btnPositive = btnPositive;
    }

    public android.view.View getRoot() {
        return getRootView();
    }

    public static AlertPanelRootViewBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches by itself; when attachToParent is true the root is appended with
     * addView, so the parent must not be null then.
     */
    public static AlertPanelRootViewBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        android.view.View root = inflater.inflate(R.layout.alert_panel_root_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in this order: content area, button area, negative button, positive button.
     * Reassigning id before each lookup keeps the ID of the first failure for the exception
     * message, so a missing btn_negative reports btn_negative and btn_positive is never looked up.
     */
    public static AlertPanelRootViewBinding bind(android.view.View rootView) {
        int id = R.id.alert_panel_content_area;
        LinearLayout alertPanelContentArea = (LinearLayout) ViewLookup.findChildById(id, rootView);
        if (alertPanelContentArea != null) {
            id = R.id.btn_area;
            LinearLayout btnArea = (LinearLayout) ViewLookup.findChildById(id, rootView);
            if (btnArea != null) {
                id = R.id.btn_negative;
                SuitableTextSizeTextView btnNegative = (SuitableTextSizeTextView) ViewLookup.findChildById(id, rootView);
                if (btnNegative != null) {
                    id = R.id.btn_positive;
                    SuitableTextSizeTextView btnPositive = (SuitableTextSizeTextView) ViewLookup.findChildById(id, rootView);
                    if (btnPositive != null) {
                        // Only here is the root cast to AlertPanelView, so a root of the wrong
                        // class throws ClassCastException, not the missing-view exception.
                        return new AlertPanelRootViewBinding((AlertPanelView) rootView, alertPanelContentArea, btnArea, btnNegative, btnPositive);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Returns the root with its concrete AlertPanelView type; getRoot exposes the same object as a
     * plain View.
     */
    public AlertPanelView getRootView() {
        return this.rootView;
    }
}
