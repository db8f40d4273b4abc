/*
 * Wraps a taskbar predicted-app icon layout whose root is a PredictedAppIcon, with no children the
 * holder keeps. The inflate overloads inflate the view, optionally add it to a parent, and pass it
 * to bind, which null-checks and casts it before building the holder.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.uioverrides.PredictedAppIcon;

public final class TaskbarPredictedAppIconBinding {
    @NonNull
    private final PredictedAppIcon rootView;

    private TaskbarPredictedAppIconBinding(@NonNull PredictedAppIcon rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public PredictedAppIcon getRoot() {
        return rootView;
    }

    @NonNull
    public static TaskbarPredictedAppIconBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent, so the icon is returned detached and without parent-derived
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TaskbarPredictedAppIconBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Kept detached during inflation so the PredictedAppIcon itself reaches bind. Attaching
        // with a null parent throws in addView.
        View root = inflater.inflate(R.layout.taskbar_predicted_app_icon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TaskbarPredictedAppIconBinding bind(@NonNull View rootView) {
        // Throws NullPointerException("rootView") for a null view even though the parameter is
        // annotated non-null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other type throws ClassCastException here.
        return new TaskbarPredictedAppIconBinding((PredictedAppIcon) rootView);
    }
}
