/*
 * Wraps one task_view_menu_option row: a LinearLayout root holding an icon view and a label
 * TextView. Callers get it either by inflating the layout through inflate or by passing an already
 * inflated row to bind. Both paths end in bind's ordered id lookups, which either return the
 * holder or throw a NullPointerException naming the first id that could not be found.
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

import bindings.ViewLookup;

public final class TaskViewMenuOptionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View icon;

  @NonNull
  public final TextView text;

  private TaskViewMenuOptionBinding(@NonNull LinearLayout rootView, @NonNull View icon,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.icon = icon;
    this.text = text;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskViewMenuOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskViewMenuOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.task_view_menu_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskViewMenuOptionBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id so it can be reported.
    int id;
    missingId: {
      id = R.id.icon;
      // The icon is kept as a plain View, so no cast can fail here whatever widget the layout
      // uses.
      View icon = ViewLookup.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (text == null) {
        break missingId;
      }

      return new TaskViewMenuOptionBinding((LinearLayout) rootView, icon, text);
    }
    // If both icon and text are absent, id still holds icon because the first break skips the
    // second lookup, so only icon is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
