/*
 * Binds the branch search guide layout: a RelativeLayout root with two required TextViews. inflate
 * builds the tree and hands it to bind; getRoot returns the same root as getRootView, typed as
 * View.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class BranchSearchGuideLayoutBinding {
    public final TextView branchSearchTipsExplore;
    public final TextView smartSearchTipsTxt;
    private final RelativeLayout rootView;

    private BranchSearchGuideLayoutBinding(RelativeLayout relativeLayout, TextView textView, TextView textView2) {
        this.rootView = relativeLayout;
        this.branchSearchTipsExplore = textView;
        this.smartSearchTipsTxt = textView2;
    }

    public RelativeLayout getRootView() {
        return this.rootView;
    }

    public static BranchSearchGuideLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Passing the parent while attachToRoot is false lets the inflater take layout params from it.
     * addView runs only for attachToParent true and then needs a non-null parent.
     */
    public static BranchSearchGuideLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.branch_search_guide_layout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static BranchSearchGuideLayoutBinding bind(View view) {
        // id is moved to each next ID before its lookup, so if the explore text is found but
        // smart_search_tips_txt is not, the exception names the second one.
        int id = R.id.branch_search_tips_explore;
        TextView textView = (TextView) ViewBindings.findChildViewById(id, view);
        if (textView != null) {
            id = R.id.smart_search_tips_txt;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(id, view);
            if (textView2 != null) {
                return new BranchSearchGuideLayoutBinding((RelativeLayout) view, textView, textView2);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public View getRoot() {
        return this.rootView;
    }
}
