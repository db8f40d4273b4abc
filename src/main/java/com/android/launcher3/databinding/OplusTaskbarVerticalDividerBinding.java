/*
 * Binds the oplus_taskbar_vertical_divider layout, a FrameLayout root holding one required child
 * with id divider. inflate creates the tree and passes it to bind, which looks that child up and
 * returns a binding holding both views, or throws NullPointerException naming the missing id.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class OplusTaskbarVerticalDividerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View divider;

  private OplusTaskbarVerticalDividerBinding(@NonNull FrameLayout rootView,
      @NonNull View divider) {
    this.rootView = rootView;
    this.divider = divider;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OplusTaskbarVerticalDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OplusTaskbarVerticalDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so a non-null parent only supplies layout parameters; attaching is
    // left to addView, which throws NullPointerException when attachToParent is true and parent is
    // null.
    View root = inflater.inflate(R.layout.oplus_taskbar_vertical_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusTaskbarVerticalDividerBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup result breaks out of this labeled block to the error path, with id still
    // holding the divider id.
    missingId: {
      id = R.id.divider;
      View divider = ChildViewLookup.findChildViewById(id, rootView);
      if (divider == null) {
        break missingId;
      }

      // The divider is kept as a plain View, so no cast can fail for it; the root must be a
      // FrameLayout or this cast throws ClassCastException.
      return new OplusTaskbarVerticalDividerBinding((FrameLayout) rootView, divider);
    }
    // getResourceName converts the id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
