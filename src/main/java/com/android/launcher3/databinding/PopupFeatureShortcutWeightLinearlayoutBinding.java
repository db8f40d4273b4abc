/*
 * Wraps the popup_feature_shortcut_weight_linearlayout layout, which binds no child views, so the
 * holder keeps only its LinearLayout root.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.R;

public final class PopupFeatureShortcutWeightLinearlayoutBinding {
  private final LinearLayout rootView;

  private PopupFeatureShortcutWeightLinearlayoutBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PopupFeatureShortcutWeightLinearlayoutBinding inflate(
      LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PopupFeatureShortcutWeightLinearlayoutBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_feature_shortcut_weight_linearlayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PopupFeatureShortcutWeightLinearlayoutBinding bind(View rootView) {
    // The explicit check gives a named NullPointerException; without it the cast below would let
    // null through, since casting null succeeds in Java.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A non-null root that is not a LinearLayout throws ClassCastException here.
    return new PopupFeatureShortcutWeightLinearlayoutBinding((LinearLayout) rootView);
  }
}
