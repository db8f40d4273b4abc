/*
 * Wraps the app_shortcut_scroll_container layout, whose LinearLayout root is the only view it
 * exposes. Each inflate call ends in bind, which checks the root for null and casts it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.R;

public final class AppShortcutScrollContainerBinding {
  private final LinearLayout rootView;

  private AppShortcutScrollContainerBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AppShortcutScrollContainerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AppShortcutScrollContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching happens only through the addView below, so attachToParent set to true with a null
    // parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.app_shortcut_scroll_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AppShortcutScrollContainerBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException.
    return new AppShortcutScrollContainerBinding((LinearLayout) rootView);
  }
}
