/*
 * Wraps togglebar_second_level_view: its ConstraintLayout root plus the apply_change button and
 * recycler_view list, found by id in bind. inflate builds the tree and forwards it to bind; bind
 * can also wrap a tree inflated by other code. secondLevelViewRoot is the root cast to
 * ConstraintLayout, so it aliases getRoot() rather than naming a nested view.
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

public final class TogglebarSecondLevelViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PressFeedbackButton applyChange;

  @NonNull
  public final ToggleBarRecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout secondLevelViewRoot;

  private TogglebarSecondLevelViewBinding(@NonNull ConstraintLayout rootView,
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
  public static TogglebarSecondLevelViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TogglebarSecondLevelViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the root take layout params sized for that parent;
    // addView below then attaches it only when asked, and throws if parent is null.
    View root = inflater.inflate(R.layout.togglebar_second_level_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TogglebarSecondLevelViewBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labeled block by break skips the constructor and reaches the throw, with id
    // still set to whichever lookup came back null.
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

      // Not a lookup, so id is unchanged here; a root that is not a ConstraintLayout throws
      // ClassCastException rather than the missing-view error.
      ConstraintLayout secondLevelViewRoot = (ConstraintLayout) rootView;

      return new TogglebarSecondLevelViewBinding((ConstraintLayout) rootView, applyChange,
          recyclerView, secondLevelViewRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
