/*
 * Binds the widget search bar: a LauncherWidgetsSearchBar root holding an edit text and a cancel
 * image button. bind casts the root first, then finds the two children in order. It stores the
 * root as both rootView and widgetsSearchBar.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.R;
import com.android.launcher3.widget.picker.search.LauncherWidgetsSearchBar;

import viewbinding.ViewBindings;

public final class WidgetsSearchBarBinding {
    /**
     * Same object as widgetsSearchBar.
     */
    private final LauncherWidgetsSearchBar rootView;
    public final LauncherWidgetsSearchBar widgetsSearchBar;
    public final ExtendedEditText widgetsSearchBarEditText;
    public final ImageButton widgetsSearchCancelButton;

    private WidgetsSearchBarBinding(LauncherWidgetsSearchBar rootView, LauncherWidgetsSearchBar widgetsSearchBar, ExtendedEditText widgetsSearchBarEditText, ImageButton widgetsSearchCancelButton) {
        this.rootView = rootView;
        this.widgetsSearchBar = widgetsSearchBar;
        this.widgetsSearchBarEditText = widgetsSearchBarEditText;
        this.widgetsSearchCancelButton = widgetsSearchCancelButton;
    }

    public LauncherWidgetsSearchBar getRoot() {
        return this.rootView;
    }

    public static WidgetsSearchBarBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static WidgetsSearchBarBinding inflate(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and added only when attachToParent is true, which then requires a
        // non-null parent.
        View root = layoutInflater.inflate(R.layout.widgets_search_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WidgetsSearchBarBinding bind(View view) {
        // Casting before the lookups means a root of the wrong type throws ClassCastException
        // before any missing child is reported.
        LauncherWidgetsSearchBar widgetsSearchBar = (LauncherWidgetsSearchBar) view;
        // id moves to the cancel button id only after the edit text is found, so the error names
        // the edit text if it is absent and the button otherwise.
        int id = R.id.widgets_search_bar_edit_text;
        ExtendedEditText widgetsSearchBarEditText = (ExtendedEditText) ViewBindings.findChildViewById(id, view);
        if (widgetsSearchBarEditText != null) {
            id = R.id.widgets_search_cancel_button;
            ImageButton widgetsSearchCancelButton = (ImageButton) ViewBindings.findChildViewById(id, view);
            if (widgetsSearchCancelButton != null) {
                return new WidgetsSearchBarBinding(widgetsSearchBar, widgetsSearchBar, widgetsSearchBarEditText, widgetsSearchCancelButton);
            }
        }
        // Reached when either lookup returns null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
