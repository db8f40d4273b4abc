/*
 * Gives typed access to the predictions_apps_divider layout: a RelativeLayout root, a divider
 * image and a SuitableTextSizeTextView title. inflate creates it detached, adds it to a parent
 * when asked and calls bind. bind casts the root, then looks up the divider and title by id,
 * throwing NullPointerException that names the first one missing.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.launcher.views.SuitableTextSizeTextView;
import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class PredictionsAppsDividerBinding {
  private final RelativeLayout rootView;

  /**
   * Same object as the root; bind sets both from rootView, so header is not a separate child
   * lookup.
   */
  public final RelativeLayout header;

  public final ImageView headerDivider;

  public final SuitableTextSizeTextView headerTitle;

  private PredictionsAppsDividerBinding(RelativeLayout rootView,
      RelativeLayout header, ImageView headerDivider,
      SuitableTextSizeTextView headerTitle) {
    this.rootView = rootView;
    this.header = header;
    this.headerDivider = headerDivider;
    this.headerTitle = headerTitle;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static PredictionsAppsDividerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PredictionsAppsDividerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.predictions_apps_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PredictionsAppsDividerBinding bind(View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a RelativeLayout fails with
      // ClassCastException even when children are missing.
      RelativeLayout header = (RelativeLayout) rootView;

      id = R.id.header_divider;
      ImageView headerDivider = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (headerDivider == null) {
        break missingId;
      }

      // Reached only once header_divider is found; if both children are absent, the error names
      // header_divider.
      id = R.id.header_title;
      SuitableTextSizeTextView headerTitle = (SuitableTextSizeTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (headerTitle == null) {
        break missingId;
      }

      return new PredictionsAppsDividerBinding((RelativeLayout) rootView, header, headerDivider,
          headerTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
