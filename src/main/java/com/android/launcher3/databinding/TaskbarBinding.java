/*
 * Binds the taskbar layout rooted in a TaskbarDragLayer, exposing its nav button containers,
 * contextual button slots, stashed handle, scrim and the OplusTaskbarView. inflate produces the
 * tree and defers to bind, which looks up seven children by id in a fixed order and returns the
 * holder only when every lookup succeeds. The first child not found stops the sequence and is
 * reported by resource name in a NullPointerException. taskbarContainer is not looked up at all;
 * it is the root view itself under a second name.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.taskbar.OplusTaskbarView;
import com.android.launcher3.taskbar.StashedHandleView;
import com.android.launcher3.taskbar.TaskbarDragLayer;
import com.android.launcher3.taskbar.TaskbarScrimView;

import bindings.ViewLookup;

public final class TaskbarBinding {
  @NonNull
  private final TaskbarDragLayer rootView;

  @NonNull
  public final FrameLayout endContextualButtons;

  @NonNull
  public final LinearLayout endNavButtons;

  @NonNull
  public final FrameLayout navbuttonsView;

  @NonNull
  public final FrameLayout startContextualButtons;

  @NonNull
  public final StashedHandleView stashedHandle;

  /**
   * Holds the same object as rootView, so callers reaching it here and through getRoot act on one
   * view.
   */
  @NonNull
  public final TaskbarDragLayer taskbarContainer;

  @NonNull
  public final TaskbarScrimView taskbarScrim;

  @NonNull
  public final OplusTaskbarView taskbarView;

  private TaskbarBinding(@NonNull TaskbarDragLayer rootView,
      @NonNull FrameLayout endContextualButtons, @NonNull LinearLayout endNavButtons,
      @NonNull FrameLayout navbuttonsView, @NonNull FrameLayout startContextualButtons,
      @NonNull StashedHandleView stashedHandle, @NonNull TaskbarDragLayer taskbarContainer,
      @NonNull TaskbarScrimView taskbarScrim, @NonNull OplusTaskbarView taskbarView) {
    this.rootView = rootView;
    this.endContextualButtons = endContextualButtons;
    this.endNavButtons = endNavButtons;
    this.navbuttonsView = navbuttonsView;
    this.startContextualButtons = startContextualButtons;
    this.stashedHandle = stashedHandle;
    this.taskbarContainer = taskbarContainer;
    this.taskbarScrim = taskbarScrim;
    this.taskbarView = taskbarView;
  }

  @NonNull
  public TaskbarDragLayer getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskbarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the TaskbarDragLayer comes back without container layout params and
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.taskbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskbarBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id so it can be reported.
    int id;
    missingId: {
      id = R.id.end_contextual_buttons;
      // Lookups run end_contextual_buttons, end_nav_buttons, navbuttons_view,
      // start_contextual_buttons, stashed_handle, taskbar_scrim, taskbar_view. If stashed_handle
      // and taskbar_view were both absent, only stashed_handle would appear in the exception.
      FrameLayout endContextualButtons = (FrameLayout) ViewLookup.findChildViewById(id, rootView);
      if (endContextualButtons == null) {
        break missingId;
      }

      id = R.id.end_nav_buttons;
      LinearLayout endNavButtons = (LinearLayout) ViewLookup.findChildViewById(id, rootView);
      if (endNavButtons == null) {
        break missingId;
      }

      id = R.id.navbuttons_view;
      FrameLayout navbuttonsView = (FrameLayout) ViewLookup.findChildViewById(id, rootView);
      if (navbuttonsView == null) {
        break missingId;
      }

      id = R.id.start_contextual_buttons;
      FrameLayout startContextualButtons = (FrameLayout) ViewLookup.findChildViewById(id, rootView);
      if (startContextualButtons == null) {
        break missingId;
      }

      id = R.id.stashed_handle;
      StashedHandleView stashedHandle = (StashedHandleView) ViewLookup.findChildViewById(id, rootView);
      if (stashedHandle == null) {
        break missingId;
      }

      // No lookup and no break here: the container is the root cast to TaskbarDragLayer, so id
      // keeps its previous value and can never name this field.
      TaskbarDragLayer taskbarContainer = (TaskbarDragLayer) rootView;

      id = R.id.taskbar_scrim;
      TaskbarScrimView taskbarScrim = (TaskbarScrimView) ViewLookup.findChildViewById(id, rootView);
      if (taskbarScrim == null) {
        break missingId;
      }

      id = R.id.taskbar_view;
      OplusTaskbarView taskbarView = (OplusTaskbarView) ViewLookup.findChildViewById(id, rootView);
      if (taskbarView == null) {
        break missingId;
      }

      return new TaskbarBinding((TaskbarDragLayer) rootView, endContextualButtons, endNavButtons,
          navbuttonsView, startContextualButtons, stashedHandle, taskbarContainer, taskbarScrim,
          taskbarView);
    }
    // Reaching this line means one of the seven child lookups returned null, and id names the one
    // that did.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
