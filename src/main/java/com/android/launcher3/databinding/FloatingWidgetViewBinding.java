/*
 * Wraps the floating_widget_view layout, whose root is a FloatingWidgetView and which exposes no
 * child fields. inflate builds it, adds it to parent only when asked, and hands it to bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.quickstep.views.FloatingWidgetView;

public final class FloatingWidgetViewBinding {
  private final FloatingWidgetView rootView;

  private FloatingWidgetViewBinding(FloatingWidgetView rootView) {
    this.rootView = rootView;
  }

  public FloatingWidgetView getRoot() {
    return rootView;
  }

  public static FloatingWidgetViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FloatingWidgetViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.floating_widget_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FloatingWidgetViewBinding bind(View rootView) {
    // bind rejects null with the message rootView and otherwise casts, so passing a view of
    // another type throws ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FloatingWidgetViewBinding((FloatingWidgetView) rootView);
  }
}
