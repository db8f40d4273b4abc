/*
 * Binds the page preview screen layout: a PagePreviewRoot holding a button container, a list
 * container and a ViewStub for the preview list. The root is exposed both through getRootView and
 * as the pagePreviewRoot field. inflate creates the layout and passes its root to bind. bind
 * checks the three children in order and throws with the id of the first one missing.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher.pagepreview.PagePreviewButtonContainer;
import com.android.launcher.pagepreview.PagePreviewListContainer;
import com.android.launcher.pagepreview.PagePreviewRoot;
import com.android.launcher3.R;

import bindings.ViewLookup;

public final class PagePreviewLayoutBinding {
    @NonNull
    private final PagePreviewRoot rootView;

    @NonNull
    public final PagePreviewButtonContainer btnContainer;

    @NonNull
    public final PagePreviewListContainer pagePreviewListContainer;

    @NonNull
    public final PagePreviewRoot pagePreviewRoot;

    @NonNull
    public final ViewStub previewListStub;

    private PagePreviewLayoutBinding(@NonNull PagePreviewRoot pagePreviewRoot,
            @NonNull PagePreviewButtonContainer pagePreviewButtonContainer,
            @NonNull PagePreviewListContainer pagePreviewListContainer,
            @NonNull PagePreviewRoot pagePreviewRoot2,
            @NonNull ViewStub viewStub) {
        this.rootView = pagePreviewRoot;
        this.btnContainer = pagePreviewButtonContainer;
        this.pagePreviewListContainer = pagePreviewListContainer;
        this.pagePreviewRoot = pagePreviewRoot2;
        this.previewListStub = viewStub;
    }

    @NonNull
    public static PagePreviewLayoutBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PagePreviewLayoutBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // viewGroup supplies layout params only and must be non-null when attachToParent is true.
        View root = layoutInflater.inflate(R.layout.page_preview_layout, viewGroup, false);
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
    public PagePreviewRoot getRootView() {
        return this.rootView;
    }

    @NonNull
    public static PagePreviewLayoutBinding bind(@NonNull View view) {
        int id = R.id.btn_container;
        PagePreviewButtonContainer pagePreviewButtonContainer = (PagePreviewButtonContainer) ViewLookup.findChildView(id,
                view);
        if (pagePreviewButtonContainer != null) {
            id = R.id.page_preview_list_container;
            PagePreviewListContainer pagePreviewListContainer = (PagePreviewListContainer) ViewLookup.findChildView(id,
                    view);
            if (pagePreviewListContainer != null) {
                // The root is cast between the second and third lookups, so a root of the wrong
                // type throws ClassCastException before the stub is searched for.
                PagePreviewRoot pagePreviewRoot = (PagePreviewRoot) view;
                id = R.id.preview_list_stub;
                // A ViewStub removes itself from its parent when inflated, so this lookup expects
                // the tree as it was before the stub was inflated.
                ViewStub viewStub = (ViewStub) ViewLookup.findChildView(id, view);
                if (viewStub != null) {
                    return new PagePreviewLayoutBinding(pagePreviewRoot, pagePreviewButtonContainer,
                            pagePreviewListContainer, pagePreviewRoot, viewStub);
                }
            }
        }
        // With btn_container and page_preview_list_container present but no stub, id equals
        // R.id.preview_list_stub when this line runs, and the message names it.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
