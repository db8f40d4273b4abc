/*
 * Inflates the toggle_state_tool_bar layout straight into a parent the caller supplies and binds
 * seven child views found under it: three PressFeedbackButtons, a DragCancelButton, a
 * SelectedAppTextView title and two containers. Unlike the other bindings, its root is the parent
 * itself, typed only as View, and there is no inflate overload without a parent. bind checks each
 * ID in a fixed order and throws a NullPointerException naming the first one missing, so it never
 * returns a partly built binding.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher.togglebar.views.DragCancelButton;
import com.android.launcher.togglebar.views.SecondaryTitleLayout;
import com.android.launcher.togglebar.views.SelectedAppTextView;
import com.android.launcher.views.PressFeedbackButton;
import com.android.launcher3.R;

import bindingutils.ViewBindingUtils;

public final class ToggleStateToolBarBinding {
  /**
   * When built through inflate this is the caller's parent, not a view produced by the layout.
   */
  private final View rootView;

  public final PressFeedbackButton addCard;

  public final PressFeedbackButton apply;

  public final PressFeedbackButton backToMainPage;

  public final DragCancelButton dragCancel;

  public final SelectedAppTextView secondPageTitle;

  public final ConstraintLayout secondaryContainer;

  public final SecondaryTitleLayout secondaryTitleContainer;

  private ToggleStateToolBarBinding(View rootView, PressFeedbackButton addCard,
      PressFeedbackButton apply, PressFeedbackButton backToMainPage,
      DragCancelButton dragCancel, SelectedAppTextView secondPageTitle,
      ConstraintLayout secondaryContainer,
      SecondaryTitleLayout secondaryTitleContainer) {
    this.rootView = rootView;
    this.addCard = addCard;
    this.apply = apply;
    this.backToMainPage = backToMainPage;
    this.dragCancel = dragCancel;
    this.secondPageTitle = secondPageTitle;
    this.secondaryContainer = secondaryContainer;
    this.secondaryTitleContainer = secondaryTitleContainer;
  }

  public View getRoot() {
    return rootView;
  }

  /**
   * The parent is required because the layout's views are added directly into it.
   */
  public static ToggleStateToolBarBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, and the parent is then the
    // root passed to bind, so the children are looked up under the parent rather than under a
    // separate inflated root.
    inflater.inflate(R.layout.toggle_state_tool_bar, parent);
    return bind(parent);
  }

  public static ToggleStateToolBarBinding bind(View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // The order is add_card, apply, back_to_main_page, drag_cancel, second_page_title,
    // secondary_container, secondary_title_container; for example, if both apply and drag_cancel
    // are missing, the error names apply.
    missingId: {
      id = R.id.add_card;
      PressFeedbackButton addCard = (PressFeedbackButton) ViewBindingUtils.findChildViewById(id, rootView);
      if (addCard == null) {
        break missingId;
      }

      id = R.id.apply;
      PressFeedbackButton apply = (PressFeedbackButton) ViewBindingUtils.findChildViewById(id, rootView);
      if (apply == null) {
        break missingId;
      }

      id = R.id.back_to_main_page;
      PressFeedbackButton backToMainPage = (PressFeedbackButton) ViewBindingUtils.findChildViewById(id, rootView);
      if (backToMainPage == null) {
        break missingId;
      }

      id = R.id.drag_cancel;
      DragCancelButton dragCancel = (DragCancelButton) ViewBindingUtils.findChildViewById(id, rootView);
      if (dragCancel == null) {
        break missingId;
      }

      id = R.id.second_page_title;
      SelectedAppTextView secondPageTitle = (SelectedAppTextView) ViewBindingUtils.findChildViewById(id, rootView);
      if (secondPageTitle == null) {
        break missingId;
      }

      id = R.id.secondary_container;
      ConstraintLayout secondaryContainer = (ConstraintLayout) ViewBindingUtils.findChildViewById(id, rootView);
      if (secondaryContainer == null) {
        break missingId;
      }

      id = R.id.secondary_title_container;
      SecondaryTitleLayout secondaryTitleContainer =
          (SecondaryTitleLayout) ViewBindingUtils.findChildViewById(id, rootView);
      if (secondaryTitleContainer == null) {
        break missingId;
      }

      // rootView is stored uncast, so any View holding these children can be bound.
      return new ToggleStateToolBarBinding(rootView, addCard, apply, backToMainPage, dragCancel,
          secondPageTitle, secondaryContainer, secondaryTitleContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
