/*
 * Wraps unlock_title_preference_category_layout, a ConstraintLayout root with one required
 * ImageView, unlock_title_tip_icon. inflate builds the tree and passes it to bind, which finds the
 * icon by id and returns the holder or throws if it is absent.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class UnlockTitlePreferenceCategoryLayoutBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView unlockTitleTipIcon;

  private UnlockTitlePreferenceCategoryLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView unlockTitleTipIcon) {
    this.rootView = rootView;
    this.unlockTitleTipIcon = unlockTitleTipIcon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnlockTitlePreferenceCategoryLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent: the root stays detached and its layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnlockTitlePreferenceCategoryLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.unlock_title_preference_category_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnlockTitlePreferenceCategoryLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block has one lookup, so a break always means unlock_title_tip_icon is missing
    // and the message carries its resource name.
    missingId: {
      id = R.id.unlock_title_tip_icon;
      ImageView unlockTitleTipIcon = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (unlockTitleTipIcon == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, only after the icon
      // lookup passed.
      return new UnlockTitlePreferenceCategoryLayoutBinding((ConstraintLayout) rootView,
          unlockTitleTipIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
