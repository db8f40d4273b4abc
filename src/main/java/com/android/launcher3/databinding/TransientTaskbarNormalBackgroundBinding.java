/*
 * Wraps transient_taskbar_normal_background, a layout whose root is a
 * TransientTaskbarNormalBackgroundView with no bound children. Both inflate overloads build the
 * tree and pass it to bind, which checks it for null and casts it; the public
 * transientTaskbarNormalBackgroundView field and getRoot() refer to that one root.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.taskbar.background.TransientTaskbarNormalBackgroundView;

public final class TransientTaskbarNormalBackgroundBinding {
  @NonNull
  private final TransientTaskbarNormalBackgroundView rootView;

  @NonNull
  public final TransientTaskbarNormalBackgroundView transientTaskbarNormalBackgroundView;

  private TransientTaskbarNormalBackgroundBinding(
      @NonNull TransientTaskbarNormalBackgroundView rootView,
      @NonNull TransientTaskbarNormalBackgroundView transientTaskbarNormalBackgroundView) {
    this.rootView = rootView;
    this.transientTaskbarNormalBackgroundView = transientTaskbarNormalBackgroundView;
  }

  @NonNull
  public TransientTaskbarNormalBackgroundView getRoot() {
    return rootView;
  }

  @NonNull
  public static TransientTaskbarNormalBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, leaving the caller to add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransientTaskbarNormalBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.transient_taskbar_normal_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransientTaskbarNormalBackgroundBinding bind(@NonNull View rootView) {
    // Throws NullPointerException with message "rootView" on null input; a root of another class
    // throws ClassCastException at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as the root passed to the constructor below; nothing is searched by id.
    TransientTaskbarNormalBackgroundView transientTaskbarNormalBackgroundView = (TransientTaskbarNormalBackgroundView) rootView;

    return new TransientTaskbarNormalBackgroundBinding(
        (TransientTaskbarNormalBackgroundView) rootView, transientTaskbarNormalBackgroundView);
  }
}
