/*
 * Binds the left navbar position switch layout, whose root is a TaskbarNavbarPositionSwitchView
 * and the only view bound. inflate creates the tree and calls bind. bind rejects null, casts the
 * root and stores it both as rootView and as switchPositionLeft.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.taskbar.navbar.TaskbarNavbarPositionSwitchView;

public final class NavbarSwitchLeftButtonBinding {
    private final TaskbarNavbarPositionSwitchView rootView;
    /**
     * Refers to the same view as rootView; there are no children to look up.
     */
    public final TaskbarNavbarPositionSwitchView switchPositionLeft;

    private NavbarSwitchLeftButtonBinding(TaskbarNavbarPositionSwitchView rootView, TaskbarNavbarPositionSwitchView switchPositionLeft) {
        this.rootView = rootView;
        this.switchPositionLeft = switchPositionLeft;
    }

    public static NavbarSwitchLeftButtonBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static NavbarSwitchLeftButtonBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is attached to parent only when attachToParent is true, requiring a non-null parent in
        // that case.
        View root = inflater.inflate(R.layout.navbar_switch_left_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public TaskbarNavbarPositionSwitchView getRoot() {
        return this.rootView;
    }

    /**
     * No id lookups are done, so the only failures are a null view (NullPointerException below)
     * and a root of another type (ClassCastException).
     */
    public static NavbarSwitchLeftButtonBinding bind(View view) {
        if (view != null) {
            TaskbarNavbarPositionSwitchView switchPositionLeft = (TaskbarNavbarPositionSwitchView) view;
            return new NavbarSwitchLeftButtonBinding(switchPositionLeft, switchPositionLeft);
        }
        // Thrown only when view is null, with the fixed message "rootView" instead of a resource
        // name.
        throw new NullPointerException("rootView");
    }
}
