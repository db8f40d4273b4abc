/*
 * Wraps the category cell layout view, whose only bound view is its CellLayout root; inflate
 * builds the tree and bind casts it, with getRoot and getRootView returning the same object.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.CellLayout;
import com.android.launcher3.R;

public final class CategoryCellLayoutViewBinding {
    private final CellLayout rootView;

    private CategoryCellLayoutViewBinding(CellLayout cellLayout) {
        this.rootView = cellLayout;
    }

    public View getRoot() {
        return this.rootView;
    }

    public CellLayout getRootView() {
        return this.rootView;
    }

    public static CategoryCellLayoutViewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * addView runs only when attachToParent is true, so a null viewGroup works only with false.
     */
    public static CategoryCellLayoutViewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.category_cell_layout_view, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * A null view throws a NullPointerException with the message rootView; a root that is not a
     * CellLayout throws ClassCastException.
     */
    public static CategoryCellLayoutViewBinding bind(View view) {
        if (view != null) {
            return new CategoryCellLayoutViewBinding((CellLayout) view);
        }
        throw new NullPointerException("rootView");
    }
}
