/*
 * Wraps an inflated all_apps_category layout whose root is itself the OplusCategoryPagedView, so
 * the holder has no child lookups. bind checks for null, casts the root and stores it as both the
 * root and the pager field.
 */
package com.android.launcher3.databinding;

import com.android.launcher3.R;
import com.android.launcher3.allapps.OplusCategoryPagedView;

public final class AllAppsCategoryBinding {
    public final OplusCategoryPagedView allAppsTabsViewPager;
    private final OplusCategoryPagedView rootView;

    private AllAppsCategoryBinding(OplusCategoryPagedView rootView, OplusCategoryPagedView allAppsTabsViewPager) {
        this.rootView = rootView;
        this.allAppsTabsViewPager = allAppsTabsViewPager;
    }

    public static AllAppsCategoryBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true the root is added with addView after inflation, so parent must
     * be non-null in that case.
     */
    public static AllAppsCategoryBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        android.view.View root = inflater.inflate(R.layout.all_apps_category, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public android.view.View getRoot() {
        return getRootView();
    }

    /**
     * Unlike the child-lookup binders, this one rejects a null root with a NullPointerException
     * whose message is just "rootView", because it never dereferences the view otherwise before
     * the cast.
     */
    public static AllAppsCategoryBinding bind(android.view.View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other class throws ClassCastException here; the single cast result is
        // passed as both constructor arguments, so the two fields are the same view.
        OplusCategoryPagedView allAppsTabsViewPager = (OplusCategoryPagedView) rootView;
        return new AllAppsCategoryBinding(allAppsTabsViewPager, allAppsTabsViewPager);
    }

    public OplusCategoryPagedView getRootView() {
        return this.rootView;
    }
}
