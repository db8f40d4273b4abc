/*
 * Wraps one inflated recommendation item layout and exposes its seven child views as final fields,
 * so callers reach them without repeated ID lookups. A binding is built only through bind or
 * inflate. bind checks each required child in a fixed order and throws a NullPointerException
 * naming the first one that is absent. inflate builds the layout and then hands the new view to
 * bind. Once built, the binding keeps no other state and its fields never change; getRoot returns
 * the layout's top-level ConstraintLayout.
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
 * The constructor is private, so instances exist only through bind or inflate, and every field of
 * a returned binding is non-null.
 */
public final class OplusFolderRecommendItemBinding {
    /**
     * Top-level view of the layout, reached through getRoot; bind casts the passed view to
     * ConstraintLayout, so a root of any other type throws ClassCastException.
     */
    private final ConstraintLayout rootView;

    public final ImageView recommendDownloadIndicator;

    public final ImageView recommendImage;

    public final ConstraintLayout recommendItem;

    public final COUILoadingView recommendLoading;

    public final ImageView recommendLoadingBackground;

    public final ConstraintLayout recommendLoadingItem;

    public final TextView recommendText;

    private OplusFolderRecommendItemBinding(ConstraintLayout rootView, ImageView recommendDownloadIndicator,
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
     * Looks up the seven children in a fixed nested order and stops at the first null. id is
     * reassigned before each lookup, so after a failure it still holds that child's ID. For
     * example, if the indicator and image are found but recommend_item is null, control falls out
     * with id equal to R.id.recommend_item and the message names that resource. A found view of
     * the wrong class throws ClassCastException at its cast instead.
     */
    public static OplusFolderRecommendItemBinding bind(View view) {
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
                                    return new OplusFolderRecommendItemBinding((ConstraintLayout) view,
                                            imgView1, imgView2, cLLay, loadingView, imgBack,
                                            cLLayLoad, txRec);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full package:type/entry name, so the error points at the
        // layout entry rather than a bare integer.
        String resName = view.getResources().getResourceName(id);
        NullPointerException nullPointerException = new NullPointerException(
                "Missing required view with ID: ".concat(resName));
        throw nullPointerException;
    }

    /**
     * Inflates with no parent, so the root gets no container layout params and is not attached
     * anywhere.
     */
    public static OplusFolderRecommendItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static OplusFolderRecommendItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // parent is passed only so the inflater can build layout params for the root; attaching is
        // left to the next step. If attachToParent is true, parent must be non-null or addView
        // throws.
        View view = inflater.inflate(R.layout.oplus_folder_recommend_item, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
