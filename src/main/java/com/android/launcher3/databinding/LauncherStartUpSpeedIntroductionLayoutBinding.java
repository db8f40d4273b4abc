/*
 * Holds typed references to the root and nine child views of
 * launcher_start_up_speed_introduction_layout: two radio buttons, three linear layouts, two
 * animation views and two text views, paired as comfortable and efficiency choices. Both inflate
 * overloads inflate the layout and pass its root to bind, and a caller with an existing root can
 * call bind directly. bind resolves each child by id in a fixed order and casts it to its declared
 * type. It calls the private constructor only after every lookup succeeds, so each field is
 * non-null. The fields are final and hold no other state.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.oplus.anim.EffectiveAnimationView;

import viewbinding.ViewBindings;

public final class LauncherStartUpSpeedIntroductionLayoutBinding {
  /**
   * Typed as COUICardListSelectedItemLayout so getRootView returns that type, while getRoot
   * returns the same object as a plain View.
   */
  @NonNull
  private final COUICardListSelectedItemLayout rootView;

  @NonNull
  public final RadioButton checkboxComfortable;

  @NonNull
  public final RadioButton checkboxEfficiency;

  @NonNull
  public final LinearLayout comfortableSpeedLayout;

  @NonNull
  public final LinearLayout efficiencySpeedLayout;

  /**
   * Resolved from launcher_setting_start_up_speed_introduction, a child id inside the root rather
   * than the root itself.
   */
  @NonNull
  public final LinearLayout launcherSettingStartUpSpeedIntroduction;

  @NonNull
  public final EffectiveAnimationView startUpSpeedGuideComfortableAnimation;

  @NonNull
  public final EffectiveAnimationView startUpSpeedGuideEfficiencyAnimation;

  @NonNull
  public final TextView tvComfortableSpeed;

  @NonNull
  public final TextView tvEfficiencySpeed;

  private LauncherStartUpSpeedIntroductionLayoutBinding(
      @NonNull COUICardListSelectedItemLayout rootView, @NonNull RadioButton checkboxComfortable,
      @NonNull RadioButton checkboxEfficiency, @NonNull LinearLayout comfortableSpeedLayout,
      @NonNull LinearLayout efficiencySpeedLayout,
      @NonNull LinearLayout launcherSettingStartUpSpeedIntroduction,
      @NonNull EffectiveAnimationView startUpSpeedGuideComfortableAnimation,
      @NonNull EffectiveAnimationView startUpSpeedGuideEfficiencyAnimation,
      @NonNull TextView tvComfortableSpeed, @NonNull TextView tvEfficiencySpeed) {
    this.rootView = rootView;
    this.checkboxComfortable = checkboxComfortable;
    this.checkboxEfficiency = checkboxEfficiency;
    this.comfortableSpeedLayout = comfortableSpeedLayout;
    this.efficiencySpeedLayout = efficiencySpeedLayout;
    this.launcherSettingStartUpSpeedIntroduction = launcherSettingStartUpSpeedIntroduction;
    this.startUpSpeedGuideComfortableAnimation = startUpSpeedGuideComfortableAnimation;
    this.startUpSpeedGuideEfficiencyAnimation = startUpSpeedGuideEfficiencyAnimation;
    this.tvComfortableSpeed = tvComfortableSpeed;
    this.tvEfficiencySpeed = tvEfficiencySpeed;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public COUICardListSelectedItemLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static LauncherStartUpSpeedIntroductionLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LauncherStartUpSpeedIntroductionLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the inflated root, not the parent, and bind
    // receives the layout's own root. The parent is still passed so the root's layout params suit
    // it.
    View root = inflater.inflate(R.layout.launcher_start_up_speed_introduction_layout, parent, false);
    // attachToParent true requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LauncherStartUpSpeedIntroductionLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Each break exits the labeled block past the return and reaches the throw, with id left at
    // the last id tried.
    missingId: {
      id = R.id.checkbox_comfortable;
      RadioButton checkboxComfortable = (RadioButton) ViewBindings.findChildViewById(id, rootView);
      if (checkboxComfortable == null) {
        break missingId;
      }

      id = R.id.checkbox_efficiency;
      RadioButton checkboxEfficiency = (RadioButton) ViewBindings.findChildViewById(id, rootView);
      if (checkboxEfficiency == null) {
        break missingId;
      }

      id = R.id.comfortable_speed_layout;
      LinearLayout comfortableSpeedLayout = (LinearLayout) ViewBindings.findChildViewById(id, rootView);
      if (comfortableSpeedLayout == null) {
        break missingId;
      }

      id = R.id.efficiency_speed_layout;
      LinearLayout efficiencySpeedLayout = (LinearLayout) ViewBindings.findChildViewById(id, rootView);
      if (efficiencySpeedLayout == null) {
        break missingId;
      }

      id = R.id.launcher_setting_start_up_speed_introduction;
      LinearLayout launcherSettingStartUpSpeedIntroduction = (LinearLayout) ViewBindings.findChildViewById(id, rootView);
      if (launcherSettingStartUpSpeedIntroduction == null) {
        break missingId;
      }

      id = R.id.start_up_speed_guide_comfortable_animation;
      EffectiveAnimationView startUpSpeedGuideComfortableAnimation = (EffectiveAnimationView) ViewBindings.findChildViewById(id, rootView);
      if (startUpSpeedGuideComfortableAnimation == null) {
        break missingId;
      }

      id = R.id.start_up_speed_guide_efficiency_animation;
      EffectiveAnimationView startUpSpeedGuideEfficiencyAnimation = (EffectiveAnimationView) ViewBindings.findChildViewById(id, rootView);
      if (startUpSpeedGuideEfficiencyAnimation == null) {
        break missingId;
      }

      id = R.id.tv_comfortable_speed;
      TextView tvComfortableSpeed = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (tvComfortableSpeed == null) {
        break missingId;
      }

      id = R.id.tv_efficiency_speed;
      TextView tvEfficiencySpeed = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (tvEfficiencySpeed == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the root is not a
      // COUICardListSelectedItemLayout, even after all nine children resolved.
      return new LauncherStartUpSpeedIntroductionLayoutBinding(
          (COUICardListSelectedItemLayout) rootView, checkboxComfortable, checkboxEfficiency,
          comfortableSpeedLayout, efficiencySpeedLayout, launcherSettingStartUpSpeedIntroduction,
          startUpSpeedGuideComfortableAnimation, startUpSpeedGuideEfficiencyAnimation,
          tvComfortableSpeed, tvEfficiencySpeed);
    }
    // getResourceName turns the numeric id into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
