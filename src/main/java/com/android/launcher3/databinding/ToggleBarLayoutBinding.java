/*
 * Inflates or wraps the toggle_bar_layout view tree, whose root is a ToggleBarRootView, and
 * exposes that root both through getRoot and as the public toggleBarRoot field.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher.togglebar.ToggleBarRootView;
import com.android.launcher3.R;

public final class ToggleBarLayoutBinding {
  private final ToggleBarRootView rootView;

  /**
   * Refers to the same instance as rootView; bind passes the one cast view into both constructor
   * slots.
   */
  public final ToggleBarRootView toggleBarRoot;

  private ToggleBarLayoutBinding(ToggleBarRootView rootView,
      ToggleBarRootView toggleBarRoot) {
    this.rootView = rootView;
    this.toggleBarRoot = toggleBarRoot;
  }

  public ToggleBarRootView getRoot() {
    return rootView;
  }

  public static ToggleBarLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ToggleBarLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // A non-null parent only supplies layout params; attaching is left to the addView below.
    View root = inflater.inflate(R.layout.toggle_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToggleBarLayoutBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws a ClassCastException if the inflated or supplied root is any other view type.
    ToggleBarRootView toggleBarRoot = (ToggleBarRootView) rootView;

    return new ToggleBarLayoutBinding((ToggleBarRootView) rootView, toggleBarRoot);
  }
}
