/*
 * Binds a layout whose root is itself the widgets recycler view, so there are no child lookups and
 * the one view fills both rootView and widgetsScrollContainer.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;

public final class WidgetsScrollContainerBinding {
    private final RecyclerView rootView;
    public final RecyclerView widgetsScrollContainer;

    private WidgetsScrollContainerBinding(RecyclerView rootView, RecyclerView widgetsScrollContainer) {
        this.rootView = rootView;
        this.widgetsScrollContainer = widgetsScrollContainer;
    }

    public RecyclerView getRoot() {
        return this.rootView;
    }

    public static WidgetsScrollContainerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static WidgetsScrollContainerBinding inflate(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and added to parent only on request. attachToParent true needs a
        // non-null parent.
        View root = layoutInflater.inflate(R.layout.widgets_scroll_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetsScrollContainerBinding bind(View rootView) {
        // The only check is for a null root, which throws with the message rootView. A non-null
        // root of another type fails the cast with ClassCastException.
        if (rootView != null) {
            RecyclerView widgetsScrollContainer = (RecyclerView) rootView;
            return new WidgetsScrollContainerBinding(widgetsScrollContainer, widgetsScrollContainer);
        }
        throw new NullPointerException("rootView");
    }
}
