/*
 * Turns the oplus_task layout into a holder for its OplusStackTaskView root plus three required
 * children: the icon, the stack menu button and the snapshot thumbnail. inflate builds the view
 * tree and hands it to bind. bind looks up each child by id and casts it, then either returns the
 * holder or fails with the resource name of the first child that is absent. The holder keeps
 * direct references, so readers use its fields instead of searching the tree again.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.launcher3.R;
import com.android.quickstep.views.OplusStackTaskView;
import com.android.quickstep.views.OplusTaskThumbnailViewImpl;
import com.oplus.quickstep.views.FakeTaskIconView;

import viewutil.ViewLookup;

public final class OplusTaskBinding {
  private final OplusStackTaskView rootView;

  public final FakeTaskIconView icon;

  public final ImageButton oplusTaskHeaderMenuButtonStack;

  public final OplusTaskThumbnailViewImpl snapshot;

  private OplusTaskBinding(OplusStackTaskView rootView, FakeTaskIconView icon,
      ImageButton oplusTaskHeaderMenuButtonStack,
      OplusTaskThumbnailViewImpl snapshot) {
    this.rootView = rootView;
    this.icon = icon;
    this.oplusTaskHeaderMenuButtonStack = oplusTaskHeaderMenuButtonStack;
    this.snapshot = snapshot;
  }

  public OplusStackTaskView getRoot() {
    return rootView;
  }

  public static OplusTaskBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusTaskBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets it provide layout params without attaching.
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.oplus_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusTaskBinding bind(View rootView) {
    // On the first missing child, break out with its id and report it.
    int id;
    missingId: {
      id = R.id.icon;
      FakeTaskIconView icon = (FakeTaskIconView) ViewLookup.findChildView(id, rootView);
      if (icon == null) {
        break missingId;
      }

      id = R.id.oplus_task_header_menu_button_stack;
      ImageButton oplusTaskHeaderMenuButtonStack = (ImageButton) ViewLookup.findChildView(id, rootView);
      if (oplusTaskHeaderMenuButtonStack == null) {
        break missingId;
      }

      id = R.id.snapshot;
      OplusTaskThumbnailViewImpl snapshot = (OplusTaskThumbnailViewImpl) ViewLookup.findChildView(id, rootView);
      if (snapshot == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null. The root cast throws
      // ClassCastException if the layout root is not an OplusStackTaskView.
      return new OplusTaskBinding((OplusStackTaskView) rootView, icon,
          oplusTaskHeaderMenuButtonStack, snapshot);
    }
    // id still holds the last id tried, so the message names exactly the missing view. For
    // example, if icon is found but the menu button is not, snapshot is never looked up and the
    // menu button's name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
