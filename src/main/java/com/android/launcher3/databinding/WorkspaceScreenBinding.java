/*
 * Wraps the workspace_screen layout, whose root is an OplusCellLayout, and exposes only that root.
 * inflate builds the view, adds it to the parent only when asked, and leaves the null check and
 * the cast to bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.R;

public final class WorkspaceScreenBinding {
    private final OplusCellLayout rootView;

    private WorkspaceScreenBinding(OplusCellLayout oplusCellLayout) {
        this.rootView = oplusCellLayout;
    }

    public static WorkspaceScreenBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public View getRoot() {
        return getRootView();
    }

    public static WorkspaceScreenBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing viewGroup with attachToRoot false sizes layout params from the parent and leaves
        // attaching to the explicit addView below.
        View inflate = layoutInflater.inflate(R.layout.workspace_screen, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public OplusCellLayout getRootView() {
        return this.rootView;
    }

    public static WorkspaceScreenBinding bind(View view) {
        if (view != null) {
            return new WorkspaceScreenBinding((OplusCellLayout) view);
        }
        throw new NullPointerException("rootView");
    }
}
