/*
 * Binds the floating_header_content_aer layout, whose views are inflated straight into a
 * caller-supplied container, to seven required children: dividers, header dividers and titles for
 * the all-apps and prediction sections, plus the prediction row. inflate attaches the layout's
 * views to parent and then binds parent itself, so parent becomes the root. bind walks the seven
 * ids in a fixed order and stops at the first one not found, reporting it by resource name.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher.views.AerAppsDividerView;
import com.android.launcher.views.AerPredictionDividerView;
import com.android.launcher3.R;
import com.android.launcher3.appprediction.PredictionRowView;

import viewbinding.ViewBindings;

public final class FloatingHeaderContentAerBinding {
  /**
   * Plain View, because when created through inflate this is the caller's parent container.
   */
  private final View rootView;

  public final AerAppsDividerView aerAllAppsDivider;

  public final ImageView aerAllAppsHeaderDivider;

  public final TextView aerAllAppsHeaderTitle;

  public final AerPredictionDividerView aerPredictionAppsDivider;

  public final ImageView aerPredictionAppsHeaderDivider;

  public final TextView aerPredictionAppsHeaderTitle;

  public final PredictionRowView predictionRow;

  private FloatingHeaderContentAerBinding(View rootView,
      AerAppsDividerView aerAllAppsDivider,
      ImageView aerAllAppsHeaderDivider, TextView aerAllAppsHeaderTitle,
      AerPredictionDividerView aerPredictionAppsDivider,
      ImageView aerPredictionAppsHeaderDivider,
      TextView aerPredictionAppsHeaderTitle,
      PredictionRowView predictionRow) {
    this.rootView = rootView;
    this.aerAllAppsDivider = aerAllAppsDivider;
    this.aerAllAppsHeaderDivider = aerAllAppsHeaderDivider;
    this.aerAllAppsHeaderTitle = aerAllAppsHeaderTitle;
    this.aerPredictionAppsDivider = aerPredictionAppsDivider;
    this.aerPredictionAppsHeaderDivider = aerPredictionAppsHeaderDivider;
    this.aerPredictionAppsHeaderTitle = aerPredictionAppsHeaderTitle;
    this.predictionRow = predictionRow;
  }

  public View getRoot() {
    return rootView;
  }

  public static FloatingHeaderContentAerBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    // parent is required because the layout is inflated into it and it becomes the binding's root.
    // A null parent is rejected with the message parent before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent. Its result is ignored
    // because bind searches under parent rather than under a returned root.
    inflater.inflate(R.layout.floating_header_content_aer, parent);
    return bind(parent);
  }

  public static FloatingHeaderContentAerBinding bind(View rootView) {
    // Leaves the block with the id of the first required child view that is missing.
    int id;
    missingId: {
      // Lookups run in declaration order, reassigning id each time. When several children are
      // missing, only the first one checked appears in the exception; for example,
      // aer_all_apps_divider is reported ahead of prediction_row.
      id = R.id.aer_all_apps_divider;
      AerAppsDividerView aerAllAppsDivider =
          (AerAppsDividerView) ViewBindings.findChildViewById(id, rootView);
      if (aerAllAppsDivider == null) {
        break missingId;
      }

      id = R.id.aer_all_apps_header_divider;
      ImageView aerAllAppsHeaderDivider = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (aerAllAppsHeaderDivider == null) {
        break missingId;
      }

      id = R.id.aer_all_apps_header_title;
      TextView aerAllAppsHeaderTitle = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (aerAllAppsHeaderTitle == null) {
        break missingId;
      }

      id = R.id.aer_prediction_apps_divider;
      AerPredictionDividerView aerPredictionAppsDivider =
          (AerPredictionDividerView) ViewBindings.findChildViewById(id, rootView);
      if (aerPredictionAppsDivider == null) {
        break missingId;
      }

      id = R.id.aer_prediction_apps_header_divider;
      ImageView aerPredictionAppsHeaderDivider =
          (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (aerPredictionAppsHeaderDivider == null) {
        break missingId;
      }

      id = R.id.aer_prediction_apps_header_title;
      TextView aerPredictionAppsHeaderTitle =
          (TextView) ViewBindings.findChildViewById(id, rootView);
      if (aerPredictionAppsHeaderTitle == null) {
        break missingId;
      }

      id = R.id.prediction_row;
      PredictionRowView predictionRow =
          (PredictionRowView) ViewBindings.findChildViewById(id, rootView);
      if (predictionRow == null) {
        break missingId;
      }

      // rootView is stored uncast, so any View that contains all seven ids can be bound, not only
      // a parent filled by inflate.
      return new FloatingHeaderContentAerBinding(rootView, aerAllAppsDivider,
          aerAllAppsHeaderDivider, aerAllAppsHeaderTitle, aerPredictionAppsDivider,
          aerPredictionAppsHeaderDivider, aerPredictionAppsHeaderTitle, predictionRow);
    }
    // getResourceName turns the numeric id into its package:type/name form so the message names
    // the missing view. For example, a container lacking only prediction_row fails with a message
    // ending in prediction_row.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
