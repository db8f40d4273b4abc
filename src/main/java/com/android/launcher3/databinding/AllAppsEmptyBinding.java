/*
 * Wraps a layout whose root is a single ImageView, so there are no child views to look up. inflate
 * builds and optionally attaches it, and bind validates and casts the root.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.launcher3.R;

public final class AllAppsEmptyBinding {
    private final ImageView rootView;

    private AllAppsEmptyBinding(ImageView rootView) {
        this.rootView = rootView;
    }

    public static AllAppsEmptyBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AllAppsEmptyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.all_apps_empty, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ImageView getRoot() {
        return this.rootView;
    }

    public static AllAppsEmptyBinding bind(View rootView) {
        // Null is rejected with a NullPointerException named after the parameter, before the cast
        // to ImageView can run.
        if (rootView != null) {
            return new AllAppsEmptyBinding((ImageView) rootView);
        }
        throw new NullPointerException("rootView");
    }
}
