/*
 * Gives typed access to the work_mode_fab layout, whose root is itself the WorkModeSwitch. bind
 * stores that one view as both rootView and workModeToggle, and both inflate overloads route
 * through bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.allapps.WorkModeSwitch;

public final class WorkModeFabBinding {
    private final WorkModeSwitch rootView;

    public final WorkModeSwitch workModeToggle;

    private WorkModeFabBinding(WorkModeSwitch rootView, WorkModeSwitch workModeToggle) {
        this.rootView = rootView;
        this.workModeToggle = workModeToggle;
    }

    public static WorkModeFabBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, (ViewGroup) null, false);
    }

    public static WorkModeFabBinding bind(View view) {
        if (view != null) {
            // A null view throws NullPointerException("rootView") below, and a root of another
            // type throws ClassCastException here.
            WorkModeSwitch workModeSwitch = (WorkModeSwitch) view;
            return new WorkModeFabBinding(workModeSwitch, workModeSwitch);
        }
        throw new NullPointerException("rootView");
    }

    public View getRoot() {
        return getRootView();
    }

    public static WorkModeFabBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The view is added to viewGroup only when attachToParent is true, so that case requires a
        // non-null parent.
        View inflate = layoutInflater.inflate(R.layout.work_mode_fab, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public WorkModeSwitch getRootView() {
        return this.rootView;
    }
}
