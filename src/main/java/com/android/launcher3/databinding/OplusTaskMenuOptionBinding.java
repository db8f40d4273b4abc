/*
 * Binds the oplus_task_menu_option layout: a RoundFrameLayout root around one
 * COUIForegroundListView. inflate creates the tree and calls bind, which finds the list by id and
 * throws with its resource name if it is absent.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.garberex.appcompat.list.COUIForegroundListView;
import com.garberex.appcompat.poplist.RoundFrameLayout;

import viewutil.ViewLookup;

public final class OplusTaskMenuOptionBinding {
  private final RoundFrameLayout rootView;

  public final COUIForegroundListView couiPopupListView;

  private OplusTaskMenuOptionBinding(RoundFrameLayout rootView,
      COUIForegroundListView couiPopupListView) {
    this.rootView = rootView;
    this.couiPopupListView = couiPopupListView;
  }

  public RoundFrameLayout getRoot() {
    return rootView;
  }

  public static OplusTaskMenuOptionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusTaskMenuOptionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching applies its layout params to the root. Only
    // addView attaches the root, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.oplus_task_menu_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusTaskMenuOptionBinding bind(View rootView) {
    // On a missing child, break out with its id and report it.
    int id;
    missingId: {
      id = R.id.coui_popup_list_view;
      COUIForegroundListView couiPopupListView = (COUIForegroundListView) ViewLookup.findChildView(id, rootView);
      if (couiPopupListView == null) {
        break missingId;
      }

      // Both casts must hold: the found child as a COUIForegroundListView above, and the root as a
      // RoundFrameLayout here.
      return new OplusTaskMenuOptionBinding((RoundFrameLayout) rootView, couiPopupListView);
    }
    // getResourceName gives the id in package:type/entry form for the message, and it throws if
    // the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
