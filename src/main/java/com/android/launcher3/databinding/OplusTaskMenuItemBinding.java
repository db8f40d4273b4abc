/*
 * Binds the oplus_task_menu_item layout: a LinearLayout root with an icon, a title, a divider
 * image and a nested LinearLayout, subContainer. inflate builds the row and calls bind. bind
 * fetches the four children in order and throws a NullPointerException carrying the resource name
 * of the first one missing. The public fields then hold the found views for direct access.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;

import viewutil.ViewLookup;

public final class OplusTaskMenuItemBinding {
  private final LinearLayout rootView;

  public final ImageView divider;

  public final ImageView popupListWindowItemIcon;

  public final TextView popupListWindowItemTitle;

  public final LinearLayout subContainer;

  private OplusTaskMenuItemBinding(LinearLayout rootView, ImageView divider,
      ImageView popupListWindowItemIcon, TextView popupListWindowItemTitle,
      LinearLayout subContainer) {
    this.rootView = rootView;
    this.divider = divider;
    this.popupListWindowItemIcon = popupListWindowItemIcon;
    this.popupListWindowItemTitle = popupListWindowItemTitle;
    this.subContainer = subContainer;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static OplusTaskMenuItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusTaskMenuItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params without the root being attached. Attachment is done only by
    // addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.oplus_task_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusTaskMenuItemBinding bind(View rootView) {
    // On the first missing child, break out with its id and report it.
    int id;
    missingId: {
      // The divider is checked first, so a layout that lacks both the divider and the title
      // reports only the divider.
      id = R.id.divider;
      ImageView divider = (ImageView) ViewLookup.findChildView(id, rootView);
      if (divider == null) {
        break missingId;
      }

      id = R.id.popup_list_window_item_icon;
      ImageView popupListWindowItemIcon = (ImageView) ViewLookup.findChildView(id, rootView);
      if (popupListWindowItemIcon == null) {
        break missingId;
      }

      id = R.id.popup_list_window_item_title;
      TextView popupListWindowItemTitle = (TextView) ViewLookup.findChildView(id, rootView);
      if (popupListWindowItemTitle == null) {
        break missingId;
      }

      id = R.id.sub_container;
      // subContainer must be a LinearLayout. A view of another class under this id throws
      // ClassCastException at the cast rather than producing the missing-view message.
      LinearLayout subContainer = (LinearLayout) ViewLookup.findChildView(id, rootView);
      if (subContainer == null) {
        break missingId;
      }

      return new OplusTaskMenuItemBinding((LinearLayout) rootView, divider, popupListWindowItemIcon,
          popupListWindowItemTitle, subContainer);
    }
    // id is the one whose lookup returned null, converted to its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
