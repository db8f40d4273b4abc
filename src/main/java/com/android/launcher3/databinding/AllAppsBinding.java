/*
 * Binds the all_apps layout, whose root is the OplusLauncherAllAppsContainerView, to typed fields
 * for its direct children. Four included sections are wrapped in their own bindings: search,
 * category tab header, search container and secondary container. bind runs one nested chain of
 * lookups. For each included section it finds the section root by ID and passes it to that
 * section's own bind, so a failure inside a section surfaces from that nested bind. A missing
 * top-level child leaves id at the failed ID and leads to the single NullPointerException at the
 * end.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.launcher.views.TrackRelativeLayout;
import com.android.launcher3.R;
import com.android.launcher3.allapps.OplusFloatingHeaderView;
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView;
import com.android.launcher3.allapps.colorfilter.OplusColorFilterPagedView;

import bindings.ViewLookup;

/**
 * Each field is final and set only through the private constructor, which only bind calls, so all
 * of them are non-null in any instance.
 */
public final class AllAppsBinding {
    public final View allAppsBgLayer;
    public final OplusColorFilterPagedView allAppsColorFilterPagedView;
    public final TrackRelativeLayout allAppsContent;
    public final OplusFloatingHeaderView allAppsHeader;
    public final AllAppsSearchBinding allAppsSearch;
    /**
     * Refers to the same object as rootView, because bind uses the root itself as the apps view
     * and does not look it up as a child.
     */
    public final OplusLauncherAllAppsContainerView appsView;
    public final TrackRelativeLayout appsViewTranslate;
    public final TrackRelativeLayout bLevelAppsViewTranslate;
    public final AllAppsCategoryTabHeaderBinding categoryTabHeader;
    public final RelativeLayout drawerTabView;
    public final SearchContainerAllAppsBinding searchContainerAllApps;
    public final AllAppsSelectContainerBinding secondaryContainer;
    private final OplusLauncherAllAppsContainerView rootView;

    private AllAppsBinding(OplusLauncherAllAppsContainerView rootView, View allAppsBgLayer, OplusColorFilterPagedView allAppsColorFilterPagedView, TrackRelativeLayout allAppsContent, OplusFloatingHeaderView allAppsHeader, AllAppsSearchBinding allAppsSearch, OplusLauncherAllAppsContainerView appsView, TrackRelativeLayout appsViewTranslate, TrackRelativeLayout bLevelAppsViewTranslate, AllAppsCategoryTabHeaderBinding categoryTabHeader, RelativeLayout drawerTabView, SearchContainerAllAppsBinding searchContainerAllApps, AllAppsSelectContainerBinding secondaryContainer) {
        this.rootView = rootView;
        this.allAppsBgLayer = allAppsBgLayer;
        this.allAppsColorFilterPagedView = allAppsColorFilterPagedView;
        this.allAppsContent = allAppsContent;
        this.allAppsHeader = allAppsHeader;
        this.allAppsSearch = allAppsSearch;
        this.appsView = appsView;
        this.appsViewTranslate = appsViewTranslate;
        this.bLevelAppsViewTranslate = bLevelAppsViewTranslate;
        this.categoryTabHeader = categoryTabHeader;
        this.drawerTabView = drawerTabView;
        this.searchContainerAllApps = searchContainerAllApps;
        this.secondaryContainer = secondaryContainer;
    }

    public View getRoot() {
        return getRootView();
    }

    public static AllAppsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so the parent only provides layout parameters, and adds the root
     * afterwards when requested. A true flag requires a non-null parent.
     */
    public static AllAppsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.all_apps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in declaration order, and id is reassigned before each one, so the exception
     * message names the first missing view. For example, if apps_view_translate is absent, every
     * view after it is never looked up and the message reports apps_view_translate.
     */
    public static AllAppsBinding bind(View rootView) {
        int id = R.id.all_apps_bg_layer;
        View allAppsBgLayer = ViewLookup.findChildById(id, rootView);
        if (allAppsBgLayer != null) {
            id = R.id.all_apps_color_filter_paged_view;
            OplusColorFilterPagedView allAppsColorFilterPagedView = (OplusColorFilterPagedView) ViewLookup.findChildById(id, rootView);
            if (allAppsColorFilterPagedView != null) {
                id = R.id.all_apps_content;
                TrackRelativeLayout allAppsContent = (TrackRelativeLayout) ViewLookup.findChildById(id, rootView);
                if (allAppsContent != null) {
                    id = R.id.all_apps_header;
                    OplusFloatingHeaderView allAppsHeader = (OplusFloatingHeaderView) ViewLookup.findChildById(id, rootView);
                    if (allAppsHeader != null) {
                        id = R.id.all_apps_search;
                        View allAppsSearchView = ViewLookup.findChildById(id, rootView);
                        if (allAppsSearchView != null) {
                            // The nested binding is created as soon as its root is found, before
                            // later lookups run. Its own required-view checks therefore run, and
                            // can throw, before the outer chain finishes.
                            AllAppsSearchBinding allAppsSearch = AllAppsSearchBinding.bind(allAppsSearchView);
                            // The root cast happens midway through the chain. A root that is not
                            // an OplusLauncherAllAppsContainerView throws ClassCastException after
                            // the search section has already been bound.
                            OplusLauncherAllAppsContainerView appsView = (OplusLauncherAllAppsContainerView) rootView;
                            id = R.id.apps_view_translate;
                            TrackRelativeLayout appsViewTranslate = (TrackRelativeLayout) ViewLookup.findChildById(id, rootView);
                            if (appsViewTranslate != null) {
                                id = R.id.b_level_apps_view_translate;
                                TrackRelativeLayout bLevelAppsViewTranslate = (TrackRelativeLayout) ViewLookup.findChildById(id, rootView);
                                if (bLevelAppsViewTranslate != null) {
                                    id = R.id.category_tab_header;
                                    View categoryTabHeaderView = ViewLookup.findChildById(id, rootView);
                                    if (categoryTabHeaderView != null) {
                                        // The category tab header binding validates its own menu
                                        // and tab views, so a failure there comes from that bind,
                                        // not from the throw below.
                                        AllAppsCategoryTabHeaderBinding categoryTabHeader = AllAppsCategoryTabHeaderBinding.bind(categoryTabHeaderView);
                                        id = R.id.drawer_tab_view;
                                        RelativeLayout drawerTabView = (RelativeLayout) ViewLookup.findChildById(id, rootView);
                                        if (drawerTabView != null) {
                                            id = R.id.search_container_all_apps;
                                            View searchContainerAllAppsView = ViewLookup.findChildById(id, rootView);
                                            if (searchContainerAllAppsView != null) {
                                                SearchContainerAllAppsBinding searchContainerAllApps = SearchContainerAllAppsBinding.bind(searchContainerAllAppsView);
                                                id = R.id.secondary_container;
                                                View secondaryContainerView = ViewLookup.findChildById(id, rootView);
                                                if (secondaryContainerView != null) {
                                                    AllAppsSelectContainerBinding secondaryContainer = AllAppsSelectContainerBinding.bind(secondaryContainerView);
                                                    // appsView is passed twice, once as the root and
                                                    // once as the appsView field, which is why the two
                                                    // fields always refer to the same view.
                                                    return new AllAppsBinding(appsView, allAppsBgLayer, allAppsColorFilterPagedView, allAppsContent, allAppsHeader, allAppsSearch, appsView, appsViewTranslate, bLevelAppsViewTranslate, categoryTabHeader, drawerTabView, searchContainerAllApps, secondaryContainer);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a top-level lookup returned null; the id at this point is the resource
        // ID whose lookup failed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public OplusLauncherAllAppsContainerView getRootView() {
        return this.rootView;
    }
}
