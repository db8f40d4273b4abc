/*
 * Binds the two-line app icon layout, whose root is the icon view: inflate builds and optionally
 * attaches the tree, then bind rejects null and casts the root to BubbleTextView. The same object
 * is stored as icon and as the root.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.R;

public final class AllAppsIconTwolineBinding {
    public final BubbleTextView icon;
    private final BubbleTextView rootView;

    private AllAppsIconTwolineBinding(BubbleTextView rootView, BubbleTextView icon) {
        this.rootView = rootView;
        this.icon = icon;
    }

    public static AllAppsIconTwolineBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AllAppsIconTwolineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is false at inflate so the parent can shape the root's layout params,
        // while addView does the actual attaching.
        View root = inflater.inflate(R.layout.all_apps_icon_twoline, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public BubbleTextView getRoot() {
        return this.rootView;
    }

    public static AllAppsIconTwolineBinding bind(View rootView) {
        if (rootView != null) {
            // A root that is not a BubbleTextView fails here with ClassCastException.
            BubbleTextView button = (BubbleTextView) rootView;
            return new AllAppsIconTwolineBinding(button, button);
        }
        throw new NullPointerException("rootView");
    }
}
