/*
 * Wraps the taskbar_app_icon layout, whose whole content is a single DoubleShadowBubbleTextView
 * root, so the holder has no child fields and bind only checks and casts the root. inflate creates
 * the view, optionally attaches it, and returns the wrapper.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.views.DoubleShadowBubbleTextView;

public final class TaskbarAppIconBinding {
  @NonNull
  private final DoubleShadowBubbleTextView rootView;

  private TaskbarAppIconBinding(@NonNull DoubleShadowBubbleTextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public DoubleShadowBubbleTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskbarAppIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskbarAppIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.taskbar_app_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskbarAppIconBinding bind(@NonNull View rootView) {
    // With no children to resolve, the only failure bind reports itself is a null root; a non-null
    // root of another class fails the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TaskbarAppIconBinding((DoubleShadowBubbleTextView) rootView);
  }
}
