/*
 * Wraps transient_taskbar_blur_background, whose root is itself a
 * TransientTaskbarBlurBackgroundView and has no bound children. inflate builds the tree and bind
 * wraps it; the public transientTaskbarBlurBackgroundView field and getRoot() both return that
 * same root, so either can be used.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.taskbar.background.TransientTaskbarBlurBackgroundView;

public final class TransientTaskbarBlurBackgroundBinding {
  @NonNull
  private final TransientTaskbarBlurBackgroundView rootView;

  @NonNull
  public final TransientTaskbarBlurBackgroundView transientTaskbarBlurBackgroundView;

  private TransientTaskbarBlurBackgroundBinding(
      @NonNull TransientTaskbarBlurBackgroundView rootView,
      @NonNull TransientTaskbarBlurBackgroundView transientTaskbarBlurBackgroundView) {
    this.rootView = rootView;
    this.transientTaskbarBlurBackgroundView = transientTaskbarBlurBackgroundView;
  }

  @NonNull
  public TransientTaskbarBlurBackgroundView getRoot() {
    return rootView;
  }

  @NonNull
  public static TransientTaskbarBlurBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransientTaskbarBlurBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent throws at addView below.
    View root = inflater.inflate(R.layout.transient_taskbar_blur_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransientTaskbarBlurBackgroundBinding bind(@NonNull View rootView) {
    // Null is rejected with the message "rootView"; a non-null root of another type fails at the
    // cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both constructor arguments come from this one cast, so the field and the root are one
    // object, not two views.
    TransientTaskbarBlurBackgroundView transientTaskbarBlurBackgroundView = (TransientTaskbarBlurBackgroundView) rootView;

    return new TransientTaskbarBlurBackgroundBinding((TransientTaskbarBlurBackgroundView) rootView,
        transientTaskbarBlurBackgroundView);
  }
}
