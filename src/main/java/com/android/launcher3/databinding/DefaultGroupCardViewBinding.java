/*
 * Wraps the default_group_card_view layout, whose root is also a DefaultCardView, so this binding
 * has the same shape as the one for default_card_view but reads a different layout. The inflate
 * overloads delegate to bind, which null-checks the root, casts it and exposes it through both
 * getRootView and defaultCard.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.card.DefaultCardView;

public final class DefaultGroupCardViewBinding {
  @NonNull
  private final DefaultCardView rootView;

  @NonNull
  public final DefaultCardView defaultCard;

  private DefaultGroupCardViewBinding(@NonNull DefaultCardView rootView,
      @NonNull DefaultCardView defaultCard) {
    this.rootView = rootView;
    this.defaultCard = defaultCard;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public DefaultCardView getRootView() {
    return rootView;
  }

  @NonNull
  public static DefaultGroupCardViewBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is not attached to anything and carries no container layout parameters until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DefaultGroupCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately so the inflated DefaultCardView, not the parent, is what
    // reaches bind; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.default_group_card_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DefaultGroupCardViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Only the root's class is checked, by this cast; the binding relies on no child ids in
    // default_group_card_view.
    DefaultCardView defaultCard = (DefaultCardView) rootView;

    return new DefaultGroupCardViewBinding((DefaultCardView) rootView, defaultCard);
  }
}
