/*
 * Gives typed access to the views of one item_normal_view_delete_panel row, under a LinearLayout
 * root: a check box, a rounded icon, a divider image, a name text and an uninstall info text. The
 * inflate overloads inflate that layout and call bind. Callers that already hold an inflated row
 * can call bind directly. bind resolves the five children in a fixed order and builds the holder
 * only if all are present. Otherwise it throws with the resource name of the first missing child.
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

public final class ItemNormalViewDeletePanelBinding {
  /**
   * getRoot returns this object. It is the row passed to bind, cast to LinearLayout.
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

  @NonNull
  public final TextView tvUninstallInfo;

  private ItemNormalViewDeletePanelBinding(@NonNull LinearLayout rootView,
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
  public static ItemNormalViewDeletePanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNormalViewDeletePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root that bind
    // expects. The manual addView below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_normal_view_delete_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNormalViewDeletePanelBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Lookups run in this order: check_box, delete_icon_view, item_divider, tv_name,
    // tv_uninstall_info. For example, if only tv_name is absent, the first three succeed, the
    // break skips tv_uninstall_info, and the error names tv_name.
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

      // This line is reached only when all five lookups returned non-null, which keeps every
      // @NonNull field set.
      return new ItemNormalViewDeletePanelBinding((LinearLayout) rootView, checkBox, deleteIconView,
          itemDivider, tvName, tvUninstallInfo);
    }
    // Runs only after a break, with id holding the failing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
