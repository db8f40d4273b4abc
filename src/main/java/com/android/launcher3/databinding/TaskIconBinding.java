/*
 * Wraps the DockIconView root of the task_icon layout with no child fields; the view is reached
 * only through getRoot().
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.oplus.quickstep.dock.DockIconView;

public final class TaskIconBinding {
  @NonNull
  private final DockIconView rootView;

  private TaskIconBinding(@NonNull DockIconView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public DockIconView getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout attributes have no container to build layout params
    // from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.task_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskIconBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast requires the layout root to be a DockIconView; otherwise bind throws
    // ClassCastException after the null check passes.
    return new TaskIconBinding((DockIconView) rootView);
  }
}
