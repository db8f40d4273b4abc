/*
 * Wraps the system_app_shortcut_divide_line layout, whose root is itself an ImageView, so the
 * binding has only the root. The inflate overloads create it unattached, optionally add it to
 * parent, and pass it to bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class SystemAppShortcutDivideLineBinding {
  @NonNull
  private final ImageView rootView;

  private SystemAppShortcutDivideLineBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemAppShortcutDivideLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemAppShortcutDivideLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the returned view is the ImageView itself, which bind casts.
    View root = inflater.inflate(R.layout.system_app_shortcut_divide_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemAppShortcutDivideLineBinding bind(@NonNull View rootView) {
    // Null is rejected explicitly even though the parameter is annotated, so the exception names
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be an ImageView; any other view throws ClassCastException.
    return new SystemAppShortcutDivideLineBinding((ImageView) rootView);
  }
}
