/*
 * Gives typed access to the root LinearLayout and its single tv_manage text view from the
 * oplus_lock_setting_popup layout. The inflate overloads inflate the layout and hand the root to
 * bind, which fails fast if tv_manage is absent.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class OplusLockSettingPopupBinding {
  private final LinearLayout rootView;

  public final TextView tvManage;

  private OplusLockSettingPopupBinding(LinearLayout rootView,
      TextView tvManage) {
    this.rootView = rootView;
    this.tvManage = tvManage;
  }

  public View getRoot() {
    return getRootView();
  }

  public LinearLayout getRootView() {
    return rootView;
  }

  public static OplusLockSettingPopupBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusLockSettingPopupBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only lends layout params; with attachToParent true the parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.oplus_lock_setting_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusLockSettingPopupBinding bind(View rootView) {
    int id;
    // With only one lookup, a break can only mean tv_manage is missing, so the message always
    // names that id.
    missingId: {
      id = R.id.tv_manage;
      TextView tvManage = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (tvManage == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a LinearLayout.
      return new OplusLockSettingPopupBinding((LinearLayout) rootView, tvManage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
