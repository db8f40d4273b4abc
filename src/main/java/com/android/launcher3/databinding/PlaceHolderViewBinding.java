/*
 * Wraps a layout that has no id-bound children, so the holder keeps only a root view and needs no
 * child lookups.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;

public final class PlaceHolderViewBinding {
  private final View rootView;

  private PlaceHolderViewBinding(View rootView) {
    this.rootView = rootView;
  }

  public View getRoot() {
    return rootView;
  }

  public static PlaceHolderViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout to parent and returns parent, so the holder's
    // root is the parent, not the inflated view.
    inflater.inflate(R.layout.place_holder_view, parent);
    return bind(parent);
  }

  public static PlaceHolderViewBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PlaceHolderViewBinding(rootView);
  }
}
