/*
 * Binds the oplus_panorama_task_view layout, whose root is an OplusPanoramaTaskView, exposing its
 * FakeTaskIconView, header menu ImageButton and OplusTaskThumbnailViewImpl. The inflate overloads
 * produce the root, and bind resolves the three children by id in a fixed order. A layout missing
 * any of them throws rather than yielding a partial binding.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.launcher3.R;
import com.android.quickstep.views.OplusPanoramaTaskView;
import com.android.quickstep.views.OplusTaskThumbnailViewImpl;
import com.oplus.quickstep.views.FakeTaskIconView;

import y2.ChildViewLookup;

public final class OplusPanoramaTaskViewBinding {
  private final OplusPanoramaTaskView rootView;

  public final FakeTaskIconView icon;

  public final ImageButton oplusTaskHeaderMenuButtonStack;

  public final OplusTaskThumbnailViewImpl snapshot;

  private OplusPanoramaTaskViewBinding(OplusPanoramaTaskView rootView,
      FakeTaskIconView icon, ImageButton oplusTaskHeaderMenuButtonStack,
      OplusTaskThumbnailViewImpl snapshot) {
    this.rootView = rootView;
    this.icon = icon;
    this.oplusTaskHeaderMenuButtonStack = oplusTaskHeaderMenuButtonStack;
    this.snapshot = snapshot;
  }

  public View getRoot() {
    return getRootView();
  }

  public OplusPanoramaTaskView getRootView() {
    return rootView;
  }

  public static OplusPanoramaTaskViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusPanoramaTaskViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false takes layout params from parent without attaching; addView below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.oplus_panorama_task_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusPanoramaTaskViewBinding bind(View rootView) {
    int id;
    // id tracks the current lookup so the failure path can report it. If icon is found but the
    // menu button is not, the message names oplus_task_header_menu_button_stack and snapshot is
    // never looked up.
    missingId: {
      id = R.id.icon;
      FakeTaskIconView icon = (FakeTaskIconView) ChildViewLookup.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      id = R.id.oplus_task_header_menu_button_stack;
      ImageButton oplusTaskHeaderMenuButtonStack = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (oplusTaskHeaderMenuButtonStack == null) {
        break missingId;
      }

      id = R.id.snapshot;
      // Each cast requires the found view to be of the declared class, or it throws
      // ClassCastException.
      OplusTaskThumbnailViewImpl snapshot = (OplusTaskThumbnailViewImpl) ChildViewLookup.findChildViewById(id, rootView);
      if (snapshot == null) {
        break missingId;
      }

      return new OplusPanoramaTaskViewBinding((OplusPanoramaTaskView) rootView, icon,
          oplusTaskHeaderMenuButtonStack, snapshot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
