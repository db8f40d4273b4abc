/*
 * Wraps the page_preview_list_view layout, whose root is itself the PagePreviewListView, so
 * previewList and getRootView return the same object. The inflate overloads inflate the layout and
 * hand its root to bind, which only null-checks and casts it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher.pagepreview.PagePreviewListView;
import com.android.launcher3.R;

import java.util.Objects;

public final class PagePreviewListViewBinding {
    @NonNull
    private final PagePreviewListView rootView;

    @NonNull
    public final PagePreviewListView previewList;

    private PagePreviewListViewBinding(@NonNull PagePreviewListView pagePreviewListView,
            @NonNull PagePreviewListView pagePreviewListView2) {
        this.rootView = pagePreviewListView;
        this.previewList = pagePreviewListView2;
    }

    @NonNull
    public static PagePreviewListViewBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PagePreviewListViewBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The root is attached manually after inflation so bind always receives it directly; a
        // true attachToParent requires a non-null viewGroup.
        View root = layoutInflater.inflate(R.layout.page_preview_list_view, viewGroup, false);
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
    public PagePreviewListView getRootView() {
        return this.rootView;
    }

    @NonNull
    public static PagePreviewListViewBinding bind(@NonNull View view) {
        Objects.requireNonNull(view, "rootView");
        // The cast is the only type check; any view that is not a PagePreviewListView throws
        // ClassCastException.
        PagePreviewListView pagePreviewListView = (PagePreviewListView) view;
        return new PagePreviewListViewBinding(pagePreviewListView, pagePreviewListView);
    }
}
