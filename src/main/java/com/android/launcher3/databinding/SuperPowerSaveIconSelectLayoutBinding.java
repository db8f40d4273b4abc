/*
 * Wraps the super_power_save_icon_select_layout view tree: a root LinearLayout holding a divider,
 * a ViewStub for a search view, the app-selection recycler view and the search container. The
 * inflate overloads inflate the layout unattached, attach it to parent only when asked, and pass
 * the root to bind. bind resolves the four children in declaration order and fails on the first
 * one missing, so a built instance always has every field non-null.
 */
package com.android.launcher3.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher.powersave.search.SuperPowerSaveSearchContainerLayout;
import com.android.launcher.powersave.view.SuperPowerSaveSelectAppRecyclerView;
import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class SuperPowerSaveIconSelectLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ViewStub searchviewStub;

  @NonNull
  public final SuperPowerSaveSelectAppRecyclerView superPowerSaveRecyclerView;

  @NonNull
  public final SuperPowerSaveSearchContainerLayout superPowerSaveSearchLayout;

  private SuperPowerSaveIconSelectLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull View divider, @NonNull ViewStub searchviewStub,
      @NonNull SuperPowerSaveSelectAppRecyclerView superPowerSaveRecyclerView,
      @NonNull SuperPowerSaveSearchContainerLayout superPowerSaveSearchLayout) {
    this.rootView = rootView;
    this.divider = divider;
    this.searchviewStub = searchviewStub;
    this.superPowerSaveRecyclerView = superPowerSaveRecyclerView;
    this.superPowerSaveSearchLayout = superPowerSaveSearchLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperPowerSaveIconSelectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperPowerSaveIconSelectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the layout's root, not the parent, and that is
    // what bind expects; attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.super_power_save_icon_select_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @SuppressLint("ResourceType")
  @NonNull
  public static SuperPowerSaveIconSelectLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order divider, searchview_stub, super_power_save_recycler_view,
    // super_power_save_search_layout. Each null result breaks out of this block with id still set
    // to the failing id, and the code after the block reports it.
    missingId: {
      id = R.id.divider;
      View divider = ChildViewLookup.findChildViewById(id, rootView);
      if (divider == null) {
        break missingId;
      }

      id = R.id.searchview_stub;
      // The cast assumes the view with this id is a ViewStub; a different view type throws
      // ClassCastException, not the missing-id error.
      ViewStub searchviewStub = (ViewStub) ChildViewLookup.findChildViewById(id, rootView);
      if (searchviewStub == null) {
        break missingId;
      }

      id = R.id.super_power_save_recycler_view;
      SuperPowerSaveSelectAppRecyclerView superPowerSaveRecyclerView =
          (SuperPowerSaveSelectAppRecyclerView) ChildViewLookup.findChildViewById(id, rootView);
      if (superPowerSaveRecyclerView == null) {
        break missingId;
      }

      id = R.id.super_power_save_search_layout;
      SuperPowerSaveSearchContainerLayout superPowerSaveSearchLayout =
          (SuperPowerSaveSearchContainerLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (superPowerSaveSearchLayout == null) {
        break missingId;
      }

      // The root cast needs a LinearLayout; it runs only after all four children are found.
      return new SuperPowerSaveIconSelectLayoutBinding((LinearLayout) rootView, divider,
          searchviewStub, superPowerSaveRecyclerView, superPowerSaveSearchLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
