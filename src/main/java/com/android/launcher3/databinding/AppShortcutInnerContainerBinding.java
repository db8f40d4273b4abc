/*
 * Wraps the app_shortcut_inner_container layout, whose root is a LinearLayout. No child views are
 * bound, so the binding only checks the root for null and casts it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.R;

public final class AppShortcutInnerContainerBinding {
  private final LinearLayout rootView;

  private AppShortcutInnerContainerBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AppShortcutInnerContainerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AppShortcutInnerContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching. The addView below attaches only on request
    // and fails if parent is null.
    View root = inflater.inflate(R.layout.app_shortcut_inner_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AppShortcutInnerContainerBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException.
    return new AppShortcutInnerContainerBinding((LinearLayout) rootView);
  }
}
