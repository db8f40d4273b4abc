/*
 * Binds the personal and work tab strip: inflate builds the layout, and bind finds the personal
 * and work tab buttons, then casts the root to the tab strip type. The root is stored both as tabs
 * and as the private root, so tabs and getRoot are one object.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.launcher3.R;
import com.android.launcher3.workprofile.OplusPersonalWorkSlidingTabStrip;

import bindings.ViewFinder;

public final class AllAppsPersonalWorkTabsBinding {
    public final Button tabPersonal;
    public final Button tabWork;
    public final OplusPersonalWorkSlidingTabStrip tabs;
    private final OplusPersonalWorkSlidingTabStrip rootView;

    private AllAppsPersonalWorkTabsBinding(OplusPersonalWorkSlidingTabStrip rootView, Button tabPersonal, Button tabWork, OplusPersonalWorkSlidingTabStrip tabs) {
        this.rootView = rootView;
        this.tabPersonal = tabPersonal;
        this.tabWork = tabWork;
        this.tabs = tabs;
    }

    public static AllAppsPersonalWorkTabsBinding bind(View rootView) {
        // id holds the last looked-up view, so the error names the missing one
        int id = R.id.tab_personal;
        // Looked up first; if tab_personal is missing, its name is reported and tab_work is never
        // tried.
        Button button = (Button) ViewFinder.findById(id, rootView);
        if (button != null) {
            id = R.id.tab_work;
            Button button2 = (Button) ViewFinder.findById(id, rootView);
            if (button2 != null) {
                // The root cast runs only after both buttons are found, so a wrong root type shows
                // up as ClassCastException rather than a missing-id error.
                OplusPersonalWorkSlidingTabStrip oplusPersonalWorkSlidingTabStrip = (OplusPersonalWorkSlidingTabStrip) rootView;
                return new AllAppsPersonalWorkTabsBinding(oplusPersonalWorkSlidingTabStrip, button, button2, oplusPersonalWorkSlidingTabStrip);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static AllAppsPersonalWorkTabsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AllAppsPersonalWorkTabsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout params; the explicit addView below is what attaches
        // the root.
        View root = inflater.inflate(R.layout.all_apps_personal_work_tabs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public OplusPersonalWorkSlidingTabStrip getRoot() {
        return this.rootView;
    }
}
