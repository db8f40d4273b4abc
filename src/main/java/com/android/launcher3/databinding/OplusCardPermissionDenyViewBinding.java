/*
 * Binds a LinearLayout-rooted card layout with three required children: an image and two text
 * views. bind looks up the children by id in a fixed order and throws NullPointerException naming
 * the first one not found. When all are present, it reuses the root itself as noPermissionCard, so
 * that field and getRoot refer to one view.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

import views.ViewFinder;

public final class OplusCardPermissionDenyViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView cardPermissionImage;

  @NonNull
  public final TextView cardPermissionSetting;

  @NonNull
  public final TextView cardPermissionTip;

  /**
   * Same LinearLayout as rootView, set from the root in bind rather than found by id.
   */
  @NonNull
  public final LinearLayout noPermissionCard;

  private OplusCardPermissionDenyViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView cardPermissionImage, @NonNull TextView cardPermissionSetting,
      @NonNull TextView cardPermissionTip, @NonNull LinearLayout noPermissionCard) {
    this.rootView = rootView;
    this.cardPermissionImage = cardPermissionImage;
    this.cardPermissionSetting = cardPermissionSetting;
    this.cardPermissionTip = cardPermissionTip;
    this.noPermissionCard = noPermissionCard;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OplusCardPermissionDenyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OplusCardPermissionDenyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params; with attachToRoot false, the inflated root comes
    // back and is passed to bind.
    View root = inflater.inflate(R.layout.oplus_card_permission_deny_view, parent, false);
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusCardPermissionDenyViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run image, then setting, then tip. If the image is found but the setting text is
    // missing, id holds R.id.card_permission_setting when the block exits, and the tip is never
    // searched.
    missingId: {
      id = R.id.card_permission_image;
      ImageView cardPermissionImage = (ImageView) ViewFinder.findChildViewById(id, rootView);
      if (cardPermissionImage == null) {
        break missingId;
      }

      id = R.id.card_permission_setting;
      TextView cardPermissionSetting = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (cardPermissionSetting == null) {
        break missingId;
      }

      id = R.id.card_permission_tip;
      TextView cardPermissionTip = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (cardPermissionTip == null) {
        break missingId;
      }

      // Cast rather than looked up; throws ClassCastException if the root is not a LinearLayout.
      LinearLayout noPermissionCard = (LinearLayout) rootView;

      return new OplusCardPermissionDenyViewBinding((LinearLayout) rootView, cardPermissionImage,
          cardPermissionSetting, cardPermissionTip, noPermissionCard);
    }
    // The package:type/entry resource name makes the message identify which child was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
