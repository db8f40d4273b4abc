/*
 * Binds launcher_preview_two_panel_layout, whose root is a
 * LauncherPreviewRenderer.LauncherPreviewLayout, to a nested HotseatBinding and two workspace
 * CellLayouts. It follows the single-panel preview binding, with an extra workspace_right panel.
 * bind resolves the hotseat first, then the two workspaces, and builds an instance only if all
 * three are present.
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

public final class LauncherPreviewTwoPanelLayoutBinding {
  @NonNull
  private final LauncherPreviewRenderer.LauncherPreviewLayout rootView;

  @NonNull
  public final HotseatBinding hotseat;

  @NonNull
  public final CellLayout workspace;

  /**
   * A second CellLayout, resolved from workspace_right. It must be present even though it shares a
   * type with workspace.
   */
  @NonNull
  public final CellLayout workspaceRight;

  private LauncherPreviewTwoPanelLayoutBinding(
      @NonNull LauncherPreviewRenderer.LauncherPreviewLayout rootView, @NonNull HotseatBinding hotseat,
      @NonNull CellLayout workspace, @NonNull CellLayout workspaceRight) {
    this.rootView = rootView;
    this.hotseat = hotseat;
    this.workspace = workspace;
    this.workspaceRight = workspaceRight;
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
  public static LauncherPreviewTwoPanelLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LauncherPreviewTwoPanelLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.launcher_preview_two_panel_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LauncherPreviewTwoPanelLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.hotseat;
      View hotseat = ViewBindings.findChildViewById(id, rootView);
      if (hotseat == null) {
        break missingId;
      }
      // Wraps the hotseat before the workspaces are checked, so failures inside
      // HotseatBinding.bind surface ahead of any missing-workspace error.
      HotseatBinding binding_hotseat = HotseatBinding.bind(hotseat);

      id = R.id.workspace;
      CellLayout workspace = (CellLayout) ViewBindings.findChildViewById(id, rootView);
      if (workspace == null) {
        break missingId;
      }

      // If workspace resolves but workspace_right does not, id holds R.id.workspace_right at the
      // break, and the message names that resource.
      id = R.id.workspace_right;
      CellLayout workspaceRight = (CellLayout) ViewBindings.findChildViewById(id, rootView);
      if (workspaceRight == null) {
        break missingId;
      }

      return new LauncherPreviewTwoPanelLayoutBinding(
          (LauncherPreviewRenderer.LauncherPreviewLayout) rootView,
          binding_hotseat, workspace, workspaceRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
