/*
 * Inflates task_bar_folder, whose root is a TaskBarFolder, and binds it to five children found by
 * id: the page content view, its background image, the footer, the name editor and the page
 * indicator. bind checks them in that order and throws on the first one missing, naming its
 * resource; only when all five are present does it build the binding. The child references are
 * public final fields, while the root is reached through getRoot().
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher3.R;
import com.android.launcher3.folder.OplusFolderNameEditText;
import com.android.launcher3.folder.taskbar.TaskBarFolder;
import com.android.launcher3.folder.taskbar.TaskBarFolderPageView;

import y2.ChildViewLookup;

public final class TaskBarFolderBinding {
  @NonNull
  private final TaskBarFolder rootView;

  @NonNull
  public final TaskBarFolderPageView folderContent;

  @NonNull
  public final ImageView folderContentBackground;

  @NonNull
  public final LinearLayout folderFooter;

  @NonNull
  public final OplusFolderNameEditText folderName;

  @NonNull
  public final OplusPageIndicator folderPageIndicator;

  private TaskBarFolderBinding(@NonNull TaskBarFolder rootView,
      @NonNull TaskBarFolderPageView folderContent,
      @NonNull ImageView folderContentBackground, @NonNull LinearLayout folderFooter,
      @NonNull OplusFolderNameEditText folderName,
      @NonNull OplusPageIndicator folderPageIndicator) {
    this.rootView = rootView;
    this.folderContent = folderContent;
    this.folderContentBackground = folderContentBackground;
    this.folderFooter = folderFooter;
    this.folderName = folderName;
    this.folderPageIndicator = folderPageIndicator;
  }

  @NonNull
  public TaskBarFolder getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskBarFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskBarFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation does not attach here, so the result is the TaskBarFolder root even when a parent
    // is given; attachment happens afterwards via addView.
    View root = inflater.inflate(R.layout.task_bar_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskBarFolderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // Example: if folder_content and folder_content_background are found but folder_footer is not,
    // id holds R.id.folder_footer at the break, and the lookups for folder_name and
    // folder_page_indicator are skipped.
    missingId: {
      id = R.id.folder_content;
      TaskBarFolderPageView folderContent = (TaskBarFolderPageView) ChildViewLookup.findChildViewById(id, rootView);
      if (folderContent == null) {
        break missingId;
      }

      id = R.id.folder_content_background;
      ImageView folderContentBackground = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (folderContentBackground == null) {
        break missingId;
      }

      id = R.id.folder_footer;
      LinearLayout folderFooter = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (folderFooter == null) {
        break missingId;
      }

      id = R.id.folder_name;
      OplusFolderNameEditText folderName = (OplusFolderNameEditText) ChildViewLookup.findChildViewById(id, rootView);
      if (folderName == null) {
        break missingId;
      }

      id = R.id.folder_page_indicator;
      OplusPageIndicator folderPageIndicator = (OplusPageIndicator) ChildViewLookup.findChildViewById(id, rootView);
      if (folderPageIndicator == null) {
        break missingId;
      }

      // The root is cast last, after every child lookup, so a root that is not a TaskBarFolder
      // throws ClassCastException only when all five children exist.
      return new TaskBarFolderBinding((TaskBarFolder) rootView, folderContent,
          folderContentBackground, folderFooter, folderName, folderPageIndicator);
    }
    // Reached only through a break, with id naming the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
