/*
 * Binds the oplus_preference_list_fragment_bottom_bar layout: a CoordinatorLayout root with a
 * TextView under android.R.id.empty and a COUIPercentWidthFrameLayout under
 * android.R.id.list_container. The inflate overloads hand the root to bind. bind resolves both
 * children in order and throws naming the first missing id instead of returning a partial binding.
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

public final class OplusPreferenceListFragmentBottomBarBinding {
  private final CoordinatorLayout rootView;

  public final TextView empty;

  public final COUIPercentWidthFrameLayout listContainer;

  private OplusPreferenceListFragmentBottomBarBinding(CoordinatorLayout rootView,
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

  public static OplusPreferenceListFragmentBottomBarBinding inflate(
      LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusPreferenceListFragmentBottomBarBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only gives layout params; attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.oplus_preference_list_fragment_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusPreferenceListFragmentBottomBarBinding bind(View rootView) {
    int id;
    // Because framework ids are used, the error text names them in the android namespace, for
    // example android:id/list_container when only the container is missing.
    missingId: {
      id = android.R.id.empty;
      TextView empty = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (empty == null) {
        break missingId;
      }

      id = android.R.id.list_container;
      // The found container must be a COUIPercentWidthFrameLayout, not just any FrameLayout, or
      // the cast fails.
      COUIPercentWidthFrameLayout listContainer = (COUIPercentWidthFrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (listContainer == null) {
        break missingId;
      }

      return new OplusPreferenceListFragmentBottomBarBinding((CoordinatorLayout) rootView, empty,
          listContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
