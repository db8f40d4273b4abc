/*
 * Binds the oplus_task_header layout: an OplusTaskHeaderView root holding an app icon, a lock
 * icon, a title, a constraint Barrier and five image buttons (menu, mini window, split window,
 * scale to big and scale to small). bind looks up each required child by id in the order the
 * fields are declared, stopping at the first absent one and reporting its resource name in a
 * NullPointerException. oplusTaskHeader is the root itself rather than a child, so the holder
 * exposes the same view through both that field and getRoot.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;

import com.android.launcher3.R;
import com.android.quickstep.views.OplusIconView;
import com.oplus.quickstep.views.OplusTaskHeaderView;

import viewutil.ViewLookup;

public final class OplusTaskHeaderBinding {
  private final OplusTaskHeaderView rootView;

  public final ImageButton ScaleToBigBtn;

  public final ImageButton ScaleToSmallBtn;

  public final OplusIconView appIcon;

  public final Barrier barrier;

  public final OplusIconView lockIcon;

  public final ImageButton menuButton;

  public final ImageButton miniWindowBtn;

  /**
   * The same object as rootView, filled by a cast rather than a lookup.
   */
  public final OplusTaskHeaderView oplusTaskHeader;

  public final ImageButton splitWindowBtn;

  public final TextView titleView;

  private OplusTaskHeaderBinding(OplusTaskHeaderView rootView,
      ImageButton ScaleToBigBtn, ImageButton ScaleToSmallBtn,
      OplusIconView appIcon, Barrier barrier, OplusIconView lockIcon,
      ImageButton menuButton, ImageButton miniWindowBtn,
      OplusTaskHeaderView oplusTaskHeader, ImageButton splitWindowBtn,
      TextView titleView) {
    this.rootView = rootView;
    this.ScaleToBigBtn = ScaleToBigBtn;
    this.ScaleToSmallBtn = ScaleToSmallBtn;
    this.appIcon = appIcon;
    this.barrier = barrier;
    this.lockIcon = lockIcon;
    this.menuButton = menuButton;
    this.miniWindowBtn = miniWindowBtn;
    this.oplusTaskHeader = oplusTaskHeader;
    this.splitWindowBtn = splitWindowBtn;
    this.titleView = titleView;
  }

  public OplusTaskHeaderView getRoot() {
    return rootView;
  }

  public static OplusTaskHeaderBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusTaskHeaderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here. The root joins the parent solely through addView
    // when attachToParent is true, and a null parent then fails.
    View root = inflater.inflate(R.layout.oplus_task_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusTaskHeaderBinding bind(View rootView) {
    // On the first missing child, break out with its id and report it.
    int id;
    missingId: {
      id = R.id.ScaleToBigBtn;
      ImageButton ScaleToBigBtn = (ImageButton) ViewLookup.findChildView(id, rootView);
      if (ScaleToBigBtn == null) {
        break missingId;
      }

      id = R.id.ScaleToSmallBtn;
      ImageButton ScaleToSmallBtn = (ImageButton) ViewLookup.findChildView(id, rootView);
      if (ScaleToSmallBtn == null) {
        break missingId;
      }

      id = R.id.app_icon;
      OplusIconView appIcon = (OplusIconView) ViewLookup.findChildView(id, rootView);
      if (appIcon == null) {
        break missingId;
      }

      // A Barrier is a ConstraintLayout helper rather than a visible widget, yet bind still treats
      // it as required.
      id = R.id.barrier;
      Barrier barrier = (Barrier) ViewLookup.findChildView(id, rootView);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.lock_icon;
      OplusIconView lockIcon = (OplusIconView) ViewLookup.findChildView(id, rootView);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.menu_button;
      ImageButton menuButton = (ImageButton) ViewLookup.findChildView(id, rootView);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.miniWindowBtn;
      ImageButton miniWindowBtn = (ImageButton) ViewLookup.findChildView(id, rootView);
      if (miniWindowBtn == null) {
        break missingId;
      }

      // The root is cast instead of searched, so id is not updated here. A root of another type
      // gives a ClassCastException, not the missing-view message.
      OplusTaskHeaderView oplusTaskHeader = (OplusTaskHeaderView) rootView;

      id = R.id.splitWindowBtn;
      ImageButton splitWindowBtn = (ImageButton) ViewLookup.findChildView(id, rootView);
      if (splitWindowBtn == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = (TextView) ViewLookup.findChildView(id, rootView);
      if (titleView == null) {
        break missingId;
      }

      // All nine children were found. The root is cast a second time for the rootView field.
      return new OplusTaskHeaderBinding((OplusTaskHeaderView) rootView, ScaleToBigBtn,
          ScaleToSmallBtn, appIcon, barrier, lockIcon, menuButton, miniWindowBtn,
           oplusTaskHeader, splitWindowBtn, titleView);
    }
    // id holds the last id assigned before the break. For example, it is R.id.menu_button when the
    // first five lookups succeed and the sixth returns null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
