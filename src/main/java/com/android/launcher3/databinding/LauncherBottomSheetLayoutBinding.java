/*
 * Binds launcher_bottom_sheet_layout, a CoordinatorLayout root with one required FrameLayout
 * child, content. The inflate overloads create the tree and defer to bind. bind looks the child up
 * by id and either builds the binding or throws naming the missing id.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.android.launcher3.R;

import bindingutils.ChildViews;

public final class LauncherBottomSheetLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Found by id beneath the root. It is non-null in every instance, since only bind calls the
   * constructor and only after a successful lookup.
   */
  @NonNull
  public final FrameLayout content;

  private LauncherBottomSheetLayoutBinding(@NonNull final CoordinatorLayout rootView,
      @NonNull final FrameLayout content) {
    this.rootView = rootView;
    this.content = content;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LauncherBottomSheetLayoutBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LauncherBottomSheetLayoutBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent only supplies layout params, and attaching is done below, so attachToParent true
    // needs a non-null parent.
    final View root = inflater.inflate(R.layout.launcher_bottom_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LauncherBottomSheetLayoutBinding bind(@NonNull final View rootView) {
    // A missing required child ends in an exception naming its resource id.
    int id;
    missingId: {
      // Set before the lookup so that, after a break, the message can resolve this id to its
      // resource name.
      id = R.id.content;
      final FrameLayout content = (FrameLayout) ChildViews.find(id, rootView);
      if (content == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a CoordinatorLayout.
      return new LauncherBottomSheetLayoutBinding((CoordinatorLayout) rootView, content);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
