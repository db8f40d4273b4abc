/*
 * Binds the pull-down dialog layout, a linear layout root holding a toolbar. inflate creates the
 * tree and calls bind, which requires the toolbar and casts the root. getRoot and getRootView
 * return the same object, typed as View and as LinearLayout.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.R;
import com.garberex.appcompat.toolbar.COUIToolbar;

import bindings.ChildViewFinder;

public final class PullDownDialogLayoutBinding {
    private final LinearLayout rootView;

    public final COUIToolbar toolbar;

    private PullDownDialogLayoutBinding(LinearLayout linearLayout, COUIToolbar cOUIToolbar) {
        this.rootView = linearLayout;
        this.toolbar = cOUIToolbar;
    }

    public static PullDownDialogLayoutBinding bind(View view) {
        // The toolbar is the only required child; its id is kept in id so the error message can
        // name it.
        int id = R.id.toolbar;
        COUIToolbar cOUIToolbar = (COUIToolbar) ChildViewFinder.findChildView(id, view);
        if (cOUIToolbar != null) {
            return new PullDownDialogLayoutBinding((LinearLayout) view, cOUIToolbar);
        }
        // For example, a layout without the toolbar yields "Missing required view with ID: "
        // followed by a resource name ending in id/toolbar.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static PullDownDialogLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public View getRoot() {
        return getRootView();
    }

    public static PullDownDialogLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent is passed only for layout params. Attaching by hand keeps the inflated root,
        // not the parent, as bind's argument.
        View inflate = layoutInflater.inflate(R.layout.pull_down_dialog_layout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRootView() {
        return this.rootView;
    }
}
