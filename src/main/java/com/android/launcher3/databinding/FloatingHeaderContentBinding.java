/*
 * Binds the floating_header_content layout, which is inflated directly into a required parent
 * container that then serves as the binding's root. bind looks up the apps divider and then the
 * prediction row under that root. If either is absent, it throws and names the first missing id.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.appprediction.AppsDividerView;
import com.android.launcher3.appprediction.PredictionRowView;

import viewbinding.ViewBindings;

public final class FloatingHeaderContentBinding {
  private final View rootView;

  public final AppsDividerView appsDividerView;

  public final PredictionRowView predictionRow;

  private FloatingHeaderContentBinding(View rootView,
      AppsDividerView appsDividerView, PredictionRowView predictionRow) {
    this.rootView = rootView;
    this.appsDividerView = appsDividerView;
    this.predictionRow = predictionRow;
  }

  public View getRoot() {
    return rootView;
  }

  public static FloatingHeaderContentBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This call attaches the layout's views to parent, so bind receives parent rather than the
    // inflate result, and getRoot later returns the caller's own container.
    inflater.inflate(R.layout.floating_header_content, parent);
    return bind(parent);
  }

  public static FloatingHeaderContentBinding bind(View rootView) {
    // Leaves the block with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.apps_divider_view;
      AppsDividerView appsDividerView =
          (AppsDividerView) ViewBindings.findChildViewById(id, rootView);
      if (appsDividerView == null) {
        break missingId;
      }

      // Only reached when the divider exists, so if both children are missing the message names
      // apps_divider_view.
      id = R.id.prediction_row;
      PredictionRowView predictionRow =
          (PredictionRowView) ViewBindings.findChildViewById(id, rootView);
      if (predictionRow == null) {
        break missingId;
      }

      return new FloatingHeaderContentBinding(rootView, appsDividerView, predictionRow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
