/*
 * Binds a layout whose whole content is a single Space, so the root and colorPreferenceHeader are
 * the same view. bind needs no child lookups: it only rejects a null root and casts the root to
 * Space.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class OplusDrawerSettingsPreferenceHeaderBinding {
  @NonNull
  private final Space rootView;

  @NonNull
  public final Space colorPreferenceHeader;

  private OplusDrawerSettingsPreferenceHeaderBinding(@NonNull Space rootView,
      @NonNull Space colorPreferenceHeader) {
    this.rootView = rootView;
    this.colorPreferenceHeader = colorPreferenceHeader;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public Space getRootView() {
    return rootView;
  }

  @NonNull
  public static OplusDrawerSettingsPreferenceHeaderBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it.
   */
  @NonNull
  public static OplusDrawerSettingsPreferenceHeaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached, so the view that bind receives is the Space itself and not
    // the parent.
    View root = inflater.inflate(R.layout.oplus_drawer_settings_preference_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusDrawerSettingsPreferenceHeaderBinding bind(@NonNull View rootView) {
    // This is the only failure path that bind checks itself, and the exception message is just the
    // parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a Space throws ClassCastException here.
    Space colorPreferenceHeader = (Space) rootView;

    return new OplusDrawerSettingsPreferenceHeaderBinding((Space) rootView,
        colorPreferenceHeader);
  }
}
