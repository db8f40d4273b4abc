/*
 * Binds the super_power_all_apps_icon layout, whose whole tree is a single
 * SuperPowerSaveBubbleTextView, so no child lookups are needed.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher.powersave.view.SuperPowerSaveBubbleTextView;
import com.android.launcher3.R;

public final class SuperPowerAllAppsIconBinding {
  @NonNull
  private final SuperPowerSaveBubbleTextView rootView;

  /**
   * Always the same object as rootView, exposed under a second name.
   */
  @NonNull
  public final SuperPowerSaveBubbleTextView icon;

  private SuperPowerAllAppsIconBinding(@NonNull SuperPowerSaveBubbleTextView rootView,
      @NonNull SuperPowerSaveBubbleTextView icon) {
    this.rootView = rootView;
    this.icon = icon;
  }

  @NonNull
  public SuperPowerSaveBubbleTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperPowerAllAppsIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperPowerAllAppsIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.super_power_all_apps_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperPowerAllAppsIconBinding bind(@NonNull View rootView) {
    // The NonNull annotation is not enforced at runtime, so a null root is rejected here by name
    // before the casts.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type fails here with ClassCastException; this class has no
    // missing-id error path.
    SuperPowerSaveBubbleTextView icon = (SuperPowerSaveBubbleTextView) rootView;

    return new SuperPowerAllAppsIconBinding((SuperPowerSaveBubbleTextView) rootView, icon);
  }
}
