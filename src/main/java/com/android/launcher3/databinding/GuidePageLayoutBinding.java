/*
 * Inflates or wraps the guide_page_layout view tree and holds typed references to its coordinator
 * root, bottom-sheet container, confirm button, pager, page indicator and content frame. Both
 * inflate overloads end in bind. bind looks up each required child by id in a fixed order and
 * throws on the first one it cannot find, so a binding that is returned never has a null field.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.android.launcher3.R;
import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.indicator.COUIPageIndicator;

import viewbinding.ViewBindings;

public final class GuidePageLayoutBinding {
  private final CoordinatorLayout rootView;

  public final ConstraintLayout bottomSheetCv;

  public final COUIButton confirmButton;

  public final ViewPager2 guideContentContainer;

  public final COUIPageIndicator guideContentIndicator;

  public final FrameLayout guideContentParent;

  /**
   * This is the root view itself, not a child found by id; bind casts the root a second time to
   * fill it, so it is the same object getRoot returns.
   */
  public final CoordinatorLayout guideLayout;

  private GuidePageLayoutBinding(CoordinatorLayout rootView,
      ConstraintLayout bottomSheetCv, COUIButton confirmButton,
      ViewPager2 guideContentContainer,
      COUIPageIndicator guideContentIndicator,
      FrameLayout guideContentParent, CoordinatorLayout guideLayout) {
    this.rootView = rootView;
    this.bottomSheetCv = bottomSheetCv;
    this.confirmButton = confirmButton;
    this.guideContentContainer = guideContentContainer;
    this.guideContentIndicator = guideContentIndicator;
    this.guideContentParent = guideContentParent;
    this.guideLayout = guideLayout;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the new root gets no layout params from a parent and is left
   * unattached.
   */
  public static GuidePageLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater with attachToRoot false so that it can supply layout
   * params without adding the view. The add then happens separately, and only when attachToParent
   * is true. A null parent with attachToParent true fails at addView with a NullPointerException.
   */
  public static GuidePageLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_page_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to CoordinatorLayout, so a root of any other class throws ClassCastException.
   * Each child cast likewise throws if the view found under that id has a different class.
   */
  public static GuidePageLayoutBinding bind(View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.bottom_sheet_cv;
      ConstraintLayout bottomSheetCv = (ConstraintLayout) ViewBindings.findChildViewById(id, rootView);
      if (bottomSheetCv == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      COUIButton confirmButton = (COUIButton) ViewBindings.findChildViewById(id, rootView);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.guide_content_container;
      ViewPager2 guideContentContainer = (ViewPager2) ViewBindings.findChildViewById(id, rootView);
      if (guideContentContainer == null) {
        break missingId;
      }

      id = R.id.guide_content_indicator;
      COUIPageIndicator guideContentIndicator = (COUIPageIndicator) ViewBindings.findChildViewById(id, rootView);
      if (guideContentIndicator == null) {
        break missingId;
      }

      id = R.id.guide_content_parent;
      FrameLayout guideContentParent = (FrameLayout) ViewBindings.findChildViewById(id, rootView);
      if (guideContentParent == null) {
        break missingId;
      }

      CoordinatorLayout guideLayout = (CoordinatorLayout) rootView;

      return new GuidePageLayoutBinding((CoordinatorLayout) rootView, bottomSheetCv, confirmButton,
          guideContentContainer, guideContentIndicator, guideContentParent, guideLayout);
    }
    // Reached only through a break, so id holds the first missing id in lookup order. For example,
    // if bottom_sheet_cv is found and confirm_button is not, the message names confirm_button and
    // the later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
