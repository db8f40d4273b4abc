/*
 * Binds the hidden navigation handle layout: a ConstraintLayout root that contains the handle
 * view, a breath tip text view and an inner handle layout. bind finds the handle, then the tip,
 * then the inner layout, and throws a NullPointerException naming the first one missing. The root
 * itself fills navHandleContainer, so that field and getRoot give the same view. inflate builds
 * the layout and calls bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.R;
import com.android.launcher3.circlesearch.OplusHideNavigationHandle;
import com.garberex.appcompat.textview.COUITextView;

import viewbinding.ViewBindings;

public final class OplusHideNavHandleBinding {
    private final ConstraintLayout rootView;

    public final OplusHideNavigationHandle navHandle;

    public final COUITextView navHandleBreathTip;

    /**
     * Same object as rootView; changing this view changes the root.
     */
    public final ConstraintLayout navHandleContainer;

    public final ConstraintLayout navHandleLayout;

    private OplusHideNavHandleBinding(ConstraintLayout rootView, OplusHideNavigationHandle navHandle,
            COUITextView navHandleBreathTip, ConstraintLayout navHandleContainer,
            ConstraintLayout navHandleLayout) {
        this.rootView = rootView;
        this.navHandle = navHandle;
        this.navHandleBreathTip = navHandleBreathTip;
        this.navHandleContainer = navHandleContainer;
        this.navHandleLayout = navHandleLayout;
    }

    /**
     * Lookups run in the order nav_handle, nav_handle_breath_tip, nav_handle_layout, with id set
     * before each, so the error names the first child that returned null. For example, if the tip
     * is missing, id is R.id.nav_handle_breath_tip.
     */
    public static OplusHideNavHandleBinding bind(View view) {
        int id = R.id.nav_handle;
        OplusHideNavigationHandle navHand = (OplusHideNavigationHandle) ViewBindings.findChildViewById(id, view);
        if (navHand != null) {
            id = R.id.nav_handle_breath_tip;
            COUITextView txView = (COUITextView) ViewBindings.findChildViewById(id, view);
            if (txView != null) {
                // The root view itself serves as the handle container
                ConstraintLayout cLL = (ConstraintLayout) view;
                // The root is cast before this lookup, so a root that is not a ConstraintLayout
                // fails with ClassCastException even if nav_handle_layout exists.
                id = R.id.nav_handle_layout;
                ConstraintLayout cLLHr = (ConstraintLayout) ViewBindings.findChildViewById(id, view);
                if (cLLHr != null) {
                    return new OplusHideNavHandleBinding(cLL, navHand, txView, cLL, cLLHr);
                }
            }
        }
        String resName = view.getResources().getResourceName(id);
        NullPointerException nullPointerException = new NullPointerException(
                "Missing required view with ID: ".concat(resName));
        throw nullPointerException;
    }

    public static OplusHideNavHandleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static OplusHideNavHandleBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                   boolean attachToParent) {
        // The root stays detached unless attachToParent is true, and that case requires a non-null
        // parent.
        View view = inflater.inflate(R.layout.oplus_hide_nav_handle, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
