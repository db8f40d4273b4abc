/*
 * Inflates or wraps guide_page_pager_item, a LinearLayoutCompat holding an EffectiveAnimationView
 * and a tips text view. It returns a binding only after both children are found by id; a missing
 * child makes bind throw.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.android.launcher3.R;
import com.oplus.anim.EffectiveAnimationView;

import viewbinding.ViewBindings;

public final class GuidePagePagerItemBinding {
  private final LinearLayoutCompat rootView;

  /**
   * Typed as EffectiveAnimationView, so the view under animation_view must be that class or a
   * subclass, or the cast in bind throws.
   */
  public final EffectiveAnimationView animationView;

  public final AppCompatTextView guideTipsTv;

  private GuidePagePagerItemBinding(LinearLayoutCompat rootView,
      EffectiveAnimationView animationView, AppCompatTextView guideTipsTv) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.guideTipsTv = guideTipsTv;
  }

  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  public static GuidePagePagerItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is handed to the inflater only for layout params; adding the view to it happens
   * separately, and only when attachToParent is true.
   */
  public static GuidePagePagerItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_page_pager_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks animation_view, then guide_tips_tv. The first missing id is the one reported, and the
   * root is cast to LinearLayoutCompat only after both are found.
   */
  public static GuidePagePagerItemBinding bind(View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.animation_view;
      EffectiveAnimationView animationView = (EffectiveAnimationView) ViewBindings.findChildViewById(id, rootView);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.guide_tips_tv;
      AppCompatTextView guideTipsTv = (AppCompatTextView) ViewBindings.findChildViewById(id, rootView);
      if (guideTipsTv == null) {
        break missingId;
      }

      return new GuidePagePagerItemBinding((LinearLayoutCompat) rootView, animationView,
          guideTipsTv);
    }
    // id still holds the id whose lookup returned null, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
