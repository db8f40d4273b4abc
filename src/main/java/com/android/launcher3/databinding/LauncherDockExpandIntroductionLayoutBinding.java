/*
 * Binds launcher_dock_expand_introduction_layout, a FrameLayout root with no bound children, so
 * the binding carries only the root. inflate creates the view and passes it to bind, which checks
 * for null and casts.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.launcher3.R;

public final class LauncherDockExpandIntroductionLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private LauncherDockExpandIntroductionLayoutBinding(@NonNull final FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LauncherDockExpandIntroductionLayoutBinding inflate(
      @NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LauncherDockExpandIntroductionLayoutBinding inflate(
      @NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent,
      final boolean attachToParent) {
    // parent only supplies layout params, and attaching is done below, so attachToParent true
    // needs a non-null parent.
    final View root = inflater.inflate(R.layout.launcher_dock_expand_introduction_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LauncherDockExpandIntroductionLayoutBinding bind(@NonNull final View rootView) {
    // Names the argument on null; otherwise a null would pass the cast and be stored as the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LauncherDockExpandIntroductionLayoutBinding((FrameLayout) rootView);
  }
}
