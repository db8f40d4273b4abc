/*
 * Wraps an oplus_popup_container layout whose root is an OplusPopupContainerWithArrow. No child
 * lookup happens: bind null-checks and casts the root, then exposes it under two names.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;

public final class OplusPopupContainerBinding {
  private final OplusPopupContainerWithArrow rootView;

  /**
   * Always the same object as rootView, since bind passes the root for both.
   */
  public final OplusPopupContainerWithArrow deepShortcutsContainer;

  private OplusPopupContainerBinding(OplusPopupContainerWithArrow rootView,
      OplusPopupContainerWithArrow deepShortcutsContainer) {
    this.rootView = rootView;
    this.deepShortcutsContainer = deepShortcutsContainer;
  }

  public View getRoot() {
    return getRootView();
  }

  public OplusPopupContainerWithArrow getRootView() {
    return rootView;
  }

  public static OplusPopupContainerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusPopupContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only gives layout params; attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.oplus_popup_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusPopupContainerBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException for any other root type.
    OplusPopupContainerWithArrow deepShortcutsContainer = (OplusPopupContainerWithArrow) rootView;

    return new OplusPopupContainerBinding((OplusPopupContainerWithArrow) rootView,
        deepShortcutsContainer);
  }
}
