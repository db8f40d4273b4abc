/*
 * Binds the stack_group layout, whose root is a StackGroupView, to typed fields for its carousel
 * dots, blurred background, page indicator and group name view. inflate creates the tree and hands
 * the root to bind. bind checks the four children in order and throws naming the first missing
 * one. Otherwise it casts the root and builds the binding.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.stack.view.StackBlurBackgroundView;
import com.android.launcher3.stack.view.StackGroupView;
import com.garberex.appcompat.indicator.COUIPageIndicator2;

import garsatia.appplugin.groupcard.widget.carousel.DotsIndicator;

import y2.ChildViewLookup;

public final class StackGroupBinding {
  @NonNull
  private final StackGroupView rootView;

  @NonNull
  public final DotsIndicator carouselIndicator;

  @NonNull
  public final StackBlurBackgroundView carouselStackGroupBackground;

  @NonNull
  public final COUIPageIndicator2 stackFolderIndicator;

  @NonNull
  public final OplusBubbleTextView stackGroupName;

  private StackGroupBinding(@NonNull StackGroupView rootView,
      @NonNull DotsIndicator carouselIndicator,
      @NonNull StackBlurBackgroundView carouselStackGroupBackground,
      @NonNull COUIPageIndicator2 stackFolderIndicator,
      @NonNull OplusBubbleTextView stackGroupName) {
    this.rootView = rootView;
    this.carouselIndicator = carouselIndicator;
    this.carouselStackGroupBackground = carouselStackGroupBackground;
    this.stackFolderIndicator = stackFolderIndicator;
    this.stackGroupName = stackGroupName;
  }

  @NonNull
  public StackGroupView getRoot() {
    return rootView;
  }

  @NonNull
  public static StackGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StackGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Created unattached so the root, not parent, comes back. attachToParent true adds it
    // afterwards and requires a non-null parent.
    View root = inflater.inflate(R.layout.stack_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StackGroupBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up view, so a missing one can be named in the error.
    int id;
    // All four children are required, and a null from any lookup skips the rest. For example, a
    // tree with only carousel_indicator present fails at carousel_stack_group_background, and no
    // later id is checked.
    missingId: {
      id = R.id.carousel_indicator;
      DotsIndicator carouselIndicator = (DotsIndicator) ChildViewLookup.findChildViewById(id, rootView);
      if (carouselIndicator == null) {
        break missingId;
      }

      id = R.id.carousel_stack_group_background;
      StackBlurBackgroundView carouselStackGroupBackground = (StackBlurBackgroundView) ChildViewLookup.findChildViewById(id, rootView);
      if (carouselStackGroupBackground == null) {
        break missingId;
      }

      id = R.id.stack_folder_indicator;
      COUIPageIndicator2 stackFolderIndicator = (COUIPageIndicator2) ChildViewLookup.findChildViewById(id, rootView);
      if (stackFolderIndicator == null) {
        break missingId;
      }

      id = R.id.stack_group_name;
      OplusBubbleTextView stackGroupName = (OplusBubbleTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (stackGroupName == null) {
        break missingId;
      }

      // The root cast happens only after every lookup succeeds. A wrong root type with all ids
      // present throws ClassCastException, while a missing id is reported first.
      return new StackGroupBinding((StackGroupView) rootView, carouselIndicator,
          carouselStackGroupBackground, stackFolderIndicator, stackGroupName);
    }
    // At this point id is the first id whose lookup came back null, and getResourceName gives its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
