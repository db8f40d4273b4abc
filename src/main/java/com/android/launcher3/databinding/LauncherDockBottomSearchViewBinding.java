/*
 * Binds launcher_dock_bottom_search_view, whose root is itself a BottomSearchBoxContainerView.
 * bind does no child lookup; it casts the root and stores it under both rootView and
 * searchBoxView. The inflate overloads create the view and pass it to bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.launcher.bottomsearch.BottomSearchBoxContainerView;
import com.android.launcher3.R;

public final class LauncherDockBottomSearchViewBinding implements ViewBinding {
  @NonNull
  private final BottomSearchBoxContainerView rootView;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final BottomSearchBoxContainerView searchBoxView;

  private LauncherDockBottomSearchViewBinding(
      @NonNull final BottomSearchBoxContainerView rootView,
      @NonNull final BottomSearchBoxContainerView searchBoxView) {
    this.rootView = rootView;
    this.searchBoxView = searchBoxView;
  }

  @Override
  @NonNull
  public BottomSearchBoxContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static LauncherDockBottomSearchViewBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LauncherDockBottomSearchViewBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent only supplies layout params, and attaching is done below, so a true flag needs a
    // non-null parent.
    final View root = inflater.inflate(R.layout.launcher_dock_bottom_search_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LauncherDockBottomSearchViewBinding bind(@NonNull final View rootView) {
    // Gives an exception naming the argument; a null would otherwise pass the cast and be stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    final BottomSearchBoxContainerView searchBoxView = (BottomSearchBoxContainerView) rootView;

    return new LauncherDockBottomSearchViewBinding((BottomSearchBoxContainerView) rootView, searchBoxView);
  }
}
