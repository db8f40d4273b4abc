/*
 * Binds a layout whose root is a LauncherCardView and which has no child lookups. bind null-checks
 * the root, casts it, and stores the same object twice: as the private root and as the public
 * cardRoot field.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.card.LauncherCardView;

public final class OplusCardItemViewBinding {
  @NonNull
  private final LauncherCardView rootView;

  /**
   * Same object as rootView, not a separate child; it lets callers reach the card through a field
   * as well as through getRoot.
   */
  @NonNull
  public final LauncherCardView cardRoot;

  private OplusCardItemViewBinding(@NonNull LauncherCardView rootView,
      @NonNull LauncherCardView cardRoot) {
    this.rootView = rootView;
    this.cardRoot = cardRoot;
  }

  @NonNull
  public LauncherCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static OplusCardItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OplusCardItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.oplus_card_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusCardItemViewBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LauncherCardView.
    LauncherCardView cardRoot = (LauncherCardView) rootView;

    return new OplusCardItemViewBinding((LauncherCardView) rootView, cardRoot);
  }
}
