/*
 * Binds the COUIPercentWidthFrameLayout root of launcher_taskbar_setting_introduction_layout to a
 * COUIViewPager and a COUIPageIndicator. Inflation goes through bind, which looks up the pager
 * first and then the indicator. It builds an instance only when both resolve.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.widget.COUIViewPager;
import com.garberex.appcompat.grid.COUIPercentWidthFrameLayout;
import com.garberex.appcompat.indicator.COUIPageIndicator;

import viewbinding.ViewBindings;

public final class LauncherTaskbarSettingIntroductionLayoutBinding {
  @NonNull
  private final COUIPercentWidthFrameLayout rootView;

  /**
   * Resolved from taskbar_guide_content_container and cast to the COUIViewPager type in
   * com.android.launcher3.widget.
   */
  @NonNull
  public final COUIViewPager taskbarGuideContentContainer;

  @NonNull
  public final COUIPageIndicator taskbarGuideContentIndicator;

  private LauncherTaskbarSettingIntroductionLayoutBinding(
      @NonNull COUIPercentWidthFrameLayout rootView,
      @NonNull COUIViewPager taskbarGuideContentContainer,
      @NonNull COUIPageIndicator taskbarGuideContentIndicator) {
    this.rootView = rootView;
    this.taskbarGuideContentContainer = taskbarGuideContentContainer;
    this.taskbarGuideContentIndicator = taskbarGuideContentIndicator;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public COUIPercentWidthFrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static LauncherTaskbarSettingIntroductionLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LauncherTaskbarSettingIntroductionLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and adds the root by hand, so bind receives the inflated root rather than the
    // parent. A null parent with attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.launcher_taskbar_setting_introduction_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LauncherTaskbarSettingIntroductionLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.taskbar_guide_content_container;
      COUIViewPager taskbarGuideContentContainer = (COUIViewPager) ViewBindings.findChildViewById(id, rootView);
      if (taskbarGuideContentContainer == null) {
        break missingId;
      }

      id = R.id.taskbar_guide_content_indicator;
      COUIPageIndicator taskbarGuideContentIndicator = (COUIPageIndicator) ViewBindings.findChildViewById(id, rootView);
      if (taskbarGuideContentIndicator == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException for any root that is not a
      // COUIPercentWidthFrameLayout.
      return new LauncherTaskbarSettingIntroductionLayoutBinding(
          (COUIPercentWidthFrameLayout) rootView, taskbarGuideContentContainer,
          taskbarGuideContentIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
