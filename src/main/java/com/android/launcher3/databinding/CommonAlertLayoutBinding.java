/*
 * Wraps the common_alert_layout view, whose root is an AllAppsBatchTipView with a bottom view and
 * a LinearLayout content area inside it. Inflation ends in bind, which finds the two children by
 * id one after the other and reports the first missing one by resource name. The root is cast only
 * once both children exist.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher.views.AllAppsBatchTipView;
import com.android.launcher3.R;

import bindings.ViewFinder;

public final class CommonAlertLayoutBinding {
  @NonNull
  private final AllAppsBatchTipView rootView;

  @NonNull
  public final View bottomView;

  @NonNull
  public final LinearLayout contentArea;

  private CommonAlertLayoutBinding(@NonNull AllAppsBatchTipView rootView,
      @NonNull View bottomView, @NonNull LinearLayout contentArea) {
    this.rootView = rootView;
    this.bottomView = bottomView;
    this.contentArea = contentArea;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public AllAppsBatchTipView getRootView() {
    return rootView;
  }

  @NonNull
  public static CommonAlertLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonAlertLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.common_alert_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonAlertLayoutBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the error path after it can still read the id that
    // failed.
    int id;
    missingId: {
      id = R.id.bottom_view;
      // bottom_view is kept as a plain View, so its concrete type in the layout may change without
      // breaking this lookup.
      View bottomView = ViewFinder.findChildViewById(id, rootView);
      if (bottomView == null) {
        // Leaving the block here skips the content_area lookup; if both children are absent, only
        // bottom_view is reported.
        break missingId;
      }

      id = R.id.content_area;
      LinearLayout contentArea = (LinearLayout) ViewFinder.findChildViewById(id, rootView);
      if (contentArea == null) {
        break missingId;
      }

      // Unlike the lookups, this cast is unguarded: a root that is not an AllAppsBatchTipView
      // throws ClassCastException even though both children were found.
      return new CommonAlertLayoutBinding((AllAppsBatchTipView) rootView, bottomView, contentArea);
    }
    // Resolves the failing id, e.g. R.id.content_area, to its resource name so the exception text
    // identifies the layout child by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
