/*
 * Inflates or wraps the toggle_bar_main_ui_content layout and exposes its ToggleBarRecyclerView
 * root through getRoot and the mainListRoot field, with no child lookups.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher.togglebar.views.ToggleBarRecyclerView;
import com.android.launcher3.R;

public final class ToggleBarMainUiContentBinding {
  private final ToggleBarRecyclerView rootView;

  /**
   * Holds the root view itself; bind fills this field and rootView with one cast instance.
   */
  public final ToggleBarRecyclerView mainListRoot;

  private ToggleBarMainUiContentBinding(ToggleBarRecyclerView rootView,
      ToggleBarRecyclerView mainListRoot) {
    this.rootView = rootView;
    this.mainListRoot = mainListRoot;
  }

  public ToggleBarRecyclerView getRoot() {
    return rootView;
  }

  public static ToggleBarMainUiContentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ToggleBarMainUiContentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so a non-null parent contributes only layout params; attaching,
    // when asked for, goes through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.toggle_bar_main_ui_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToggleBarMainUiContentBinding bind(View rootView) {
    // Null is the only input rejected before the cast; a view of another type throws a
    // ClassCastException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ToggleBarRecyclerView mainListRoot = (ToggleBarRecyclerView) rootView;

    return new ToggleBarMainUiContentBinding((ToggleBarRecyclerView) rootView, mainListRoot);
  }
}
