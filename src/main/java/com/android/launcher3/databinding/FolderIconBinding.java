/*
 * Binds the folder_icon layout, rooted at a FlexibleFolderIcon, to its one required name label.
 * inflate builds the tree and calls bind, which looks up folder_icon_name under the root and, if
 * it is missing, throws with that id's resource name. Unlike the flexible_folder_icon binding, no
 * page indicator is bound.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.folder.FlexibleFolderIcon;

import viewbinding.ViewBindings;

public final class FolderIconBinding {
  private final FlexibleFolderIcon rootView;

  public final OplusBubbleTextView folderIconName;

  private FolderIconBinding(FlexibleFolderIcon rootView,
      OplusBubbleTextView folderIconName) {
    this.rootView = rootView;
    this.folderIconName = folderIconName;
  }

  public FlexibleFolderIcon getRoot() {
    return rootView;
  }

  public static FolderIconBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FolderIconBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.folder_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FolderIconBinding bind(View rootView) {
    // Leaves the block with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.folder_icon_name;
      OplusBubbleTextView folderIconName =
          (OplusBubbleTextView) ViewBindings.findChildViewById(id, rootView);
      if (folderIconName == null) {
        break missingId;
      }

      // The root cast happens only after the label is found, so a missing label is reported before
      // a root of the wrong type would raise ClassCastException.
      return new FolderIconBinding((FlexibleFolderIcon) rootView, folderIconName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
