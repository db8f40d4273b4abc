/*
 * Inflates the system_shortcut_divide_line_container layout and wraps its LinearLayout root,
 * exposing no child views; both inflate overloads end in bind, which only checks for null and
 * casts the root.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class SystemShortcutDivideLineContainerBinding {
  @NonNull
  private final LinearLayout rootView;

  private SystemShortcutDivideLineContainerBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemShortcutDivideLineContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemShortcutDivideLineContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from it while still
    // returning the inflated root; with true it would return parent, and bind would then cast the
    // wrong view. A true attachToParent needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.system_shortcut_divide_line_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemShortcutDivideLineContainerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SystemShortcutDivideLineContainerBinding((LinearLayout) rootView);
  }
}
