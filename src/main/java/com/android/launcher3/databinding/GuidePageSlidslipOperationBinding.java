/*
 * Inflates or wraps guide_page_slidslip_operation, whose root is a SlideSlipGuidePage. It binds a
 * close text, four indicator images, their container and an OplusViewPager. The inflate overloads
 * both end in bind, which looks up each child in a fixed order and throws on the first missing
 * one. A returned binding therefore has all seven children non-null.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher.guide.SlideSlipGuidePage;
import com.android.launcher3.R;
import com.oplus.widget.OplusViewPager;

import viewbinding.ViewBindings;

public final class GuidePageSlidslipOperationBinding {
  /**
   * Typed as SlideSlipGuidePage, so the layout's root element must be that class, or the cast in
   * bind throws.
   */
  private final SlideSlipGuidePage rootView;

  public final TextView closeText;

  /**
   * The four indicators are separate fields rather than an array, and bind requires each one, so a
   * layout with fewer than four indicator ids fails in bind.
   */
  public final ImageView indicator1;

  public final ImageView indicator2;

  public final ImageView indicator3;

  public final ImageView indicator4;

  public final LinearLayout indicatorContainer;

  public final OplusViewPager viewPager;

  private GuidePageSlidslipOperationBinding(SlideSlipGuidePage rootView,
      TextView closeText, ImageView indicator1, ImageView indicator2,
      ImageView indicator3, ImageView indicator4,
      LinearLayout indicatorContainer, OplusViewPager viewPager) {
    this.rootView = rootView;
    this.closeText = closeText;
    this.indicator1 = indicator1;
    this.indicator2 = indicator2;
    this.indicator3 = indicator3;
    this.indicator4 = indicator4;
    this.indicatorContainer = indicatorContainer;
    this.viewPager = viewPager;
  }

  public SlideSlipGuidePage getRoot() {
    return rootView;
  }

  public static GuidePageSlidslipOperationBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used for layout params during inflation; the view is added to it only when
   * attachToParent is true, and a null parent with that flag fails at addView.
   */
  public static GuidePageSlidslipOperationBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_page_slidslip_operation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks close_text, then indicator1 to indicator4 in order, then indicator_container and
   * view_pager. For example, if indicator3 is missing, the error names indicator3 and the
   * container and pager are not looked up.
   */
  public static GuidePageSlidslipOperationBinding bind(View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.close_text;
      TextView closeText = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (closeText == null) {
        break missingId;
      }

      id = R.id.indicator1;
      ImageView indicator1 = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (indicator1 == null) {
        break missingId;
      }

      id = R.id.indicator2;
      ImageView indicator2 = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (indicator2 == null) {
        break missingId;
      }

      id = R.id.indicator3;
      ImageView indicator3 = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (indicator3 == null) {
        break missingId;
      }

      id = R.id.indicator4;
      ImageView indicator4 = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (indicator4 == null) {
        break missingId;
      }

      id = R.id.indicator_container;
      LinearLayout indicatorContainer = (LinearLayout) ViewBindings.findChildViewById(id, rootView);
      if (indicatorContainer == null) {
        break missingId;
      }

      id = R.id.view_pager;
      // The view under view_pager must be an OplusViewPager, or the cast throws
      // ClassCastException.
      OplusViewPager viewPager = (OplusViewPager) ViewBindings.findChildViewById(id, rootView);
      if (viewPager == null) {
        break missingId;
      }

      return new GuidePageSlidslipOperationBinding((SlideSlipGuidePage) rootView, closeText,
          indicator1, indicator2, indicator3, indicator4, indicatorContainer, viewPager);
    }
    // id holds the id whose lookup returned null, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
