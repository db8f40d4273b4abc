/*
 * Wraps an inflated oplus_panorama_layout whose root is an OplusPanoramaLayout. There are no child
 * lookups, so bind only checks the root for null and casts it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.quickstep.views.OplusPanoramaLayout;

public final class OplusPanoramaLayoutBinding {
  private final OplusPanoramaLayout rootView;

  private OplusPanoramaLayoutBinding(OplusPanoramaLayout rootView) {
    this.rootView = rootView;
  }

  public View getRoot() {
    return getRootView();
  }

  public OplusPanoramaLayout getRootView() {
    return rootView;
  }

  public static OplusPanoramaLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusPanoramaLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Unattached inflation lets parent lend layout params; attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.oplus_panorama_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusPanoramaLayoutBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not an OplusPanoramaLayout.
    return new OplusPanoramaLayoutBinding((OplusPanoramaLayout) rootView);
  }
}
