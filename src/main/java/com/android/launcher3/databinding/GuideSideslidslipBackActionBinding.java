/*
 * Binds the guide_sideslidslip_back_action layout, whose root is a
 * SideSlipGesturesGuideBackActionPage, to three required children: an animation view, a plain
 * image and a round image. Callers either inflate the layout through an inflate overload or hand
 * an existing root to bind. Both paths end in bind, which fetches the children in a fixed order
 * and fails on the first one that is absent.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.launcher.guide.side.SideSlipGesturesGuideBackActionPage;
import com.android.launcher.views.RoundImageView;
import com.android.launcher3.R;
import com.oplus.anim.EffectiveAnimationView;

import viewutil.ChildViewFinder;

public final class GuideSideslidslipBackActionBinding {
  private final SideSlipGesturesGuideBackActionPage rootView;

  public final EffectiveAnimationView actionGuideAnimation;

  public final ImageView sideGesturesGuideImage;

  public final RoundImageView sideSlipGuideBackSuccess;

  private GuideSideslidslipBackActionBinding(
      SideSlipGesturesGuideBackActionPage rootView,
      EffectiveAnimationView actionGuideAnimation,
      ImageView sideGesturesGuideImage,
      RoundImageView sideSlipGuideBackSuccess) {
    this.rootView = rootView;
    this.actionGuideAnimation = actionGuideAnimation;
    this.sideGesturesGuideImage = sideGesturesGuideImage;
    this.sideSlipGuideBackSuccess = sideSlipGuideBackSuccess;
  }

  public View getRoot() {
    return getRootPage();
  }

  /**
   * Returns the same object as getRoot, typed as the page class so callers can use that class's
   * methods without a cast.
   */
  public SideSlipGesturesGuideBackActionPage getRootPage() {
    return rootView;
  }

  public static GuideSideslidslipBackActionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false and then calling addView means the returned root is the
   * inflated view itself rather than the parent. The parent must be non-null when attachToParent
   * is true.
   */
  public static GuideSideslidslipBackActionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_sideslidslip_back_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to SideSlipGesturesGuideBackActionPage only after all three lookups succeed.
   * A root of another type therefore throws ClassCastException rather than the missing-view error.
   */
  public static GuideSideslidslipBackActionBinding bind(View rootView) {
    // Every lookup keeps its id so that a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.actionGuideAnimation;
      EffectiveAnimationView actionGuideAnimation =
          (EffectiveAnimationView) ChildViewFinder.findChildView(id, rootView);
      if (actionGuideAnimation == null) {
        break missingId;
      }

      id = R.id.side_gestures_guide_image;
      ImageView sideGesturesGuideImage = (ImageView) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesGuideImage == null) {
        break missingId;
      }

      id = R.id.side_slip_guide_back_success;
      RoundImageView sideSlipGuideBackSuccess =
          (RoundImageView) ChildViewFinder.findChildView(id, rootView);
      if (sideSlipGuideBackSuccess == null) {
        break missingId;
      }

      return new GuideSideslidslipBackActionBinding((SideSlipGesturesGuideBackActionPage) rootView,
          actionGuideAnimation, sideGesturesGuideImage, sideSlipGuideBackSuccess);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
