/*
 * Wraps the appwidget_error layout, whose root is a TextView with no bound children. bind checks
 * the root for null and casts it, so a root of another type throws ClassCastException.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.R;

public final class AppwidgetErrorBinding {
  private final TextView rootView;

  private AppwidgetErrorBinding(TextView rootView) {
    this.rootView = rootView;
  }

  public TextView getRoot() {
    return rootView;
  }

  public static AppwidgetErrorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AppwidgetErrorBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is done only by the addView below, which fails if parent is null and
    // attachToParent is true.
    View root = inflater.inflate(R.layout.appwidget_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AppwidgetErrorBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Reached only with a non-null root, so a failure here can only come from the cast.
    return new AppwidgetErrorBinding((TextView) rootView);
  }
}
