/*
 * Inflates or wraps guide_page_sideslip_operation and binds nine required children of its
 * RelativeLayout root. They are two exit image buttons, title, message and success text views, a
 * prompt box and its scroll view, a success container, and a SideSlipGesturesGuideViewPager. The
 * two inflate overloads differ only in whether a parent is given and attached; both end in bind.
 * bind resolves the ids in a fixed order and throws on the first missing one, so every public
 * field of a returned binding is non-null.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.launcher.guide.side.SideSlipGesturesGuideViewPager;
import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class GuidePageSideslipOperationBinding {
  private final RelativeLayout rootView;

  /**
   * This exit button and the one at side_slip_guide_success_action_exit are separate views with
   * separate ids; both must be present for bind to succeed.
   */
  public final ImageButton sideGesturesGuideActionExit;

  public final TextView sideGesturesGuideActionMsg;

  public final TextView sideGesturesGuideActionTitle;

  /**
   * The prompt box and its scroll view are each found from the root by their own id, so holding
   * one reference does not depend on reaching the other through the view tree.
   */
  public final LinearLayout sideGesturesGuidePromptBox;

  public final ScrollView sideGesturesGuidePromptBoxScrollView;

  /**
   * The success container and its exit button and text are bound as separate fields; bind needs
   * all three whether or not the success state is ever shown.
   */
  public final LinearLayout sideSlipGuideSuccess;

  public final ImageButton sideSlipGuideSuccessActionExit;

  public final TextView successText;

  public final SideSlipGesturesGuideViewPager viewPager;

  private GuidePageSideslipOperationBinding(RelativeLayout rootView,
      ImageButton sideGesturesGuideActionExit,
      TextView sideGesturesGuideActionMsg,
      TextView sideGesturesGuideActionTitle,
      LinearLayout sideGesturesGuidePromptBox,
      ScrollView sideGesturesGuidePromptBoxScrollView,
      LinearLayout sideSlipGuideSuccess,
      ImageButton sideSlipGuideSuccessActionExit, TextView successText,
      SideSlipGesturesGuideViewPager viewPager) {
    this.rootView = rootView;
    this.sideGesturesGuideActionExit = sideGesturesGuideActionExit;
    this.sideGesturesGuideActionMsg = sideGesturesGuideActionMsg;
    this.sideGesturesGuideActionTitle = sideGesturesGuideActionTitle;
    this.sideGesturesGuidePromptBox = sideGesturesGuidePromptBox;
    this.sideGesturesGuidePromptBoxScrollView = sideGesturesGuidePromptBoxScrollView;
    this.sideSlipGuideSuccess = sideSlipGuideSuccess;
    this.sideSlipGuideSuccessActionExit = sideSlipGuideSuccessActionExit;
    this.successText = successText;
    this.viewPager = viewPager;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is unattached and gets no parent layout params.
   */
  public static GuidePageSideslipOperationBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent gives layout params during inflation; the view is added to it only when
   * attachToParent is true. A null parent with the flag set fails at addView.
   */
  public static GuidePageSideslipOperationBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_page_sideslip_operation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in the order the fields are declared. For example, with the three action views
   * present but side_gestures_guide_prompt_box absent, the exception names the prompt box, and the
   * scroll view, success views and pager are never looked up.
   */
  public static GuidePageSideslipOperationBinding bind(View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.side_gestures_guide_action_exit;
      ImageButton sideGesturesGuideActionExit = (ImageButton) ViewBindings.findChildViewById(id, rootView);
      if (sideGesturesGuideActionExit == null) {
        break missingId;
      }

      id = R.id.side_gestures_guide_action_msg;
      TextView sideGesturesGuideActionMsg = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (sideGesturesGuideActionMsg == null) {
        break missingId;
      }

      id = R.id.side_gestures_guide_action_title;
      TextView sideGesturesGuideActionTitle = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (sideGesturesGuideActionTitle == null) {
        break missingId;
      }

      id = R.id.side_gestures_guide_prompt_box;
      LinearLayout sideGesturesGuidePromptBox = (LinearLayout) ViewBindings.findChildViewById(id, rootView);
      if (sideGesturesGuidePromptBox == null) {
        break missingId;
      }

      id = R.id.side_gestures_guide_prompt_box_scroll_view;
      ScrollView sideGesturesGuidePromptBoxScrollView = (ScrollView) ViewBindings.findChildViewById(id, rootView);
      if (sideGesturesGuidePromptBoxScrollView == null) {
        break missingId;
      }

      id = R.id.side_slip_guide_success;
      LinearLayout sideSlipGuideSuccess = (LinearLayout) ViewBindings.findChildViewById(id, rootView);
      if (sideSlipGuideSuccess == null) {
        break missingId;
      }

      id = R.id.side_slip_guide_success_action_exit;
      ImageButton sideSlipGuideSuccessActionExit = (ImageButton) ViewBindings.findChildViewById(id, rootView);
      if (sideSlipGuideSuccessActionExit == null) {
        break missingId;
      }

      id = R.id.success_text;
      TextView successText = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (successText == null) {
        break missingId;
      }

      id = R.id.view_pager;
      // The cast requires the view_pager view to be a SideSlipGesturesGuideViewPager; a plain
      // pager class under that id throws ClassCastException.
      SideSlipGesturesGuideViewPager viewPager = (SideSlipGesturesGuideViewPager) ViewBindings.findChildViewById(id, rootView);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after all nine children have been found.
      return new GuidePageSideslipOperationBinding((RelativeLayout) rootView,
          sideGesturesGuideActionExit, sideGesturesGuideActionMsg, sideGesturesGuideActionTitle,
          sideGesturesGuidePromptBox, sideGesturesGuidePromptBoxScrollView, sideSlipGuideSuccess,
          sideSlipGuideSuccessActionExit, successText, viewPager);
    }
    // Reached only by a break, with id set to the first missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
