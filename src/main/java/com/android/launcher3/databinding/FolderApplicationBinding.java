/*
 * Wraps the folder_application layout, a single OplusBubbleTextView root with no child fields.
 * inflate builds it, adds it to parent only when attachToParent is true, and passes it to bind.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;

public final class FolderApplicationBinding {
  private final OplusBubbleTextView rootView;

  private FolderApplicationBinding(OplusBubbleTextView rootView) {
    this.rootView = rootView;
  }

  public OplusBubbleTextView getRoot() {
    return rootView;
  }

  public static FolderApplicationBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FolderApplicationBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.folder_application, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FolderApplicationBinding bind(View rootView) {
    // Null is rejected with the message rootView before the cast. Any root that is not an
    // OplusBubbleTextView throws ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FolderApplicationBinding((OplusBubbleTextView) rootView);
  }
}
