package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.taskbar.navbar.TaskbarNavbarPositionSwitchView;

/**
 * Binding for the right navbar switch layout; its root TaskbarNavbarPositionSwitchView is also
 * exposed as switchPositionRight.
 */
public final class NavbarSwitchRightButtonBinding {
    private final TaskbarNavbarPositionSwitchView rootView;
    public final TaskbarNavbarPositionSwitchView switchPositionRight;

    private NavbarSwitchRightButtonBinding(TaskbarNavbarPositionSwitchView taskbarNavbarPositionSwitchView, TaskbarNavbarPositionSwitchView taskbarNavbarPositionSwitchView2) {
        this.rootView = taskbarNavbarPositionSwitchView;
        this.switchPositionRight = taskbarNavbarPositionSwitchView2;
    }

    public static NavbarSwitchRightButtonBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static NavbarSwitchRightButtonBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The view is attached to viewGroup only when z is true, requiring a non-null viewGroup in
        // that case.
        View inflate = layoutInflater.inflate(R.layout.navbar_switch_right_button, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public TaskbarNavbarPositionSwitchView getRoot() {
        return this.rootView;
    }

    /**
     * A null view throws with the message "rootView"; a root of any other type fails the cast with
     * a ClassCastException.
     */
    public static NavbarSwitchRightButtonBinding bind(View view) {
        if (view != null) {
            TaskbarNavbarPositionSwitchView taskbarNavbarPositionSwitchView = (TaskbarNavbarPositionSwitchView) view;
            return new NavbarSwitchRightButtonBinding(taskbarNavbarPositionSwitchView, taskbarNavbarPositionSwitchView);
        }
        throw new NullPointerException("rootView");
    }
}
