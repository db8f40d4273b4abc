/*
 * Wraps togglebar_second_level_view_short, giving typed access to its ConstraintLayout root,
 * apply_change button and recycler_view list. inflate creates the tree and bind resolves the two
 * children by id, throwing a NullPointerException that names the first missing one.
 * secondLevelViewRoot and getRoot() hold the same root view, since bind fills both from the one
 * cast.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher.togglebar.views.ToggleBarRecyclerView;
import com.android.launcher.views.PressFeedbackButton;
import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class TogglebarSecondLevelViewShortBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PressFeedbackButton applyChange;

  @NonNull
  public final ToggleBarRecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout secondLevelViewRoot;

  private TogglebarSecondLevelViewShortBinding(@NonNull ConstraintLayout rootView,
      @NonNull PressFeedbackButton applyChange, @NonNull ToggleBarRecyclerView recyclerView,
      @NonNull ConstraintLayout secondLevelViewRoot) {
    this.rootView = rootView;
    this.applyChange = applyChange;
    this.recyclerView = recyclerView;
    this.secondLevelViewRoot = secondLevelViewRoot;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TogglebarSecondLevelViewShortBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated root gets no parent-derived layout params and stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TogglebarSecondLevelViewShortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.togglebar_second_level_view_short, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TogglebarSecondLevelViewShortBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.apply_change;
      // A view with this id that is not a PressFeedbackButton fails here with ClassCastException,
      // not with the missing-view message.
      PressFeedbackButton applyChange = (PressFeedbackButton) ViewBindings.findChildViewById(id, rootView);
      if (applyChange == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      ToggleBarRecyclerView recyclerView = (ToggleBarRecyclerView) ViewBindings.findChildViewById(id, rootView);
      if (recyclerView == null) {
        break missingId;
      }

      ConstraintLayout secondLevelViewRoot = (ConstraintLayout) rootView;

      return new TogglebarSecondLevelViewShortBinding((ConstraintLayout) rootView, applyChange,
          recyclerView, secondLevelViewRoot);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message reads
    // "Missing required view with ID: " followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
