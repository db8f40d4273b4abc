/*
 * Wraps the category apps icon layout, whose root is itself the OplusBubbleTextView; there are no
 * child lookups, so bind only checks for null and casts.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;

public final class CategoryAppsIconBinding {
    /**
     * Same object as rootView, exposed as a public field.
     */
    public final OplusBubbleTextView icon;
    private final OplusBubbleTextView rootView;

    private CategoryAppsIconBinding(OplusBubbleTextView oplusBubbleTextView, OplusBubbleTextView oplusBubbleTextView2) {
        this.rootView = oplusBubbleTextView;
        this.icon = oplusBubbleTextView2;
    }

    public View getRoot() {
        return this.rootView;
    }

    public OplusBubbleTextView getRootView() {
        return this.rootView;
    }

    public static CategoryAppsIconBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The parent supplies layout params; addView is called only for attachToParent true, which
     * then needs a non-null viewGroup.
     */
    public static CategoryAppsIconBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.category_apps_icon, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static CategoryAppsIconBinding bind(View view) {
        if (view != null) {
            OplusBubbleTextView oplusBubbleTextView = (OplusBubbleTextView) view;
            // The one cast view fills both rootView and icon; a root of another type throws
            // ClassCastException.
            return new CategoryAppsIconBinding(oplusBubbleTextView, oplusBubbleTextView);
        }
        throw new NullPointerException("rootView");
    }
}
