/*
 * Binds the no-permission card layout by taking a RelativeLayout root and looking up its icon,
 * main panel, title, subtitle and button children by ID. inflate builds the view and passes it to
 * bind, which checks the children in a fixed order. It then either builds the binding from all of
 * them or throws an exception naming the first ID it could not find. The root view also serves as
 * cardBackupView, so that field and getRoot() return the same object.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.launcher3.R;
import com.garberex.appcompat.button.COUIButton;

public final class OplusCardNoPermissionViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout cardBackupView;

  @NonNull
  public final ImageView cardIcons;

  @NonNull
  public final RelativeLayout cardMainPanel;

  @NonNull
  public final TextView cardMainTitle;

  @NonNull
  public final TextView cardSubTitle;

  @NonNull
  public final COUIButton cardXiaobuAdviceBtn;

  @NonNull
  public static OplusCardNoPermissionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OplusCardNoPermissionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, inflation is detached and attachment is explicit, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.oplus_card_no_permission_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  private OplusCardNoPermissionViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout cardBackupView, @NonNull ImageView cardIcons,
      @NonNull RelativeLayout cardMainPanel, @NonNull TextView cardMainTitle,
      @NonNull TextView cardSubTitle, @NonNull COUIButton cardXiaobuAdviceBtn) {
    this.rootView = rootView;
    this.cardBackupView = cardBackupView;
    this.cardIcons = cardIcons;
    this.cardMainPanel = cardMainPanel;
    this.cardMainTitle = cardMainTitle;
    this.cardSubTitle = cardSubTitle;
    this.cardXiaobuAdviceBtn = cardXiaobuAdviceBtn;
  }

  @NonNull
  public static OplusCardNoPermissionViewBinding bind(@NonNull View rootView) {
    // The backup view is the root cast directly, so a root that is not a RelativeLayout throws
    // ClassCastException before any child lookup runs.
    RelativeLayout cardBackupView = (RelativeLayout) rootView;

    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup returned null.
    int id;
    // Each failed lookup breaks out here and skips the return; for example, if card_main_title is
    // absent, id stays R.id.card_main_title and the exception below reports that name.
    missingId: {
      id = R.id.card_icons;
      ImageView cardIcons = ViewBindings.findChildViewById(rootView, id);
      if (cardIcons == null) {
        break missingId;
      }

      id = R.id.card_main_panel;
      RelativeLayout cardMainPanel = ViewBindings.findChildViewById(rootView, id);
      if (cardMainPanel == null) {
        break missingId;
      }

      id = R.id.card_main_title;
      TextView cardMainTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardMainTitle == null) {
        break missingId;
      }

      id = R.id.card_sub_title;
      TextView cardSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardSubTitle == null) {
        break missingId;
      }

      id = R.id.card_xiaobu_advice_btn;
      COUIButton cardXiaobuAdviceBtn = ViewBindings.findChildViewById(rootView, id);
      if (cardXiaobuAdviceBtn == null) {
        break missingId;
      }

      return new OplusCardNoPermissionViewBinding((RelativeLayout) rootView, cardBackupView,
          cardIcons, cardMainPanel, cardMainTitle, cardSubTitle, cardXiaobuAdviceBtn);
    }
    // Converts the numeric ID into its resource name so the message shows a readable identifier
    // rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
