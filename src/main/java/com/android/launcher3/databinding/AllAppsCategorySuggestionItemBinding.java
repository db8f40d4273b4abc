/*
 * Binds an all_apps_category_suggestion_item layout: an OplusCategoryLayout root with a required
 * icon container and a required title. It has the same child IDs as the category item binder, but
 * it does not expose the root as a separate field. The inflate overloads create the tree and call
 * bind, which builds the holder only when both children exist.
 */
package com.android.launcher3.databinding;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.allapps.OplusCategoryIconContainer;
import com.android.launcher3.allapps.OplusCategoryLayout;

import bindings.ViewLookup;

public final class AllAppsCategorySuggestionItemBinding {
    public final OplusCategoryIconContainer category;
    public final OplusBubbleTextView categoryTitle;
    private final OplusCategoryLayout rootView;

    private AllAppsCategorySuggestionItemBinding(OplusCategoryLayout rootView, OplusCategoryIconContainer category, OplusBubbleTextView categoryTitle) {
        this.rootView = rootView;
        this.category = category;
        this.categoryTitle = categoryTitle;
    }

    public android.view.View getRoot() {
        return getRootView();
    }

    public static AllAppsCategorySuggestionItemBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates unattached and adds the root to the parent only when attachToParent is true; a null
     * parent with true fails at addView.
     */
    public static AllAppsCategorySuggestionItemBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {
        android.view.View root = inflater.inflate(R.layout.all_apps_category_suggestion_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up category first, then category_title, and id tracks the current lookup. If category
     * is absent, the exception names category and the title is never checked.
     */
    public static AllAppsCategorySuggestionItemBinding bind(android.view.View rootView) {
        int id = R.id.category;
        OplusCategoryIconContainer category = (OplusCategoryIconContainer) ViewLookup.findChildById(id, rootView);
        if (category != null) {
            id = R.id.category_title;
            OplusBubbleTextView categoryTitle = (OplusBubbleTextView) ViewLookup.findChildById(id, rootView);
            if (categoryTitle != null) {
                // The root is cast to OplusCategoryLayout only after both children are found, so a
                // wrong root type throws ClassCastException instead of the missing-view exception.
                return new AllAppsCategorySuggestionItemBinding((OplusCategoryLayout) rootView, category, categoryTitle);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public OplusCategoryLayout getRootView() {
        return this.rootView;
    }
}
