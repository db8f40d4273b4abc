/*
 * Same wrapper pattern for the task_menu_with_arrow layout, exposing its TaskMenuViewWithArrow
 * root and one required menu option LinearLayout. inflate builds the view tree and delegates to
 * bind, which resolves the single child by id and otherwise reports its resource name in a
 * NullPointerException.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.quickstep.views.TaskMenuViewWithArrow;

import bindings.ViewLookup;

public final class TaskMenuWithArrowBinding {
  @NonNull
  private final TaskMenuViewWithArrow rootView;

  @NonNull
  public final LinearLayout menuOptionLayout;

  private TaskMenuWithArrowBinding(@NonNull TaskMenuViewWithArrow rootView,
      @NonNull LinearLayout menuOptionLayout) {
    this.rootView = rootView;
    this.menuOptionLayout = menuOptionLayout;
  }

  @NonNull
  public TaskMenuViewWithArrow getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskMenuWithArrowBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, so the root gets no layout params from a
    // container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskMenuWithArrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.task_menu_with_arrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskMenuWithArrowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.menu_option_layout;
      LinearLayout menuOptionLayout = (LinearLayout) ViewLookup.findChildViewById(id, rootView);
      if (menuOptionLayout == null) {
        break missingId;
      }

      return new TaskMenuWithArrowBinding((TaskMenuViewWithArrow) rootView, menuOptionLayout);
    }
    // Only reached through the break, so id still holds menu_option_layout, the sole lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
