/*
 * Wraps the hotseat layout, whose root is the Hotseat view itself. The inflate overloads inflate
 * the layout and call bind. bind checks for null and casts the root, then exposes that same view
 * both through getRoot and as the public hotseat field.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.Hotseat;
import com.android.launcher3.R;

public final class HotseatBinding {
  @NonNull
  private final Hotseat rootView;

  /**
   * Always the same object as rootView. bind assigns both fields from one cast of the root.
   */
  @NonNull
  public final Hotseat hotseat;

  private HotseatBinding(@NonNull Hotseat rootView, @NonNull Hotseat hotseat) {
    this.rootView = rootView;
    this.hotseat = hotseat;
  }

  @NonNull
  public Hotseat getRoot() {
    return rootView;
  }

  @NonNull
  public static HotseatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HotseatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params. Attaching is done by the addView below, which fails
    // if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.hotseat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HotseatBinding bind(@NonNull View rootView) {
    // No child lookups exist here, so a null root is rejected explicitly before the casts.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    Hotseat hotseat = (Hotseat) rootView;

    return new HotseatBinding((Hotseat) rootView, hotseat);
  }
}
