/*
 * Wraps the root of the oplus_stack_task_menu layout in a holder typed as
 * OplusStackTaskMenuViewImpl. The inflate overloads build the view tree and pass it to bind, which
 * only rejects null and casts, because no child views are looked up.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.quickstep.views.OplusStackTaskMenuViewImpl;

public final class OplusStackTaskMenuBinding {
  private final OplusStackTaskMenuViewImpl rootView;

  private OplusStackTaskMenuBinding(OplusStackTaskMenuViewImpl rootView) {
    this.rootView = rootView;
  }

  public OplusStackTaskMenuViewImpl getRoot() {
    return rootView;
  }

  public static OplusStackTaskMenuBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusStackTaskMenuBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so it can supply layout params for the root.
    // The root is added only by the explicit addView, so attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.oplus_stack_task_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusStackTaskMenuBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    return new OplusStackTaskMenuBinding((OplusStackTaskMenuViewImpl) rootView);
  }
}
