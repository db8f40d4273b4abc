/*
 * Binds the children of the oplus_overview_panel layout: a nested OverviewActionsContainerBinding,
 * the LauncherRecentsView and two ViewStubs. Unlike the other bindings here, inflate requires a
 * parent, adds the layout's children into it and then binds against the parent itself, so getRoot
 * returns that parent. bind checks the four ids in order and throws with the name of the first one
 * missing.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.android.launcher3.R;
import com.android.quickstep.views.LauncherRecentsView;

import y2.ChildViewLookup;

public final class OplusOverviewPanelBinding {
  /**
   * Either the parent passed to inflate or whatever view was passed to bind.
   */
  private final View rootView;

  public final OverviewActionsContainerBinding overviewActionsView;

  public final LauncherRecentsView overviewPanel;

  public final ViewStub rapidMultiTriggerPanelStub;

  public final ViewStub rapidTriggerPanelStub;

  private OplusOverviewPanelBinding(View rootView,
      OverviewActionsContainerBinding overviewActionsView,
      LauncherRecentsView overviewPanel, ViewStub rapidMultiTriggerPanelStub,
      ViewStub rapidTriggerPanelStub) {
    this.rootView = rootView;
    this.overviewActionsView = overviewActionsView;
    this.overviewPanel = overviewPanel;
    this.rapidMultiTriggerPanelStub = rapidMultiTriggerPanelStub;
    this.rapidTriggerPanelStub = rapidTriggerPanelStub;
  }

  public View getRoot() {
    return rootView;
  }

  public static OplusOverviewPanelBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so the lookups in bind search parent's
    // hierarchy for the inflated children.
    inflater.inflate(R.layout.oplus_overview_panel, parent);
    return bind(parent);
  }

  public static OplusOverviewPanelBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.overview_actions_view;
      View overviewActionsView = ChildViewLookup.findChildViewById(id, rootView);
      if (overviewActionsView == null) {
        break missingId;
      }
      // The nested binding is built before the remaining lookups, so any failure it raises for its
      // own children surfaces before overview_panel or the stubs are checked.
      OverviewActionsContainerBinding binding_overviewActionsView =
          OverviewActionsContainerBinding.bind(overviewActionsView);

      id = R.id.overview_panel;
      LauncherRecentsView overviewPanel = (LauncherRecentsView) ChildViewLookup.findChildViewById(id, rootView);
      if (overviewPanel == null) {
        break missingId;
      }

      // The stubs are kept as ViewStub references and are not inflated here.
      id = R.id.rapid_multi_trigger_panel_stub;
      ViewStub rapidMultiTriggerPanelStub = (ViewStub) ChildViewLookup.findChildViewById(id, rootView);
      if (rapidMultiTriggerPanelStub == null) {
        break missingId;
      }

      id = R.id.rapid_trigger_panel_stub;
      ViewStub rapidTriggerPanelStub = (ViewStub) ChildViewLookup.findChildViewById(id, rootView);
      if (rapidTriggerPanelStub == null) {
        break missingId;
      }

      return new OplusOverviewPanelBinding(rootView, binding_overviewActionsView, overviewPanel,
          rapidMultiTriggerPanelStub, rapidTriggerPanelStub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
