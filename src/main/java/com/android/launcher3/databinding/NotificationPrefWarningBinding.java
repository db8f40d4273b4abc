/*
 * Wraps a layout whose root is itself an ImageView, with no child lookups. inflate passes the
 * inflated root to bind, which null-checks it and casts it to ImageView, and getRoot returns that
 * typed view.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

public final class NotificationPrefWarningBinding {
  @NonNull
  private final ImageView rootView;

  private NotificationPrefWarningBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationPrefWarningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationPrefWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params; the root returned here is the ImageView, not
    // parent.
    View root = inflater.inflate(R.layout.notification_pref_warning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationPrefWarningBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not an ImageView, so bind accepts only roots of
    // that type.
    return new NotificationPrefWarningBinding((ImageView) rootView);
  }
}
