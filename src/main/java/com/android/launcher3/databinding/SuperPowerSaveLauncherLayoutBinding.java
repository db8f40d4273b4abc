/*
 * Wraps the super_power_save_launcher_layout view tree rooted in a RelativeLayout, exposing the
 * app bar, available-time text, clock container and clock view, the complete, edit, exit and
 * selectAll texts, the navigation_remove container and the apps RecyclerView. The inflate
 * overloads inflate the layout unattached, optionally add it to parent, and pass the root to bind.
 * bind finds the children by id in a fixed order and throws on the first missing one.
 * superPowerRoot is not looked up; it is the root view itself.
 */
package com.android.launcher3.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher.powersave.view.OplusClockView;
import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class SuperPowerSaveLauncherLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout appBarLayout;

  @NonNull
  public final TextView availableTime;

  @NonNull
  public final LinearLayout clock;

  @NonNull
  public final OplusClockView clockView;

  @NonNull
  public final TextView complete;

  @NonNull
  public final TextView edit;

  @NonNull
  public final TextView exit;

  @NonNull
  public final LinearLayout navigationRemove;

  @NonNull
  public final TextView selectAll;

  /**
   * Holds the same object that getRoot returns; bind fills it from rootView, not from a child
   * lookup.
   */
  @NonNull
  public final RelativeLayout superPowerRoot;

  @NonNull
  public final RecyclerView superPowerSaveAppsGrid;

  private SuperPowerSaveLauncherLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout appBarLayout, @NonNull TextView availableTime,
      @NonNull LinearLayout clock, @NonNull OplusClockView clockView, @NonNull TextView complete,
      @NonNull TextView edit, @NonNull TextView exit, @NonNull LinearLayout navigationRemove,
      @NonNull TextView selectAll, @NonNull RelativeLayout superPowerRoot,
      @NonNull RecyclerView superPowerSaveAppsGrid) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.availableTime = availableTime;
    this.clock = clock;
    this.clockView = clockView;
    this.complete = complete;
    this.edit = edit;
    this.exit = exit;
    this.navigationRemove = navigationRemove;
    this.selectAll = selectAll;
    this.superPowerRoot = superPowerRoot;
    this.superPowerSaveAppsGrid = superPowerSaveAppsGrid;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuperPowerSaveLauncherLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form passes a null parent, so the root is neither attached nor given
    // layout params by a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuperPowerSaveLauncherLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the layout root; attaching is done
    // afterwards with addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.super_power_save_launcher_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @SuppressLint("ResourceType")
  @NonNull
  public static SuperPowerSaveLauncherLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each of the ten child lookups sets id before the call, so a null result breaks here with id
    // naming the view that was missing. For example, if clock is found but clockView is not, the
    // message names clockView and no later views are looked up.
    missingId: {
      id = R.id.appBarLayout;
      RelativeLayout appBarLayout = (RelativeLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.available_time;
      TextView availableTime = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (availableTime == null) {
        break missingId;
      }

      id = R.id.clock;
      LinearLayout clock = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (clock == null) {
        break missingId;
      }

      id = R.id.clockView;
      OplusClockView clockView = (OplusClockView) ChildViewLookup.findChildViewById(id, rootView);
      if (clockView == null) {
        break missingId;
      }

      id = R.id.complete;
      TextView complete = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (complete == null) {
        break missingId;
      }

      id = R.id.edit;
      TextView edit = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (edit == null) {
        break missingId;
      }

      id = R.id.exit;
      TextView exit = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (exit == null) {
        break missingId;
      }

      id = R.id.navigation_remove;
      LinearLayout navigationRemove = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (navigationRemove == null) {
        break missingId;
      }

      id = R.id.selectAll;
      TextView selectAll = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (selectAll == null) {
        break missingId;
      }

      // No lookup and no null check: the root is reused as superPowerRoot, so id still holds the
      // selectAll id at this point, but no failure can occur on this step.
      RelativeLayout superPowerRoot = (RelativeLayout) rootView;

      id = R.id.super_power_save_apps_grid;
      RecyclerView superPowerSaveAppsGrid = (RecyclerView) ChildViewLookup.findChildViewById(id, rootView);
      if (superPowerSaveAppsGrid == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as superPowerRoot, so both fields
      // refer to the same RelativeLayout.
      return new SuperPowerSaveLauncherLayoutBinding((RelativeLayout) rootView, appBarLayout,
          availableTime, clock, clockView, complete, edit, exit, navigationRemove, selectAll,
          superPowerRoot, superPowerSaveAppsGrid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
