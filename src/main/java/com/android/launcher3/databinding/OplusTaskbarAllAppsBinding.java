/*
 * Binds the oplus_taskbar_all_apps layout, whose root is an OplusTaskbarAllAppsSlideInView, to
 * typed references for its background layers, content area, header, apps view, search container
 * and divider line. Both inflate overloads create the view tree and pass its root to bind, which
 * looks up the required children in a fixed order and either returns a fully populated binding or
 * throws NullPointerException naming the first id it could not find. The search container is held
 * not as a plain view but as a TaskbarSearchContainerAllAppsBinding built from the view found
 * under it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.android.launcher3.allapps.OplusFloatingHeaderView;
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsContainerView;
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsSlideInView;

import y2.ChildViewLookup;

public final class OplusTaskbarAllAppsBinding {
  /**
   * Returns the same object that is stored in designBottomSheet, since bind assigns the root view
   * to both.
   */
  @NonNull
  public OplusTaskbarAllAppsSlideInView getRoot() {
    return rootView;
  }

  /**
   * Root view of this layout file
   */
  @NonNull
  private final OplusTaskbarAllAppsSlideInView rootView;

  /**
   * The view for all_apps_bg_layer
   */
  @NonNull
  public final View allAppsBgLayer;

  /**
   * The view for all_apps_content
   */
  @NonNull
  public final RelativeLayout allAppsContent;

  /**
   * The view for all_apps_header
   */
  @NonNull
  public final OplusFloatingHeaderView allAppsHeader;

  /**
   * The view for apps_view
   */
  @NonNull
  public final OplusTaskbarAllAppsContainerView appsView;

  /**
   * The view for blur_bg
   */
  @NonNull
  public final View blurBg;

  /**
   * The view for design_bottom_sheet
   */
  @NonNull
  public final OplusTaskbarAllAppsSlideInView designBottomSheet;

  /**
   * The view for search_container_all_apps
   */
  @NonNull
  public final TaskbarSearchContainerAllAppsBinding searchContainerAllApps;

  /**
   * The view for v_line
   */
  @NonNull
  public final View vLine;

  /**
   * Only stores references; bind, the only caller shown, has already rejected any null child
   * before calling it.
   */
  private OplusTaskbarAllAppsBinding(@NonNull OplusTaskbarAllAppsSlideInView rootView, @NonNull
      View allAppsBgLayer, @NonNull RelativeLayout allAppsContent,
      @NonNull OplusFloatingHeaderView allAppsHeader,
      @NonNull OplusTaskbarAllAppsContainerView appsView, @NonNull View blurBg,
      @NonNull OplusTaskbarAllAppsSlideInView designBottomSheet,
      @NonNull TaskbarSearchContainerAllAppsBinding searchContainerAllApps, @NonNull View vLine) {
    this.rootView = rootView;
    this.allAppsBgLayer = allAppsBgLayer;
    this.allAppsContent = allAppsContent;
    this.allAppsHeader = allAppsHeader;
    this.appsView = appsView;
    this.blurBg = blurBg;
    this.designBottomSheet = designBottomSheet;
    this.searchContainerAllApps = searchContainerAllApps;
    this.vLine = vLine;
  }

  @NonNull
  public static OplusTaskbarAllAppsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OplusTaskbarAllAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so a non-null parent only provides layout parameters; attachment then
    // happens through addView, which throws NullPointerException if attachToParent is true and
    // parent is null.
    @NonNull
    View root = inflater.inflate(R.layout.oplus_taskbar_all_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OplusTaskbarAllAppsBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id naming exactly the child that was
    // missing. For example, if all_apps_header is absent, the lookups for apps_view and every
    // later id never run, and the exception reports all_apps_header.
    missingId: {
      id = R.id.all_apps_bg_layer;
      @Nullable
      View allAppsBgLayer = ChildViewLookup.findChildViewById(id, rootView);
      if (allAppsBgLayer == null) {
        break missingId;
      }
      id = R.id.all_apps_content;
      @Nullable
      RelativeLayout allAppsContent = (RelativeLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (allAppsContent == null) {
        break missingId;
      }
      id = R.id.all_apps_header;
      @Nullable
      OplusFloatingHeaderView allAppsHeader = (OplusFloatingHeaderView) ChildViewLookup.findChildViewById(id, rootView);
      if (allAppsHeader == null) {
        break missingId;
      }
      id = R.id.apps_view;
      @Nullable
      OplusTaskbarAllAppsContainerView appsView = (OplusTaskbarAllAppsContainerView) ChildViewLookup.findChildViewById(id, rootView);
      if (appsView == null) {
        break missingId;
      }
      id = R.id.blur_bg;
      @Nullable
      View blurBg = ChildViewLookup.findChildViewById(id, rootView);
      if (blurBg == null) {
        break missingId;
      }
      // No lookup is made here because this reference is the root itself, cast to
      // OplusTaskbarAllAppsSlideInView; a root of any other type throws ClassCastException.
      @NonNull
      OplusTaskbarAllAppsSlideInView designBottomSheet = (OplusTaskbarAllAppsSlideInView) rootView;
      id = R.id.search_container_all_apps;
      @Nullable
      TaskbarSearchContainerAllAppsBinding searchContainerAllApps;
      @Nullable
      View searchContainerAllAppsView = ChildViewLookup.findChildViewById(id, rootView);
      if (searchContainerAllAppsView == null) {
        break missingId;
      }
      // The found view is handed to TaskbarSearchContainerAllAppsBinding.bind, so whatever that
      // binding checks runs before v_line is looked up.
      searchContainerAllApps = TaskbarSearchContainerAllAppsBinding.bind(searchContainerAllAppsView);
      id = R.id.v_line;
      @Nullable
      View vLine = ChildViewLookup.findChildViewById(id, rootView);
      if (vLine == null) {
        break missingId;
      }

      // The root is cast a second time for rootView; both casts yield the same object as
      // designBottomSheet.
      return new OplusTaskbarAllAppsBinding((OplusTaskbarAllAppsSlideInView) rootView,
                    allAppsBgLayer,
          allAppsContent,
          allAppsHeader,
          appsView,
          blurBg,
          designBottomSheet,
          searchContainerAllApps,
          vLine
              );
    }
    // Reached only through a break; getResourceName turns the stored id into a readable resource
    // name for the exception message.
    @NonNull
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
