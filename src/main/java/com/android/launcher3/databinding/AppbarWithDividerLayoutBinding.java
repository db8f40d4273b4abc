/*
 * Binds the appbar_with_divider_layout layout. The root is an AppBarLayout, and it is exposed both
 * through getRoot and as appBarLayout, next to a divider view and a COUIToolbar. bind looks up
 * only the divider and the toolbar and throws on the first one it cannot find.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

import viewbinding.ViewBindings;

public final class AppbarWithDividerLayoutBinding {
  private final AppBarLayout rootView;

  public final AppBarLayout appBarLayout;

  /**
   * Kept as a plain View, so bind needs no cast for it. Any view with the divider_line ID is
   * accepted.
   */
  public final View dividerLine;

  public final COUIToolbar toolbar;

  private AppbarWithDividerLayoutBinding(AppBarLayout rootView,
      AppBarLayout appBarLayout, View dividerLine,
      COUIToolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.dividerLine = dividerLine;
    this.toolbar = toolbar;
  }

  public AppBarLayout getRoot() {
    return rootView;
  }

  public static AppbarWithDividerLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AppbarWithDividerLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater only borrows parent's layout params. Attaching happens below, and only when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.appbar_with_divider_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AppbarWithDividerLayoutBinding bind(View rootView) {
    int id;
    missingId: {
      // Taken from the root rather than looked up, so it can never trigger the missing-ID path.
      AppBarLayout appBarLayout = (AppBarLayout) rootView;

      id = R.id.divider_line;
      View dividerLine = ViewBindings.findChildViewById(id, rootView);
      if (dividerLine == null) {
        break missingId;
      }

      // Checked after the divider, so when both views are missing the message names divider_line.
      id = R.id.toolbar;
      COUIToolbar toolbar = (COUIToolbar) ViewBindings.findChildViewById(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      return new AppbarWithDividerLayoutBinding((AppBarLayout) rootView, appBarLayout, dividerLine,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
