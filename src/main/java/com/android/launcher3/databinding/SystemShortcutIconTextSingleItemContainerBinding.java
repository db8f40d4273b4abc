/*
 * Wraps the LinearLayout root of the system_shortcut_icon_text_single_item_container layout with
 * no child fields, so any child views are reached through getRoot().
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class SystemShortcutIconTextSingleItemContainerBinding {
  @NonNull
  private final LinearLayout rootView;

  private SystemShortcutIconTextSingleItemContainerBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemShortcutIconTextSingleItemContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemShortcutIconTextSingleItemContainerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root layout params from that container; false keeps inflate from
    // returning parent, which bind would then cast instead of the new LinearLayout.
    View root = inflater.inflate(R.layout.system_shortcut_icon_text_single_item_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemShortcutIconTextSingleItemContainerBinding bind(@NonNull View rootView) {
    // Rejects null early with a NullPointerException named rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SystemShortcutIconTextSingleItemContainerBinding((LinearLayout) rootView);
  }
}
