/*
 * Wraps the all_category_apps_tab layout, whose root is an OplusCategoryTabView. That root is
 * exposed both through getRoot and as the categoryTab field. No child lookups happen, so bind
 * fails only on a null or wrongly typed root.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.allapps.OplusCategoryTabView;

public final class AllCategoryAppsTabBinding {
  private final OplusCategoryTabView rootView;

  public final OplusCategoryTabView categoryTab;

  private AllCategoryAppsTabBinding(OplusCategoryTabView rootView,
      OplusCategoryTabView categoryTab) {
    this.rootView = rootView;
    this.categoryTab = categoryTab;
  }

  public OplusCategoryTabView getRoot() {
    return rootView;
  }

  public static AllCategoryAppsTabBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AllCategoryAppsTabBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is attached only by the addView below. attachToParent set to true therefore needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.all_category_apps_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AllCategoryAppsTabBinding bind(View rootView) {
    // This explicit check gives a null root a NullPointerException with the message rootView,
    // before the cast is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // categoryTab and rootView end up as the same object.
    OplusCategoryTabView categoryTab = (OplusCategoryTabView) rootView;

    return new AllCategoryAppsTabBinding((OplusCategoryTabView) rootView, categoryTab);
  }
}
