/*
 * Wraps the taskbar_contextual_button layout, which is a lone ImageView root with no children to
 * resolve. inflate builds it, optionally adds it to a parent, and passes it to bind, which only
 * guards against null and casts to ImageView.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class TaskbarContextualButtonBinding {
  @NonNull
  private final ImageView rootView;

  private TaskbarContextualButtonBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskbarContextualButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskbarContextualButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false and a parent given, the ImageView receives layout params suited to
    // that parent yet stays detached.
    View root = inflater.inflate(R.layout.taskbar_contextual_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskbarContextualButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TaskbarContextualButtonBinding((ImageView) rootView);
  }
}
