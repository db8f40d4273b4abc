/*
 * Binds the rapid hint layout: a relative layout root with an icon view and a title text. bind
 * looks up the icon and then the title, fails on the first one absent, and casts the root. inflate
 * reaches bind with the freshly inflated root, and getRoot returns the same object as getRootView,
 * typed as View.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.oplus.quickstep.rapidreaction.widget.RapidIconView;

import bindings.ChildViewFinder;

public final class RapidHintBinding {
    private final RelativeLayout rootView;

    public final RapidIconView rapidIcon;

    public final TextView rapidTitle;

    private RapidHintBinding(RelativeLayout relativeLayout, RapidIconView rapidIconView, TextView textView) {
        this.rootView = relativeLayout;
        this.rapidIcon = rapidIconView;
        this.rapidTitle = textView;
    }

    public static RapidHintBinding bind(View view) {
        // id tracks the current lookup, so a missing title after the icon was found is named in
        // the exception rather than the icon.
        int id = R.id.rapid_icon;
        RapidIconView rapidIconView = (RapidIconView) ChildViewFinder.findChildView(id, view);
        if (rapidIconView != null) {
            id = R.id.rapid_title;
            TextView textView = (TextView) ChildViewFinder.findChildView(id, view);
            if (textView != null) {
                // The cast runs only after both children are found; a root that is not a
                // RelativeLayout then throws ClassCastException.
                return new RapidHintBinding((RelativeLayout) view, rapidIconView, textView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static RapidHintBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public View getRoot() {
        return getRootView();
    }

    public static RapidHintBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing false with the parent gives layout params without attaching. A true
        // attachToParent needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.rapid_hint, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public RelativeLayout getRootView() {
        return this.rootView;
    }
}
