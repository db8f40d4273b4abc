/*
 * Inflates or wraps guide_panel_layout, whose CoordinatorLayout root holds a button, a ViewPager2,
 * a page indicator, a FrameLayout and a plain view. Both inflate overloads end in bind, which
 * resolves each child by id in a fixed order and throws on the first that is missing. Every field
 * of a returned binding is therefore non-null.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.android.launcher3.R;
import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.indicator.COUIPageIndicator;

import viewbinding.ViewBindings;

public final class GuidePanelLayoutBinding {
  private final CoordinatorLayout rootView;

  public final COUIButton guideButton;

  public final ViewPager2 guideContentContainer;

  public final COUIPageIndicator guideContentIndicator;

  /**
   * Unlike the guideLayout field of the page-layout binding, this one is a child found by the
   * guide_layout id, not the root itself, and it must be a FrameLayout.
   */
  public final FrameLayout guideLayout;

  /**
   * Held as a plain View with no cast, so any view class under guide_outsize_view is accepted.
   */
  public final View guideOutsizeView;

  private GuidePanelLayoutBinding(CoordinatorLayout rootView,
      COUIButton guideButton, ViewPager2 guideContentContainer,
      COUIPageIndicator guideContentIndicator, FrameLayout guideLayout,
      View guideOutsizeView) {
    this.rootView = rootView;
    this.guideButton = guideButton;
    this.guideContentContainer = guideContentContainer;
    this.guideContentIndicator = guideContentIndicator;
    this.guideLayout = guideLayout;
    this.guideOutsizeView = guideOutsizeView;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static GuidePanelLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params during inflation; the view is added to it only when
   * attachToParent is true.
   */
  public static GuidePanelLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_panel_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up guide_button, guide_content_container, guide_content_indicator, guide_layout and then
   * guide_outsize_view. If guide_layout is missing, the error names it and guide_outsize_view is
   * never checked. The root is cast to CoordinatorLayout only after all five children are found.
   */
  public static GuidePanelLayoutBinding bind(View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.guide_button;
      COUIButton guideButton = (COUIButton) ViewBindings.findChildViewById(id, rootView);
      if (guideButton == null) {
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

      id = R.id.guide_layout;
      FrameLayout guideLayout = (FrameLayout) ViewBindings.findChildViewById(id, rootView);
      if (guideLayout == null) {
        break missingId;
      }

      id = R.id.guide_outsize_view;
      View guideOutsizeView = ViewBindings.findChildViewById(id, rootView);
      if (guideOutsizeView == null) {
        break missingId;
      }

      return new GuidePanelLayoutBinding((CoordinatorLayout) rootView, guideButton,
          guideContentContainer, guideContentIndicator, guideLayout, guideOutsizeView);
    }
    // getResourceName turns the saved id into a name of the form package:id/entry for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
