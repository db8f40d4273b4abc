/*
 * Binds the taskbar_all_apps layout, whose root is a TaskbarAllAppsSlideInView, to typed fields
 * for its floating header, its apps container and its fallback search container. inflate creates
 * the tree, optionally adds it to a parent, then calls bind. bind resolves the three children in
 * header, apps, search order and returns the holder only when all are present. Any absent child
 * stops the lookups at that point and surfaces as a NullPointerException carrying that child's
 * resource name.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.allapps.FloatingHeaderView;
import com.android.launcher3.taskbar.allapps.TaskbarAllAppsContainerView;
import com.android.launcher3.taskbar.allapps.TaskbarAllAppsFallbackSearchContainer;
import com.android.launcher3.taskbar.allapps.TaskbarAllAppsSlideInView;

import bindings.ViewLookup;

public final class TaskbarAllAppsBinding {
  @NonNull
  private final TaskbarAllAppsSlideInView rootView;

  @NonNull
  public final FloatingHeaderView allAppsHeader;

  @NonNull
  public final TaskbarAllAppsContainerView appsView;

  @NonNull
  public final TaskbarAllAppsFallbackSearchContainer searchContainerAllApps;

  private TaskbarAllAppsBinding(@NonNull TaskbarAllAppsSlideInView rootView,
      @NonNull FloatingHeaderView allAppsHeader, @NonNull TaskbarAllAppsContainerView appsView,
      @NonNull TaskbarAllAppsFallbackSearchContainer searchContainerAllApps) {
    this.rootView = rootView;
    this.allAppsHeader = allAppsHeader;
    this.appsView = appsView;
    this.searchContainerAllApps = searchContainerAllApps;
  }

  @NonNull
  public TaskbarAllAppsSlideInView getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskbarAllAppsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment, which leaves placement of
    // getRoot to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskbarAllAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.taskbar_all_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskbarAllAppsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id so it can be reported.
    int id;
    missingId: {
      id = R.id.all_apps_header;
      // Each lookup result is cast to its declared type, so a child with the right id but another
      // class throws ClassCastException rather than being reported as missing.
      FloatingHeaderView allAppsHeader = (FloatingHeaderView) ViewLookup.findChildViewById(id, rootView);
      if (allAppsHeader == null) {
        break missingId;
      }

      id = R.id.apps_view;
      TaskbarAllAppsContainerView appsView = (TaskbarAllAppsContainerView) ViewLookup.findChildViewById(id, rootView);
      if (appsView == null) {
        break missingId;
      }

      id = R.id.search_container_all_apps;
      TaskbarAllAppsFallbackSearchContainer searchContainerAllApps =
          (TaskbarAllAppsFallbackSearchContainer) ViewLookup.findChildViewById(id, rootView);
      if (searchContainerAllApps == null) {
        break missingId;
      }

      return new TaskbarAllAppsBinding((TaskbarAllAppsSlideInView) rootView, allAppsHeader,
          appsView, searchContainerAllApps);
    }
    // getResourceName turns the integer id back into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
