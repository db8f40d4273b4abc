/*
 * Holds the views of fragment_launcher_setting: its CoordinatorLayout root plus two children under
 * the framework ids empty and list_container. Both inflate overloads inflate the layout and hand
 * the root to bind. bind looks up each child in a fixed order and builds the holder only when both
 * are found; otherwise it throws a NullPointerException naming the first missing id.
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

public final class FragmentLauncherSettingBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Same object as rootView: bind casts the root itself here and does no child lookup.
     */
    @NonNull
    public final CoordinatorLayout appBarContainer;

    @NonNull
    public final TextView empty;

    @NonNull
    public final COUIPercentWidthFrameLayout listContainer;

    private FragmentLauncherSettingBinding(@NonNull CoordinatorLayout rootView,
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
    public static FragmentLauncherSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLauncherSettingBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_launcher_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLauncherSettingBinding bind(@NonNull View rootView) {
        // A root that is not a CoordinatorLayout fails this cast with ClassCastException before
        // any child is looked up.
        CoordinatorLayout appBarContainer = (CoordinatorLayout) rootView;
        int id;
        // id is set before each lookup, so a break leaves it holding the view that was absent; if
        // both children are missing, the message names empty because it is checked first.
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

            return new FragmentLauncherSettingBinding((CoordinatorLayout) rootView, appBarContainer,
                    empty, listContainer);
        }
        // Reached only through a break; getResourceName turns the numeric id into its full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
