/*
 * Holds typed references to the root and ten child views of the launcher_mode_introduction_layout
 * tree, so callers reach the drawer and standard mode controls without repeated lookups. Both
 * inflate overloads inflate the layout and pass its root to bind, and a caller with an existing
 * root can call bind directly. bind looks up each child by id and casts it to its declared type.
 * It only calls the private constructor once every lookup succeeded, so each instance holds
 * non-null references. All fields are final, so the references never change after binding.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.R;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.oplus.anim.EffectiveAnimationView;

import viewbinding.ViewBindings;

public final class LauncherModeIntroductionLayoutBinding {
  /**
   * Typed as COUICardListSelectedItemLayout so getRootView can return that type, while getRoot
   * returns the same object as a plain View.
   */
  @NonNull
  private final COUICardListSelectedItemLayout rootView;

  @NonNull
  public final RadioButton checkboxDrawer;

  @NonNull
  public final RadioButton checkboxStandard;

  @NonNull
  public final ConstraintLayout drawerModeLayout;

  @NonNull
  public final TextView launcherModeDrawer;

  @NonNull
  public final EffectiveAnimationView launcherModeGuideAnimation;

  /**
   * Bound from its own id, launcher_mode_guide_animation_5Columns. bind fails on this view just as
   * it does on the other animation views if the layout lacks it.
   */
  @NonNull
  public final EffectiveAnimationView launcherModeGuideAnimation5Columns;

  @NonNull
  public final LinearLayout launcherModeLayout;

  @NonNull
  public final TextView launcherModeStandard;

  @NonNull
  public final EffectiveAnimationView launcherStandardModeGuideAnimation;

  @NonNull
  public final LinearLayout standardModeLayout;

  private LauncherModeIntroductionLayoutBinding(@NonNull COUICardListSelectedItemLayout rootView,
      @NonNull RadioButton checkboxDrawer, @NonNull RadioButton checkboxStandard,
      @NonNull ConstraintLayout drawerModeLayout, @NonNull TextView launcherModeDrawer,
      @NonNull EffectiveAnimationView launcherModeGuideAnimation,
      @NonNull EffectiveAnimationView launcherModeGuideAnimation5Columns,
      @NonNull LinearLayout launcherModeLayout, @NonNull TextView launcherModeStandard,
      @NonNull EffectiveAnimationView launcherStandardModeGuideAnimation,
      @NonNull LinearLayout standardModeLayout) {
    this.rootView = rootView;
    this.checkboxDrawer = checkboxDrawer;
    this.checkboxStandard = checkboxStandard;
    this.drawerModeLayout = drawerModeLayout;
    this.launcherModeDrawer = launcherModeDrawer;
    this.launcherModeGuideAnimation = launcherModeGuideAnimation;
    this.launcherModeGuideAnimation5Columns = launcherModeGuideAnimation5Columns;
    this.launcherModeLayout = launcherModeLayout;
    this.launcherModeStandard = launcherModeStandard;
    this.launcherStandardModeGuideAnimation = launcherStandardModeGuideAnimation;
    this.standardModeLayout = standardModeLayout;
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
  public static LauncherModeIntroductionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LauncherModeIntroductionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the inflater returns the inflated root rather than the
    // parent, and bind always receives the layout's own root. The parent is still passed so the
    // root's layout params suit it.
    View root = inflater.inflate(R.layout.launcher_mode_introduction_layout, parent, false);
    // If attachToParent is true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LauncherModeIntroductionLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Each break leaves this labeled block and skips the return, so control lands on the throw
    // below with id still set to the last id tried.
    missingId: {
      id = R.id.checkbox_drawer;
      RadioButton checkboxDrawer = (RadioButton) ViewBindings.findChildViewById(id, rootView);
      if (checkboxDrawer == null) {
        break missingId;
      }

      id = R.id.checkbox_standard;
      RadioButton checkboxStandard = (RadioButton) ViewBindings.findChildViewById(id, rootView);
      if (checkboxStandard == null) {
        break missingId;
      }

      id = R.id.drawer_mode_layout;
      ConstraintLayout drawerModeLayout = (ConstraintLayout) ViewBindings.findChildViewById(id, rootView);
      if (drawerModeLayout == null) {
        break missingId;
      }

      id = R.id.launcher_mode_drawer;
      TextView launcherModeDrawer = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (launcherModeDrawer == null) {
        break missingId;
      }

      id = R.id.launcher_mode_guide_animation;
      EffectiveAnimationView launcherModeGuideAnimation = (EffectiveAnimationView) ViewBindings.findChildViewById(id, rootView);
      if (launcherModeGuideAnimation == null) {
        break missingId;
      }

      id = R.id.launcher_mode_guide_animation_5Columns;
      EffectiveAnimationView launcherModeGuideAnimation5Columns = (EffectiveAnimationView) ViewBindings.findChildViewById(id, rootView);
      if (launcherModeGuideAnimation5Columns == null) {
        break missingId;
      }

      id = R.id.launcher_mode_layout;
      LinearLayout launcherModeLayout = (LinearLayout) ViewBindings.findChildViewById(id, rootView);
      if (launcherModeLayout == null) {
        break missingId;
      }

      id = R.id.launcher_mode_standard;
      TextView launcherModeStandard = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (launcherModeStandard == null) {
        break missingId;
      }

      id = R.id.launcher_standard_mode_guide_animation;
      EffectiveAnimationView launcherStandardModeGuideAnimation = (EffectiveAnimationView) ViewBindings.findChildViewById(id, rootView);
      if (launcherStandardModeGuideAnimation == null) {
        break missingId;
      }

      id = R.id.standard_mode_layout;
      LinearLayout standardModeLayout = (LinearLayout) ViewBindings.findChildViewById(id, rootView);
      if (standardModeLayout == null) {
        break missingId;
      }

      // The root itself is cast, so a root of another type throws ClassCastException even when
      // every child was found.
      return new LauncherModeIntroductionLayoutBinding((COUICardListSelectedItemLayout) rootView,
          checkboxDrawer, checkboxStandard, drawerModeLayout, launcherModeDrawer,
          launcherModeGuideAnimation, launcherModeGuideAnimation5Columns, launcherModeLayout,
          launcherModeStandard, launcherStandardModeGuideAnimation, standardModeLayout);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
