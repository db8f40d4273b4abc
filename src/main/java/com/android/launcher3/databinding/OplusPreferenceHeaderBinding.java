/*
 * Wraps the oplus_preference_header layout, which is a lone Space view. bind only null-checks and
 * casts the root, then exposes it both as rootView and as colorPreferenceHeader.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.android.launcher3.R;

public final class OplusPreferenceHeaderBinding {
  private final Space rootView;

  /**
   * Always the same object as rootView.
   */
  public final Space colorPreferenceHeader;

  private OplusPreferenceHeaderBinding(Space rootView,
      Space colorPreferenceHeader) {
    this.rootView = rootView;
    this.colorPreferenceHeader = colorPreferenceHeader;
  }

  public View getRoot() {
    return getRootView();
  }

  public Space getRootView() {
    return rootView;
  }

  public static OplusPreferenceHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusPreferenceHeaderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only gives layout params; attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.oplus_preference_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusPreferenceHeaderBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is not a Space.
    Space colorPreferenceHeader = (Space) rootView;

    return new OplusPreferenceHeaderBinding((Space) rootView, colorPreferenceHeader);
  }
}
