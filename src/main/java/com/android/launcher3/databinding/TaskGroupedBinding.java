/*
 * Inflates task_grouped, whose root is a GroupedTaskView, and binds it to two IconView and two
 * TaskThumbnailView children found by id: a primary icon and snapshot plus a bottom-right icon and
 * snapshot. bind checks the bottom-right icon, the bottom-right snapshot, icon, then snapshot, and
 * throws on the first one missing with its resource name. Field names follow the ids, so
 * bottomRightIcon and bottomrightSnapshot differ in case because R.id.bottomRight_icon and
 * R.id.bottomright_snapshot do.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.quickstep.views.GroupedTaskView;
import com.android.quickstep.views.IconView;
import com.android.quickstep.views.TaskThumbnailView;

import y2.ChildViewLookup;

public final class TaskGroupedBinding {
  @NonNull
  private final GroupedTaskView rootView;

  @NonNull
  public final IconView bottomRightIcon;

  @NonNull
  public final TaskThumbnailView bottomrightSnapshot;

  @NonNull
  public final IconView icon;

  @NonNull
  public final TaskThumbnailView snapshot;

  private TaskGroupedBinding(@NonNull GroupedTaskView rootView,
      @NonNull IconView bottomRightIcon,
      @NonNull TaskThumbnailView bottomrightSnapshot, @NonNull IconView icon,
      @NonNull TaskThumbnailView snapshot) {
    this.rootView = rootView;
    this.bottomRightIcon = bottomRightIcon;
    this.bottomrightSnapshot = bottomrightSnapshot;
    this.icon = icon;
    this.snapshot = snapshot;
  }

  @NonNull
  public GroupedTaskView getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskGroupedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskGroupedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent throws NullPointerException at addView, after
    // inflation has already happened.
    View root = inflater.inflate(R.layout.task_grouped, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskGroupedBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.bottomRight_icon;
      IconView bottomRightIcon = (IconView) ChildViewLookup.findChildViewById(id, rootView);
      if (bottomRightIcon == null) {
        break missingId;
      }

      id = R.id.bottomright_snapshot;
      TaskThumbnailView bottomrightSnapshot = (TaskThumbnailView) ChildViewLookup.findChildViewById(id, rootView);
      if (bottomrightSnapshot == null) {
        break missingId;
      }

      // icon is checked after both bottom-right views, so when the layout lacks all the icons the
      // error names R.id.bottomRight_icon, not R.id.icon.
      id = R.id.icon;
      IconView icon = (IconView) ChildViewLookup.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      id = R.id.snapshot;
      TaskThumbnailView snapshot = (TaskThumbnailView) ChildViewLookup.findChildViewById(id, rootView);
      if (snapshot == null) {
        break missingId;
      }

      // The root is cast only after all four children are found.
      return new TaskGroupedBinding((GroupedTaskView) rootView, bottomRightIcon, bottomrightSnapshot,
          icon, snapshot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
