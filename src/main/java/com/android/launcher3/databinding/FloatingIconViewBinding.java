/*
 * Wraps the floating_icon_view layout, whose root is an OplusFloatingIconView with no bound
 * children. inflate builds it and optionally adds it to a parent, and bind only checks and casts
 * the root.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.views.OplusFloatingIconView;

public final class FloatingIconViewBinding {
  private final OplusFloatingIconView rootView;

  private FloatingIconViewBinding(OplusFloatingIconView rootView) {
    this.rootView = rootView;
  }

  public OplusFloatingIconView getRoot() {
    return rootView;
  }

  public static FloatingIconViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FloatingIconViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.floating_icon_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FloatingIconViewBinding bind(View rootView) {
    // Null is rejected with the message rootView. A root of any other type throws
    // ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FloatingIconViewBinding((OplusFloatingIconView) rootView);
  }
}
