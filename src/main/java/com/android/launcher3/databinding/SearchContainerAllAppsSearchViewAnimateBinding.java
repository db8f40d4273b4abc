/*
 * Binds search_container_all_apps_search_view_animate, whose root is itself an AllAppsSearchBar
 * and has no child lookups. The same root object fills both rootView and searchBoxInput, so
 * getRoot() and searchBoxInput are one view.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.allapps.search.AllAppsSearchBar;

public final class SearchContainerAllAppsSearchViewAnimateBinding {
    @NonNull
    private final AllAppsSearchBar rootView;

    @NonNull
    public final AllAppsSearchBar searchBoxInput;

    private SearchContainerAllAppsSearchViewAnimateBinding(@NonNull AllAppsSearchBar rootView,
            @NonNull AllAppsSearchBar searchBoxInput) {
        this.rootView = rootView;
        this.searchBoxInput = searchBoxInput;
    }

    @NonNull
    public AllAppsSearchBar getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchContainerAllAppsSearchViewAnimateBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchContainerAllAppsSearchViewAnimateBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only to build layout params. Attaching happens in addView below, so
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.search_container_all_apps_search_view_animate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchContainerAllAppsSearchViewAnimateBinding bind(@NonNull View rootView) {
        // With no child ids to check, this explicit test is the only check. It throws
        // NullPointerException with the message "rootView", and a root that is not an
        // AllAppsSearchBar throws ClassCastException at the casts below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new SearchContainerAllAppsSearchViewAnimateBinding((AllAppsSearchBar) rootView,
             (AllAppsSearchBar) rootView);
    }
}
