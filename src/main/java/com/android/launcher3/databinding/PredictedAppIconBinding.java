/*
 * Wraps the predicted_app_icon layout, whose root is a PredictedAppIcon with no bound children;
 * the holder gives typed access to that root through getRoot.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.uioverrides.PredictedAppIcon;

public final class PredictedAppIconBinding {
  private final PredictedAppIcon rootView;

  private PredictedAppIconBinding(PredictedAppIcon rootView) {
    this.rootView = rootView;
  }

  public PredictedAppIcon getRoot() {
    return rootView;
  }

  public static PredictedAppIconBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PredictedAppIconBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.predicted_app_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PredictedAppIconBinding bind(View rootView) {
    // Null is rejected by name here because the cast below would accept it and leave getRoot
    // returning null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type throws ClassCastException.
    return new PredictedAppIconBinding((PredictedAppIcon) rootView);
  }
}
