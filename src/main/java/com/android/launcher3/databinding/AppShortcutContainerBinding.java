/*
 * Wraps the app_shortcut_container layout, whose root is a LinearLayout with no bound children.
 * Both inflate overloads go through bind, which rejects a null root and casts it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.R;

public final class AppShortcutContainerBinding {
  private final LinearLayout rootView;

  private AppShortcutContainerBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AppShortcutContainerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AppShortcutContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater only borrows parent's layout params. The view is attached below, and only when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.app_shortcut_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AppShortcutContainerBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException.
    return new AppShortcutContainerBinding((LinearLayout) rootView);
  }
}
