/*
 * Binds the fallback recents screen, whose LauncherRootView root holds seven required children.
 * Three of them are included layouts that get their own bindings: the dockview panel, the
 * clear-all panel and the overview actions. The other four are plain views: the drag layer, the
 * overview panel, a ViewStub and the split placeholder. inflate creates the root and calls bind,
 * which finds each child in a fixed order. Each included child is bound as soon as it is found,
 * before the next lookup, so a failure inside an included layout ends binding before any later
 * child is checked.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.LauncherRootView;
import com.android.launcher3.R;
import com.android.quickstep.fallback.FallbackRecentsView;
import com.android.quickstep.fallback.RecentsDragLayer;
import com.android.quickstep.views.SplitPlaceholderView;

import bindingutil.ViewLookup;

public final class OplusFallbackRecentsActivityBinding {
  @NonNull
  private final LauncherRootView rootView;

  /**
   * This is a binding of the included layout and not the view itself, so its views are reached
   * through its own fields and getRoot.
   */
  @NonNull
  public final DockviewPanelBinding dockviewPanel;

  @NonNull
  public final RecentsDragLayer dragLayer;

  @NonNull
  public final OplusClearAllPanelBinding oplusClearAllPanel;

  @NonNull
  public final OverviewActionsContainerBinding overviewActionsView;

  @NonNull
  public final FallbackRecentsView overviewPanel;

  /**
   * Stored as the unexpanded ViewStub; the binding keeps this reference and does not hold whatever
   * view the stub is later inflated into.
   */
  @NonNull
  public final ViewStub rapidTriggerPanelStub;

  @NonNull
  public final SplitPlaceholderView splitPlaceholder;

  private OplusFallbackRecentsActivityBinding(@NonNull LauncherRootView rootView,
      @NonNull DockviewPanelBinding dockviewPanel, @NonNull RecentsDragLayer dragLayer,
      @NonNull OplusClearAllPanelBinding oplusClearAllPanel,
      @NonNull OverviewActionsContainerBinding overviewActionsView,
      @NonNull FallbackRecentsView overviewPanel, @NonNull ViewStub rapidTriggerPanelStub,
      @NonNull SplitPlaceholderView splitPlaceholder) {
    this.rootView = rootView;
    this.dockviewPanel = dockviewPanel;
    this.dragLayer = dragLayer;
    this.oplusClearAllPanel = oplusClearAllPanel;
    this.overviewActionsView = overviewActionsView;
    this.overviewPanel = overviewPanel;
    this.rapidTriggerPanelStub = rapidTriggerPanelStub;
    this.splitPlaceholder = splitPlaceholder;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public LauncherRootView getRootView() {
    return rootView;
  }

  @NonNull
  public static OplusFallbackRecentsActivityBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since attaching calls addView on it.
   */
  @NonNull
  public static OplusFallbackRecentsActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes sure that bind gets the LauncherRootView and not the parent.
    View root = inflater.inflate(R.layout.oplus_fallback_recents_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusFallbackRecentsActivityBinding bind(@NonNull View rootView) {
    int id;
    // Two kinds of failure can leave this block. A null lookup breaks to the throw below with id
    // set to that child, while an included binding that cannot find one of its own children throws
    // its own exception, which names that inner ID.
    missingId: {
      id = R.id.dockview_panel;
      View dockviewPanel = ViewLookup.findChildViewById(id, rootView);
      if (dockviewPanel == null) {
        break missingId;
      }
      // If the dockview panel is present but one of its inner views is missing, the exception
      // comes from DockviewPanelBinding.bind, and drag_layer and all later children are never
      // looked up.
      DockviewPanelBinding binding_dockviewPanel = DockviewPanelBinding.bind(dockviewPanel);

      id = R.id.drag_layer;
      RecentsDragLayer dragLayer = (RecentsDragLayer) ViewLookup.findChildViewById(id, rootView);
      if (dragLayer == null) {
        break missingId;
      }

      id = R.id.oplus_clear_all_panel;
      View oplusClearAllPanel = ViewLookup.findChildViewById(id, rootView);
      if (oplusClearAllPanel == null) {
        break missingId;
      }
      // OplusClearAllPanelBinding.bind casts this view to OplusClearAllPanelView, so the view
      // included under this ID has to be that type or binding fails there.
      OplusClearAllPanelBinding binding_oplusClearAllPanel = OplusClearAllPanelBinding.bind(oplusClearAllPanel);

      id = R.id.overview_actions_view;
      View overviewActionsView = ViewLookup.findChildViewById(id, rootView);
      if (overviewActionsView == null) {
        break missingId;
      }
      // As with the other included layouts, this nested bind runs right after its view is found,
      // so its own missing-view errors come before any checks on overview_panel.
      OverviewActionsContainerBinding binding_overviewActionsView = OverviewActionsContainerBinding.bind(overviewActionsView);

      id = R.id.overview_panel;
      FallbackRecentsView overviewPanel = (FallbackRecentsView) ViewLookup.findChildViewById(id, rootView);
      if (overviewPanel == null) {
        break missingId;
      }

      id = R.id.rapid_trigger_panel_stub;
      // The stub is checked before it is inflated, so this lookup succeeds only while the stub is
      // still in the view tree.
      ViewStub rapidTriggerPanelStub = (ViewStub) ViewLookup.findChildViewById(id, rootView);
      if (rapidTriggerPanelStub == null) {
        break missingId;
      }

      id = R.id.split_placeholder;
      SplitPlaceholderView splitPlaceholder =
          (SplitPlaceholderView) ViewLookup.findChildViewById(id, rootView);
      if (splitPlaceholder == null) {
        break missingId;
      }

      // The LauncherRootView cast runs only after every child and every nested binding has
      // succeeded.
      return new OplusFallbackRecentsActivityBinding((LauncherRootView) rootView,
          binding_dockviewPanel, dragLayer, binding_oplusClearAllPanel,
          binding_overviewActionsView, overviewPanel, rapidTriggerPanelStub, splitPlaceholder);
    }
    // Only direct lookups made in this method arrive here; failures inside the nested bindings
    // have already thrown with their own IDs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
