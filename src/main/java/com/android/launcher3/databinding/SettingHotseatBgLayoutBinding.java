/*
 * Binds the hotseat background settings layout, whose FrameLayout root has no bound children, so
 * getRoot is the binding's only view.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.launcher3.R;

public final class SettingHotseatBgLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private SettingHotseatBgLayoutBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingHotseatBgLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingHotseatBgLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the layout root itself; attachToParent alone decides whether the
    // parent receives it.
    View root = inflater.inflate(R.layout.setting_hotseat_bg_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingHotseatBgLayoutBinding bind(@NonNull View rootView) {
    // Without this check the cast below would accept null and build a binding whose root is null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FrameLayout throws ClassCastException here.
    return new SettingHotseatBgLayoutBinding((FrameLayout) rootView);
  }
}
