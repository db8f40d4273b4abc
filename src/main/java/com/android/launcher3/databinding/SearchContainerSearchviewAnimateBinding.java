/*
 * Binds search_container_searchview_animate, whose root must be a COUISearchBar. That one object
 * is stored as both rootView and searchBoxInput, and no children are looked up.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.garberex.appcompat.searchview.COUISearchBar;

public final class SearchContainerSearchviewAnimateBinding {
    @NonNull
    private final COUISearchBar rootView;

    @NonNull
    public final COUISearchBar searchBoxInput;

    private SearchContainerSearchviewAnimateBinding(@NonNull COUISearchBar rootView,
            @NonNull COUISearchBar searchBoxInput) {
        this.rootView = rootView;
        this.searchBoxInput = searchBoxInput;
    }

    @NonNull
    public COUISearchBar getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchContainerSearchviewAnimateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchContainerSearchviewAnimateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only for layout params. addView below does the attaching, so
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.search_container_searchview_animate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchContainerSearchviewAnimateBinding bind(@NonNull View rootView) {
        // The null test throws with the message "rootView". A root of another class throws
        // ClassCastException at the casts below, and both casts yield the same object.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new SearchContainerSearchviewAnimateBinding((COUISearchBar) rootView,
             (COUISearchBar) rootView);
    }
}
