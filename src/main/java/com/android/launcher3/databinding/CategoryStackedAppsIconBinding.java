/*
 * Wraps the category_stacked_apps_icon layout, whose root is an OplusStackedBubbleTextView. A
 * caller can inflate it detached, inflate and attach it to a parent, or bind an already inflated
 * root; each path reaches bind, which checks for null, casts the root once and exposes it through
 * both getRootView and the icon field.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.OplusStackedBubbleTextView;
import com.android.launcher3.R;

public final class CategoryStackedAppsIconBinding {
  @NonNull
  private final OplusStackedBubbleTextView rootView;

  @NonNull
  public final OplusStackedBubbleTextView icon;

  private CategoryStackedAppsIconBinding(@NonNull OplusStackedBubbleTextView rootView,
      @NonNull OplusStackedBubbleTextView icon) {
    this.rootView = rootView;
    this.icon = icon;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public OplusStackedBubbleTextView getRootView() {
    return rootView;
  }

  @NonNull
  public static CategoryStackedAppsIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategoryStackedAppsIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.category_stacked_apps_icon, parent, false);
    if (attachToParent) {
      // Runs only after inflation finished with attachToParent false, so the view is added exactly
      // once; inflating with true as well would attach it a second time.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryStackedAppsIconBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // The message names the parameter only; this check replaces the lookups other bindings use,
      // as there are no child ids to resolve.
      throw new NullPointerException("rootView");
    }

    // Any other root type raises ClassCastException; icon and rootView end up as the same object.
    OplusStackedBubbleTextView icon = (OplusStackedBubbleTextView) rootView;

    return new CategoryStackedAppsIconBinding((OplusStackedBubbleTextView) rootView, icon);
  }
}
