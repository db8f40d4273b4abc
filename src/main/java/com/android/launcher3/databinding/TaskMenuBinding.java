/*
 * Inflates or wraps the task_menu layout and hands back typed references to its root TaskMenuView,
 * its menu option LinearLayout and its task name TextView. Both inflate overloads funnel into
 * bind, which looks up each child by id in a fixed order. It builds the holder only once every
 * lookup succeeds; otherwise it throws a NullPointerException naming the first absent id.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.quickstep.views.TaskMenuView;

import bindings.ViewLookup;

public final class TaskMenuBinding {
  @NonNull
  private final TaskMenuView rootView;

  @NonNull
  public final LinearLayout menuOptionLayout;

  @NonNull
  public final TextView taskName;

  private TaskMenuBinding(@NonNull TaskMenuView rootView,
      @NonNull LinearLayout menuOptionLayout, @NonNull TextView taskName) {
    this.rootView = rootView;
    this.menuOptionLayout = menuOptionLayout;
    this.taskName = taskName;
  }

  @NonNull
  public TaskMenuView getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here lets the inflater use parent only to make layout params. Attaching, when
    // asked for, happens on the next step, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.task_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskMenuBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id so it can be reported.
    int id;
    missingId: {
      id = R.id.menu_option_layout;
      LinearLayout menuOptionLayout = (LinearLayout) ViewLookup.findChildViewById(id, rootView);
      if (menuOptionLayout == null) {
        break missingId;
      }

      id = R.id.task_name;
      TextView taskName = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (taskName == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException when bind is handed a view that is not a
      // TaskMenuView.
      return new TaskMenuBinding((TaskMenuView) rootView, menuOptionLayout, taskName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
