package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;

/**
 * Binding for a layout whose root is the single OplusBubbleTextView, exposed both as the root and
 * as widgetName.
 */
public final class LayoutWidgetTitleBinding {
    private final OplusBubbleTextView rootView;
    public final OplusBubbleTextView widgetName;

    private LayoutWidgetTitleBinding(OplusBubbleTextView oplusBubbleTextView, OplusBubbleTextView oplusBubbleTextView2) {
        this.rootView = oplusBubbleTextView;
        this.widgetName = oplusBubbleTextView2;
    }

    public static LayoutWidgetTitleBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static LayoutWidgetTitleBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // When z is true the inflated view is added to viewGroup manually, which requires
        // viewGroup to be non-null.
        View inflate = layoutInflater.inflate(R.layout.layout_widget_title, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public OplusBubbleTextView getRoot() {
        return this.rootView;
    }

    /**
     * No child lookup is needed since the root is the only view; a null view throws with the
     * message "rootView".
     */
    public static LayoutWidgetTitleBinding bind(View view) {
        if (view != null) {
            OplusBubbleTextView oplusBubbleTextView = (OplusBubbleTextView) view;
            return new LayoutWidgetTitleBinding(oplusBubbleTextView, oplusBubbleTextView);
        }
        throw new NullPointerException("rootView");
    }
}
