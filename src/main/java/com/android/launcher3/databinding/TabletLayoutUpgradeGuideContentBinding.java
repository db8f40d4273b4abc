/*
 * Binds the LinearLayout root of tablet_layout_upgrade_guide_content to three children found by
 * id: an ImageView, a COUIAlertDialogMessageView message and a COUIDialogTitle title. bind checks
 * them in the order image, message, title and stops at the first null, so the thrown message names
 * one id even when several are missing. The root stays private and is returned by getRoot().
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.garberex.appcompat.dialog.widget.COUIAlertDialogMessageView;
import com.garberex.appcompat.dialog.widget.COUIDialogTitle;

import y2.ChildViewLookup;

public final class TabletLayoutUpgradeGuideContentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView tabletUpgradeImageview;

  @NonNull
  public final COUIAlertDialogMessageView tabletUpgradeMessage;

  @NonNull
  public final COUIDialogTitle tabletUpgradeTitle;

  private TabletLayoutUpgradeGuideContentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView tabletUpgradeImageview,
      @NonNull COUIAlertDialogMessageView tabletUpgradeMessage,
      @NonNull COUIDialogTitle tabletUpgradeTitle) {
    this.rootView = rootView;
    this.tabletUpgradeImageview = tabletUpgradeImageview;
    this.tabletUpgradeMessage = tabletUpgradeMessage;
    this.tabletUpgradeTitle = tabletUpgradeTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabletLayoutUpgradeGuideContentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabletLayoutUpgradeGuideContentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; the root is attached by addView when asked,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.tablet_layout_upgrade_guide_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabletLayoutUpgradeGuideContentBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.tablet_upgrade_imageview;
      // The cast assumes the layout declares this id on an ImageView; a view of another type
      // throws ClassCastException before the null check is reached.
      ImageView tabletUpgradeImageview = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (tabletUpgradeImageview == null) {
        break missingId;
      }

      // Reached only when the image was found; id now holds R.id.tablet_upgrade_message, so if
      // this lookup fails the error names the message view.
      id = R.id.tablet_upgrade_message;
      COUIAlertDialogMessageView tabletUpgradeMessage = (COUIAlertDialogMessageView) ChildViewLookup.findChildViewById(id, rootView);
      if (tabletUpgradeMessage == null) {
        break missingId;
      }

      id = R.id.tablet_upgrade_title;
      COUIDialogTitle tabletUpgradeTitle = (COUIDialogTitle) ChildViewLookup.findChildViewById(id, rootView);
      if (tabletUpgradeTitle == null) {
        break missingId;
      }

      // All three children are non-null here, matching the NonNull fields.
      return new TabletLayoutUpgradeGuideContentBinding((LinearLayout) rootView,
          tabletUpgradeImageview, tabletUpgradeMessage, tabletUpgradeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
