/*
 * Holds the ImageView root of the system_shortcut_icon_only layout with no child fields, so the
 * view is reached only through getRoot(); both inflate overloads end in bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class SystemShortcutIconOnlyBinding {
  @NonNull
  private final ImageView rootView;

  private SystemShortcutIconOnlyBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemShortcutIconOnlyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to turn the root's layout attributes into
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemShortcutIconOnlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.system_shortcut_icon_only, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemShortcutIconOnlyBinding bind(@NonNull View rootView) {
    // The explicit check turns a null root, which the annotation alone does not stop, into a
    // NullPointerException named rootView before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SystemShortcutIconOnlyBinding((ImageView) rootView);
  }
}
