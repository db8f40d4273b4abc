/*
 * Wraps the super_power_save_open_anim_layout view tree: a root LinearLayout containing an
 * available-time text, an EffectiveAnimationView icon and a title text. The inflate overloads
 * create the tree unattached, attach it to parent only on request, and pass the root to bind. bind
 * resolves the three children in order and either builds the holder or throws, naming the first
 * missing id.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.oplus.anim.EffectiveAnimationView;

import y2.ChildViewLookup;

public final class SuperPowerSaveOpenAnimLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView availableTime;

  @NonNull
  public final EffectiveAnimationView eavIcon;

  @NonNull
  public final TextView tvTitle;

  private SuperPowerSaveOpenAnimLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView availableTime, @NonNull EffectiveAnimationView eavIcon,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.availableTime = availableTime;
    this.eavIcon = eavIcon;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperPowerSaveOpenAnimLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperPowerSaveOpenAnimLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root for bind, while
    // a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.super_power_save_open_anim_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuperPowerSaveOpenAnimLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The order is available_time, eav_icon, tv_title. A null lookup breaks out with id unchanged;
    // if eav_icon is absent, the thrown message names eav_icon.
    missingId: {
      id = R.id.available_time;
      TextView availableTime = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (availableTime == null) {
        break missingId;
      }

      id = R.id.eav_icon;
      // The cast requires that view to be an EffectiveAnimationView; a view of another type throws
      // ClassCastException rather than the missing-id error.
      EffectiveAnimationView eavIcon = (EffectiveAnimationView) ChildViewLookup.findChildViewById(id, rootView);
      if (eavIcon == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (tvTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new SuperPowerSaveOpenAnimLayoutBinding((LinearLayout) rootView, availableTime,
          eavIcon, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
