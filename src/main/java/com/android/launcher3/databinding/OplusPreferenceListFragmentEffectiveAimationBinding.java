/*
 * Binds the oplus_preference_list_fragment_effective_aimation layout: a CoordinatorLayout root
 * with a FrameLayout under the app id color_preference_header, plus an empty TextView and a list
 * FrameLayout under framework ids. The inflate overloads pass the root to bind, which checks the
 * three ids in order and throws naming the first one not found.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class OplusPreferenceListFragmentEffectiveAimationBinding {
  private final CoordinatorLayout rootView;

  public final FrameLayout colorPreferenceHeader;

  public final TextView empty;

  public final FrameLayout listContainer;

  private OplusPreferenceListFragmentEffectiveAimationBinding(CoordinatorLayout rootView,
      FrameLayout colorPreferenceHeader, TextView empty,
      FrameLayout listContainer) {
    this.rootView = rootView;
    this.colorPreferenceHeader = colorPreferenceHeader;
    this.empty = empty;
    this.listContainer = listContainer;
  }

  public View getRoot() {
    return getRootView();
  }

  public CoordinatorLayout getRootView() {
    return rootView;
  }

  public static OplusPreferenceListFragmentEffectiveAimationBinding inflate(
      LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusPreferenceListFragmentEffectiveAimationBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only gives layout params; attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.oplus_preference_list_fragment_effective_aimation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusPreferenceListFragmentEffectiveAimationBinding bind(View rootView) {
    int id;
    // id mixes app and framework resources: color_preference_header comes from the launcher's R
    // while the other two come from android.R. A missing header therefore reports a name in the
    // app package, and a missing list reports one in the android namespace.
    missingId: {
      id = R.id.color_preference_header;
      FrameLayout colorPreferenceHeader = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (colorPreferenceHeader == null) {
        break missingId;
      }

      id = android.R.id.empty;
      TextView empty = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (empty == null) {
        break missingId;
      }

      id = android.R.id.list_container;
      FrameLayout listContainer = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (listContainer == null) {
        break missingId;
      }

      // Requires the inflated root to be a CoordinatorLayout, else ClassCastException.
      return new OplusPreferenceListFragmentEffectiveAimationBinding((CoordinatorLayout) rootView,
          colorPreferenceHeader, empty, listContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
