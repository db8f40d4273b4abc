/*
 * Binds the guide_sideslidslip_completed layout, rooted at a SideSlipGesturesGuideCompletedPage,
 * to twenty-one required children: an animation view, two image views, six LinearLayouts, three
 * radio buttons, five text views, a ScrollView and three COUIButtons. The inflate overloads create
 * the root and hand it to bind. bind fetches each child by id in a fixed sequence and constructs
 * the binding only after all of them are found. Any absent child aborts binding with a
 * NullPointerException naming that id, so a returned binding never has a null field.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.launcher.guide.side.SideSlipGesturesGuideCompletedPage;
import com.android.launcher3.R;
import com.garberex.appcompat.button.COUIButton;
import com.oplus.anim.EffectiveAnimationView;

import viewutil.ChildViewFinder;

public final class GuideSideslidslipCompletedBinding {
  /**
   * The root view supplied to bind; getRoot and getRootPage both return this instance.
   */
  private final SideSlipGesturesGuideCompletedPage rootView;

  /**
   * The only animation view in this layout. It is found first, so when it is missing no other
   * lookup runs.
   */
  public final EffectiveAnimationView gestureFullScreenGestureAnimation;

  public final ImageView gestureUpIv;

  public final LinearLayout guideCompleteContainer;

  /**
   * The three radio buttons are separate fields; the binding neither groups them nor tracks which
   * one is checked.
   */
  public final RadioButton radioButtonFullScreenGestures;

  public final RadioButton radioButtonUpGesture;

  public final RadioButton radioButtonVirtualKey;

  /**
   * Container fields are typed LinearLayout, so bind's cast throws ClassCastException if the found
   * view under any of these ids is another view class.
   */
  public final LinearLayout sideGestureAllGesturesLayout;

  public final LinearLayout sideGestureFullScreenGestureLayout;

  public final LinearLayout sideGestureUpLayout;

  public final TextView sideGesturesFullScreenGesturesTv;

  public final LinearLayout sideGesturesGuideActionCompleted;

  public final TextView sideGesturesLearning;

  public final ScrollView sideGesturesLearningTipsCompleted;

  /**
   * The three COUIButton fields are looked up after the ScrollView and before the remaining text
   * and image views.
   */
  public final COUIButton sideGesturesNotUsing;

  public final COUIButton sideGesturesStartUsing;

  public final COUIButton sideGesturesStudyAgainBottom;

  public final TextView sideGesturesUpGestureTv;

  public final TextView sideGesturesUse;

  public final ImageView sideGesturesVirtualKeyIv;

  /**
   * The virtual key image, layout and text fields are the last three lookups in bind. They are
   * checked only when all eighteen earlier children exist.
   */
  public final LinearLayout sideGesturesVirtualKeyLayout;

  public final TextView sideGesturesVirtualKeyTv;

  /**
   * Private, so instances come only from bind, which has already confirmed that every argument is
   * non-null. The constructor stores its arguments without checks of its own.
   */
  private GuideSideslidslipCompletedBinding(
      SideSlipGesturesGuideCompletedPage rootView,
      EffectiveAnimationView gestureFullScreenGestureAnimation,
      ImageView gestureUpIv, LinearLayout guideCompleteContainer,
      RadioButton radioButtonFullScreenGestures,
      RadioButton radioButtonUpGesture, RadioButton radioButtonVirtualKey,
      LinearLayout sideGestureAllGesturesLayout,
      LinearLayout sideGestureFullScreenGestureLayout,
      LinearLayout sideGestureUpLayout,
      TextView sideGesturesFullScreenGesturesTv,
      LinearLayout sideGesturesGuideActionCompleted,
      TextView sideGesturesLearning,
      ScrollView sideGesturesLearningTipsCompleted,
      COUIButton sideGesturesNotUsing, COUIButton sideGesturesStartUsing,
      COUIButton sideGesturesStudyAgainBottom,
      TextView sideGesturesUpGestureTv, TextView sideGesturesUse,
      ImageView sideGesturesVirtualKeyIv,
      LinearLayout sideGesturesVirtualKeyLayout,
      TextView sideGesturesVirtualKeyTv) {
    this.rootView = rootView;
    this.gestureFullScreenGestureAnimation = gestureFullScreenGestureAnimation;
    this.gestureUpIv = gestureUpIv;
    this.guideCompleteContainer = guideCompleteContainer;
    this.radioButtonFullScreenGestures = radioButtonFullScreenGestures;
    this.radioButtonUpGesture = radioButtonUpGesture;
    this.radioButtonVirtualKey = radioButtonVirtualKey;
    this.sideGestureAllGesturesLayout = sideGestureAllGesturesLayout;
    this.sideGestureFullScreenGestureLayout = sideGestureFullScreenGestureLayout;
    this.sideGestureUpLayout = sideGestureUpLayout;
    this.sideGesturesFullScreenGesturesTv = sideGesturesFullScreenGesturesTv;
    this.sideGesturesGuideActionCompleted = sideGesturesGuideActionCompleted;
    this.sideGesturesLearning = sideGesturesLearning;
    this.sideGesturesLearningTipsCompleted = sideGesturesLearningTipsCompleted;
    this.sideGesturesNotUsing = sideGesturesNotUsing;
    this.sideGesturesStartUsing = sideGesturesStartUsing;
    this.sideGesturesStudyAgainBottom = sideGesturesStudyAgainBottom;
    this.sideGesturesUpGestureTv = sideGesturesUpGestureTv;
    this.sideGesturesUse = sideGesturesUse;
    this.sideGesturesVirtualKeyIv = sideGesturesVirtualKeyIv;
    this.sideGesturesVirtualKeyLayout = sideGesturesVirtualKeyLayout;
    this.sideGesturesVirtualKeyTv = sideGesturesVirtualKeyTv;
  }

  /**
   * Returns the same object as getRootPage, widened to View for code that needs only the plain
   * view.
   */
  public View getRoot() {
    return getRootPage();
  }

  public SideSlipGesturesGuideCompletedPage getRootPage() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): no parent layout params and no attachment.
   */
  public static GuideSideslidslipCompletedBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is passed as false so that the inflater returns the layout's own root, which bind
   * needs to search. When attachToParent is true, that root is added to parent afterwards, which
   * requires parent to be non-null.
   */
  public static GuideSideslidslipCompletedBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_sideslidslip_completed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup follows the same pattern: set id, find and cast the child, and break out of the
   * labelled block on null. With twenty-one lookups in order, a layout missing side_gestures_use
   * reports R.id.side_gestures_use only if the seventeen children before it were all found. A
   * second missing child later in the order is not reported.
   */
  public static GuideSideslidslipCompletedBinding bind(View rootView) {
    // Every lookup keeps its id so that a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.gesture_full_screen_gesture_animation;
      EffectiveAnimationView gestureFullScreenGestureAnimation =
          (EffectiveAnimationView) ChildViewFinder.findChildView(id, rootView);
      if (gestureFullScreenGestureAnimation == null) {
        break missingId;
      }

      id = R.id.gesture_up_iv;
      ImageView gestureUpIv = (ImageView) ChildViewFinder.findChildView(id, rootView);
      if (gestureUpIv == null) {
        break missingId;
      }

      id = R.id.guide_complete_container;
      LinearLayout guideCompleteContainer =
          (LinearLayout) ChildViewFinder.findChildView(id, rootView);
      if (guideCompleteContainer == null) {
        break missingId;
      }

      // The radio buttons are found in the order full screen, up, virtual key, the same order as
      // their fields and constructor parameters.
      id = R.id.radio_button_full_screen_gestures;
      RadioButton radioButtonFullScreenGestures =
          (RadioButton) ChildViewFinder.findChildView(id, rootView);
      if (radioButtonFullScreenGestures == null) {
        break missingId;
      }

      id = R.id.radio_button_up_gesture;
      RadioButton radioButtonUpGesture = (RadioButton) ChildViewFinder.findChildView(id, rootView);
      if (radioButtonUpGesture == null) {
        break missingId;
      }

      id = R.id.radio_button_virtual_key;
      RadioButton radioButtonVirtualKey = (RadioButton) ChildViewFinder.findChildView(id, rootView);
      if (radioButtonVirtualKey == null) {
        break missingId;
      }

      id = R.id.side_gesture_all_gestures_layout;
      LinearLayout sideGestureAllGesturesLayout =
          (LinearLayout) ChildViewFinder.findChildView(id, rootView);
      if (sideGestureAllGesturesLayout == null) {
        break missingId;
      }

      id = R.id.side_gesture_full_screen_gesture_layout;
      LinearLayout sideGestureFullScreenGestureLayout =
          (LinearLayout) ChildViewFinder.findChildView(id, rootView);
      if (sideGestureFullScreenGestureLayout == null) {
        break missingId;
      }

      id = R.id.side_gesture_up_layout;
      LinearLayout sideGestureUpLayout = (LinearLayout) ChildViewFinder.findChildView(id, rootView);
      if (sideGestureUpLayout == null) {
        break missingId;
      }

      id = R.id.side_gestures_full_screen_gestures_tv;
      TextView sideGesturesFullScreenGesturesTv =
          (TextView) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesFullScreenGesturesTv == null) {
        break missingId;
      }

      id = R.id.side_gestures_guide_action_completed;
      LinearLayout sideGesturesGuideActionCompleted =
          (LinearLayout) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesGuideActionCompleted == null) {
        break missingId;
      }

      id = R.id.side_gestures_learning;
      TextView sideGesturesLearning = (TextView) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesLearning == null) {
        break missingId;
      }

      // The ScrollView is the thirteenth lookup. If this id named a different view type, its cast
      // would throw ClassCastException rather than the NullPointerException below.
      id = R.id.side_gestures_learning_tips_completed;
      ScrollView sideGesturesLearningTipsCompleted =
          (ScrollView) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesLearningTipsCompleted == null) {
        break missingId;
      }

      id = R.id.side_gestures_not_using;
      COUIButton sideGesturesNotUsing = (COUIButton) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesNotUsing == null) {
        break missingId;
      }

      id = R.id.side_gestures_start_using;
      COUIButton sideGesturesStartUsing = (COUIButton) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesStartUsing == null) {
        break missingId;
      }

      id = R.id.side_gestures_study_again_bottom;
      COUIButton sideGesturesStudyAgainBottom =
          (COUIButton) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesStudyAgainBottom == null) {
        break missingId;
      }

      id = R.id.side_gestures_up_gesture_tv;
      TextView sideGesturesUpGestureTv = (TextView) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesUpGestureTv == null) {
        break missingId;
      }

      id = R.id.side_gestures_use;
      TextView sideGesturesUse = (TextView) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesUse == null) {
        break missingId;
      }

      id = R.id.side_gestures_virtual_key_iv;
      ImageView sideGesturesVirtualKeyIv = (ImageView) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesVirtualKeyIv == null) {
        break missingId;
      }

      id = R.id.side_gestures_virtual_key_layout;
      LinearLayout sideGesturesVirtualKeyLayout =
          (LinearLayout) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesVirtualKeyLayout == null) {
        break missingId;
      }

      id = R.id.side_gestures_virtual_key_tv;
      TextView sideGesturesVirtualKeyTv = (TextView) ChildViewFinder.findChildView(id, rootView);
      if (sideGesturesVirtualKeyTv == null) {
        break missingId;
      }

      // Reached only after all twenty-one lookups succeeded. The root is cast to
      // SideSlipGesturesGuideCompletedPage here, so a root of another type fails with
      // ClassCastException instead of the missing-view message.
      return new GuideSideslidslipCompletedBinding((SideSlipGesturesGuideCompletedPage) rootView,
          gestureFullScreenGestureAnimation, gestureUpIv, guideCompleteContainer,
          radioButtonFullScreenGestures, radioButtonUpGesture, radioButtonVirtualKey,
          sideGestureAllGesturesLayout, sideGestureFullScreenGestureLayout, sideGestureUpLayout,
          sideGesturesFullScreenGesturesTv, sideGesturesGuideActionCompleted, sideGesturesLearning,
          sideGesturesLearningTipsCompleted, sideGesturesNotUsing, sideGesturesStartUsing,
          sideGesturesStudyAgainBottom, sideGesturesUpGestureTv, sideGesturesUse,
          sideGesturesVirtualKeyIv, sideGesturesVirtualKeyLayout, sideGesturesVirtualKeyTv);
    }
    // id still holds the value set just before the failed lookup, because each break leaves the
    // block before id is reassigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
