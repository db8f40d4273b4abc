/*
 * Binds the snackbar layout's action and label text views. Unlike the other inflate methods here,
 * its root is the parent the layout is inflated into. inflate adds the layout's views to parent,
 * then bind searches parent for both ids and throws naming the first one not found.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class SnackbarBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView action;

  @NonNull
  public final TextView label;

  private SnackbarBinding(@NonNull View rootView, @NonNull TextView action,
      @NonNull TextView label) {
    this.rootView = rootView;
    this.action = action;
    this.label = label;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SnackbarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The two-argument inflate attaches to the given parent, and bind then uses parent as the root
    // to search, so a null parent is refused up front.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.snackbar, parent);
    return bind(parent);
  }

  @NonNull
  public static SnackbarBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up view, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.action;
      TextView action = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (action == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (label == null) {
        break missingId;
      }

      // rootView here is the parent passed to inflate, or whatever view was given to bind
      // directly.
      return new SnackbarBinding(rootView, action, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
