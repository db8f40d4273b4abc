/*
 * Binds the keyboard_drag_and_drop layout. inflate builds the tree, and bind finds the required
 * TextView by id and pairs it with the root, which must be a KeyboardDragAndDropView. Only bind
 * calls the private constructor, so every instance holds a label that was found.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.launcher3.R;
import com.android.launcher3.keyboard.KeyboardDragAndDropView;

import bindingutils.ChildViews;

public final class KeyboardDragAndDropBinding implements ViewBinding {
  @NonNull
  private final KeyboardDragAndDropView rootView;

  @NonNull
  public final TextView label;

  private KeyboardDragAndDropBinding(@NonNull final KeyboardDragAndDropView rootView,
      @NonNull final TextView label) {
    this.rootView = rootView;
    this.label = label;
  }

  @Override
  @NonNull
  public KeyboardDragAndDropView getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardDragAndDropBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyboardDragAndDropBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent only supplies layout params here, and attaching happens below, so attachToParent true
    // needs a non-null parent.
    final View root = inflater.inflate(R.layout.keyboard_drag_and_drop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyboardDragAndDropBinding bind(@NonNull final View rootView) {
    // A missing required child ends in an exception naming its resource id.
    int id;
    // id is set before the lookup, so when a null result breaks out, id still holds R.id.label.
    // The code after the block turns it into the resource's package:type/entry name for the
    // message.
    missingId: {
      id = R.id.label;
      final TextView label = (TextView) ChildViews.find(id, rootView);
      if (label == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a KeyboardDragAndDropView.
      return new KeyboardDragAndDropBinding((KeyboardDragAndDropView) rootView, label);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
