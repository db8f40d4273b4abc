/*
 * Binds the two-panel page preview layout: a TwoPanelPagepreviewItemContainer root holding two
 * PagePreviewItemView children, page_preview_item1 and page_preview_item2. The root is stored
 * twice, as rootView and as twoPanelPreviewParent, and both refer to the same object. inflate
 * builds the layout and calls bind, which looks the two items up in order and throws with the id
 * of the first one missing.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher.pagepreview.PagePreviewItemView;
import com.android.launcher.togglebar.views.TwoPanelPagepreviewItemContainer;
import com.android.launcher3.R;

import bindings.ViewLookup;

public final class PagePreviewItemTwoPanelBinding {
    @NonNull
    private final TwoPanelPagepreviewItemContainer rootView;

    @NonNull
    public final PagePreviewItemView pagePreviewItem1;

    @NonNull
    public final PagePreviewItemView pagePreviewItem2;

    @NonNull
    public final TwoPanelPagepreviewItemContainer twoPanelPreviewParent;

    private PagePreviewItemTwoPanelBinding(
            @NonNull TwoPanelPagepreviewItemContainer twoPanelPagepreviewItemContainer,
            @NonNull PagePreviewItemView pagePreviewItemView,
            @NonNull PagePreviewItemView pagePreviewItemView2,
            @NonNull TwoPanelPagepreviewItemContainer twoPanelPagepreviewItemContainer2) {
        this.rootView = twoPanelPagepreviewItemContainer;
        this.pagePreviewItem1 = pagePreviewItemView;
        this.pagePreviewItem2 = pagePreviewItemView2;
        this.twoPanelPreviewParent = twoPanelPagepreviewItemContainer2;
    }

    @NonNull
    public static PagePreviewItemTwoPanelBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PagePreviewItemTwoPanelBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // When attachToParent is true, viewGroup must be non-null, since the root is added to it
        // after inflation.
        View root = layoutInflater.inflate(R.layout.page_preview_item_two_panel, viewGroup, false);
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
    public TwoPanelPagepreviewItemContainer getRootView() {
        return this.rootView;
    }

    @NonNull
    public static PagePreviewItemTwoPanelBinding bind(@NonNull View view) {
        // Lookups run in a fixed order; if page_preview_item1 is found but page_preview_item2 is
        // not, id has moved on to page_preview_item2, so the message names that one.
        int id = R.id.page_preview_item1;
        PagePreviewItemView pagePreviewItemView = (PagePreviewItemView) ViewLookup.findChildView(id, view);
        if (pagePreviewItemView != null) {
            id = R.id.page_preview_item2;
            PagePreviewItemView pagePreviewItemView2 = (PagePreviewItemView) ViewLookup.findChildView(id, view);
            if (pagePreviewItemView2 != null) {
                // The root is cast only once both items exist, so a root of the wrong type
                // surfaces as ClassCastException rather than as the missing-view message.
                TwoPanelPagepreviewItemContainer twoPanelPagepreviewItemContainer = (TwoPanelPagepreviewItemContainer) view;
                return new PagePreviewItemTwoPanelBinding(twoPanelPagepreviewItemContainer, pagePreviewItemView,
                        pagePreviewItemView2, twoPanelPagepreviewItemContainer);
            }
        }
        // getResourceName resolves the numeric value held in id to its full resource name for the
        // message.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
