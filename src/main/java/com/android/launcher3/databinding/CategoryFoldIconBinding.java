/*
 * Wraps the category_fold_icon layout, whose root is a single OplusBubbleTextView with no
 * looked-up children. Both inflate overloads funnel into bind, which casts the root and stores it
 * twice, once as the private root and once as the public icon field.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;

public final class CategoryFoldIconBinding {
  @NonNull
  private final OplusBubbleTextView rootView;

  @NonNull
  public final OplusBubbleTextView icon;

  private CategoryFoldIconBinding(@NonNull OplusBubbleTextView rootView,
      @NonNull OplusBubbleTextView icon) {
    this.rootView = rootView;
    this.icon = icon;
  }

  @NonNull
  public View getRoot() {
    // getRoot returns the same object as getRootView, only widened to View for callers that need
    // no specific type.
    return getRootView();
  }

  @NonNull
  public OplusBubbleTextView getRootView() {
    return rootView;
  }

  @NonNull
  public static CategoryFoldIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategoryFoldIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root is returned rather than the parent because attaching is deferred; adding
    // it by hand afterwards keeps the returned View pointing at the icon itself.
    View root = inflater.inflate(R.layout.category_fold_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryFoldIconBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // icon is the root, not a child: there is no id lookup, so any change that wraps the text view
    // in a container breaks this cast.
    OplusBubbleTextView icon = (OplusBubbleTextView) rootView;

    return new CategoryFoldIconBinding((OplusBubbleTextView) rootView, icon);
  }
}
