/*
 * Wraps the digital_wellbeing_toast layout, which consists of a single TextView root. The inflate
 * overloads read the layout, optionally attach it, and hand it to bind; the binding exposes no
 * child fields, only the root through getRoot and getRootView.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class DigitalWellbeingToastBinding {
  @NonNull
  private final TextView rootView;

  private DigitalWellbeingToastBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public TextView getRootView() {
    return rootView;
  }

  @NonNull
  public static DigitalWellbeingToastBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached TextView with no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DigitalWellbeingToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.digital_wellbeing_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DigitalWellbeingToastBinding bind(@NonNull View rootView) {
    // This null check is the only validation besides the cast below, because the layout has no
    // children to look up.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    return new DigitalWellbeingToastBinding((TextView) rootView);
  }
}
