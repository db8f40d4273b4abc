/*
 * Binds the oplus_taskbar_subscribe_app_icon layout, whose whole content is an
 * OplusBubbleTextViewSubscribe root, so getRoot is the binding's only view reference. inflate
 * creates that view, optionally adds it to parent, and hands it to bind, which only checks it for
 * null and casts it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.OplusBubbleTextViewSubscribe;
import com.android.launcher3.R;

public final class OplusTaskbarSubscribeAppIconBinding {
  @NonNull
  private final OplusBubbleTextViewSubscribe rootView;

  private OplusTaskbarSubscribeAppIconBinding(@NonNull OplusBubbleTextViewSubscribe rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public OplusBubbleTextViewSubscribe getRoot() {
    return rootView;
  }

  @NonNull
  public static OplusTaskbarSubscribeAppIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OplusTaskbarSubscribeAppIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only lends layout parameters; if attachToParent is true,
    // parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.oplus_taskbar_subscribe_app_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusTaskbarSubscribeAppIconBinding bind(@NonNull View rootView) {
    if (rootView == null) {
        throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here instead of producing a binding.
    return new OplusTaskbarSubscribeAppIconBinding((OplusBubbleTextViewSubscribe) rootView);
  }
}
