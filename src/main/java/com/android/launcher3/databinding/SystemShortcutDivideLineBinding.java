/*
 * Wraps the system_shortcut_divide_line layout, whose root is an ImageView that also serves as the
 * systemShortcutDivide field. The inflate overloads create the view unattached, optionally add it
 * to parent, and pass it to bind, which performs no child lookups.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class SystemShortcutDivideLineBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView systemShortcutDivide;

  private SystemShortcutDivideLineBinding(@NonNull ImageView rootView,
      @NonNull ImageView systemShortcutDivide) {
    this.rootView = rootView;
    this.systemShortcutDivide = systemShortcutDivide;
  }

  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemShortcutDivideLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemShortcutDivideLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.system_shortcut_divide_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemShortcutDivideLineBinding bind(@NonNull View rootView) {
    // Rejects a null root explicitly despite the annotation, naming rootView in the exception.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The divider is the root itself, so this field and getRoot return the same ImageView; a
    // non-ImageView root throws ClassCastException here.
    ImageView systemShortcutDivide = (ImageView) rootView;

    return new SystemShortcutDivideLineBinding((ImageView) rootView, systemShortcutDivide);
  }
}
