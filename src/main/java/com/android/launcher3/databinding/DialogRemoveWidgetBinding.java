/*
 * Wraps the dialog_remove_widget layout, whose root is a RemoveWidgetDialog with a message
 * TextView and negative and neutral buttons. bind looks up the three children in a fixed order,
 * message, then negative_button, then neutral_button, and the first one absent aborts with a
 * NullPointerException naming its resource. All three must exist before the root is cast and the
 * binding built.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher.widget.RemoveWidgetDialog;
import com.android.launcher3.R;

import bindings.ViewFinder;

public final class DialogRemoveWidgetBinding {
  @NonNull
  private final RemoveWidgetDialog rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button neutralButton;

  private DialogRemoveWidgetBinding(@NonNull RemoveWidgetDialog rootView,
      @NonNull TextView message, @NonNull Button negativeButton, @NonNull Button neutralButton) {
    this.rootView = rootView;
    this.message = message;
    this.negativeButton = negativeButton;
    this.neutralButton = neutralButton;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public RemoveWidgetDialog getRootView() {
    return rootView;
  }

  @NonNull
  public static DialogRemoveWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRemoveWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_remove_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRemoveWidgetBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it names exactly the child that was
    // not found. With message and negative_button present but neutral_button absent, id ends as
    // R.id.neutral_button.
    missingId: {
      id = R.id.message;
      TextView message = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (message == null) {
        break missingId;
      }

      id = R.id.negative_button;
      // The cast to Button is unchecked against the layout; a view under this id of an unrelated
      // class throws ClassCastException instead of reaching the missing-id path.
      Button negativeButton = (Button) ViewFinder.findChildViewById(id, rootView);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.neutral_button;
      Button neutralButton = (Button) ViewFinder.findChildViewById(id, rootView);
      if (neutralButton == null) {
        break missingId;
      }

      // Reached only after all three lookups returned non-null views, so none of the public fields
      // can be null.
      return new DialogRemoveWidgetBinding((RemoveWidgetDialog) rootView, message, negativeButton,
          neutralButton);
    }
    // Converts the failing id into a name like package:id/negative_button for the exception, which
    // makes a missing dialog child identifiable from the stack trace alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
