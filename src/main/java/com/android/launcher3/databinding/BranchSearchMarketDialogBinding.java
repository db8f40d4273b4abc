/*
 * Binds the branch search market dialog layout: a LinearLayout root with one required
 * COUIDefaultTopTips child. The one-argument inflate calls the three-argument form with no parent,
 * which inflates, optionally attaches and then binds.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.R;
import com.garberex.appcompat.tips.def.COUIDefaultTopTips;

import viewbinding.ViewBindings;

public final class BranchSearchMarketDialogBinding {
    private final LinearLayout rootView;
    public final COUIDefaultTopTips topTips;

    private BranchSearchMarketDialogBinding(LinearLayout linearLayout, COUIDefaultTopTips defaultTopTips) {
        this.rootView = linearLayout;
        this.topTips = defaultTopTips;
    }

    public View getRoot() {
        return this.rootView;
    }

    public LinearLayout getRootView() {
        return this.rootView;
    }

    public static BranchSearchMarketDialogBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * With attachToParent true the viewGroup must be non-null, since addView is called on it.
     */
    public static BranchSearchMarketDialogBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.branch_search_market_dialog, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * A missing top tips view throws a NullPointerException carrying its resource name; a root
     * that is not a LinearLayout throws ClassCastException at the cast.
     */
    public static BranchSearchMarketDialogBinding bind(View view) {
        int id = R.id.top_tips;
        COUIDefaultTopTips defaultTopTips = (COUIDefaultTopTips) ViewBindings.findChildViewById(id, view);
        if (defaultTopTips != null) {
            return new BranchSearchMarketDialogBinding((LinearLayout) view, defaultTopTips);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
