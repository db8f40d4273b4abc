/*
 * Inflates or wraps the toggle_bar_root_layout view tree, a ToggleBarRootTopView root exposed
 * through getRoot and again as toggleBarRootTop; no child views are looked up.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher.togglebar.ToggleBarRootTopView;
import com.android.launcher3.R;

public final class ToggleBarRootLayoutBinding {
  private final ToggleBarRootTopView rootView;

  /**
   * Same instance as rootView; bind passes one cast view for both.
   */
  public final ToggleBarRootTopView toggleBarRootTop;

  private ToggleBarRootLayoutBinding(ToggleBarRootTopView rootView,
      ToggleBarRootTopView toggleBarRootTop) {
    this.rootView = rootView;
    this.toggleBarRootTop = toggleBarRootTop;
  }

  public ToggleBarRootTopView getRoot() {
    return rootView;
  }

  public static ToggleBarRootLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ToggleBarRootLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; addView below attaches when asked, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.toggle_bar_root_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToggleBarRootLayoutBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws a ClassCastException here.
    ToggleBarRootTopView toggleBarRootTop = (ToggleBarRootTopView) rootView;

    return new ToggleBarRootLayoutBinding((ToggleBarRootTopView) rootView, toggleBarRootTop);
  }
}
