/*
 * Binds the floating_split_select_view layout, whose root is a FloatingTaskView, to its required
 * split placeholder and thumbnail children. inflate creates the tree detached, attaches it only on
 * request, and passes it to bind. bind finds the placeholder first and then the thumbnail, failing
 * on the first one that is absent.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.quickstep.views.FloatingTaskThumbnailView;
import com.android.quickstep.views.FloatingTaskView;
import com.android.quickstep.views.SplitPlaceholderView;

import viewbinding.ViewBindings;

public final class FloatingSplitSelectViewBinding {
  private final FloatingTaskView rootView;

  public final SplitPlaceholderView splitPlaceholder;

  public final FloatingTaskThumbnailView thumbnail;

  private FloatingSplitSelectViewBinding(FloatingTaskView rootView,
      SplitPlaceholderView splitPlaceholder,
      FloatingTaskThumbnailView thumbnail) {
    this.rootView = rootView;
    this.splitPlaceholder = splitPlaceholder;
    this.thumbnail = thumbnail;
  }

  public FloatingTaskView getRoot() {
    return rootView;
  }

  public static FloatingSplitSelectViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FloatingSplitSelectViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed here, so the parent only provides layout params. With
    // attachToParent true but a null parent, the addView call below throws NullPointerException.
    View root = inflater.inflate(R.layout.floating_split_select_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FloatingSplitSelectViewBinding bind(View rootView) {
    // Leaves the block with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.split_placeholder;
      SplitPlaceholderView splitPlaceholder =
          (SplitPlaceholderView) ViewBindings.findChildViewById(id, rootView);
      if (splitPlaceholder == null) {
        break missingId;
      }

      // Runs only after the placeholder is found. id is updated first so that a missing thumbnail
      // is the one named in the exception.
      id = R.id.thumbnail;
      FloatingTaskThumbnailView thumbnail =
          (FloatingTaskThumbnailView) ViewBindings.findChildViewById(id, rootView);
      if (thumbnail == null) {
        break missingId;
      }

      return new FloatingSplitSelectViewBinding((FloatingTaskView) rootView, splitPlaceholder,
          thumbnail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
