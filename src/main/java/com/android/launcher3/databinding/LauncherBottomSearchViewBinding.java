/*
 * Binds the bottom search layout, whose root is a BottomWidgetContainerView exposed both through
 * getRoot and as searchBoxView, with no child lookups.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.launcher3.R;
import com.android.launcher3.bottomsearch.BottomWidgetContainerView;

public final class LauncherBottomSearchViewBinding implements ViewBinding {
  @NonNull
  private final BottomWidgetContainerView rootView;

  @NonNull
  public final BottomWidgetContainerView searchBoxView;

  private LauncherBottomSearchViewBinding(@NonNull BottomWidgetContainerView rootView,
      @NonNull BottomWidgetContainerView searchBoxView) {
    this.rootView = rootView;
    this.searchBoxView = searchBoxView;
  }

  @Override
  @NonNull
  public BottomWidgetContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static LauncherBottomSearchViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LauncherBottomSearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root, not the parent;
    // attachToParent decides afterwards whether it is added.
    View root = inflater.inflate(R.layout.launcher_bottom_search_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LauncherBottomSearchViewBinding bind(@NonNull View rootView) {
    // The explicit check is needed because the cast below lets null through; without it a null
    // root would yield a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    BottomWidgetContainerView searchBoxView = (BottomWidgetContainerView) rootView;

    // The same object is passed twice, so rootView and searchBoxView never differ.
    return new LauncherBottomSearchViewBinding(searchBoxView, searchBoxView);
  }
}
