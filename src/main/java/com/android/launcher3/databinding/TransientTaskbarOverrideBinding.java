/*
 * Wraps transient_taskbar_override, a taskbar layout whose root is a drag layer, and gives typed
 * fields for its nav button groups, stashed handle, scrim, taskbar view, background shadow and
 * background container. inflate builds the tree and passes it to bind, which looks up nine
 * children by id in a fixed order and stops at the first absent one. taskbarContainer is not
 * looked up: bind sets it to the root, so it and getRoot() are the same object. Callers get either
 * a fully populated binding or an exception, never a binding with a null field.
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
import com.android.launcher3.taskbar.OplusTaskbarDragLayer;
import com.android.launcher3.taskbar.OplusTaskbarView;
import com.android.launcher3.taskbar.StashedHandleView;
import com.android.launcher3.taskbar.TaskbarScrimView;
import com.android.launcher3.taskbar.background.TransientTaskbarBackgroundShadow;

import viewbinding.ViewBindings;

public final class TransientTaskbarOverrideBinding {
  @NonNull
  private final OplusTaskbarDragLayer rootView;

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
   * Set from the root itself in bind, so this aliases getRoot() and needs no id in the layout.
   */
  @NonNull
  public final OplusTaskbarDragLayer taskbarContainer;

  @NonNull
  public final TaskbarScrimView taskbarScrim;

  @NonNull
  public final OplusTaskbarView taskbarView;

  @NonNull
  public final TransientTaskbarBackgroundShadow transientTaskbarBackgroundShadow;

  @NonNull
  public final FrameLayout transientTaskbarBackgroundViewContainer;

  /**
   * Private, so bind is the only way to build one, and every stored field has passed a null check
   * or is the root.
   */
  private TransientTaskbarOverrideBinding(@NonNull OplusTaskbarDragLayer rootView,
      @NonNull FrameLayout endContextualButtons, @NonNull LinearLayout endNavButtons,
      @NonNull FrameLayout navbuttonsView, @NonNull FrameLayout startContextualButtons,
      @NonNull StashedHandleView stashedHandle, @NonNull OplusTaskbarDragLayer taskbarContainer,
      @NonNull TaskbarScrimView taskbarScrim, @NonNull OplusTaskbarView taskbarView,
      @NonNull TransientTaskbarBackgroundShadow transientTaskbarBackgroundShadow,
      @NonNull FrameLayout transientTaskbarBackgroundViewContainer) {
    this.rootView = rootView;
    this.endContextualButtons = endContextualButtons;
    this.endNavButtons = endNavButtons;
    this.navbuttonsView = navbuttonsView;
    this.startContextualButtons = startContextualButtons;
    this.stashedHandle = stashedHandle;
    this.taskbarContainer = taskbarContainer;
    this.taskbarScrim = taskbarScrim;
    this.taskbarView = taskbarView;
    this.transientTaskbarBackgroundShadow = transientTaskbarBackgroundShadow;
    this.transientTaskbarBackgroundViewContainer = transientTaskbarBackgroundViewContainer;
  }

  @NonNull
  public OplusTaskbarDragLayer getRoot() {
    return rootView;
  }

  @NonNull
  public static TransientTaskbarOverrideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransientTaskbarOverrideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the inflater returns the layout root, not the parent; attaching,
    // when requested, happens below and requires a non-null parent.
    View root = inflater.inflate(R.layout.transient_taskbar_override, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransientTaskbarOverrideBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so a break carries its value to the throw; with several
    // views absent, only the first in this order is reported, end_contextual_buttons first and
    // transient_taskbar_background_view_container last.
    missingId: {
      id = R.id.end_contextual_buttons;
      FrameLayout endContextualButtons = (FrameLayout) ViewBindings.findChildViewById(id, rootView);
      if (endContextualButtons == null) {
        break missingId;
      }

      id = R.id.end_nav_buttons;
      LinearLayout endNavButtons = (LinearLayout) ViewBindings.findChildViewById(id, rootView);
      if (endNavButtons == null) {
        break missingId;
      }

      id = R.id.navbuttons_view;
      FrameLayout navbuttonsView = (FrameLayout) ViewBindings.findChildViewById(id, rootView);
      if (navbuttonsView == null) {
        break missingId;
      }

      id = R.id.start_contextual_buttons;
      FrameLayout startContextualButtons = (FrameLayout) ViewBindings.findChildViewById(id, rootView);
      if (startContextualButtons == null) {
        break missingId;
      }

      id = R.id.stashed_handle;
      StashedHandleView stashedHandle = (StashedHandleView) ViewBindings.findChildViewById(id, rootView);
      if (stashedHandle == null) {
        break missingId;
      }

      // The root cast happens between lookups but changes no id; a root of another class fails
      // here with ClassCastException, after five lookups already succeeded.
      OplusTaskbarDragLayer taskbarContainer = (OplusTaskbarDragLayer) rootView;

      id = R.id.taskbar_scrim;
      TaskbarScrimView taskbarScrim = (TaskbarScrimView) ViewBindings.findChildViewById(id, rootView);
      if (taskbarScrim == null) {
        break missingId;
      }

      id = R.id.taskbar_view;
      OplusTaskbarView taskbarView = (OplusTaskbarView) ViewBindings.findChildViewById(id, rootView);
      if (taskbarView == null) {
        break missingId;
      }

      id = R.id.transient_taskbar_background_shadow;
      // Each cast assumes the layout declares this id on a view of this class; a mismatch throws
      // ClassCastException instead of the missing-view error.
      TransientTaskbarBackgroundShadow transientTaskbarBackgroundShadow = (TransientTaskbarBackgroundShadow) ViewBindings.findChildViewById(id, rootView);
      if (transientTaskbarBackgroundShadow == null) {
        break missingId;
      }

      id = R.id.transient_taskbar_background_view_container;
      FrameLayout transientTaskbarBackgroundViewContainer = (FrameLayout) ViewBindings.findChildViewById(id, rootView);
      if (transientTaskbarBackgroundViewContainer == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as taskbarContainer.
      return new TransientTaskbarOverrideBinding((OplusTaskbarDragLayer) rootView,
          endContextualButtons, endNavButtons, navbuttonsView, startContextualButtons, stashedHandle,
          taskbarContainer, taskbarScrim, taskbarView, transientTaskbarBackgroundShadow,
          transientTaskbarBackgroundViewContainer);
    }
    // Reached only by a break, with id naming the absent view; getResourceName turns it into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
