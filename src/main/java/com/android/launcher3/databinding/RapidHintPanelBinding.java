/*
 * Binds the rapid hint panel layout, whose linear layout root holds an icon and a title under the
 * same ids as in the rapid hint binding. bind resolves the icon first and the title second, throws
 * on the first one absent, and casts the root to LinearLayout. The one-argument inflate inflates
 * with no parent and does not attach.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.oplus.quickstep.rapidreaction.widget.RapidIconView;

import bindings.ChildViewFinder;

public final class RapidHintPanelBinding {
    private final LinearLayout rootView;

    public final RapidIconView rapidIcon;

    public final TextView rapidTitle;

    private RapidHintPanelBinding(LinearLayout linearLayout, RapidIconView rapidIconView, TextView textView) {
        this.rootView = linearLayout;
        this.rapidIcon = rapidIconView;
        this.rapidTitle = textView;
    }

    public static RapidHintPanelBinding bind(View view) {
        // The failure message comes from id, so reassigning it before the title lookup lets a
        // missing title be reported as "Missing required view with ID: " plus a name ending in
        // id/rapid_title.
        int id = R.id.rapid_icon;
        RapidIconView rapidIconView = (RapidIconView) ChildViewFinder.findChildView(id, view);
        if (rapidIconView != null) {
            id = R.id.rapid_title;
            TextView textView = (TextView) ChildViewFinder.findChildView(id, view);
            if (textView != null) {
                // A root of any type other than LinearLayout throws ClassCastException here, after
                // both children were found.
                return new RapidHintPanelBinding((LinearLayout) view, rapidIconView, textView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static RapidHintPanelBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public View getRoot() {
        return getRootView();
    }

    public static RapidHintPanelBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // bind receives the inflated root, not the parent, since inflation does not attach;
        // addView then attaches only when asked.
        View inflate = layoutInflater.inflate(R.layout.rapid_hint_panel, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRootView() {
        return this.rootView;
    }
}
