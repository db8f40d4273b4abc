/*
 * Wraps taskbar_contextual_button_override, a layout made of a single ImageView, in a holder
 * exposing only that root. Both inflate overloads create the view and go through bind, which
 * rejects a null root and casts any other.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class TaskbarContextualButtonOverrideBinding {
  @NonNull
  private final ImageView rootView;

  private TaskbarContextualButtonOverrideBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskbarContextualButtonOverrideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskbarContextualButtonOverrideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.taskbar_contextual_button_override, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskbarContextualButtonOverrideBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any non-null view that is not an ImageView fails this cast with ClassCastException; there is
    // no id to report.
    return new TaskbarContextualButtonOverrideBinding((ImageView) rootView);
  }
}
