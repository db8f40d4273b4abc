/*
 * Binds the right navbar position switch layout, with the same shape as its left counterpart: the
 * root TaskbarNavbarPositionSwitchView is the only bound view. bind checks for null, casts the
 * root, and stores it both as rootView and as switchPositionRight. inflate feeds the inflated root
 * into bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.taskbar.navbar.TaskbarNavbarPositionSwitchView;

public final class NavbarSwitchRightButtonBinding {
    private final TaskbarNavbarPositionSwitchView rootView;
    /**
     * The same object as rootView, since bind passes one cast view for both.
     */
    public final TaskbarNavbarPositionSwitchView switchPositionRight;

    private NavbarSwitchRightButtonBinding(TaskbarNavbarPositionSwitchView rootView, TaskbarNavbarPositionSwitchView switchPositionRight) {
        this.rootView = rootView;
        this.switchPositionRight = switchPositionRight;
    }

    public static NavbarSwitchRightButtonBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static NavbarSwitchRightButtonBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is attached to parent only when attachToParent is true, requiring a non-null parent in
        // that case.
        View root = inflater.inflate(R.layout.navbar_switch_right_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public TaskbarNavbarPositionSwitchView getRoot() {
        return this.rootView;
    }

    /**
     * Does no child lookups. A null view reaches the throw below, and a view of another class
     * fails at the cast.
     */
    public static NavbarSwitchRightButtonBinding bind(View view) {
        if (view != null) {
            TaskbarNavbarPositionSwitchView switchPositionRight = (TaskbarNavbarPositionSwitchView) view;
            return new NavbarSwitchRightButtonBinding(switchPositionRight, switchPositionRight);
        }
        // Only a null argument leads here; the message is the fixed text "rootView".
        throw new NullPointerException("rootView");
    }
}
