/*
 * Wraps togglebar_second_level_view_big, holding its ConstraintLayout root, the apply_change
 * PressFeedbackButton and the recycler_view ToggleBarRecyclerView. inflate builds the tree and
 * passes it to bind, which finds both children by id and fails if either is absent. The
 * secondLevelViewRoot field is not a separate child: bind assigns it the root itself, so it and
 * getRoot() return the same object.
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

public final class TogglebarSecondLevelViewBigBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PressFeedbackButton applyChange;

  @NonNull
  public final ToggleBarRecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout secondLevelViewRoot;

  private TogglebarSecondLevelViewBigBinding(@NonNull ConstraintLayout rootView,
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
  public static TogglebarSecondLevelViewBigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TogglebarSecondLevelViewBigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then adding by hand gives the same binding whether or not it
    // is attached; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.togglebar_second_level_view_big, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TogglebarSecondLevelViewBigBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order apply_change then recycler_view, and id holds the id of the latest
    // lookup, so if both are absent the exception reports apply_change, the first one tried.
    missingId: {
      id = R.id.apply_change;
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

      return new TogglebarSecondLevelViewBigBinding((ConstraintLayout) rootView, applyChange,
          recyclerView, secondLevelViewRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
