/*
 * Wraps the super_power_select_app_empty_search layout: a root LinearLayout with a single required
 * EffectiveAnimationView child. The inflate overloads inflate the tree unattached, add it to
 * parent when asked, and call bind. bind either returns the holder or throws, naming the img id.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.oplus.anim.EffectiveAnimationView;

import y2.ChildViewLookup;

public final class SuperPowerSelectAppEmptySearchBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EffectiveAnimationView img;

  private SuperPowerSelectAppEmptySearchBinding(@NonNull LinearLayout rootView,
      @NonNull EffectiveAnimationView img) {
    this.rootView = rootView;
    this.img = img;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperPowerSelectAppEmptySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperPowerSelectAppEmptySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.super_power_select_app_empty_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperPowerSelectAppEmptySearchBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, the break path can only report img, because id is set just before the
    // lookup.
    missingId: {
      id = R.id.img;
      EffectiveAnimationView img = (EffectiveAnimationView) ChildViewLookup.findChildViewById(id, rootView);
      if (img == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws.
      return new SuperPowerSelectAppEmptySearchBinding((LinearLayout) rootView, img);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
