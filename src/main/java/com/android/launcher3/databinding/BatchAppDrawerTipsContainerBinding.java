/*
 * Holds a CoordinatorLayout root and its required button container child from the batch app drawer
 * tips layout. Either inflate overload builds the tree and passes it to bind, which looks up the
 * child and throws if it is absent.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.launcher3.R;
import com.android.launcher3.allapps.PageDrawerButtonContainer;

import viewbinding.ViewBindings;

public final class BatchAppDrawerTipsContainerBinding {
    public final PageDrawerButtonContainer btnContainer;
    private final CoordinatorLayout rootView;

    private BatchAppDrawerTipsContainerBinding(CoordinatorLayout coordinatorLayout, PageDrawerButtonContainer pageDrawerButtonContainer) {
        this.rootView = coordinatorLayout;
        this.btnContainer = pageDrawerButtonContainer;
    }

    public CoordinatorLayout getRootView() {
        return this.rootView;
    }

    public static BatchAppDrawerTipsContainerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The parent is passed with attachToRoot false so the inflater can still build layout params
     * from it. The view is added by hand only when attachToParent is true, and a true value with a
     * null parent fails at addView.
     */
    public static BatchAppDrawerTipsContainerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.batch_app_drawer_tips_container, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static BatchAppDrawerTipsContainerBinding bind(View view) {
        int id = R.id.btn_container;
        PageDrawerButtonContainer pageDrawerButtonContainer = (PageDrawerButtonContainer) ViewBindings.findChildViewById(id, view);
        if (pageDrawerButtonContainer != null) {
            // The root is cast to CoordinatorLayout, so binding a root of any other type throws
            // ClassCastException.
            return new BatchAppDrawerTipsContainerBinding((CoordinatorLayout) view, pageDrawerButtonContainer);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public View getRoot() {
        return this.rootView;
    }
}
