/*
 * Binds the flexible_folder_icon layout, whose root is a FlexibleFolderIcon, to its two required
 * children: the page indicator and the name label. inflate builds the tree and calls bind. bind
 * checks the children in a fixed order and, at the first one not found, turns its id into a
 * resource name for the exception instead of returning a partial binding.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.garberex.appcompat.indicator.COUIPageIndicator2;

import viewbinding.ViewBindings;

public final class FlexibleFolderIconBinding {
  private final FlexibleFolderIcon rootView;

  public final COUIPageIndicator2 folderIconIndicator;

  public final OplusBubbleTextView folderIconName;

  private FlexibleFolderIconBinding(FlexibleFolderIcon rootView,
      COUIPageIndicator2 folderIconIndicator,
      OplusBubbleTextView folderIconName) {
    this.rootView = rootView;
    this.folderIconIndicator = folderIconIndicator;
    this.folderIconName = folderIconName;
  }

  public FlexibleFolderIcon getRoot() {
    return rootView;
  }

  public static FlexibleFolderIconBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FlexibleFolderIconBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.flexible_folder_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FlexibleFolderIconBinding bind(View rootView) {
    // Leaves the block with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.folder_icon_indicator;
      COUIPageIndicator2 folderIconIndicator =
          (COUIPageIndicator2) ViewBindings.findChildViewById(id, rootView);
      if (folderIconIndicator == null) {
        break missingId;
      }

      // Reached only once the indicator was found. id is reassigned before each lookup so that a
      // break reports the child that failed; for example, a missing name label yields a message
      // ending in folder_icon_name.
      id = R.id.folder_icon_name;
      OplusBubbleTextView folderIconName =
          (OplusBubbleTextView) ViewBindings.findChildViewById(id, rootView);
      if (folderIconName == null) {
        break missingId;
      }

      // The root cast comes after both lookups, so a missing child is reported before a wrong root
      // type would throw ClassCastException.
      return new FlexibleFolderIconBinding((FlexibleFolderIcon) rootView, folderIconIndicator,
          folderIconName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
