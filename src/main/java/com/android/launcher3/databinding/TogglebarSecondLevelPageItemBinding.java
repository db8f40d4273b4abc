/*
 * Wraps the togglebar_second_level_page_item layout, whose root is a VHRecyclerPageItemLayout, and
 * exposes only that root through getRoot; no child views are bound. inflate builds the tree and
 * passes it to bind, which checks it and casts it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher.views.VHRecyclerPageItemLayout;
import com.android.launcher3.R;

public final class TogglebarSecondLevelPageItemBinding {
  @NonNull
  private final VHRecyclerPageItemLayout rootView;

  private TogglebarSecondLevelPageItemBinding(@NonNull VHRecyclerPageItemLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public VHRecyclerPageItemLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TogglebarSecondLevelPageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TogglebarSecondLevelPageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.togglebar_second_level_page_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TogglebarSecondLevelPageItemBinding bind(@NonNull View rootView) {
    // A null root is rejected with an exception whose message is just "rootView"; a root of any
    // other type fails at the cast below with a ClassCastException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TogglebarSecondLevelPageItemBinding((VHRecyclerPageItemLayout) rootView);
  }
}
