/*
 * Binds the bottom arrange layout: a ConstraintLayout root plus a required ToggleBarRecyclerView
 * child. inflate creates the tree and hands it to bind, which throws a NullPointerException naming
 * the ID if the recycler is missing.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher.togglebar.views.ToggleBarRecyclerView;
import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class BottomArrangeLayoutBinding {
    public final ConstraintLayout arrangeContentView;
    public final ToggleBarRecyclerView arrangeLayout;
    private final ConstraintLayout rootView;

    private BottomArrangeLayoutBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, ToggleBarRecyclerView toggleBarRecyclerView) {
        this.rootView = constraintLayout;
        this.arrangeContentView = constraintLayout2;
        this.arrangeLayout = toggleBarRecyclerView;
    }

    public View getRoot() {
        return this.rootView;
    }

    public ConstraintLayout getRootView() {
        return this.rootView;
    }

    public static BottomArrangeLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * attachToParent true requires a non-null viewGroup, since addView is called on it; the parent
     * is still passed to inflate so layout params come from it.
     */
    public static BottomArrangeLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.bottom_arrange_layout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static BottomArrangeLayoutBinding bind(View view) {
        // The root is cast before the lookup, and the same object is passed twice below, so
        // arrangeContentView and rootView refer to one ConstraintLayout.
        ConstraintLayout constraintLayout = (ConstraintLayout) view;
        int id = R.id.arrange_layout;
        ToggleBarRecyclerView toggleBarRecyclerView = (ToggleBarRecyclerView) ViewBindings.findChildViewById(id, view);
        if (toggleBarRecyclerView != null) {
            return new BottomArrangeLayoutBinding(constraintLayout, constraintLayout, toggleBarRecyclerView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
