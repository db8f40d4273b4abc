/*
 * Wraps the clear-all panel layout and holds typed references to its root and four child views.
 * Callers get an instance either from inflate, which inflates the layout and hands the result to
 * bind, or by calling bind directly on a view they already hold. bind looks up each required child
 * in a fixed order and stops at the first one that is absent, then throws with that view's
 * resource name. Every field is final and set once in the private constructor, so a returned
 * binding never holds a null reference.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher.views.PressFeedbackButton;
import com.android.launcher3.R;
import com.oplus.quickstep.views.OplusCleanStorageView;
import com.oplus.quickstep.views.OplusClearAllPanelView;

import bindingutil.ViewLookup;

public final class OplusClearAllPanelBinding {
  @NonNull
  private final OplusClearAllPanelView rootView;

  @NonNull
  public final PressFeedbackButton btnClear;

  @NonNull
  public final OplusCleanStorageView cleanStorageButton;

  /**
   * Holds the same object as rootView, because bind casts the root itself instead of looking up a
   * child for it.
   */
  @NonNull
  public final OplusClearAllPanelView clearAllPanel;

  @NonNull
  public final RelativeLayout clearAndCleanPanel;

  @NonNull
  public final TextView tvMemoryInfo;

  private OplusClearAllPanelBinding(@NonNull OplusClearAllPanelView rootView,
      @NonNull PressFeedbackButton btnClear, @NonNull OplusCleanStorageView cleanStorageButton,
      @NonNull OplusClearAllPanelView clearAllPanel,
      @NonNull RelativeLayout clearAndCleanPanel, @NonNull TextView tvMemoryInfo) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.cleanStorageButton = cleanStorageButton;
    this.clearAllPanel = clearAllPanel;
    this.clearAndCleanPanel = clearAndCleanPanel;
    this.tvMemoryInfo = tvMemoryInfo;
  }

  /**
   * Returns the same object as getRootView, typed as a plain View for callers that do not need the
   * panel type.
   */
  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public OplusClearAllPanelView getRootView() {
    return rootView;
  }

  @NonNull
  public static OplusClearAllPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is then called on it.
   */
  @NonNull
  public static OplusClearAllPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so a non-null parent only supplies layout params
    // and the attaching happens in the addView call below.
    View root = inflater.inflate(R.layout.oplus_clear_all_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusClearAllPanelBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labeled block skips the return and lands on the throw, with id still
    // holding the lookup that failed: if btn_clear is found but clean_storage_button is not, id is
    // R.id.clean_storage_button when control reaches the throw.
    missingId: {
      id = R.id.btn_clear;
      PressFeedbackButton btnClear = (PressFeedbackButton) ViewLookup.findChildViewById(id, rootView);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.clean_storage_button;
      OplusCleanStorageView cleanStorageButton =
          (OplusCleanStorageView) ViewLookup.findChildViewById(id, rootView);
      if (cleanStorageButton == null) {
        break missingId;
      }

      // This is a cast and not a lookup, so it has no null check, but a root of another type fails
      // here with ClassCastException.
      OplusClearAllPanelView clearAllPanel = (OplusClearAllPanelView) rootView;

      id = R.id.clear_and_clean_panel;
      RelativeLayout clearAndCleanPanel = (RelativeLayout) ViewLookup.findChildViewById(id, rootView);
      if (clearAndCleanPanel == null) {
        break missingId;
      }

      id = R.id.tv_memory_info;
      TextView tvMemoryInfo = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (tvMemoryInfo == null) {
        break missingId;
      }

      return new OplusClearAllPanelBinding((OplusClearAllPanelView) rootView, btnClear,
          cleanStorageButton, clearAllPanel, clearAndCleanPanel, tvMemoryInfo);
    }
    // getResourceName gives the full package:type/entry form, so the message ends with something
    // like package:id/clean_storage_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
