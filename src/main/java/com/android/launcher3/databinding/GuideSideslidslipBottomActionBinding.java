/*
 * Binds the guide_sideslidslip_bottom_action layout, rooted at a
 * SideSlipGesturesGuideBottomActionPage, to one animation view and four RoundImageView children.
 * The inflate overloads produce the root view and pass it to bind, and bind can also be called
 * directly on a root inflated elsewhere. A binding exists only once every child has been found, so
 * callers can use all five public fields without null checks.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher.guide.side.SideSlipGesturesGuideBottomActionPage;
import com.android.launcher.views.RoundImageView;
import com.android.launcher3.R;
import com.oplus.anim.EffectiveAnimationView;

import viewutil.ChildViewFinder;

public final class GuideSideslidslipBottomActionBinding {
  /**
   * Kept private and exposed through getRoot and getRootPage, which both return this same
   * instance.
   */
  private final SideSlipGesturesGuideBottomActionPage rootView;

  public final EffectiveAnimationView actionGuideAnimation;

  public final RoundImageView sideGesturesGuideIcon;

  public final RoundImageView sideGesturesGuideImage;

  public final RoundImageView sideGesturesGuideLeftImage;

  public final RoundImageView sideGesturesGuideRightImage;

  private GuideSideslidslipBottomActionBinding(
      SideSlipGesturesGuideBottomActionPage rootView,
      EffectiveAnimationView actionGuideAnimation,
      RoundImageView sideGesturesGuideIcon,
      RoundImageView sideGesturesGuideImage,
      RoundImageView sideGesturesGuideLeftImage,
      RoundImageView sideGesturesGuideRightImage) {
    this.rootView = rootView;
    this.actionGuideAnimation = actionGuideAnimation;
    this.sideGesturesGuideIcon = sideGesturesGuideIcon;
    this.sideGesturesGuideImage = sideGesturesGuideImage;
    this.sideGesturesGuideLeftImage = sideGesturesGuideLeftImage;
    this.sideGesturesGuideRightImage = sideGesturesGuideRightImage;
  }

  public View getRoot() {
    return getRootPage();
  }

  public SideSlipGesturesGuideBottomActionPage getRootPage() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no layout params from a parent and is not attached
   * anywhere.
   */
  public static GuideSideslidslipBottomActionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static GuideSideslidslipBottomActionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_sideslidslip_bottom_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are looked up in field order: animation, icon, image, left image, right image. If,
   * say, the left image is absent, id holds R.id.side_gestures_guide_left_image when the block is
   * left, so that name is reported and the right image is never checked.
   */
  public static GuideSideslidslipBottomActionBinding bind(View rootView) {
    // Every lookup keeps its id so that a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.actionGuideAnimation;
      EffectiveAnimationView actionGuideAnimation =
          (EffectiveAnimationView) ChildViewFinder.findChildView(id, rootView);
      if (actionGuideAnimation == null) {
        break missingId;
      }

      id = R.id.side_gestures_guide_icon;
      RoundImageView sideGesturesGuideIcon =
          (RoundImageView) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesGuideIcon == null) {
        break missingId;
      }

      id = R.id.side_gestures_guide_image;
      RoundImageView sideGesturesGuideImage =
          (RoundImageView) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesGuideImage == null) {
        break missingId;
      }

      id = R.id.side_gestures_guide_left_image;
      RoundImageView sideGesturesGuideLeftImage =
          (RoundImageView) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesGuideLeftImage == null) {
        break missingId;
      }

      id = R.id.side_gestures_guide_right_image;
      RoundImageView sideGesturesGuideRightImage =
          (RoundImageView) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesGuideRightImage == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The cast of the root happens here, after
      // the children are known to exist.
      return new GuideSideslidslipBottomActionBinding(
          (SideSlipGesturesGuideBottomActionPage) rootView, actionGuideAnimation,
          sideGesturesGuideIcon, sideGesturesGuideImage, sideGesturesGuideLeftImage,
          sideGesturesGuideRightImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
