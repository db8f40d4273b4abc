/*
 * Inflates or wraps the toggle_bar_widget_page_item layout and keeps its
 * ToggleBarRecyclePageItemLayout root, exposing no child views.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher.togglebar.views.ToggleBarRecyclePageItemLayout;
import com.android.launcher3.R;

public final class ToggleBarWidgetPageItemBinding {
  private final ToggleBarRecyclePageItemLayout rootView;

  private ToggleBarWidgetPageItemBinding(ToggleBarRecyclePageItemLayout rootView) {
    this.rootView = rootView;
  }

  public ToggleBarRecyclePageItemLayout getRoot() {
    return rootView;
  }

  public static ToggleBarWidgetPageItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ToggleBarWidgetPageItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; a non-null parent still sets layout params,
    // and addView attaches afterwards when attachToParent is true.
    View root = inflater.inflate(R.layout.toggle_bar_widget_page_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToggleBarWidgetPageItemBinding bind(View rootView) {
    // Rejects only a null root; the cast below rejects a root of another view type with a
    // ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ToggleBarWidgetPageItemBinding((ToggleBarRecyclePageItemLayout) rootView);
  }
}
