/*
 * The system_shortcut_icon_item layout has an ImageView as its root, and this binding exposes that
 * one view both through getRoot() and as the icon field; inflate creates the view and may attach
 * it, then bind does the cast.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class SystemShortcutIconItemBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView icon;

  private SystemShortcutIconItemBinding(@NonNull ImageView rootView, @NonNull ImageView icon) {
    this.rootView = rootView;
    this.icon = icon;
  }

  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemShortcutIconItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemShortcutIconItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.system_shortcut_icon_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemShortcutIconItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The icon is the root view itself, not a child found by id, so icon and rootView are the same
    // object; a root of any other type throws ClassCastException.
    ImageView icon = (ImageView) rootView;

    return new SystemShortcutIconItemBinding((ImageView) rootView, icon);
  }
}
