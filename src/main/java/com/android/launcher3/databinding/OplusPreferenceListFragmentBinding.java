/*
 * Binds the oplus_preference_list_fragment layout: a CoordinatorLayout root holding a TextView and
 * a FrameLayout found under the framework ids android.R.id.empty and android.R.id.list_container.
 * The inflate overloads feed the root to bind, which throws with the missing id's name if either
 * child is absent.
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

public final class OplusPreferenceListFragmentBinding {
  private final CoordinatorLayout rootView;

  public final TextView empty;

  public final FrameLayout listContainer;

  private OplusPreferenceListFragmentBinding(CoordinatorLayout rootView,
      TextView empty, FrameLayout listContainer) {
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

  public static OplusPreferenceListFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusPreferenceListFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only gives layout params; attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.oplus_preference_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusPreferenceListFragmentBinding bind(View rootView) {
    int id;
    // Lookups run in order, so if both children are absent only empty is reported; the error names
    // a framework id, of the form android:id/empty.
    missingId: {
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

      // Requires the root to be a CoordinatorLayout.
      return new OplusPreferenceListFragmentBinding((CoordinatorLayout) rootView, empty,
          listContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
