/*
 * Wraps the cluster_apps_layout view, whose root is an OplusClusterLayout containing an
 * OplusClusterIconLayout and a section TextView. bind casts the root, then looks up each required
 * child by id in a fixed order; the first one that is missing stops the lookups and turns into a
 * NullPointerException naming its resource. Only when both children are found is a binding built,
 * with the root exposed as both rootView and clusterLayout.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.allapps.cluster.OplusClusterIconLayout;
import com.android.launcher3.allapps.cluster.OplusClusterLayout;

import bindings.ViewFinder;

public final class ClusterAppsLayoutBinding {
  @NonNull
  private final OplusClusterLayout rootView;

  @NonNull
  public final OplusClusterLayout clusterLayout;

  @NonNull
  public final OplusClusterIconLayout iconLayout;

  @NonNull
  public final TextView tvSection;

  private ClusterAppsLayoutBinding(@NonNull OplusClusterLayout rootView,
      @NonNull OplusClusterLayout clusterLayout, @NonNull OplusClusterIconLayout iconLayout,
      @NonNull TextView tvSection) {
    this.rootView = rootView;
    this.clusterLayout = clusterLayout;
    this.iconLayout = iconLayout;
    this.tvSection = tvSection;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public OplusClusterLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ClusterAppsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClusterAppsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cluster_apps_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClusterAppsLayoutBinding bind(@NonNull View rootView) {
    // The root is cast before any child lookup, so a root of the wrong type fails with
    // ClassCastException before a missing child would be reported.
    OplusClusterLayout clusterLayout = (OplusClusterLayout) rootView;

    int id;
    // id always holds the id of the lookup in progress, so breaking out of this block leaves the
    // failing id for the error path. For example, if icon_layout is found but tv_section is not,
    // id equals R.id.tv_section when the break runs.
    missingId: {
      id = R.id.icon_layout;
      OplusClusterIconLayout iconLayout = (OplusClusterIconLayout) ViewFinder.findChildViewById(id, rootView);
      if (iconLayout == null) {
        break missingId;
      }

      id = R.id.tv_section;
      TextView tvSection = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (tvSection == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, which is why all fields can carry @NonNull.
      return new ClusterAppsLayoutBinding((OplusClusterLayout) rootView, clusterLayout, iconLayout,
          tvSection);
    }
    // getResourceName turns the numeric id back into its package-qualified name for the exception
    // message, so the message names the child that was missing rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
