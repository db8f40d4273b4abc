/*
 * Holds the views of the popup_feature_shortcut_edit_container layout: a divider, a page
 * indicator, a paging RecyclerView and two tip text views, all under a LinearLayout root. inflate
 * creates the layout without attaching it, adds it to the parent if attachToParent is true and
 * then runs bind. bind checks the five children in a fixed order and stops at the first null,
 * throwing NullPointerException with that id's resource name. Only when all five exist does it
 * build the holder.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher.views.VHPageScrollRecyclerView;
import com.android.launcher3.R;
import com.garberex.appcompat.indicator.COUIPageIndicator2;

import y2.ChildViewLookup;

public final class PopupFeatureShortcutEditContainerBinding {
  private final LinearLayout rootView;

  /**
   * Kept as a plain View; bind does not cast it, so any view type with the divider id is accepted.
   */
  public final View divider;

  public final COUIPageIndicator2 editPageIndicator;

  public final VHPageScrollRecyclerView pageRecyclerview;

  public final TextView tipsAdd;

  public final TextView tipsRemove;

  private PopupFeatureShortcutEditContainerBinding(LinearLayout rootView,
      View divider, COUIPageIndicator2 editPageIndicator,
      VHPageScrollRecyclerView pageRecyclerview, TextView tipsAdd,
      TextView tipsRemove) {
    this.rootView = rootView;
    this.divider = divider;
    this.editPageIndicator = editPageIndicator;
    this.pageRecyclerview = pageRecyclerview;
    this.tipsAdd = tipsAdd;
    this.tipsRemove = tipsRemove;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PopupFeatureShortcutEditContainerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PopupFeatureShortcutEditContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_feature_shortcut_edit_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PopupFeatureShortcutEditContainerBinding bind(View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // The order of the lookups decides which id the error names: with both tips_add and
    // tips_remove missing, the message names tips_add.
    missingId: {
      id = R.id.divider;
      View divider = ChildViewLookup.findChildViewById(id, rootView);
      if (divider == null) {
        break missingId;
      }

      id = R.id.edit_page_indicator;
      COUIPageIndicator2 editPageIndicator = (COUIPageIndicator2) ChildViewLookup.findChildViewById(id, rootView);
      if (editPageIndicator == null) {
        break missingId;
      }

      id = R.id.page_recyclerview;
      VHPageScrollRecyclerView pageRecyclerview = (VHPageScrollRecyclerView) ChildViewLookup.findChildViewById(id, rootView);
      if (pageRecyclerview == null) {
        break missingId;
      }

      id = R.id.tips_add;
      TextView tipsAdd = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (tipsAdd == null) {
        break missingId;
      }

      id = R.id.tips_remove;
      TextView tipsRemove = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (tipsRemove == null) {
        break missingId;
      }

      // The cast of the root to LinearLayout comes last, so a root of another type fails with
      // ClassCastException only after every child is found.
      return new PopupFeatureShortcutEditContainerBinding((LinearLayout) rootView, divider,
          editPageIndicator, pageRecyclerview, tipsAdd, tipsRemove);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
