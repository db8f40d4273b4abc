/*
 * Binds search_container_workspace, whose root must be a QsbContainerView. The root is kept both
 * as rootView and as searchContainerWorkspace, so getRoot and that field are the same object, and
 * no children are looked up.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.qsb.QsbContainerView;

public final class SearchContainerWorkspaceBinding {
    @NonNull
    private final QsbContainerView rootView;

    @NonNull
    public final QsbContainerView searchContainerWorkspace;

    private SearchContainerWorkspaceBinding(@NonNull QsbContainerView rootView,
            @NonNull QsbContainerView searchContainerWorkspace) {
        this.rootView = rootView;
        this.searchContainerWorkspace = searchContainerWorkspace;
    }

    @NonNull
    public QsbContainerView getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchContainerWorkspaceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchContainerWorkspaceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed so the root gets parent-derived layout params. Attaching is done by
        // addView below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.search_container_workspace, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchContainerWorkspaceBinding bind(@NonNull View rootView) {
        // The null test throws with the message "rootView". After it, a root that is not a
        // QsbContainerView fails with ClassCastException at the casts below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new SearchContainerWorkspaceBinding((QsbContainerView) rootView,
             (QsbContainerView) rootView);
    }
}
