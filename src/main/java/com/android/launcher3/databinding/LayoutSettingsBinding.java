/*
 * Binds the settings layout, whose CoordinatorLayout root holds one required GridView. inflate
 * builds the tree and passes the root to bind. bind casts the root and fails fast when the grid is
 * absent, so any returned binding has non-null fields.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.launcher3.R;

import viewlookup.ViewLookup;

public final class LayoutSettingsBinding {
    /**
     * Holds the same object as rootView, since bind passes the cast root for both fields.
     */
    public final CoordinatorLayout activitySetLauncherModel;
    public final GridView gridView;
    private final CoordinatorLayout rootView;

    private LayoutSettingsBinding(CoordinatorLayout rootView, CoordinatorLayout activitySetLauncherModel, GridView gridView) {
        this.rootView = rootView;
        this.activitySetLauncherModel = activitySetLauncherModel;
        this.gridView = gridView;
    }

    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent and no attachment; the result is not added to any view group.
     */
    public static LayoutSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attachment to parent is done after inflation and only when attachToParent is true, in which case
        // parent must be non-null.
        View root = inflater.inflate(R.layout.layout_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutSettingsBinding bind(View view) {
        // Casting happens before the grid lookup, so a wrong root type throws ClassCastException
        // even if the grid exists.
        CoordinatorLayout activitySetLauncherModel = (CoordinatorLayout) view;
        int id = R.id.gridView;
        GridView gridView = (GridView) ViewLookup.findChildViewById(id, view);
        if (gridView != null) {
            return new LayoutSettingsBinding(activitySetLauncherModel, activitySetLauncherModel, gridView);
        }
        // Only a missing grid leads here, so id is always R.id.gridView at this point and the
        // message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
