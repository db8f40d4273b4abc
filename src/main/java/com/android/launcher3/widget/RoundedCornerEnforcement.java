/*
 * Finds the background view of an app widget's view tree by a depth-first search for the view
 * whose id is android.R.id.background. The class has only static members and cannot be
 * instantiated.
 */
package com.android.launcher3.widget;

import android.view.View;
import android.view.ViewGroup;

/** Utilities to compute the enforced the use of rounded corners on App Widgets. */
public class RoundedCornerEnforcement {

    private RoundedCornerEnforcement() {
    }

    /**
     * The view of the widget that draws its background (the one with id android.R.id.background),
     * searched depth first from {@code view}; null when it has none.
     */
    public static View findBackground(View view) {
        if (view == null) {
            return null;
        }
        if (view.getId() == android.R.id.background) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched in order, and each child's whole subtree is searched before
            // the next child, so the first match in that order wins. A view that matches is
            // returned without looking inside it.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findBackground(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
