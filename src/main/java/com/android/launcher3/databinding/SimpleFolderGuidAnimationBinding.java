/*
 * Binds the simple_folder_guid_animation layout, exposing its animation view, its text view and
 * the RelativeLayout root to callers. inflate builds the tree and passes the root to bind. bind
 * needs both children to be present and otherwise throws with the resource name of the first
 * missing id.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.launcher3.R;
import com.oplus.anim.EffectiveAnimationView;

import y2.ChildViewLookup;

public final class SimpleFolderGuidAnimationBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EffectiveAnimationView simpleGuideAnimationView;

  @NonNull
  public final RelativeLayout simpleGuideLayout;

  @NonNull
  public final AppCompatTextView simpleGuideTextView;

  private SimpleFolderGuidAnimationBinding(@NonNull RelativeLayout rootView,
      @NonNull EffectiveAnimationView simpleGuideAnimationView,
      @NonNull RelativeLayout simpleGuideLayout,
      @NonNull AppCompatTextView simpleGuideTextView) {
    this.rootView = rootView;
    this.simpleGuideAnimationView = simpleGuideAnimationView;
    this.simpleGuideLayout = simpleGuideLayout;
    this.simpleGuideTextView = simpleGuideTextView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleFolderGuidAnimationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleFolderGuidAnimationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here. The view is attached afterwards only when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.simple_folder_guid_animation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleFolderGuidAnimationBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up view, so a missing one can be named in the error.
    int id;
    // Two ids are checked in order. If the animation view is missing, the text view is never
    // looked up and the error names simple_guide_animation_view.
    missingId: {
      id = R.id.simple_guide_animation_view;
      EffectiveAnimationView simpleGuideAnimationView = (EffectiveAnimationView) ChildViewLookup.findChildViewById(id, rootView);
      if (simpleGuideAnimationView == null) {
        break missingId;
      }

      // simpleGuideLayout and rootView are one object. Because it comes from a cast rather than a
      // lookup, a root that is not a RelativeLayout throws ClassCastException instead of the
      // missing-view error.
      RelativeLayout simpleGuideLayout = (RelativeLayout) rootView;

      id = R.id.simple_guide_text_view;
      AppCompatTextView simpleGuideTextView = (AppCompatTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (simpleGuideTextView == null) {
        break missingId;
      }

      return new SimpleFolderGuidAnimationBinding((RelativeLayout) rootView,
          simpleGuideAnimationView, simpleGuideLayout, simpleGuideTextView);
    }
    // getResourceName turns the numeric id into its resource name so the message identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
