/*
 * Binds the all_apps_select_container layout: two PressFeedbackButton controls, a
 * SelectedAppTextView title and a SecondaryTitleLayout, all under a ConstraintLayout root. Both
 * inflate overloads inflate the layout and hand the result to bind, which fills every field or
 * throws. The secondaryContainer field is the root itself rather than a child, so only four of the
 * five exposed views are actually searched for.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher.togglebar.views.SecondaryTitleLayout;
import com.android.launcher.togglebar.views.SelectedAppTextView;
import com.android.launcher.views.PressFeedbackButton;
import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class AllAppsSelectContainerBinding {
  private final ConstraintLayout rootView;

  public final PressFeedbackButton apply;

  public final PressFeedbackButton backToMainPage;

  public final SelectedAppTextView secondPageTitle;

  /**
   * Always the same object as rootView, because bind assigns the cast root here instead of looking
   * up a child.
   */
  public final ConstraintLayout secondaryContainer;

  public final SecondaryTitleLayout secondaryTitleContainer;

  private AllAppsSelectContainerBinding(ConstraintLayout rootView,
      PressFeedbackButton apply, PressFeedbackButton backToMainPage,
      SelectedAppTextView secondPageTitle, ConstraintLayout secondaryContainer,
      SecondaryTitleLayout secondaryTitleContainer) {
    this.rootView = rootView;
    this.apply = apply;
    this.backToMainPage = backToMainPage;
    this.secondPageTitle = secondPageTitle;
    this.secondaryContainer = secondaryContainer;
    this.secondaryTitleContainer = secondaryTitleContainer;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AllAppsSelectContainerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AllAppsSelectContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false lets the inflater take layout params from parent without attaching the view.
    // The separate addView below does the attaching, which requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.all_apps_select_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AllAppsSelectContainerBinding bind(View rootView) {
    int id;
    // The lookups run in the order apply, back_to_main_page, second_page_title,
    // secondary_title_container. id is updated before each one, so whichever view is missing first
    // is the one the exception names. Any later lookups are skipped.
    missingId: {
      id = R.id.apply;
      PressFeedbackButton apply = (PressFeedbackButton) ViewBindings.findChildViewById(id, rootView);
      if (apply == null) {
        break missingId;
      }

      id = R.id.back_to_main_page;
      PressFeedbackButton backToMainPage =
          (PressFeedbackButton) ViewBindings.findChildViewById(id, rootView);
      if (backToMainPage == null) {
        break missingId;
      }

      id = R.id.second_page_title;
      SelectedAppTextView secondPageTitle =
          (SelectedAppTextView) ViewBindings.findChildViewById(id, rootView);
      if (secondPageTitle == null) {
        break missingId;
      }

      // There is no lookup and no null check here, so this step cannot trigger the missing-ID
      // path. A root that is not a ConstraintLayout fails with ClassCastException instead.
      ConstraintLayout secondaryContainer = (ConstraintLayout) rootView;

      id = R.id.secondary_title_container;
      SecondaryTitleLayout secondaryTitleContainer =
          (SecondaryTitleLayout) ViewBindings.findChildViewById(id, rootView);
      if (secondaryTitleContainer == null) {
        break missingId;
      }

      return new AllAppsSelectContainerBinding((ConstraintLayout) rootView, apply, backToMainPage,
          secondPageTitle, secondaryContainer, secondaryTitleContainer);
    }
    // Only a break reaches this line. id still holds the lookup that returned null, and it is
    // converted to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
