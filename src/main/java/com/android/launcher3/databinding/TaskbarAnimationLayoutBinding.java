/*
 * Gives typed access to the taskbar_animation_layout tree: a LinearLayoutCompat root, an
 * EffectiveAnimationView and an AppCompatTextView holding guide tips. Both inflate overloads
 * create the tree and hand its root to bind, which checks animation_view before guide_tips. bind
 * builds the holder only when both resolve, and otherwise throws a NullPointerException with the
 * resource name of the first one missing.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.android.launcher3.R;
import com.oplus.anim.EffectiveAnimationView;

import bindings.ViewLookup;

public final class TaskbarAnimationLayoutBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final EffectiveAnimationView animationView;

  @NonNull
  public final AppCompatTextView guideTips;

  private TaskbarAnimationLayoutBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull EffectiveAnimationView animationView, @NonNull AppCompatTextView guideTips) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.guideTips = guideTips;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskbarAnimationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskbarAnimationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params at this point; the view joins it through
    // addView below when attachToParent is true.
    View root = inflater.inflate(R.layout.taskbar_animation_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskbarAnimationLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id so it can be reported.
    int id;
    missingId: {
      id = R.id.animation_view;
      EffectiveAnimationView animationView = (EffectiveAnimationView) ViewLookup.findChildViewById(id, rootView);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.guide_tips;
      AppCompatTextView guideTips = (AppCompatTextView) ViewLookup.findChildViewById(id, rootView);
      if (guideTips == null) {
        break missingId;
      }

      // The root is cast last, after both children are found, so a root of the wrong type surfaces
      // as ClassCastException rather than as a missing id.
      return new TaskbarAnimationLayoutBinding((LinearLayoutCompat) rootView, animationView,
          guideTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
