/*
 * Wraps the drop_target_tool_tip layout, whose root is itself the message TextView, so the binding
 * holds one view under two names. inflate builds the view and bind casts it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.R;

public final class DropTargetToolTipBinding {
  private final TextView rootView;

  public final TextView message;

  private DropTargetToolTipBinding(TextView rootView, TextView message) {
    this.rootView = rootView;
    this.message = message;
  }

  public TextView getRoot() {
    return rootView;
  }

  public static DropTargetToolTipBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DropTargetToolTipBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drop_target_tool_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DropTargetToolTipBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView view = (TextView) rootView;

    // Root and message are the same object, so text set through message changes the view returned
    // by getRoot. A root that is not a TextView fails at the cast above.
    return new DropTargetToolTipBinding(view, view);
  }
}
