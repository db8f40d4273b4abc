/*
 * Wraps the coui_popup_list_window_layout view, whose root is a RoundFrameLayout holding a
 * MoreFunctionCOUITouchListView. bind looks up the list view by id and throws a
 * NullPointerException naming that id when it is absent; otherwise it reuses the root as the
 * wrapper. The inflate overloads only read the layout, optionally attach it, and delegate to bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.popup.MoreFunctionCOUITouchListView;
import com.garberex.appcompat.poplist.RoundFrameLayout;

import bindings.ViewFinder;

public final class CouiPopupListWindowLayoutBinding {
  @NonNull
  private final RoundFrameLayout rootView;

  @NonNull
  public final MoreFunctionCOUITouchListView couiPopupListView;

  @NonNull
  public final RoundFrameLayout couiPopupWrapper;

  private CouiPopupListWindowLayoutBinding(@NonNull RoundFrameLayout rootView,
      @NonNull MoreFunctionCOUITouchListView couiPopupListView,
      @NonNull RoundFrameLayout couiPopupWrapper) {
    this.rootView = rootView;
    this.couiPopupListView = couiPopupListView;
    this.couiPopupWrapper = couiPopupWrapper;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public RoundFrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static CouiPopupListWindowLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached view without parent layout parameters; use the three-argument form to
    // size it against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CouiPopupListWindowLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded here, so inflate returns the RoundFrameLayout root itself,
    // which bind requires; attaching happens on the next lines.
    View root = inflater.inflate(R.layout.coui_popup_list_window_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CouiPopupListWindowLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Only one id is checked, so when this block is exited id can hold nothing but
    // R.id.coui_popup_list_view.
    missingId: {
      id = R.id.coui_popup_list_view;
      MoreFunctionCOUITouchListView couiPopupListView =
          (MoreFunctionCOUITouchListView) ViewFinder.findChildViewById(id, rootView);
      if (couiPopupListView == null) {
        break missingId;
      }

      // The wrapper is not looked up: it is the root, so couiPopupWrapper, rootView and
      // getRootView all refer to one RoundFrameLayout.
      RoundFrameLayout couiPopupWrapper = (RoundFrameLayout) rootView;

      return new CouiPopupListWindowLayoutBinding((RoundFrameLayout) rootView, couiPopupListView,
          couiPopupWrapper);
    }
    // The resource name of the missing list view becomes part of the exception message, so the
    // failure points at the layout child rather than at a raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
