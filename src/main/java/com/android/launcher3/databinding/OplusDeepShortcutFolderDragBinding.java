/*
 * Binds the folder drag layout, whose root is a DeepShortcutFolderDragView, and holds six required
 * children: three folder icons and three press-animation views. inflate inflates the layout, can
 * add it to a parent, and returns whatever bind builds from it. bind checks the three folder icons
 * before the three press-animation views and throws on the first one it cannot find. All six
 * children are kept as View, and the cast to the root type is done last.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.shortcuts.DeepShortcutFolderDragView;

import bindingutil.ViewLookup;

public final class OplusDeepShortcutFolderDragBinding {
  @NonNull
  private final DeepShortcutFolderDragView rootView;

  /**
   * The three folder icon fields are named folderIcon, folderIcon2 and folderIcon3, with no digit
   * on the first, while the press-animation fields are numbered from 0.
   */
  @NonNull
  public final View folderIcon;

  @NonNull
  public final View folderIcon2;

  @NonNull
  public final View folderIcon3;

  @NonNull
  public final View pressAnimation0;

  @NonNull
  public final View pressAnimation1;

  @NonNull
  public final View pressAnimation2;

  private OplusDeepShortcutFolderDragBinding(@NonNull DeepShortcutFolderDragView rootView,
      @NonNull View folderIcon, @NonNull View folderIcon2, @NonNull View folderIcon3,
      @NonNull View pressAnimation0, @NonNull View pressAnimation1,
      @NonNull View pressAnimation2) {
    this.rootView = rootView;
    this.folderIcon = folderIcon;
    this.folderIcon2 = folderIcon2;
    this.folderIcon3 = folderIcon3;
    this.pressAnimation0 = pressAnimation0;
    this.pressAnimation1 = pressAnimation1;
    this.pressAnimation2 = pressAnimation2;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public DeepShortcutFolderDragView getRootView() {
    return rootView;
  }

  @NonNull
  public static OplusDeepShortcutFolderDragBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent combined with attachToParent true fails at addView, so a parent is only optional
   * when attaching is not requested.
   */
  @NonNull
  public static OplusDeepShortcutFolderDragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so the view returned here is always the layout's own
    // root.
    View root = inflater.inflate(R.layout.oplus_deep_shortcut_folder_drag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusDeepShortcutFolderDragBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves id pointing at the ID that broke out. For example, when
    // folder_icon and folder_icon2 are present but folder_icon3 is not, the message names
    // folder_icon3 and no press-animation lookup runs.
    missingId: {
      id = R.id.folder_icon;
      View folderIcon = ViewLookup.findChildViewById(id, rootView);
      if (folderIcon == null) {
        break missingId;
      }

      id = R.id.folder_icon2;
      View folderIcon2 = ViewLookup.findChildViewById(id, rootView);
      if (folderIcon2 == null) {
        break missingId;
      }

      id = R.id.folder_icon3;
      View folderIcon3 = ViewLookup.findChildViewById(id, rootView);
      if (folderIcon3 == null) {
        break missingId;
      }

      // The press-animation IDs used here are also used by the card drag layout, and each lookup
      // is checked against this binding's own root.
      id = R.id.press_animation0;
      View pressAnimation0 = ViewLookup.findChildViewById(id, rootView);
      if (pressAnimation0 == null) {
        break missingId;
      }

      id = R.id.press_animation1;
      View pressAnimation1 = ViewLookup.findChildViewById(id, rootView);
      if (pressAnimation1 == null) {
        break missingId;
      }

      id = R.id.press_animation2;
      View pressAnimation2 = ViewLookup.findChildViewById(id, rootView);
      if (pressAnimation2 == null) {
        break missingId;
      }

      // After all six children are found, a root that is not a DeepShortcutFolderDragView still
      // throws, as ClassCastException.
      return new OplusDeepShortcutFolderDragBinding((DeepShortcutFolderDragView) rootView,
          folderIcon, folderIcon2, folderIcon3, pressAnimation0, pressAnimation1, pressAnimation2);
    }
    // This line is reached only by a break, because a successful pass through the block has
    // already returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
