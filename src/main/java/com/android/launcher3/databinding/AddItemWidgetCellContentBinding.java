/*
 * Holds the views of one inflated add_item_widget_cell_content layout: its ConstraintLayout root,
 * three text views and a widget preview image. Both inflate overloads build the view tree and then
 * pass it to bind, and callers that already have the tree can call bind directly. bind looks up
 * each child by resource ID in a fixed order and calls the private constructor only when all four
 * lookups succeed, so every instance has non-null fields.
 */
package com.android.launcher3.databinding;

import android.widget.TextView;

import com.android.launcher.widget.OplusWidgetImageView;
import com.android.launcher3.R;

import bindings.ViewLookup;

public final class AddItemWidgetCellContentBinding {
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;
    public final TextView widgetDescription;
    public final TextView widgetDims;
    public final TextView widgetName;
    public final OplusWidgetImageView widgetPreview;

    private AddItemWidgetCellContentBinding(androidx.constraintlayout.widget.ConstraintLayout rootView, TextView widgetDescription, TextView widgetDims, TextView widgetName, OplusWidgetImageView widgetPreview) {
        this.rootView = rootView;
        this.widgetDescription = widgetDescription;
        this.widgetDims = widgetDims;
        this.widgetName = widgetName;
        this.widgetPreview = widgetPreview;
    }

    /**
     * Delegates to getRootView, so callers that only need a View get the same root object that
     * bind received.
     */
    public android.view.View getRoot() {
        return getRootView();
    }

    /**
     * Inflates detached with no parent, so the layout's root parameters are not resolved against
     * any container until the caller adds the view somewhere.
     */
    public static AddItemWidgetCellContentBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachment forced to false so the parent only supplies layout parameters, then
     * adds the view itself when the flag is true; passing true with a null parent fails at
     * addView.
     */
    public static AddItemWidgetCellContentBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        android.view.View root = inflater.inflate(R.layout.add_item_widget_cell_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each successful lookup reassigns id before the next one, so when a lookup returns null the
     * nested ifs fall through with id still naming that missing view. For example, if widget_name
     * is absent, id stays R.id.widget_name and the exception message carries that resource name.
     */
    public static AddItemWidgetCellContentBinding bind(android.view.View rootView) {
        int id = R.id.widget_description;
        TextView widgetDescription = (TextView) ViewLookup.findChildById(id, rootView);
        if (widgetDescription != null) {
            id = R.id.widget_dims;
            TextView widgetDims = (TextView) ViewLookup.findChildById(id, rootView);
            if (widgetDims != null) {
                id = R.id.widget_name;
                TextView widgetName = (TextView) ViewLookup.findChildById(id, rootView);
                if (widgetName != null) {
                    id = R.id.widget_preview;
                    OplusWidgetImageView widgetPreview = (OplusWidgetImageView) ViewLookup.findChildById(id, rootView);
                    if (widgetPreview != null) {
                        // The root is cast to ConstraintLayout only here, so a root of another
                        // type throws ClassCastException after all four children have been found.
                        return new AddItemWidgetCellContentBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, widgetDescription, widgetDims, widgetName, widgetPreview);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public androidx.constraintlayout.widget.ConstraintLayout getRootView() {
        return this.rootView;
    }
}
