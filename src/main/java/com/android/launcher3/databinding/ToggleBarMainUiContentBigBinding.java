/*
 * Inflates or wraps the toggle_bar_main_ui_content_big layout, a ToggleBarRecyclerView root
 * exposed both by getRoot and as mainListRoot. It matches ToggleBarMainUiContentBinding except for
 * the layout resource it inflates.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher.togglebar.views.ToggleBarRecyclerView;
import com.android.launcher3.R;

public final class ToggleBarMainUiContentBigBinding {
  private final ToggleBarRecyclerView rootView;

  /**
   * The same instance as rootView, not a child found by ID.
   */
  public final ToggleBarRecyclerView mainListRoot;

  private ToggleBarMainUiContentBigBinding(ToggleBarRecyclerView rootView,
      ToggleBarRecyclerView mainListRoot) {
    this.rootView = rootView;
    this.mainListRoot = mainListRoot;
  }

  public ToggleBarRecyclerView getRoot() {
    return rootView;
  }

  public static ToggleBarMainUiContentBigBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ToggleBarMainUiContentBigBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; addView below attaches when attachToParent is true.
    View root = inflater.inflate(R.layout.toggle_bar_main_ui_content_big, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToggleBarMainUiContentBigBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type fails this cast with a ClassCastException.
    ToggleBarRecyclerView mainListRoot = (ToggleBarRecyclerView) rootView;

    return new ToggleBarMainUiContentBigBinding((ToggleBarRecyclerView) rootView, mainListRoot);
  }
}
