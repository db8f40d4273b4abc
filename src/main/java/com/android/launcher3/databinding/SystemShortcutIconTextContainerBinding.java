/*
 * The system_shortcut_icon_text_container layout is inflated and its LinearLayout root bound; that
 * root is also exposed as the systemShortcutIcons field, so getRoot() and the field return one
 * object.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class SystemShortcutIconTextContainerBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same LinearLayout as rootView; it is not a separate child, so views added here are
   * added to the root.
   */
  @NonNull
  public final LinearLayout systemShortcutIcons;

  private SystemShortcutIconTextContainerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout systemShortcutIcons) {
    this.rootView = rootView;
    this.systemShortcutIcons = systemShortcutIcons;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemShortcutIconTextContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemShortcutIconTextContainerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses parent only for layout params; attachment is a separate addView so that the
    // inflated root, not parent, reaches bind, and a true flag with a null parent throws.
    View root = inflater.inflate(R.layout.system_shortcut_icon_text_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemShortcutIconTextContainerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout systemShortcutIcons = (LinearLayout) rootView;

    return new SystemShortcutIconTextContainerBinding((LinearLayout) rootView,
        systemShortcutIcons);
  }
}
