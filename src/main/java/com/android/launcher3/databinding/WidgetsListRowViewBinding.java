/*
 * Binds one widget list row: a LinearLayout root holding a section label and a horizontal recycler
 * view for the row's widgets. bind finds the label, casts the root, then finds the recycler view.
 * It uses the root as both rootView and widgetsCellListContainer.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher.widget.OplusWidgetsHzRecyclerView;
import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class WidgetsListRowViewBinding {
    /**
     * Same object as widgetsCellListContainer.
     */
    private final LinearLayout rootView;
    public final OplusBubbleTextView section;
    public final LinearLayout widgetsCellListContainer;
    public final OplusWidgetsHzRecyclerView widgetsScrollContainer;

    private WidgetsListRowViewBinding(LinearLayout rootView, OplusBubbleTextView section, LinearLayout widgetsCellListContainer, OplusWidgetsHzRecyclerView widgetsScrollContainer) {
        this.rootView = rootView;
        this.section = section;
        this.widgetsCellListContainer = widgetsCellListContainer;
        this.widgetsScrollContainer = widgetsScrollContainer;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static WidgetsListRowViewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static WidgetsListRowViewBinding inflate(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and added only when attachToParent is true, which then requires a
        // non-null parent.
        View root = layoutInflater.inflate(R.layout.widgets_list_row_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetsListRowViewBinding bind(View view) {
        // id is the section id until the section is found and the scroll container id afterwards,
        // so the error names whichever lookup failed.
        int id = R.id.section;
        OplusBubbleTextView section = (OplusBubbleTextView) ViewBindings.findChildViewById(id, view);
        if (section != null) {
            // The cast sits between the two lookups. A missing section gives the missing-view
            // error first, but with the section present, a root that is not a LinearLayout throws
            // ClassCastException before the scroll container is checked.
            LinearLayout widgetsCellListContainer = (LinearLayout) view;
            id = R.id.widgets_scroll_container;
            OplusWidgetsHzRecyclerView widgetsScrollContainer = (OplusWidgetsHzRecyclerView) ViewBindings.findChildViewById(id, view);
            if (widgetsScrollContainer != null) {
                return new WidgetsListRowViewBinding(widgetsCellListContainer, section, widgetsCellListContainer, widgetsScrollContainer);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
