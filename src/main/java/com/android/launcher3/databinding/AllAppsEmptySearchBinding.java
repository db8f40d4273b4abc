/*
 * Binds the empty-search layout, a LinearLayout root holding a text view and an animation view.
 * inflate builds the tree, and bind resolves both children in order, throwing with the resource
 * name of the first one not found. A missing text view is reported even if the animation view is
 * missing too, because the second lookup never runs.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.oplus.anim.EffectiveAnimationView;

import bindings.ViewFinder;

public final class AllAppsEmptySearchBinding {
    public final TextView emptyText;
    public final EffectiveAnimationView img;
    private final LinearLayout rootView;

    private AllAppsEmptySearchBinding(LinearLayout rootView, TextView emptyText, EffectiveAnimationView img) {
        this.rootView = rootView;
        this.emptyText = emptyText;
        this.img = img;
    }

    public static AllAppsEmptySearchBinding bind(View rootView) {
        // id holds the last looked-up view, so the error names the missing one
        int id = R.id.empty_text;
        TextView textView = (TextView) ViewFinder.findById(id, rootView);
        if (textView != null) {
            id = R.id.img;
            EffectiveAnimationView effectiveAnimationView = (EffectiveAnimationView) ViewFinder.findById(id, rootView);
            if (effectiveAnimationView != null) {
                // The LinearLayout cast happens only after both children are found.
                return new AllAppsEmptySearchBinding((LinearLayout) rootView, textView, effectiveAnimationView);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static AllAppsEmptySearchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AllAppsEmptySearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent, when given, is used only for layout params; attaching is done separately so
        // bind gets the inflated root, not the parent.
        View root = inflater.inflate(R.layout.all_apps_empty_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }
}
