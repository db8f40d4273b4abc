/*
 * Binds the empty branch-search layout. inflate creates the tree and passes its root to bind,
 * which looks up four required children in a fixed order: an explore button, two text views and an
 * animation view. bind stops at the first one not found. Only when all four exist is the root cast
 * to LinearLayout and the binding built, so a returned binding never holds a null field.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.oplus.anim.EffectiveAnimationView;

import bindings.ViewFinder;

public final class AllAppsEmptyBranchSearchBinding {
    public final Button branchEmptySearchExplore;
    public final TextView emptyText;
    public final TextView emptyText2;
    public final EffectiveAnimationView img;
    private final LinearLayout rootView;

    private AllAppsEmptyBranchSearchBinding(LinearLayout rootView, Button branchEmptySearchExplore, TextView emptyText, TextView emptyText2, EffectiveAnimationView img) {
        this.rootView = rootView;
        this.branchEmptySearchExplore = branchEmptySearchExplore;
        this.emptyText = emptyText;
        this.emptyText2 = emptyText2;
        this.img = img;
    }

    public static AllAppsEmptyBranchSearchBinding bind(View rootView) {
        // id holds the last looked-up view, so the error names the missing one
        int id = R.id.branch_empty_search_explore;
        // Lookups are nested, so each later id is tried only after the earlier ones succeed. If
        // both text views were absent, only empty_text would be reported.
        Button button = (Button) ViewFinder.findById(id, rootView);
        if (button != null) {
            id = R.id.empty_text;
            TextView textView = (TextView) ViewFinder.findById(id, rootView);
            if (textView != null) {
                id = R.id.empty_text2;
                TextView textView2 = (TextView) ViewFinder.findById(id, rootView);
                if (textView2 != null) {
                    id = R.id.img;
                    EffectiveAnimationView effectiveAnimationView = (EffectiveAnimationView) ViewFinder.findById(id, rootView);
                    if (effectiveAnimationView != null) {
                        // The root cast comes last, so a root that is not a LinearLayout throws
                        // ClassCastException only after every child was found.
                        return new AllAppsEmptyBranchSearchBinding((LinearLayout) rootView, button, textView, textView2, effectiveAnimationView);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static AllAppsEmptyBranchSearchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AllAppsEmptyBranchSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent, when given, shapes the root's layout params; attaching is left to addView so
        // bind gets the inflated root.
        View root = inflater.inflate(R.layout.all_apps_empty_branch_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
