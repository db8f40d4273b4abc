/*
 * Gives typed access to a RelativeLayout-rooted layout with eight required children.
 * inflate(inflater) delegates to inflate(inflater, null, false), which inflates the layout,
 * optionally adds it to parent, and hands the root to bind. bind looks up each child by id in a
 * fixed order and builds an instance only when all eight are found. Otherwise it throws
 * NullPointerException naming the first missing id.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

import views.ViewFinder;

public final class NavigationGesturesGuideLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionOk;

  @NonNull
  public final TextView desc;

  @NonNull
  public final TextView recentTask;

  @NonNull
  public final TextView returnBackEnd;

  @NonNull
  public final TextView returnBackStart;

  @NonNull
  public final TextView returnLauncher;

  @NonNull
  public final TextView subDesc;

  @NonNull
  public final TextView title;

  private NavigationGesturesGuideLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionOk, @NonNull TextView desc, @NonNull TextView recentTask,
      @NonNull TextView returnBackEnd, @NonNull TextView returnBackStart,
      @NonNull TextView returnLauncher, @NonNull TextView subDesc, @NonNull TextView title) {
    this.rootView = rootView;
    this.actionOk = actionOk;
    this.desc = desc;
    this.recentTask = recentTask;
    this.returnBackEnd = returnBackEnd;
    this.returnBackStart = returnBackStart;
    this.returnLauncher = returnLauncher;
    this.subDesc = subDesc;
    this.title = title;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationGesturesGuideLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationGesturesGuideLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for parent
    // without adding the view, so bind receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.navigation_gestures_guide_layout, parent, false);
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationGesturesGuideLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so a break leaves id naming the first view not found.
    // For example, if action_ok and desc are found but recent_task is missing, id is
    // R.id.recent_task and the views found so far are dropped.
    missingId: {
      id = R.id.action_ok;
      Button actionOk = (Button) ViewFinder.findChildViewById(id, rootView);
      if (actionOk == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (desc == null) {
        break missingId;
      }

      id = R.id.recent_task;
      TextView recentTask = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (recentTask == null) {
        break missingId;
      }

      id = R.id.return_back_end;
      TextView returnBackEnd = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (returnBackEnd == null) {
        break missingId;
      }

      id = R.id.return_back_start;
      TextView returnBackStart = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (returnBackStart == null) {
        break missingId;
      }

      id = R.id.return_launcher;
      TextView returnLauncher = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (returnLauncher == null) {
        break missingId;
      }

      id = R.id.sub_desc;
      TextView subDesc = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (subDesc == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (title == null) {
        break missingId;
      }

      // Reached only after all eight lookups return non-null. The cast throws ClassCastException
      // if the root is not a RelativeLayout.
      return new NavigationGesturesGuideLayoutBinding((RelativeLayout) rootView, actionOk, desc,
          recentTask, returnBackEnd, returnBackStart, returnLauncher, subDesc, title);
    }
    // getResourceName gives the package:type/entry name, so the message names the view instead of
    // a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
