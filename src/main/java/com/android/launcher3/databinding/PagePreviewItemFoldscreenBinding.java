/*
 * Wraps the page_preview_item_foldscreen layout, whose root is one PagePreviewItemView that serves
 * as both rootView and pagePreviewItem. It has the same structure as PagePreviewItemBinding; only
 * the inflated layout resource differs. bind performs no child lookups, just a null check and a
 * cast.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher.pagepreview.PagePreviewItemView;
import com.android.launcher3.R;

import java.util.Objects;

public final class PagePreviewItemFoldscreenBinding {
    @NonNull
    private final PagePreviewItemView rootView;

    @NonNull
    public final PagePreviewItemView pagePreviewItem;

    private PagePreviewItemFoldscreenBinding(@NonNull PagePreviewItemView pagePreviewItemView,
            @NonNull PagePreviewItemView pagePreviewItemView2) {
        this.rootView = pagePreviewItemView;
        this.pagePreviewItem = pagePreviewItemView2;
    }

    @NonNull
    public static PagePreviewItemFoldscreenBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PagePreviewItemFoldscreenBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Attachment happens after inflation so bind always sees the layout root; viewGroup must
        // be non-null when attachToParent is true.
        View root = layoutInflater.inflate(R.layout.page_preview_item_foldscreen, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public View getRoot() {
        return getRootView();
    }

    @NonNull
    public PagePreviewItemView getRootView() {
        return this.rootView;
    }

    @NonNull
    public static PagePreviewItemFoldscreenBinding bind(@NonNull View view) {
        // requireNonNull throws NullPointerException with the message rootView for a null view; a
        // root that is not a PagePreviewItemView then fails at the cast.
        Objects.requireNonNull(view, "rootView");
        PagePreviewItemView pagePreviewItemView = (PagePreviewItemView) view;
        return new PagePreviewItemFoldscreenBinding(pagePreviewItemView, pagePreviewItemView);
    }
}
