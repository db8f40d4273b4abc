/*
 * Gives typed access to the views of one item_prview_togglebar_dialog_layout entry: an icon image,
 * a layout preview view and a label text, under a LinearLayout root. The root is also exposed as
 * its own field. The inflate overloads inflate the layout and call bind. bind looks up three
 * children by id, reuses the root for the fourth field, and returns the holder only if all three
 * lookups succeed. Otherwise it throws with the name of the missing id.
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

import com.android.launcher.togglebar.views.ToggleBarLayoutItemPreview;
import com.android.launcher3.R;

import bindingutils.ViewLookup;

public final class ItemPrviewTogglebarDialogLayoutBinding {
  /**
   * getRoot returns this object. It is the same object as llLayoutItem.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivLayoutItemIcon;

  @NonNull
  public final ToggleBarLayoutItemPreview layoutItemIcon;

  /**
   * Not found by id. bind always sets it to the root view itself.
   */
  @NonNull
  public final LinearLayout llLayoutItem;

  @NonNull
  public final TextView tvLayoutPreviewItem;

  private ItemPrviewTogglebarDialogLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivLayoutItemIcon, @NonNull ToggleBarLayoutItemPreview layoutItemIcon,
      @NonNull LinearLayout llLayoutItem, @NonNull TextView tvLayoutPreviewItem) {
    this.rootView = rootView;
    this.ivLayoutItemIcon = ivLayoutItemIcon;
    this.layoutItemIcon = layoutItemIcon;
    this.llLayoutItem = llLayoutItem;
    this.tvLayoutPreviewItem = tvLayoutPreviewItem;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPrviewTogglebarDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the inflated entry detached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPrviewTogglebarDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the entry root is returned rather than the parent. An attach
    // requested through attachToParent is done by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_prview_togglebar_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPrviewTogglebarDialogLayoutBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Lookup order is iv_layout_item_icon, layout_item_icon, tv_layout_preview_item. The first
    // null breaks out with id naming that view.
    missingId: {
      id = R.id.iv_layout_item_icon;
      ImageView ivLayoutItemIcon = (ImageView) ViewLookup.findChildViewById(id, rootView);
      if (ivLayoutItemIcon == null) {
        break missingId;
      }

      id = R.id.layout_item_icon;
      ToggleBarLayoutItemPreview layoutItemIcon =
          (ToggleBarLayoutItemPreview) ViewLookup.findChildViewById(id, rootView);
      if (layoutItemIcon == null) {
        break missingId;
      }

      // This step cannot fail, because it reuses the root. id still holds layout_item_icon here,
      // but it is reassigned before the next lookup.
      LinearLayout llLayoutItem = (LinearLayout) rootView;

      id = R.id.tv_layout_preview_item;
      TextView tvLayoutPreviewItem = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (tvLayoutPreviewItem == null) {
        break missingId;
      }

      // The root is passed twice: once as rootView and once as llLayoutItem.
      return new ItemPrviewTogglebarDialogLayoutBinding((LinearLayout) rootView, ivLayoutItemIcon,
          layoutItemIcon, llLayoutItem, tvLayoutPreviewItem);
    }
    // Only reached after a break, so id is always one of the three looked-up ids.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
