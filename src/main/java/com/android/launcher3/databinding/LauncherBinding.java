/*
 * Binds the launcher layout into one object holding the root, its required descendant views and
 * the bindings of five nested layouts. bind walks the ids one at a time and writes each into a
 * shared local before its lookup. On the first null it breaks out of the labeled block, so the
 * thrown message names exactly that id. The nested parts are found as plain Views and handed to
 * their own binding's bind. The root is stored twice, as rootView and as launcher.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher.togglebar.views.ToggleStateToolbar;
import com.android.launcher3.OplusDragLayer;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.OplusLauncherRootView;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.RecentContainerView;
import com.android.launcher3.views.FloatingIconViewContainer;
import com.android.launcher3.views.ScrimView;
import com.android.launcher3.views.WorkSpaceScrimView;

import bindingutils.ChildViews;

public final class LauncherBinding implements ViewBinding {
  @NonNull
  private final OplusLauncherRootView rootView;

  /**
   * A nested binding built from the child with id apps_view, not the child view itself.
   */
  @NonNull
  public final AllAppsBinding appsView;

  @NonNull
  public final DockviewPanelBinding dockviewPanel;

  @NonNull
  public final OplusDragLayer dragLayer;

  @NonNull
  public final DropTargetBarBinding dropTargetBar;

  @NonNull
  public final FloatingIconViewContainer floatingIconContainer;

  @NonNull
  public final OplusHotseat hotseat;

  /**
   * Same object as rootView. It needs no lookup, so it can never be the id reported as missing.
   */
  @NonNull
  public final OplusLauncherRootView launcher;

  @NonNull
  public final OplusClearAllPanelBinding oplusClearAllPanel;

  @NonNull
  public final OplusOverviewPanelBinding overviewPanel;

  @NonNull
  public final OplusPageIndicator pageIndicator;

  /**
   * Holds the stub, not its content. Once inflated, a ViewStub removes itself from the hierarchy,
   * so this field then refers to a detached stub rather than the inflated layout.
   */
  @NonNull
  public final ViewStub panoramaLayoutStub;

  @NonNull
  public final RecentContainerView recentContainer;

  @NonNull
  public final ScrimView scrimView;

  /**
   * Only the stub is bound; whatever it inflates later is not reachable through this binding.
   */
  @NonNull
  public final ViewStub taskViewContainerStub;

  @NonNull
  public final ToggleStateToolbar toggleStateToolbar;

  @NonNull
  public final OplusWorkspace workspace;

  @NonNull
  public final WorkSpaceScrimView workspaceScrim;

  /**
   * Must match the argument order in bind. Several parameters share a type (two ViewStubs, the
   * root type twice), so swapping them would compile and quietly bind the wrong view.
   */
  private LauncherBinding(@NonNull final OplusLauncherRootView rootView,
      @NonNull final AllAppsBinding appsView, @NonNull final DockviewPanelBinding dockviewPanel,
      @NonNull final OplusDragLayer dragLayer, @NonNull final DropTargetBarBinding dropTargetBar,
      @NonNull final FloatingIconViewContainer floatingIconContainer,
      @NonNull final OplusHotseat hotseat, @NonNull final OplusLauncherRootView launcher,
      @NonNull final OplusClearAllPanelBinding oplusClearAllPanel,
      @NonNull final OplusOverviewPanelBinding overviewPanel,
      @NonNull final OplusPageIndicator pageIndicator,
      @NonNull final ViewStub panoramaLayoutStub,
      @NonNull final RecentContainerView recentContainer,
      @NonNull final ScrimView scrimView,
      @NonNull final ViewStub taskViewContainerStub,
      @NonNull final ToggleStateToolbar toggleStateToolbar,
      @NonNull final OplusWorkspace workspace,
      @NonNull final WorkSpaceScrimView workspaceScrim) {
    this.rootView = rootView;
    this.appsView = appsView;
    this.dockviewPanel = dockviewPanel;
    this.dragLayer = dragLayer;
    this.dropTargetBar = dropTargetBar;
    this.floatingIconContainer = floatingIconContainer;
    this.hotseat = hotseat;
    this.launcher = launcher;
    this.oplusClearAllPanel = oplusClearAllPanel;
    this.overviewPanel = overviewPanel;
    this.pageIndicator = pageIndicator;
    this.panoramaLayoutStub = panoramaLayoutStub;
    this.recentContainer = recentContainer;
    this.scrimView = scrimView;
    this.taskViewContainerStub = taskViewContainerStub;
    this.toggleStateToolbar = toggleStateToolbar;
    this.workspace = workspace;
    this.workspaceScrim = workspaceScrim;
  }

  @Override
  @NonNull
  public OplusLauncherRootView getRoot() {
    return rootView;
  }

  @NonNull
  public static LauncherBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LauncherBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // parent only supplies layout params, and attaching is done below, so a true flag needs a
    // non-null parent.
    final View root = inflater.inflate(R.layout.launcher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LauncherBinding bind(@NonNull final View rootView) {
    // The first missing required child ends in an exception naming its resource id.
    int id;
    // Each step sets id before its lookup, so a break leaves id at the id that failed. For
    // example, if drop_target_bar is null, apps_view, dockview_panel and drag_layer were already
    // found, and the message names drop_target_bar.
    missingId: {
      id = R.id.apps_view;
      final View appsView = ChildViews.find(id, rootView);
      if (appsView == null) {
        break missingId;
      }
      // Nested bind runs as soon as its child is found and before later ids are checked. Anything
      // it throws therefore surfaces ahead of any later missing id.
      final AllAppsBinding appsViewBinding = AllAppsBinding.bind(appsView);

      id = R.id.dockview_panel;
      final View dockviewPanel = ChildViews.find(id, rootView);
      if (dockviewPanel == null) {
        break missingId;
      }
      final DockviewPanelBinding dockviewPanelBinding = DockviewPanelBinding.bind(dockviewPanel);

      id = R.id.drag_layer;
      // The cast is applied to the found view. A view of the wrong type throws ClassCastException
      // instead of the missing-view exception, while a null passes the cast and reaches the check.
      final OplusDragLayer dragLayer = (OplusDragLayer) ChildViews.find(id, rootView);
      if (dragLayer == null) {
        break missingId;
      }

      id = R.id.drop_target_bar;
      final View dropTargetBar = ChildViews.find(id, rootView);
      if (dropTargetBar == null) {
        break missingId;
      }
      final DropTargetBarBinding dropTargetBarBinding = DropTargetBarBinding.bind(dropTargetBar);

      id = R.id.floating_icon_container;
      final FloatingIconViewContainer floatingIconContainer =
          (FloatingIconViewContainer) ChildViews.find(id, rootView);
      if (floatingIconContainer == null) {
        break missingId;
      }

      id = R.id.hotseat;
      final OplusHotseat hotseat = (OplusHotseat) ChildViews.find(id, rootView);
      if (hotseat == null) {
        break missingId;
      }

      // No lookup here; reusing the root means launcher and rootView always refer to the same
      // object.
      final OplusLauncherRootView launcher = (OplusLauncherRootView) rootView;

      id = R.id.oplus_clear_all_panel;
      final View oplusClearAllPanel = ChildViews.find(id, rootView);
      if (oplusClearAllPanel == null) {
        break missingId;
      }
      final OplusClearAllPanelBinding oplusClearAllPanelBinding = OplusClearAllPanelBinding.bind(oplusClearAllPanel);

      id = R.id.overview_panel;
      final View overviewPanel = ChildViews.find(id, rootView);
      if (overviewPanel == null) {
        break missingId;
      }
      final OplusOverviewPanelBinding overviewPanelBinding = OplusOverviewPanelBinding.bind(overviewPanel);

      id = R.id.page_indicator;
      final OplusPageIndicator pageIndicator = (OplusPageIndicator) ChildViews.find(id, rootView);
      if (pageIndicator == null) {
        break missingId;
      }

      // Only the stub's presence is checked; nothing is inflated during binding.
      id = R.id.panorama_layout_stub;
      final ViewStub panoramaLayoutStub = (ViewStub) ChildViews.find(id, rootView);
      if (panoramaLayoutStub == null) {
        break missingId;
      }

      id = R.id.recent_container;
      final RecentContainerView recentContainer = (RecentContainerView) ChildViews.find(id, rootView);
      if (recentContainer == null) {
        break missingId;
      }

      id = R.id.scrim_view;
      final ScrimView scrimView = (ScrimView) ChildViews.find(id, rootView);
      if (scrimView == null) {
        break missingId;
      }

      id = R.id.task_view_container_stub;
      final ViewStub taskViewContainerStub = (ViewStub) ChildViews.find(id, rootView);
      if (taskViewContainerStub == null) {
        break missingId;
      }

      id = R.id.toggle_state_toolbar;
      final ToggleStateToolbar toggleStateToolbar = (ToggleStateToolbar) ChildViews.find(id, rootView);
      if (toggleStateToolbar == null) {
        break missingId;
      }

      id = R.id.workspace;
      final OplusWorkspace workspace = (OplusWorkspace) ChildViews.find(id, rootView);
      if (workspace == null) {
        break missingId;
      }

      id = R.id.workspace_scrim;
      final WorkSpaceScrimView workspaceScrim = (WorkSpaceScrimView) ChildViews.find(id, rootView);
      if (workspaceScrim == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups and nested binds succeeded, so every field passed
      // is non-null.
      return new LauncherBinding((OplusLauncherRootView) rootView, appsViewBinding,
          dockviewPanelBinding, dragLayer, dropTargetBarBinding, floatingIconContainer, hotseat,
          launcher, oplusClearAllPanelBinding, overviewPanelBinding, pageIndicator, panoramaLayoutStub,
          recentContainer, scrimView, taskViewContainerStub, toggleStateToolbar, workspace,
          workspaceScrim);
    }
    // Reached only through a break, with id holding the first id whose lookup returned null.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
