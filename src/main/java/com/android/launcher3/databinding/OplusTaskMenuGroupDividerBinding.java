/*
 * Binds the oplus_task_menu_group_divider layout, a LinearLayout root with one required ImageView
 * child, menuDivider. inflate creates the tree and calls bind, which looks the child up once and
 * throws, naming its resource, if it is absent.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher3.R;

import viewutil.ViewLookup;

public final class OplusTaskMenuGroupDividerBinding {
  private final LinearLayout rootView;

  public final ImageView menuDivider;

  private OplusTaskMenuGroupDividerBinding(LinearLayout rootView,
      ImageView menuDivider) {
    this.rootView = rootView;
    this.menuDivider = menuDivider;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static OplusTaskMenuGroupDividerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusTaskMenuGroupDividerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root matching layout params.
    // Attachment happens only through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.oplus_task_menu_group_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusTaskMenuGroupDividerBinding bind(View rootView) {
    // On a missing child, break out with its id and report it.
    int id;
    missingId: {
      id = R.id.menu_divider;
      ImageView menuDivider = (ImageView) ViewLookup.findChildView(id, rootView);
      if (menuDivider == null) {
        break missingId;
      }

      // Reached only when the divider was found. The root must be a LinearLayout or the cast
      // throws.
      return new OplusTaskMenuGroupDividerBinding((LinearLayout) rootView, menuDivider);
    }
    // id can only be R.id.menu_divider here, shown in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
