/*
 * Wraps the root of the oplus_task_menu layout, typed as OplusTaskMenuViewImpl, with no child
 * references. inflate builds the tree and calls bind, which rejects null and casts.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.quickstep.views.OplusTaskMenuViewImpl;

public final class OplusTaskMenuBinding {
  private final OplusTaskMenuViewImpl rootView;

  private OplusTaskMenuBinding(OplusTaskMenuViewImpl rootView) {
    this.rootView = rootView;
  }

  public OplusTaskMenuViewImpl getRoot() {
    return rootView;
  }

  public static OplusTaskMenuBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusTaskMenuBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Here the parent only supplies layout params. With attachToParent true and a null parent, the
    // call fails at addView.
    View root = inflater.inflate(R.layout.oplus_task_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusTaskMenuBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type throws ClassCastException.
    return new OplusTaskMenuBinding((OplusTaskMenuViewImpl) rootView);
  }
}
