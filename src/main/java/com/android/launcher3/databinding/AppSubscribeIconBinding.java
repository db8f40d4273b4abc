/*
 * Wraps the app_subscribe_icon layout, whose root is an OplusBubbleTextViewSubscribe. Nothing
 * inside the root is bound, so bind only checks the root for null and casts it to that type.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.OplusBubbleTextViewSubscribe;
import com.android.launcher3.R;

public final class AppSubscribeIconBinding {
  private final OplusBubbleTextViewSubscribe rootView;

  private AppSubscribeIconBinding(OplusBubbleTextViewSubscribe rootView) {
    this.rootView = rootView;
  }

  public OplusBubbleTextViewSubscribe getRoot() {
    return rootView;
  }

  public static AppSubscribeIconBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AppSubscribeIconBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. The addView below does so only on request, and
    // it needs a non-null parent.
    View root = inflater.inflate(R.layout.app_subscribe_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AppSubscribeIconBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type throws ClassCastException.
    return new AppSubscribeIconBinding((OplusBubbleTextViewSubscribe) rootView);
  }
}
