/*
 * Wraps the default_card_view layout, whose root is a DefaultCardView. Inflation reads the layout,
 * attaches it to the parent only when requested, and passes the root to bind, which rejects null
 * and exposes the root both through getRootView and the defaultCard field.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.card.DefaultCardView;

public final class DefaultCardViewBinding {
  @NonNull
  private final DefaultCardView rootView;

  @NonNull
  public final DefaultCardView defaultCard;

  private DefaultCardViewBinding(@NonNull DefaultCardView rootView,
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
  public static DefaultCardViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent: the card is returned unattached and without layout
    // parameters from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DefaultCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only provides layout parameters here; passing false keeps the
    // returned View equal to the card root that bind casts.
    View root = inflater.inflate(R.layout.default_card_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DefaultCardViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // defaultCard is the root object itself; a root of another class fails here with
    // ClassCastException.
    DefaultCardView defaultCard = (DefaultCardView) rootView;

    return new DefaultCardViewBinding((DefaultCardView) rootView, defaultCard);
  }
}
