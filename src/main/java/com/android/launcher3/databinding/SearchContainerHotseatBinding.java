/*
 * Wraps the search_container_hotseat root as a plain View, with no child fields and no type
 * requirement on the root.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class SearchContainerHotseatBinding {
    @NonNull
    private final View rootView;

    private SearchContainerHotseatBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchContainerHotseatBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchContainerHotseatBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only. Attaching is left to addView below, which needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.search_container_hotseat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchContainerHotseatBinding bind(@NonNull View rootView) {
        // This is the only check bind makes. Any non-null View is accepted, because no cast or
        // child lookup follows.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new SearchContainerHotseatBinding(rootView);
    }
}
