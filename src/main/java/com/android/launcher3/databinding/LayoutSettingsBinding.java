package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.launcher3.R;

import viewlookup.ViewLookup;

/**
 * Holds the views of the settings layout; the root CoordinatorLayout is also exposed as
 * activitySetLauncherModel.
 */
public final class LayoutSettingsBinding {
    public final CoordinatorLayout activitySetLauncherModel;
    public final GridView gridView;
    private final CoordinatorLayout rootView;

    private LayoutSettingsBinding(CoordinatorLayout coordinatorLayout, CoordinatorLayout coordinatorLayout2, GridView gridView) {
        this.rootView = coordinatorLayout;
        this.activitySetLauncherModel = coordinatorLayout2;
        this.gridView = gridView;
    }

    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    public static LayoutSettingsBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static LayoutSettingsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Attachment to viewGroup is done after inflation and only when z is true, in which case
        // viewGroup must be non-null.
        View inflate = layoutInflater.inflate(R.layout.layout_settings, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * The root must be a CoordinatorLayout and contain a GridView with the gridView id, otherwise
     * a NullPointerException names the missing id.
     */
    public static LayoutSettingsBinding bind(View view) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view;
        int i = R.id.gridView;
        GridView gridView = (GridView) ViewLookup.findChildViewById(i, view);
        if (gridView != null) {
            return new LayoutSettingsBinding(coordinatorLayout, coordinatorLayout, gridView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
