/*
 * Gives typed access to the views of the item_normal_view_delete_panel_no_message row, under a
 * LinearLayout root. It has the same five children as the other delete panel row: a check box, a
 * rounded icon, a divider, a name text and an uninstall info text. The inflate overloads inflate
 * this layout and call bind. bind resolves the children in order and returns the holder only when
 * every one is found, otherwise it throws naming the first missing id.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.garberex.appcompat.checkbox.COUICheckBox;
import com.garberex.appcompat.imageview.COUIRoundImageView;

import bindingutils.ViewLookup;

public final class ItemNormalViewDeletePanelNoMessageBinding {
  /**
   * getRoot returns this object. It is the row handed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final COUICheckBox checkBox;

  @NonNull
  public final COUIRoundImageView deleteIconView;

  @NonNull
  public final ImageView itemDivider;

  @NonNull
  public final TextView tvName;

  /**
   * Looked up like the other children, so bind fails if this layout lacks a tv_uninstall_info
   * view.
   */
  @NonNull
  public final TextView tvUninstallInfo;

  private ItemNormalViewDeletePanelNoMessageBinding(@NonNull LinearLayout rootView,
      @NonNull COUICheckBox checkBox, @NonNull COUIRoundImageView deleteIconView,
      @NonNull ImageView itemDivider, @NonNull TextView tvName,
      @NonNull TextView tvUninstallInfo) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.deleteIconView = deleteIconView;
    this.itemDivider = itemDivider;
    this.tvName = tvName;
    this.tvUninstallInfo = tvUninstallInfo;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNormalViewDeletePanelNoMessageBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attaching, leaving the row free to be added elsewhere
    // later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNormalViewDeletePanelNoMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching happens through addView, which fails on
    // a null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.item_normal_view_delete_panel_no_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNormalViewDeletePanelNoMessageBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Each lookup sets id before searching. A break therefore leaves id on the view that was not
    // found, and the remaining lookups are skipped.
    missingId: {
      id = R.id.check_box;
      COUICheckBox checkBox = (COUICheckBox) ViewLookup.findChildViewById(id, rootView);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.delete_icon_view;
      COUIRoundImageView deleteIconView =
          (COUIRoundImageView) ViewLookup.findChildViewById(id, rootView);
      if (deleteIconView == null) {
        break missingId;
      }

      id = R.id.item_divider;
      ImageView itemDivider = (ImageView) ViewLookup.findChildViewById(id, rootView);
      if (itemDivider == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_uninstall_info;
      TextView tvUninstallInfo = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (tvUninstallInfo == null) {
        break missingId;
      }

      // The root is cast only after all five children were found.
      return new ItemNormalViewDeletePanelNoMessageBinding((LinearLayout) rootView, checkBox,
          deleteIconView, itemDivider, tvName, tvUninstallInfo);
    }
    // The exception carries the full resource name of the missing child's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
