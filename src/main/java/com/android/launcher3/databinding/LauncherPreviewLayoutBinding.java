/*
 * Binds the launcher_preview_layout tree, whose root is a
 * LauncherPreviewRenderer.LauncherPreviewLayout, to typed references for a hotseat and one
 * workspace CellLayout. The hotseat is not stored as a view: its subtree is wrapped in a nested
 * HotseatBinding, so callers reach its children through that object.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.CellLayout;
import com.android.launcher3.R;
import com.android.launcher3.graphics.LauncherPreviewRenderer;

import viewbinding.ViewBindings;

public final class LauncherPreviewLayoutBinding {
  @NonNull
  private final LauncherPreviewRenderer.LauncherPreviewLayout rootView;

  /**
   * Holds a nested binding instead of the hotseat view itself.
   */
  @NonNull
  public final HotseatBinding hotseat;

  @NonNull
  public final CellLayout workspace;

  private LauncherPreviewLayoutBinding(
      @NonNull LauncherPreviewRenderer.LauncherPreviewLayout rootView, @NonNull HotseatBinding hotseat,
      @NonNull CellLayout workspace) {
    this.rootView = rootView;
    this.hotseat = hotseat;
    this.workspace = workspace;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public LauncherPreviewRenderer.LauncherPreviewLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static LauncherPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LauncherPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.launcher_preview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LauncherPreviewLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.hotseat;
      // Looked up as a plain View because only HotseatBinding.bind needs it.
      View hotseat = ViewBindings.findChildViewById(id, rootView);
      if (hotseat == null) {
        break missingId;
      }
      // An exception thrown inside HotseatBinding.bind propagates from here before workspace is
      // looked up, and it does not go through this method's missing-id message.
      HotseatBinding binding_hotseat = HotseatBinding.bind(hotseat);

      id = R.id.workspace;
      CellLayout workspace = (CellLayout) ViewBindings.findChildViewById(id, rootView);
      if (workspace == null) {
        break missingId;
      }

      // The root is cast to LauncherPreviewRenderer.LauncherPreviewLayout, so any other root type
      // throws ClassCastException.
      return new LauncherPreviewLayoutBinding((LauncherPreviewRenderer.LauncherPreviewLayout) rootView,
          binding_hotseat, workspace);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
