/*
 * Binds the search_container_all_apps layout, whose root is a LauncherAppsSearchContainerLayout
 * stored twice, as rootView and as searchContainerAllApps. bind checks three required children in
 * order: a color filter container, a highlight search background and a ViewStub. The first one
 * that is null stops the checks, and its id goes into the error. bind does not inflate the
 * ViewStub, so the field holds the stub itself.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.allapps.colorfilter.OplusColorFilterContainerView;
import com.android.launcher3.allapps.search.LauncherAppsSearchContainerLayout;
import com.android.launcher3.views.HighlightStrokeSearchBgView;

import views.ChildViewFinder;

public final class SearchContainerAllAppsBinding {
    @NonNull
    private final LauncherAppsSearchContainerLayout rootView;

    @NonNull
    public final OplusColorFilterContainerView colorFilterContainerView;

    @NonNull
    public final HighlightStrokeSearchBgView drawerSearchContainerBg;

    @NonNull
    public final LauncherAppsSearchContainerLayout searchContainerAllApps;

    @NonNull
    public final ViewStub searchViewStub;

    private SearchContainerAllAppsBinding(@NonNull LauncherAppsSearchContainerLayout rootView,
            @NonNull OplusColorFilterContainerView colorFilterContainerView,
            @NonNull HighlightStrokeSearchBgView drawerSearchContainerBg,
            @NonNull LauncherAppsSearchContainerLayout searchContainerAllApps,
            @NonNull ViewStub searchViewStub) {
        this.rootView = rootView;
        this.colorFilterContainerView = colorFilterContainerView;
        this.drawerSearchContainerBg = drawerSearchContainerBg;
        this.searchContainerAllApps = searchContainerAllApps;
        this.searchViewStub = searchViewStub;
    }

    @NonNull
    public LauncherAppsSearchContainerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchContainerAllAppsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchContainerAllAppsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed so the root gets parent-derived layout params, but it is attached only
        // through addView below. That path requires a non-null parent whenever attachToParent is
        // true.
        View root = inflater.inflate(R.layout.search_container_all_apps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchContainerAllAppsBinding bind(@NonNull View rootView) {
        // Breaks out to the error below when a required child view is missing.
        int id;
        missingId: {
            id = R.id.color_filter_container_view;
            OplusColorFilterContainerView colorFilterContainerView =
                    (OplusColorFilterContainerView) ChildViewFinder.find(id, rootView);
            if (colorFilterContainerView == null) {
                break missingId;
            }

            // For example, when color_filter_container_view is found but
            // drawer_search_container_bg is absent, id holds drawer_search_container_bg at the
            // break and search_view_stub is never looked up.
            id = R.id.drawer_search_container_bg;
            HighlightStrokeSearchBgView drawerSearchContainerBg =
                    (HighlightStrokeSearchBgView) ChildViewFinder.find(id, rootView);
            if (drawerSearchContainerBg == null) {
                break missingId;
            }

            // This root cast sits between the lookups. A root of another class throws
            // ClassCastException after the first two children pass and before search_view_stub is
            // checked.
            LauncherAppsSearchContainerLayout searchContainerAllApps = (LauncherAppsSearchContainerLayout) rootView;

            id = R.id.search_view_stub;
            ViewStub searchViewStub = (ViewStub) ChildViewFinder.find(id, rootView);
            if (searchViewStub == null) {
                break missingId;
            }

            return new SearchContainerAllAppsBinding((LauncherAppsSearchContainerLayout) rootView,
                    colorFilterContainerView, drawerSearchContainerBg, searchContainerAllApps,
                    searchViewStub);
        }
        // id names the child whose lookup returned null, and getResourceName expands it to a
        // package:type/entry string for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
