/*
 * Binds the app_widget_resize_frame layout, whose root is an AppWidgetResizeFrame. It collects an
 * ImageButton, a frame image and four ImageView edge handles. Both inflate overloads inflate the
 * layout and pass it to bind. bind looks up the six children one at a time and builds the binding
 * only if all of them are present. Otherwise it throws, naming the first ID that was not found.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.launcher3.AppWidgetResizeFrame;
import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class AppWidgetResizeFrameBinding {
  /**
   * The layout root, cast to AppWidgetResizeFrame. A root of any other type fails in bind with
   * ClassCastException.
   */
  private final AppWidgetResizeFrame rootView;

  public final ImageButton widgetReconfigureButton;

  public final ImageView widgetResizeBottomHandle;

  public final ImageView widgetResizeFrame;

  public final ImageView widgetResizeLeftHandle;

  public final ImageView widgetResizeRightHandle;

  public final ImageView widgetResizeTopHandle;

  private AppWidgetResizeFrameBinding(AppWidgetResizeFrame rootView,
      ImageButton widgetReconfigureButton, ImageView widgetResizeBottomHandle,
      ImageView widgetResizeFrame, ImageView widgetResizeLeftHandle,
      ImageView widgetResizeRightHandle, ImageView widgetResizeTopHandle) {
    this.rootView = rootView;
    this.widgetReconfigureButton = widgetReconfigureButton;
    this.widgetResizeBottomHandle = widgetResizeBottomHandle;
    this.widgetResizeFrame = widgetResizeFrame;
    this.widgetResizeLeftHandle = widgetResizeLeftHandle;
    this.widgetResizeRightHandle = widgetResizeRightHandle;
    this.widgetResizeTopHandle = widgetResizeTopHandle;
  }

  public AppWidgetResizeFrame getRoot() {
    return rootView;
  }

  public static AppWidgetResizeFrameBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AppWidgetResizeFrameBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // false leaves the choice of attaching to the addView below. attachToParent set to true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.app_widget_resize_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AppWidgetResizeFrameBinding bind(View rootView) {
    int id;
    // The labelled block lets every null check share one error path. id is set before each lookup,
    // so a break leaves it on the failing view. For example, if widget_resize_left_handle is
    // absent, the right and top handles are never looked up and the message names the left handle.
    missingId: {
      id = R.id.widget_reconfigure_button;
      // The lookups follow a fixed order: reconfigure button, bottom handle, frame, left, right,
      // top. This order decides which ID is reported when more than one view is missing.
      ImageButton widgetReconfigureButton = (ImageButton) ViewBindings.findChildViewById(id, rootView);
      if (widgetReconfigureButton == null) {
        break missingId;
      }

      id = R.id.widget_resize_bottom_handle;
      ImageView widgetResizeBottomHandle = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (widgetResizeBottomHandle == null) {
        break missingId;
      }

      id = R.id.widget_resize_frame;
      ImageView widgetResizeFrame = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (widgetResizeFrame == null) {
        break missingId;
      }

      id = R.id.widget_resize_left_handle;
      ImageView widgetResizeLeftHandle = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (widgetResizeLeftHandle == null) {
        break missingId;
      }

      id = R.id.widget_resize_right_handle;
      ImageView widgetResizeRightHandle = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (widgetResizeRightHandle == null) {
        break missingId;
      }

      id = R.id.widget_resize_top_handle;
      ImageView widgetResizeTopHandle = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (widgetResizeTopHandle == null) {
        break missingId;
      }

      return new AppWidgetResizeFrameBinding((AppWidgetResizeFrame) rootView,
          widgetReconfigureButton, widgetResizeBottomHandle, widgetResizeFrame,
          widgetResizeLeftHandle, widgetResizeRightHandle, widgetResizeTopHandle);
    }
    // Reached only by a break. The numeric ID is turned into its resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
