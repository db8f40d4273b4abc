/*
 * Wraps the exit_children_mode_view layout, a single TextView that serves as both the root and the
 * exitChildrenMode field. inflate builds it, optionally adds it to a parent, and passes it to
 * bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.R;

public final class ExitChildrenModeViewBinding {
  private final TextView rootView;

  public final TextView exitChildrenMode;

  private ExitChildrenModeViewBinding(TextView rootView,
      TextView exitChildrenMode) {
    this.rootView = rootView;
    this.exitChildrenMode = exitChildrenMode;
  }

  public TextView getRoot() {
    return rootView;
  }

  public static ExitChildrenModeViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ExitChildrenModeViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.exit_children_mode_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ExitChildrenModeViewBinding bind(View rootView) {
    // A null root is rejected here with the message rootView before the cast. A root that is not a
    // TextView throws ClassCastException on the next line.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView view = (TextView) rootView;

    return new ExitChildrenModeViewBinding(view, view);
  }
}
