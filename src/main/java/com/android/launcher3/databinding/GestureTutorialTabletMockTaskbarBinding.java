/*
 * Holds typed references to the gesture_tutorial_tablet_mock_taskbar layout, whose root is an
 * AnimatedTaskbarView, and to its eight children: an icon container ConstraintLayout, a background
 * view and six taskbar icon cards. The inflate overloads inflate the layout and pass its root to
 * bind; bind checks the eight ids in turn and either builds the binding or throws a
 * NullPointerException that names the first id it could not find.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.R;
import com.android.quickstep.interaction.AnimatedTaskbarView;

import binding.ViewFinder;

public final class GestureTutorialTabletMockTaskbarBinding {
  /**
   * Typed as AnimatedTaskbarView, so getRootView hands callers that class without a cast, while
   * getRoot returns it as a plain View.
   */
  @NonNull
  private final AnimatedTaskbarView rootView;

  @NonNull
  public final ConstraintLayout iconContainer;

  /**
   * Kept as a plain View and not cast in bind, so any view class under that id is accepted.
   */
  @NonNull
  public final View taskbarBackground;

  @NonNull
  public final CardView taskbarIcon1;

  @NonNull
  public final CardView taskbarIcon2;

  @NonNull
  public final CardView taskbarIcon3;

  @NonNull
  public final CardView taskbarIcon4;

  @NonNull
  public final CardView taskbarIcon5;

  @NonNull
  public final CardView taskbarIcon6;

  /**
   * Positional arguments; the six icons are all CardView, so swapping two of them would compile
   * and store the wrong view.
   */
  private GestureTutorialTabletMockTaskbarBinding(@NonNull AnimatedTaskbarView rootView,
      @NonNull ConstraintLayout iconContainer, @NonNull View taskbarBackground,
      @NonNull CardView taskbarIcon1, @NonNull CardView taskbarIcon2,
      @NonNull CardView taskbarIcon3, @NonNull CardView taskbarIcon4,
      @NonNull CardView taskbarIcon5, @NonNull CardView taskbarIcon6) {
    this.rootView = rootView;
    this.iconContainer = iconContainer;
    this.taskbarBackground = taskbarBackground;
    this.taskbarIcon1 = taskbarIcon1;
    this.taskbarIcon2 = taskbarIcon2;
    this.taskbarIcon3 = taskbarIcon3;
    this.taskbarIcon4 = taskbarIcon4;
    this.taskbarIcon5 = taskbarIcon5;
    this.taskbarIcon6 = taskbarIcon6;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public AnimatedTaskbarView getRootView() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is unattached and has no parent layout params.
   */
  @NonNull
  public static GestureTutorialTabletMockTaskbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GestureTutorialTabletMockTaskbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachment off, inflate returns the AnimatedTaskbarView root itself, which bind needs
    // for its final cast; attaching afterwards needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.gesture_tutorial_tablet_mock_taskbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be an AnimatedTaskbarView; any other class fails the final cast with
   * ClassCastException, and only after all eight lookups have succeeded.
   */
  @NonNull
  public static GestureTutorialTabletMockTaskbarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The container is looked up first, so if both icon_container and taskbar_icon_1 are absent,
    // only icon_container is named, because the first miss ends the lookups.
    missingId: {
      id = R.id.icon_container;
      ConstraintLayout iconContainer = (ConstraintLayout) ViewFinder.findChildViewById(id, rootView);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.taskbar_background;
      View taskbarBackground = ViewFinder.findChildViewById(id, rootView);
      if (taskbarBackground == null) {
        break missingId;
      }

      id = R.id.taskbar_icon_1;
      CardView taskbarIcon1 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (taskbarIcon1 == null) {
        break missingId;
      }

      id = R.id.taskbar_icon_2;
      CardView taskbarIcon2 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (taskbarIcon2 == null) {
        break missingId;
      }

      id = R.id.taskbar_icon_3;
      CardView taskbarIcon3 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (taskbarIcon3 == null) {
        break missingId;
      }

      id = R.id.taskbar_icon_4;
      CardView taskbarIcon4 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (taskbarIcon4 == null) {
        break missingId;
      }

      id = R.id.taskbar_icon_5;
      CardView taskbarIcon5 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (taskbarIcon5 == null) {
        break missingId;
      }

      id = R.id.taskbar_icon_6;
      CardView taskbarIcon6 = (CardView) ViewFinder.findChildViewById(id, rootView);
      if (taskbarIcon6 == null) {
        break missingId;
      }

      return new GestureTutorialTabletMockTaskbarBinding((AnimatedTaskbarView) rootView,
          iconContainer, taskbarBackground, taskbarIcon1, taskbarIcon2, taskbarIcon3, taskbarIcon4,
          taskbarIcon5, taskbarIcon6);
    }
    // Converts the failed id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
