/*
 * Binds the drop_target_bar layout to typed fields. inflate builds the view tree from the layout
 * and hands its root to bind, which looks up the single required child delete_target_text and
 * wraps both in an immutable holder. bind also accepts a view tree inflated elsewhere, and it
 * throws if the child is absent.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher.OplusDeleteDropTarget;
import com.android.launcher.OplusDropTargetBar;
import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class DropTargetBarBinding {
  private final OplusDropTargetBar rootView;

  public final OplusDeleteDropTarget deleteTargetText;

  private DropTargetBarBinding(OplusDropTargetBar rootView,
      OplusDeleteDropTarget deleteTargetText) {
    this.rootView = rootView;
    this.deleteTargetText = deleteTargetText;
  }

  public OplusDropTargetBar getRoot() {
    return rootView;
  }

  public static DropTargetBarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DropTargetBarBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the parent supply layout params while this
    // method decides on attaching. If attachToParent is true and parent is null, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.drop_target_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DropTargetBarBinding bind(View rootView) {
    // Leaves the block with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.delete_target_text;
      OplusDeleteDropTarget deleteTargetText =
          (OplusDeleteDropTarget) ViewBindings.findChildViewById(id, rootView);
      if (deleteTargetText == null) {
        break missingId;
      }

      return new DropTargetBarBinding((OplusDropTargetBar) rootView, deleteTargetText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
