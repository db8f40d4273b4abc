/*
 * Holds the view inflated from the category_expand_recycler_icon layout, whose root is itself a
 * CategoryFolderRecyclerView. Callers either inflate through one of the inflate overloads, which
 * both end in bind, or hand an existing root straight to bind. Either way the result exposes the
 * same root object as categoryAppListView.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.allapps.categoryfolder.CategoryFolderRecyclerView;

public final class CategoryExpandRecyclerIconBinding {
  @NonNull
  private final CategoryFolderRecyclerView rootView;

  @NonNull
  public final CategoryFolderRecyclerView categoryAppListView;

  private CategoryExpandRecyclerIconBinding(
      @NonNull CategoryFolderRecyclerView rootView,
      @NonNull CategoryFolderRecyclerView categoryAppListView) {
    // rootView and categoryAppListView always receive the same instance, because bind passes the
    // root for both arguments.
    this.rootView = rootView;
    this.categoryAppListView = categoryAppListView;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public CategoryFolderRecyclerView getRootView() {
    return rootView;
  }

  @NonNull
  public static CategoryExpandRecyclerIconBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the inflated root has no layout parameters from a container
    // and stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategoryExpandRecyclerIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's root instead of the parent, which is what
    // bind must receive; the parent still supplies layout parameters, and attaching is then done
    // by hand. A true attachToParent needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.category_expand_recycler_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryExpandRecyclerIconBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails this cast with ClassCastException, so the layout's root
    // element must stay a CategoryFolderRecyclerView.
    CategoryFolderRecyclerView categoryAppListView = (CategoryFolderRecyclerView) rootView;

    return new CategoryExpandRecyclerIconBinding((CategoryFolderRecyclerView) rootView, categoryAppListView);
  }
}
