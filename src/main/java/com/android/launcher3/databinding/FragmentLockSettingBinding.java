/*
 * Binds fragment_lock_setting, a CoordinatorLayout root with an empty TextView and a
 * COUIPercentWidthFrameLayout list container found under framework ids. inflate creates the tree
 * and passes its root to bind. bind resolves empty, then list_container, and returns a holder with
 * every field non-null, or throws a NullPointerException naming the first id it could not find.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.launcher3.R;
import com.garberex.appcompat.grid.COUIPercentWidthFrameLayout;

import y2.ChildViewLookup;

public final class FragmentLockSettingBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Refers to the root view itself, not a child, so this field and getRoot() return the same
     * object.
     */
    @NonNull
    public final CoordinatorLayout appBarContainer;

    @NonNull
    public final TextView empty;

    @NonNull
    public final COUIPercentWidthFrameLayout listContainer;

    private FragmentLockSettingBinding(@NonNull CoordinatorLayout rootView,
                                       @NonNull CoordinatorLayout appBarContainer, @NonNull TextView empty,
                                       @NonNull COUIPercentWidthFrameLayout listContainer) {
        this.rootView = rootView;
        this.appBarContainer = appBarContainer;
        this.empty = empty;
        this.listContainer = listContainer;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLockSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLockSettingBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_lock_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLockSettingBinding bind(@NonNull View rootView) {
        // The cast happens first, so a root of another type throws ClassCastException before
        // either lookup runs.
        CoordinatorLayout appBarContainer = (CoordinatorLayout) rootView;
        int id;
        // Each lookup writes its id before searching, so breaking out of this block carries the
        // failing id to the throw; with list_container missing, empty passes and the message names
        // list_container.
        missingId: {
            id = android.R.id.empty;
            TextView empty = (TextView) ChildViewLookup.findChildViewById(id, rootView);
            if (empty == null) {
                break missingId;
            }

            id = android.R.id.list_container;
            COUIPercentWidthFrameLayout listContainer = (COUIPercentWidthFrameLayout) ChildViewLookup.findChildViewById(id, rootView);
            if (listContainer == null) {
                break missingId;
            }

            return new FragmentLockSettingBinding((CoordinatorLayout) rootView, appBarContainer,
                    empty, listContainer);
        }
        // Only a break reaches here; the recorded id is converted to its resource name and
        // appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
