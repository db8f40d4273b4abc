/*
 * The TaskBarFolderIcon root of task_bar_folder_icon is bound to the OplusBubbleTextView found by
 * id folder_icon_name. With a single required child, bind uses a plain if instead of a labeled
 * block and throws naming that id when the child is absent.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;
import com.android.launcher3.folder.taskbar.TaskBarFolderIcon;

import y2.ChildViewLookup;

public final class TaskBarFolderIconBinding {
  @NonNull
  private final TaskBarFolderIcon rootView;

  @NonNull
  public final OplusBubbleTextView folderIconName;

  private TaskBarFolderIconBinding(@NonNull TaskBarFolderIcon rootView,
      @NonNull OplusBubbleTextView folderIconName) {
    this.rootView = rootView;
    this.folderIconName = folderIconName;
  }

  @NonNull
  public TaskBarFolderIcon getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskBarFolderIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskBarFolderIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through addView after inflation keeps the returned view the folder icon itself
    // rather than parent.
    View root = inflater.inflate(R.layout.task_bar_folder_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskBarFolderIconBinding bind(@NonNull View rootView) {
    int id = R.id.folder_icon_name;
    // The child is looked up before the root is cast, so a missing name view is reported even when
    // the root type is wrong.
    OplusBubbleTextView folderIconName = (OplusBubbleTextView) ChildViewLookup.findChildViewById(id, rootView);
    if (folderIconName == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new TaskBarFolderIconBinding((TaskBarFolderIcon) rootView, folderIconName);
  }
}
