/*
 * Wraps the CellLayout root of the folder_page layout in a typed holder; both inflate overloads
 * end in bind, which only null-checks the root and casts it, since no child views are bound.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.CellLayout;
import com.android.launcher3.R;

public final class FolderPageBinding {
    @NonNull
    private final CellLayout rootView;

    private FolderPageBinding(@NonNull CellLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public CellLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FolderPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FolderPageBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        // The layout is inflated with attachToRoot false, so parent supplies only layout params;
        // the add below is done by hand, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.folder_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FolderPageBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new FolderPageBinding((CellLayout) rootView);
    }
}
