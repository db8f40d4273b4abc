/*
 * Binds launcher_dock_expand_choice_layout: a LinearLayout root holding one required
 * EffectiveAnimationView with id color_ep_guide_animation. inflate builds the tree and defers to
 * bind. bind resolves that child and either builds the binding or throws naming the id.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.launcher3.R;
import com.oplus.anim.EffectiveAnimationView;

import bindingutils.ChildViews;

public final class LauncherDockExpandChoiceLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by id beneath the root. LauncherFallenChoiceLayoutBinding uses the same id against
   * its own layout.
   */
  @NonNull
  public final EffectiveAnimationView colorEpGuideAnimation;

  private LauncherDockExpandChoiceLayoutBinding(@NonNull final LinearLayout rootView,
      @NonNull final EffectiveAnimationView colorEpGuideAnimation) {
    this.rootView = rootView;
    this.colorEpGuideAnimation = colorEpGuideAnimation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LauncherDockExpandChoiceLayoutBinding inflate(
      @NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LauncherDockExpandChoiceLayoutBinding inflate(
      @NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent,
      final boolean attachToParent) {
    // parent only supplies layout params, and attaching happens below, so a true flag needs a
    // non-null parent.
    final View root = inflater.inflate(R.layout.launcher_dock_expand_choice_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LauncherDockExpandChoiceLayoutBinding bind(@NonNull final View rootView) {
    // A missing required child ends in an exception naming its resource id.
    int id;
    missingId: {
      // Set before the lookup so that, when the result is null, the code after the block can name
      // this id in the message.
      id = R.id.color_ep_guide_animation;
      final EffectiveAnimationView colorEpGuideAnimation =
          (EffectiveAnimationView) ChildViews.find(id, rootView);
      if (colorEpGuideAnimation == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even though the child was
      // found.
      return new LauncherDockExpandChoiceLayoutBinding((LinearLayout) rootView,
          colorEpGuideAnimation);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
