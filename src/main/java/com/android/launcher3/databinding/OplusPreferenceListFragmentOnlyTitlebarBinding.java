/*
 * Binds the oplus_preference_list_fragment_only_titlebar layout, whose CoordinatorLayout root
 * holds a TextView under android.R.id.empty and a COUIPercentWidthFrameLayout under
 * android.R.id.list_container. Both inflate overloads end in bind, which looks the two children up
 * in order and throws naming the first missing id. A returned binding therefore always has both
 * fields non-null.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.launcher3.R;
import com.garberex.appcompat.grid.COUIPercentWidthFrameLayout;

import y2.ChildViewLookup;

public final class OplusPreferenceListFragmentOnlyTitlebarBinding {
  private final CoordinatorLayout rootView;

  public final TextView empty;

  public final COUIPercentWidthFrameLayout listContainer;

  private OplusPreferenceListFragmentOnlyTitlebarBinding(CoordinatorLayout rootView,
      TextView empty, COUIPercentWidthFrameLayout listContainer) {
    this.rootView = rootView;
    this.empty = empty;
    this.listContainer = listContainer;
  }

  public View getRoot() {
    return getRootView();
  }

  public CoordinatorLayout getRootView() {
    return rootView;
  }

  public static OplusPreferenceListFragmentOnlyTitlebarBinding inflate(
      LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusPreferenceListFragmentOnlyTitlebarBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only gives layout params; attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.oplus_preference_list_fragment_only_titlebar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusPreferenceListFragmentOnlyTitlebarBinding bind(View rootView) {
    int id;
    // If empty is missing, the list container is never looked up, so the message reports
    // android:id/empty even when both are absent.
    missingId: {
      id = android.R.id.empty;
      TextView empty = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (empty == null) {
        break missingId;
      }

      id = android.R.id.list_container;
      COUIPercentWidthFrameLayout listContainer = (COUIPercentWidthFrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (listContainer == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout; any other root class fails this cast.
      return new OplusPreferenceListFragmentOnlyTitlebarBinding((CoordinatorLayout) rootView, empty,
          listContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
