/*
 * Wraps the hot_seat_app_icon layout, whose root is itself the icon text view, so there are no
 * child views to find. The inflate overloads inflate the layout and call bind. bind only checks
 * for null and casts the root.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;

public final class HotSeatAppIconBinding {
  @NonNull
  private final OplusBubbleTextView rootView;

  private HotSeatAppIconBinding(@NonNull OplusBubbleTextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public OplusBubbleTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static HotSeatAppIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HotSeatAppIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.hot_seat_app_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HotSeatAppIconBinding bind(@NonNull View rootView) {
    // Unlike the holders with children, no id lookup happens here, so a null root gets its own
    // explicit check. A root of the wrong class fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new HotSeatAppIconBinding((OplusBubbleTextView) rootView);
  }
}
