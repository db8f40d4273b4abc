package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;

import bindings.ChildViewFinder;

/**
 * Binds the rapid_unsupported_panel layout: a linear layout root with a single title text. bind
 * looks up the title, throws with its resource name if it is absent, and otherwise casts the root.
 * getRoot returns the same object as getRootView.
 */
public final class RapidUnsupportedPanelBinding {
    private final LinearLayout rootView;

    public final TextView rapidTitle;

    private RapidUnsupportedPanelBinding(LinearLayout linearLayout, TextView textView) {
        this.rootView = linearLayout;
        this.rapidTitle = textView;
    }

    public static RapidUnsupportedPanelBinding bind(View view) {
        // The title is the only required child, so a failing bind always names rapid_title.
        int id = R.id.rapid_title;
        TextView textView = (TextView) ChildViewFinder.findChildView(id, view);
        if (textView != null) {
            // The cast runs after the title is found; a root that is not a LinearLayout throws
            // ClassCastException.
            return new RapidUnsupportedPanelBinding((LinearLayout) view, textView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static RapidUnsupportedPanelBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public View getRoot() {
        return getRootView();
    }

    public static RapidUnsupportedPanelBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Detached inflation hands bind the layout root rather than the parent. A true
        // attachToParent requires a non-null viewGroup for addView.
        View inflate = layoutInflater.inflate(R.layout.rapid_unsupported_panel, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRootView() {
        return this.rootView;
    }
}
