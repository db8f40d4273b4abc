/*
 * Binds the page preview button layout: a ConstraintLayout root with two included items, each
 * wrapped in its own ToggleBarMainUiItemBinding. inflate creates the layout and delegates to bind.
 * bind finds each included item by id and binds it, so this binding is a tree of bindings, and
 * callers reach the inner views through llFormFolder and llRemove.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.R;

import bindings.ViewLookup;

public final class PagePreviewButtonBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ToggleBarMainUiItemBinding llFormFolder;

    @NonNull
    public final ToggleBarMainUiItemBinding llRemove;

    private PagePreviewButtonBinding(@NonNull ConstraintLayout constraintLayout,
            @NonNull ToggleBarMainUiItemBinding toggleBarMainUiItemBinding,
            @NonNull ToggleBarMainUiItemBinding toggleBarMainUiItemBinding2) {
        this.rootView = constraintLayout;
        this.llFormFolder = toggleBarMainUiItemBinding;
        this.llRemove = toggleBarMainUiItemBinding2;
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return this.rootView;
    }

    @NonNull
    public static PagePreviewButtonBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PagePreviewButtonBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // viewGroup only supplies layout params here and must be non-null when attachToParent is
        // true.
        View root = layoutInflater.inflate(R.layout.page_preview_button, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PagePreviewButtonBinding bind(@NonNull View view) {
        int id = R.id.ll_form_folder;
        View formFolderView = ViewLookup.findChildView(id, view);
        if (formFolderView != null) {
            // The form-folder item is bound before ll_remove is looked up, so anything thrown by
            // the nested bind surfaces before the second lookup runs.
            ToggleBarMainUiItemBinding formFolderBinding = ToggleBarMainUiItemBinding.bind(formFolderView);
            id = R.id.ll_remove;
            View removeView = ViewLookup.findChildView(id, view);
            if (removeView != null) {
                return new PagePreviewButtonBinding((ConstraintLayout) view, formFolderBinding,
                        ToggleBarMainUiItemBinding.bind(removeView));
            }
        }
        // id names whichever of the two included items was not found; exceptions thrown inside the
        // nested binds propagate from those calls instead.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
