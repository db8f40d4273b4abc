/*
 * Wraps the widget_list_divider layout and exposes only its root view, typed as plain View so that
 * a root of any type is accepted.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;

public final class WidgetListDividerBinding {
    private final View rootView;

    private WidgetListDividerBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static WidgetListDividerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WidgetListDividerBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.widget_list_divider, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetListDividerBinding bind(View rootView) {
        // This null check is the only check bind makes: there are no children to find and no cast,
        // so any non-null view yields a binding.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new WidgetListDividerBinding(rootView);
    }
}
