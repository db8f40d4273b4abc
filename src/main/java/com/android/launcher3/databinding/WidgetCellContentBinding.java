/*
 * Binds the widget_cell_content layout into an existing parent and gives typed access to six of
 * its views: a badge ImageView, three TextViews, a WidgetImageView and a WidgetCellPreview. Unlike
 * the bindings with a root of their own, it has one inflate overload, which requires a parent,
 * inflates the layout straight into it and binds the parent itself as the root. bind checks the
 * six ids in a fixed order and throws a NullPointerException naming the first one whose lookup
 * gives null.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.widget.WidgetCellPreview;
import com.android.launcher3.widget.WidgetImageView;

import bindingutil.ViewFinder;

public final class WidgetCellContentBinding {
    private final View rootView;

    public final ImageView widgetBadge;

    public final TextView widgetDescription;

    public final TextView widgetDims;

    public final TextView widgetName;

    public final WidgetImageView widgetPreview;

    public final WidgetCellPreview widgetPreviewContainer;

    private WidgetCellContentBinding(View rootView, ImageView widgetBadge,
            TextView widgetDescription, TextView widgetDims,
            TextView widgetName, WidgetImageView widgetPreview,
            WidgetCellPreview widgetPreviewContainer) {
        this.rootView = rootView;
        this.widgetBadge = widgetBadge;
        this.widgetDescription = widgetDescription;
        this.widgetDims = widgetDims;
        this.widgetName = widgetName;
        this.widgetPreview = widgetPreview;
        this.widgetPreviewContainer = widgetPreviewContainer;
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * No parentless overload exists: the layout is added to parent as part of inflation, and a
     * null parent is rejected up front with the message parent.
     */
    public static WidgetCellContentBinding inflate(LayoutInflater inflater,
            ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the inflated views to parent. That is why bind
        // receives parent instead of a separate root, and why no addView call follows.
        inflater.inflate(R.layout.widget_cell_content, parent);
        return bind(parent);
    }

    public static WidgetCellContentBinding bind(View rootView) {
        int id;
        // id is updated before each lookup. For example, if badge, description and dims are found
        // but widget_name is null, the block is left with id equal to R.id.widget_name and that
        // name appears in the exception.
        missingId: {
            id = R.id.widget_badge;
            ImageView widgetBadge = (ImageView) ViewFinder.findChild(id, rootView);
            if (widgetBadge == null) {
                break missingId;
            }

            id = R.id.widget_description;
            TextView widgetDescription = (TextView) ViewFinder.findChild(id, rootView);
            if (widgetDescription == null) {
                break missingId;
            }

            id = R.id.widget_dims;
            TextView widgetDims = (TextView) ViewFinder.findChild(id, rootView);
            if (widgetDims == null) {
                break missingId;
            }

            id = R.id.widget_name;
            TextView widgetName = (TextView) ViewFinder.findChild(id, rootView);
            if (widgetName == null) {
                break missingId;
            }

            id = R.id.widget_preview;
            WidgetImageView widgetPreview = (WidgetImageView) ViewFinder.findChild(id, rootView);
            if (widgetPreview == null) {
                break missingId;
            }

            id = R.id.widget_preview_container;
            WidgetCellPreview widgetPreviewContainer = (WidgetCellPreview) ViewFinder.findChild(id, rootView);
            if (widgetPreviewContainer == null) {
                break missingId;
            }

            return new WidgetCellContentBinding(rootView, widgetBadge, widgetDescription,
                    widgetDims, widgetName, widgetPreview, widgetPreviewContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
