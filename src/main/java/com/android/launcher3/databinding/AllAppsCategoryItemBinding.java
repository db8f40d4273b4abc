/*
 * Binds an all_apps_category_item layout whose root OplusCategoryLayout also fills the
 * categoryLayout field, plus two required children: an icon container and a title. The inflate
 * overloads create the tree and delegate to bind, which looks up the icon container, casts the
 * root, then looks up the title.
 */
package com.android.launcher3.databinding;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.allapps.OplusCategoryIconContainer;
import com.android.launcher3.allapps.OplusCategoryLayout;

import bindings.ViewLookup;

public final class AllAppsCategoryItemBinding {
    public final OplusCategoryIconContainer category;
    /**
     * Always the same object as rootView, because bind passes the cast root for both arguments.
     */
    public final OplusCategoryLayout categoryLayout;
    public final OplusBubbleTextView categoryTitle;
    private final OplusCategoryLayout rootView;

    private AllAppsCategoryItemBinding(OplusCategoryLayout rootView, OplusCategoryIconContainer category, OplusCategoryLayout categoryLayout, OplusBubbleTextView categoryTitle) {
        this.rootView = rootView;
        this.category = category;
        this.categoryLayout = categoryLayout;
        this.categoryTitle = categoryTitle;
    }

    public android.view.View getRoot() {
        return getRootView();
    }

    public static AllAppsCategoryItemBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only supplies layout parameters during inflation; the root is added with addView
     * when the flag is true, so true needs a non-null parent.
     */
    public static AllAppsCategoryItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        android.view.View root = inflater.inflate(R.layout.all_apps_category_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * id is set before each lookup, so a null result leaves the failed ID for the message. A
     * missing category reports category, and the root cast and title lookup are then skipped.
     */
    public static AllAppsCategoryItemBinding bind(android.view.View rootView) {
        int id = R.id.category;
        OplusCategoryIconContainer category = (OplusCategoryIconContainer) ViewLookup.findChildById(id, rootView);
        if (category != null) {
            // The cast sits between the two lookups, so a root of the wrong type throws
            // ClassCastException only after the icon container is found.
            OplusCategoryLayout categoryLayout = (OplusCategoryLayout) rootView;
            id = R.id.category_title;
            OplusBubbleTextView categoryTitle = (OplusBubbleTextView) ViewLookup.findChildById(id, rootView);
            if (categoryTitle != null) {
                // categoryLayout fills both the root slot and the categoryLayout slot.
                return new AllAppsCategoryItemBinding(categoryLayout, category, categoryLayout, categoryTitle);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public OplusCategoryLayout getRootView() {
        return this.rootView;
    }
}
