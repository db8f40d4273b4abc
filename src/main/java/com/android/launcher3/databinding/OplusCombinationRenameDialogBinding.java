/*
 * Binds the rename dialog layout, whose RelativeLayout root holds a single required edit text.
 * inflate inflates the layout without attaching it, adds it to the parent only when asked, and
 * then passes it to bind. bind throws when the edit text is absent and otherwise returns a binding
 * that holds the root and that child.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.garberex.appcompat.edittext.COUIEditText;

import bindingutil.ViewLookup;

public final class OplusCombinationRenameDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final COUIEditText editSplitscreenRename;

  private OplusCombinationRenameDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull COUIEditText editSplitscreenRename) {
    this.rootView = rootView;
    this.editSplitscreenRename = editSplitscreenRename;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static OplusCombinationRenameDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent has to be non-null because addView is called on it.
   */
  @NonNull
  public static OplusCombinationRenameDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps inflation from attaching the view, and any parent given is only
    // used to build the layout params.
    View root = inflater.inflate(R.layout.oplus_combination_rename_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusCombinationRenameDialogBinding bind(@NonNull View rootView) {
    int id;
    // There is only one required child, so any break from this block reports
    // R.id.edit_splitscreen_rename.
    missingId: {
      id = R.id.edit_splitscreen_rename;
      COUIEditText editSplitscreenRename = (COUIEditText) ViewLookup.findChildViewById(id, rootView);
      if (editSplitscreenRename == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a root of any other type throws ClassCastException
      // at this point, after the edit text was already found.
      return new OplusCombinationRenameDialogBinding((RelativeLayout) rootView,
          editSplitscreenRename);
    }
    // The ID is turned into its resource name so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
