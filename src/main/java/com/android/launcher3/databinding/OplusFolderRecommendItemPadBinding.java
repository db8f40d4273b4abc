/*
 * Binds the tablet-sized variant of the recommendation item, whose layout resource is
 * oplus_folder_recommend_item_pad. Its seven children have the same IDs and types as the phone
 * item, so callers can use the same field names for either size. bind is the only path that fills
 * the fields: it checks every child in a set order and fails on the first one that is missing. The
 * inflate overloads create the layout, optionally attach it to a parent, and then call bind. The
 * returned object only holds the found views and has no other state.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.R;
import com.garberex.appcompat.progressbar.COUILoadingView;

import viewbinding.ViewBindings;

/**
 * Fields are final and set once by the private constructor, which runs only after all seven
 * lookups succeed.
 */
public final class OplusFolderRecommendItemPadBinding {
    private final ConstraintLayout rootView;

    public final ImageView recommendDownloadIndicator;

    public final ImageView recommendImage;

    public final ConstraintLayout recommendItem;

    public final COUILoadingView recommendLoading;

    public final ImageView recommendLoadingBackground;

    public final ConstraintLayout recommendLoadingItem;

    public final TextView recommendText;

    private OplusFolderRecommendItemPadBinding(ConstraintLayout rootView, ImageView recommendDownloadIndicator,
            ImageView recommendImage, ConstraintLayout recommendItem, COUILoadingView recommendLoading,
            ImageView recommendLoadingBackground, ConstraintLayout recommendLoadingItem,
            TextView recommendText) {
        this.rootView = rootView;
        this.recommendDownloadIndicator = recommendDownloadIndicator;
        this.recommendImage = recommendImage;
        this.recommendItem = recommendItem;
        this.recommendLoading = recommendLoading;
        this.recommendLoadingBackground = recommendLoadingBackground;
        this.recommendLoadingItem = recommendLoadingItem;
        this.recommendText = recommendText;
    }

    /**
     * The nesting means the lookup for a child runs only if every earlier child was found. id is
     * updated just before each lookup, so the exception built below names exactly the child that
     * returned null. With all seven present, the cast of view to ConstraintLayout becomes the
     * root; a view of another type there, or a child of the wrong class, throws ClassCastException
     * instead of the missing-view error.
     */
    public static OplusFolderRecommendItemPadBinding bind(View view) {
        int id = R.id.recommend_download_indicator;
        ImageView imgView1 = (ImageView) ViewBindings.findChildViewById(id, view);
        if (imgView1 != null) {
            id = R.id.recommend_image;
            ImageView imgView2 = (ImageView) ViewBindings.findChildViewById(id, view);
            if (imgView2 != null) {
                id = R.id.recommend_item;
                ConstraintLayout cLLay = (ConstraintLayout) ViewBindings.findChildViewById(id, view);
                if (cLLay != null) {
                    id = R.id.recommend_loading;
                    COUILoadingView loadingView = (COUILoadingView) ViewBindings.findChildViewById(id, view);
                    if (loadingView != null) {
                        id = R.id.recommend_loading_background;
                        ImageView imgBack = (ImageView) ViewBindings.findChildViewById(id, view);
                        if (imgBack != null) {
                            id = R.id.recommend_loading_item;
                            ConstraintLayout cLLayLoad = (ConstraintLayout) ViewBindings.findChildViewById(id, view);
                            if (cLLayLoad != null) {
                                id = R.id.recommend_text;
                                TextView txRec = (TextView) ViewBindings.findChildViewById(id, view);
                                if (txRec != null) {
                                    return new OplusFolderRecommendItemPadBinding(
                                            (ConstraintLayout) view, imgView1, imgView2, cLLay,
                                            loadingView, imgBack, cLLayLoad, txRec);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only on a null lookup, because every fully successful path returns inside the
        // nesting.
        String resName = view.getResources().getResourceName(id);
        NullPointerException nullPointerException = new NullPointerException(
                "Missing required view with ID: ".concat(resName));
        throw nullPointerException;
    }

    /**
     * Convenience form that passes a null parent and false, so the result is a detached root
     * without parent layout params.
     */
    public static OplusFolderRecommendItemPadBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static OplusFolderRecommendItemPadBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToParent false so that bind always receives the item root itself,
        // never the parent; the explicit addView then attaches it when asked, which requires a
        // non-null parent.
        View view = inflater.inflate(R.layout.oplus_folder_recommend_item_pad, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
