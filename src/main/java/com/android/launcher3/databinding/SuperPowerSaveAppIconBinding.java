/*
 * Wraps the super_power_save_app_icon layout, whose root is itself a SuperPowerSaveBubbleTextView,
 * so the binding has no child fields and getRoot returns the only view. The inflate overloads
 * create the view unattached, add it to parent when asked, and hand it to bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher.powersave.view.SuperPowerSaveBubbleTextView;
import com.android.launcher3.R;

public final class SuperPowerSaveAppIconBinding {
  @NonNull
  private final SuperPowerSaveBubbleTextView rootView;

  private SuperPowerSaveAppIconBinding(@NonNull SuperPowerSaveBubbleTextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public SuperPowerSaveBubbleTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperPowerSaveAppIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperPowerSaveAppIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.super_power_save_app_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperPowerSaveAppIconBinding bind(@NonNull View rootView) {
    // Null is rejected explicitly despite the annotation, so the failure names rootView at the
    // point of the call.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast requires the root to be a SuperPowerSaveBubbleTextView; any other view throws
    // ClassCastException.
    return new SuperPowerSaveAppIconBinding((SuperPowerSaveBubbleTextView) rootView);
  }
}
