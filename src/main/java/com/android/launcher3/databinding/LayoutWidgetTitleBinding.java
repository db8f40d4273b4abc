/*
 * Binds a layout whose root is itself the only bound view, an OplusBubbleTextView. Nothing is
 * looked up by id: bind checks for null, casts the root, and uses it both as the root and as
 * widgetName. inflate creates the tree and then calls bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;

public final class LayoutWidgetTitleBinding {
    private final OplusBubbleTextView rootView;
    /**
     * The same object as rootView; the layout has no child views to bind.
     */
    public final OplusBubbleTextView widgetName;

    private LayoutWidgetTitleBinding(OplusBubbleTextView rootView, OplusBubbleTextView widgetName) {
        this.rootView = rootView;
        this.widgetName = widgetName;
    }

    public static LayoutWidgetTitleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutWidgetTitleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true the inflated view is added to parent manually, which requires
        // parent to be non-null.
        View root = inflater.inflate(R.layout.layout_widget_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public OplusBubbleTextView getRoot() {
        return this.rootView;
    }

    /**
     * Unlike the lookup-based bindings, this one reports a null argument directly, using the fixed
     * message "rootView" instead of a resource name.
     */
    public static LayoutWidgetTitleBinding bind(View view) {
        if (view != null) {
            OplusBubbleTextView widgetName = (OplusBubbleTextView) view;
            return new LayoutWidgetTitleBinding(widgetName, widgetName);
        }
        // Thrown only for a null view. A non-null view of another type fails at the cast above
        // with ClassCastException instead.
        throw new NullPointerException("rootView");
    }
}
