/*
 * Builds the holder for the oplus_task_grouped layout, whose OplusGroupedTaskView root carries two
 * icon-and-thumbnail pairs: icon with snapshot, and bottomRightIcon with bottomrightSnapshot.
 * inflate creates the tree and delegates to bind, which fetches the four children in a fixed order
 * and throws on the first one that is absent. The two field names differ in casing because they
 * follow the two ids, bottomRight_icon and bottomright_snapshot.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.quickstep.views.OplusGroupedTaskView;
import com.android.quickstep.views.OplusTaskThumbnailViewImpl;
import com.oplus.quickstep.views.FakeTaskIconView;

import viewutil.ViewLookup;

public final class OplusTaskGroupedBinding {
  private final OplusGroupedTaskView rootView;

  public final FakeTaskIconView bottomRightIcon;

  public final OplusTaskThumbnailViewImpl bottomrightSnapshot;

  public final FakeTaskIconView icon;

  public final OplusTaskThumbnailViewImpl snapshot;

  private OplusTaskGroupedBinding(OplusGroupedTaskView rootView,
      FakeTaskIconView bottomRightIcon,
      OplusTaskThumbnailViewImpl bottomrightSnapshot, FakeTaskIconView icon,
      OplusTaskThumbnailViewImpl snapshot) {
    this.rootView = rootView;
    this.bottomRightIcon = bottomRightIcon;
    this.bottomrightSnapshot = bottomrightSnapshot;
    this.icon = icon;
    this.snapshot = snapshot;
  }

  public OplusGroupedTaskView getRoot() {
    return rootView;
  }

  public static OplusTaskGroupedBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusTaskGroupedBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root the parent's layout params.
    // Attaching happens only through addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.oplus_task_grouped, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusTaskGroupedBinding bind(View rootView) {
    // On the first missing child, break out with its id and report it.
    int id;
    missingId: {
      // Lookups run in this order, so when several children are missing only the earliest one here
      // is reported.
      id = R.id.bottomRight_icon;
      FakeTaskIconView bottomRightIcon = (FakeTaskIconView) ViewLookup.findChildView(id, rootView);
      if (bottomRightIcon == null) {
        break missingId;
      }

      id = R.id.bottomright_snapshot;
      OplusTaskThumbnailViewImpl bottomrightSnapshot = (OplusTaskThumbnailViewImpl) ViewLookup.findChildView(id, rootView);
      if (bottomrightSnapshot == null) {
        break missingId;
      }

      id = R.id.icon;
      FakeTaskIconView icon = (FakeTaskIconView) ViewLookup.findChildView(id, rootView);
      if (icon == null) {
        break missingId;
      }

      id = R.id.snapshot;
      OplusTaskThumbnailViewImpl snapshot = (OplusTaskThumbnailViewImpl) ViewLookup.findChildView(id, rootView);
      if (snapshot == null) {
        break missingId;
      }

      // All four children were found. A root that is not an OplusGroupedTaskView throws
      // ClassCastException instead of the missing-view message.
      return new OplusTaskGroupedBinding((OplusGroupedTaskView) rootView, bottomRightIcon,
          bottomrightSnapshot, icon, snapshot);
    }
    // getResourceName turns the int id into a package:type/entry string for the message, and it
    // throws if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
