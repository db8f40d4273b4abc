/*
 * Binds an all_apps_category_tab_header layout: a RelativeLayout root holding a menu ImageView and
 * an OplusCategoryTabView. The all-apps binder calls bind on this header's root view, and the
 * inflate overloads also lead to bind. bind requires both children and otherwise throws a
 * NullPointerException that names the missing ID.
 */
package com.android.launcher3.databinding;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.launcher3.R;
import com.android.launcher3.allapps.OplusCategoryTabView;

import bindings.ViewLookup;

public final class AllAppsCategoryTabHeaderBinding {
    public final ImageView allAppsMenu;
    public final OplusCategoryTabView categoryTabView;
    private final RelativeLayout rootView;

    private AllAppsCategoryTabHeaderBinding(RelativeLayout rootView, ImageView allAppsMenu, OplusCategoryTabView categoryTabView) {
        this.rootView = rootView;
        this.allAppsMenu = allAppsMenu;
        this.categoryTabView = categoryTabView;
    }

    public android.view.View getRoot() {
        return getRootView();
    }

    public static AllAppsCategoryTabHeaderBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is used only for layout parameters during inflation; the root is appended
     * afterwards when attachToParent is true, which needs a non-null parent.
     */
    public static AllAppsCategoryTabHeaderBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        android.view.View root = inflater.inflate(R.layout.all_apps_category_tab_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The menu is looked up before the tab view; id is reassigned before each lookup, so a missing
     * category_tabView leaves that ID for the message, while a missing menu stops the chain before
     * the tab view is checked.
     */
    public static AllAppsCategoryTabHeaderBinding bind(android.view.View rootView) {
        int id = R.id.all_apps_menu;
        ImageView allAppsMenu = (ImageView) ViewLookup.findChildById(id, rootView);
        if (allAppsMenu != null) {
            id = R.id.category_tabView;
            OplusCategoryTabView categoryTabView = (OplusCategoryTabView) ViewLookup.findChildById(id, rootView);
            if (categoryTabView != null) {
                // The RelativeLayout cast runs only after both children are found; a root of
                // another type throws ClassCastException at this point.
                return new AllAppsCategoryTabHeaderBinding((RelativeLayout) rootView, allAppsMenu, categoryTabView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public RelativeLayout getRootView() {
        return this.rootView;
    }
}
