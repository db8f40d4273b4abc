/*
 * Wraps the oplus_task_view_container layout, whose root view is itself a
 * LauncherTaskViewContainer, so getRoot and the public taskViewContainer field hold the same
 * instance. Both inflate overloads create the view tree and pass its root to bind, and a view that
 * is already inflated can go to bind directly.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.oplus.quickstep.taskviewremoteanim.view.LauncherTaskViewContainer;

public final class OplusTaskViewContainerBinding {
  @NonNull
  private final LauncherTaskViewContainer rootView;

  @NonNull
  public final LauncherTaskViewContainer taskViewContainer;

  private OplusTaskViewContainerBinding(@NonNull LauncherTaskViewContainer rootView,
      @NonNull LauncherTaskViewContainer taskViewContainer) {
    this.rootView = rootView;
    this.taskViewContainer = taskViewContainer;
  }

  @NonNull
  public LauncherTaskViewContainer getRoot() {
    return rootView;
  }

  @NonNull
  public static OplusTaskViewContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OplusTaskViewContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets a non-null parent supply layout parameters while attachment is left to
    // the addView call below, which throws NullPointerException if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.oplus_task_view_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusTaskViewContainerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
        throw new NullPointerException("rootView");
    }

    // There is no child lookup because the layout's only referenced view is the root; a root of
    // any other type throws ClassCastException here.
    LauncherTaskViewContainer taskViewContainer = (LauncherTaskViewContainer) rootView;

    return new OplusTaskViewContainerBinding((LauncherTaskViewContainer) rootView, taskViewContainer);
  }
}
