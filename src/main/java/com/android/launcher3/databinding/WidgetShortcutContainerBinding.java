/*
 * Wraps the widget_shortcut_container layout, whose root is a LinearLayout. bind only rejects a
 * null root and casts it, with no child lookups.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.R;

public final class WidgetShortcutContainerBinding {
    private final LinearLayout rootView;

    /**
     * The same object as rootView, because bind passes the one cast root as both constructor
     * arguments.
     */
    public final LinearLayout systemShortcutFull;

    private WidgetShortcutContainerBinding(LinearLayout rootView,
            LinearLayout systemShortcutFull) {
        this.rootView = rootView;
        this.systemShortcutFull = systemShortcutFull;
    }

    public LinearLayout getRootView() {
        return rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static WidgetShortcutContainerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WidgetShortcutContainerBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false and attached afterwards only on request. With
        // attachToParent true, a non-null parent is required for addView, and the cast in bind
        // fails with ClassCastException if the root is not a LinearLayout.
        View root = inflater.inflate(R.layout.widget_shortcut_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetShortcutContainerBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        LinearLayout systemShortcutFull = (LinearLayout) rootView;

        return new WidgetShortcutContainerBinding((LinearLayout) rootView, systemShortcutFull);
    }
}
