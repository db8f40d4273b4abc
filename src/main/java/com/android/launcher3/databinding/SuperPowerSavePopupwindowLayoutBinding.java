/*
 * Binds the super power save popup layout: a LinearLayout root holding cancel and exit TextViews.
 * inflate builds the view and delegates to bind, which looks up each child by ID and fails fast if
 * either is absent, so a returned binding always has both fields set.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.launcher3.R;

public final class SuperPowerSavePopupwindowLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView cancel;

    @NonNull
    public final TextView exit;

    private SuperPowerSavePopupwindowLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull TextView cancel, @NonNull TextView exit) {
        this.rootView = rootView;
        this.cancel = cancel;
        this.exit = exit;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SuperPowerSavePopupwindowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SuperPowerSavePopupwindowLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so the result is the layout root that bind needs; a true
        // attachToParent then requires a non-null parent.
        View root = inflater.inflate(R.layout.super_power_save_popupwindow_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SuperPowerSavePopupwindowLayoutBinding bind(@NonNull View rootView) {
        // On a missing child, id holds that child's ID for the error message below.
        int id;
        // The labeled block lets each failed lookup jump straight to the shared error path;
        // reaching the return means both lookups succeeded.
        missingId: {
            id = R.id.cancel;
            TextView cancel = ViewBindings.findChildViewById(rootView, id);
            if (cancel == null) {
                break missingId;
            }

            // Overwriting id before each lookup keeps the error naming whichever view was missing;
            // if cancel is absent, exit is never searched.
            id = R.id.exit;
            TextView exit = ViewBindings.findChildViewById(rootView, id);
            if (exit == null) {
                break missingId;
            }

            return new SuperPowerSavePopupwindowLayoutBinding((LinearLayout) rootView, cancel, exit);
        }
        // Turns the numeric ID into its resource name so the exception names the view instead of a
        // raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
