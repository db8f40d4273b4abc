/*
 * Wraps the education view layout, whose root is the only view it exposes: inflate builds and
 * optionally attaches the tree, then bind checks and casts the root without any child lookups.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.quickstep.views.AllAppsEduView;

public final class AllAppsEduViewBinding {
    private final AllAppsEduView rootView;

    private AllAppsEduViewBinding(AllAppsEduView rootView) {
        this.rootView = rootView;
    }

    public static AllAppsEduViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AllAppsEduViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.all_apps_edu_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public AllAppsEduView getRoot() {
        return this.rootView;
    }

    public static AllAppsEduViewBinding bind(View rootView) {
        // A null root fails with a NullPointerException naming the parameter; a non-null root of
        // another type fails on the cast instead.
        if (rootView != null) {
            return new AllAppsEduViewBinding((AllAppsEduView) rootView);
        }
        throw new NullPointerException("rootView");
    }
}
