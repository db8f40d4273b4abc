/*
 * Binds a single app icon layout whose root is the icon view itself: inflate builds and optionally
 * attaches it, and bind checks and casts the root. There are no children to look up, so the one
 * cast view fills both icon and the private root.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;

public final class AllAppsIconBinding {
    public final OplusBubbleTextView icon;
    private final OplusBubbleTextView rootView;

    private AllAppsIconBinding(OplusBubbleTextView rootView, OplusBubbleTextView icon) {
        this.rootView = rootView;
        this.icon = icon;
    }

    public static AllAppsIconBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AllAppsIconBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.all_apps_icon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public OplusBubbleTextView getRoot() {
        return this.rootView;
    }

    public static AllAppsIconBinding bind(View rootView) {
        if (rootView != null) {
            // icon and getRoot return this same object; a root of another type throws
            // ClassCastException here.
            OplusBubbleTextView button = (OplusBubbleTextView) rootView;
            return new AllAppsIconBinding(button, button);
        }
        throw new NullPointerException("rootView");
    }
}
