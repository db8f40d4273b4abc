/*
 * Binds the oplus_taskbar_app_icon layout, which is a single OplusBubbleTextView with no child
 * references, so the binding only exposes that root through getRoot. inflate creates the view,
 * adds it to parent when asked, and passes it to bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;

public final class OplusTaskbarAppIconBinding {
  @NonNull
  private final OplusBubbleTextView rootView;

  private OplusTaskbarAppIconBinding(@NonNull OplusBubbleTextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public OplusBubbleTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static OplusTaskbarAppIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OplusTaskbarAppIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view; a true attachToParent with a null
    // parent makes the addView call below throw NullPointerException.
    View root = inflater.inflate(R.layout.oplus_taskbar_app_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusTaskbarAppIconBinding bind(@NonNull View rootView) {
    if (rootView == null) {
        throw new NullPointerException("rootView");
    }

    // A root that is not an OplusBubbleTextView throws ClassCastException here.
    return new OplusTaskbarAppIconBinding((OplusBubbleTextView) rootView);
  }
}
