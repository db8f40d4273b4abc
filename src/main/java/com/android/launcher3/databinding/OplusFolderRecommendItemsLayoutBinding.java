/*
 * Binds the oplus_folder_recommend_items_layout layout and exposes only its RecommendItemsLayout
 * root; inflate creates the view and hands it to bind, which checks for null and casts it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.launcher.folder.recommend.view.RecommendItemsLayout;
import com.android.launcher3.R;

public final class OplusFolderRecommendItemsLayoutBinding implements ViewBinding {
    @NonNull
    private final RecommendItemsLayout rootView;

    private OplusFolderRecommendItemsLayoutBinding(@NonNull RecommendItemsLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public RecommendItemsLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OplusFolderRecommendItemsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OplusFolderRecommendItemsLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the layout root rather than the parent, which
        // is what bind casts.
        View root = inflater.inflate(R.layout.oplus_folder_recommend_items_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OplusFolderRecommendItemsLayoutBinding bind(@NonNull View rootView) {
        // Checked at runtime because @NonNull is not enforced for Java callers.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other type throws ClassCastException.
        return new OplusFolderRecommendItemsLayoutBinding((RecommendItemsLayout) rootView);
    }
}
