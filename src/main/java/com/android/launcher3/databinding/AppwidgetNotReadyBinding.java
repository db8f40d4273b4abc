/*
 * Wraps the appwidget_not_ready layout as a plain View root. bind checks the root for null but
 * does no cast and no child lookup, so it accepts a root of any view type.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;

public final class AppwidgetNotReadyBinding {
  private final View rootView;

  private AppwidgetNotReadyBinding(View rootView) {
    this.rootView = rootView;
  }

  public View getRoot() {
    return rootView;
  }

  public static AppwidgetNotReadyBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AppwidgetNotReadyBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is attached only by the addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.appwidget_not_ready, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AppwidgetNotReadyBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is stored as given, with no type check.
    return new AppwidgetNotReadyBinding(rootView);
  }
}
