/*
 * Binds the empty-list page: a relative layout root holding a Lottie animation view and a text
 * view. bind uses nested null checks instead of a labeled block, and WidgetsFullSheetBinding.bind
 * calls it on the view found under widgets_empty_container.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class WidgetsListEmptyBinding {
    /**
     * Same object as widgetEmptyPage.
     */
    private final RelativeLayout rootView;
    public final RelativeLayout widgetEmptyPage;
    public final LottieAnimationView widgetListEmptyAnimation;
    public final TextView widgetListEmptyTv;

    private WidgetsListEmptyBinding(RelativeLayout rootView, RelativeLayout widgetEmptyPage, LottieAnimationView widgetListEmptyAnimation, TextView widgetListEmptyTv) {
        this.rootView = rootView;
        this.widgetEmptyPage = widgetEmptyPage;
        this.widgetListEmptyAnimation = widgetListEmptyAnimation;
        this.widgetListEmptyTv = widgetListEmptyTv;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static WidgetsListEmptyBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static WidgetsListEmptyBinding inflate(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so parent only supplies layout params. The root is added afterwards
        // when attachToParent is true, which needs a non-null parent.
        View root = layoutInflater.inflate(R.layout.widgets_list_empty, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetsListEmptyBinding bind(View view) {
        // The root is cast before any lookup, so a root that is not a RelativeLayout throws
        // ClassCastException even when both children exist.
        RelativeLayout widgetEmptyPage = (RelativeLayout) view;
        // id is reassigned only after the animation view is found, so the error names the
        // animation id if that view is missing and the text id otherwise.
        int id = R.id.widget_list_empty_animation;
        LottieAnimationView widgetListEmptyAnimation = (LottieAnimationView) ViewBindings.findChildViewById(id, view);
        if (widgetListEmptyAnimation != null) {
            id = R.id.widget_list_empty_tv;
            TextView widgetListEmptyTv = (TextView) ViewBindings.findChildViewById(id, view);
            if (widgetListEmptyTv != null) {
                return new WidgetsListEmptyBinding(widgetEmptyPage, widgetEmptyPage, widgetListEmptyAnimation, widgetListEmptyTv);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
