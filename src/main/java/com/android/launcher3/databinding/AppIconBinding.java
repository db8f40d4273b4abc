/*
 * Wraps the app_icon layout, whose root is an OplusBubbleTextView. There are no child views to
 * find, so bind only checks the root and casts it, and getRoot returns that same view.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;

public final class AppIconBinding {
  private final OplusBubbleTextView rootView;

  private AppIconBinding(OplusBubbleTextView rootView) {
    this.rootView = rootView;
  }

  public OplusBubbleTextView getRoot() {
    return rootView;
  }

  public static AppIconBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AppIconBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attaching is left to the addView below, which requires a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.app_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AppIconBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    return new AppIconBinding((OplusBubbleTextView) rootView);
  }
}
