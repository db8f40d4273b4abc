/*
 * Binds the guide_sideslidslip_start layout, rooted at a SideSlipGesturesGuideStartPage, to eight
 * required children: an animation view, two LinearLayouts, two TextViews, a ScrollView and two
 * COUIButtons. inflate creates the root view and passes it to bind. bind resolves each child by id
 * in field order and builds the binding only when all eight are present. A missing child ends bind
 * with a NullPointerException naming its resource, so the public fields of a returned binding are
 * never null.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.launcher.guide.side.SideSlipGesturesGuideStartPage;
import com.android.launcher3.R;
import com.garberex.appcompat.button.COUIButton;
import com.oplus.anim.EffectiveAnimationView;

import viewutil.ChildViewFinder;

public final class GuideSideslidslipStartBinding {
  private final SideSlipGesturesGuideStartPage rootView;

  public final EffectiveAnimationView guideAnimation;

  public final LinearLayout guideStartContainer;

  public final LinearLayout sideGesturesGuideActionButton;

  public final TextView sideGesturesLearning;

  public final TextView sideGesturesLearningMsg;

  public final ScrollView sideGesturesLearningTips;

  /**
   * The two COUIButton fields are the last lookups in bind, found after the ScrollView.
   */
  public final COUIButton sideGesturesSkip;

  public final COUIButton sideGesturesStartLearning;

  private GuideSideslidslipStartBinding(SideSlipGesturesGuideStartPage rootView,
      EffectiveAnimationView guideAnimation,
      LinearLayout guideStartContainer,
      LinearLayout sideGesturesGuideActionButton,
      TextView sideGesturesLearning, TextView sideGesturesLearningMsg,
      ScrollView sideGesturesLearningTips, COUIButton sideGesturesSkip,
      COUIButton sideGesturesStartLearning) {
    this.rootView = rootView;
    this.guideAnimation = guideAnimation;
    this.guideStartContainer = guideStartContainer;
    this.sideGesturesGuideActionButton = sideGesturesGuideActionButton;
    this.sideGesturesLearning = sideGesturesLearning;
    this.sideGesturesLearningMsg = sideGesturesLearningMsg;
    this.sideGesturesLearningTips = sideGesturesLearningTips;
    this.sideGesturesSkip = sideGesturesSkip;
    this.sideGesturesStartLearning = sideGesturesStartLearning;
  }

  public View getRoot() {
    return getRootPage();
  }

  public SideSlipGesturesGuideStartPage getRootPage() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): the root is created without parent layout params
   * and is left unattached.
   */
  public static GuideSideslidslipStartBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so the returned view is the layout's root, then adds it to
   * parent only on request. attachToParent true with a null parent throws at addView.
   */
  public static GuideSideslidslipStartBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_sideslidslip_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If the layout lacks side_gestures_learning_msg, the first four lookups succeed and the fifth
   * breaks out with id set to R.id.side_gestures_learning_msg. That resource's name goes into the
   * exception, and the remaining three ids are never looked up.
   */
  public static GuideSideslidslipStartBinding bind(View rootView) {
    // Every lookup keeps its id so that a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.guide_animation;
      EffectiveAnimationView guideAnimation =
          (EffectiveAnimationView) ChildViewFinder.findChildView(id, rootView);
      if (guideAnimation == null) {
        break missingId;
      }

      id = R.id.guide_start_container;
      LinearLayout guideStartContainer = (LinearLayout) ChildViewFinder.findChildView(id, rootView);
      if (guideStartContainer == null) {
        break missingId;
      }

      id = R.id.side_gestures_guide_action_button;
      LinearLayout sideGesturesGuideActionButton =
          (LinearLayout) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesGuideActionButton == null) {
        break missingId;
      }

      id = R.id.side_gestures_learning;
      TextView sideGesturesLearning = (TextView) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesLearning == null) {
        break missingId;
      }

      id = R.id.side_gestures_learning_msg;
      TextView sideGesturesLearningMsg = (TextView) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesLearningMsg == null) {
        break missingId;
      }

      id = R.id.side_gestures_learning_tips;
      ScrollView sideGesturesLearningTips =
          (ScrollView) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesLearningTips == null) {
        break missingId;
      }

      id = R.id.side_gestures_skip;
      COUIButton sideGesturesSkip = (COUIButton) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesSkip == null) {
        break missingId;
      }

      id = R.id.side_gestures_start_learning;
      COUIButton sideGesturesStartLearning =
          (COUIButton) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesStartLearning == null) {
        break missingId;
      }

      // Reached only with every child found. The root cast to SideSlipGesturesGuideStartPage here
      // throws ClassCastException if the inflated root is another view type.
      return new GuideSideslidslipStartBinding((SideSlipGesturesGuideStartPage) rootView,
          guideAnimation, guideStartContainer, sideGesturesGuideActionButton,
          sideGesturesLearning, sideGesturesLearningMsg, sideGesturesLearningTips,
          sideGesturesSkip, sideGesturesStartLearning);
    }
    // id holds the id of the lookup that broke out, since no assignment follows a break inside the
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
