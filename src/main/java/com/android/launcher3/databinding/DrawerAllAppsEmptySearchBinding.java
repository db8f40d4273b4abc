/*
 * Wraps the drawer_all_apps_empty_search layout, whose root is a LinearLayout containing a
 * TextView and an EffectiveAnimationView. bind looks up empty_text and then img by id, throwing a
 * NullPointerException with the resource name of the first one missing; only when both are found
 * is the root cast and the binding built.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.oplus.anim.EffectiveAnimationView;

import bindings.ViewFinder;

public final class DrawerAllAppsEmptySearchBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final EffectiveAnimationView img;

  private DrawerAllAppsEmptySearchBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emptyText, @NonNull EffectiveAnimationView img) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.img = img;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DrawerAllAppsEmptySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives an unattached view with no layout parameters from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerAllAppsEmptySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drawer_all_apps_empty_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerAllAppsEmptySearchBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress; on a break it still holds the id that returned null, which
    // the code after the block reports.
    missingId: {
      id = R.id.empty_text;
      TextView emptyText = (TextView) ViewFinder.findChildViewById(id, rootView);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.img;
      // The img lookup runs only after empty_text was found; if both are missing, the error names
      // empty_text.
      EffectiveAnimationView img = (EffectiveAnimationView) ViewFinder.findChildViewById(id, rootView);
      if (img == null) {
        break missingId;
      }

      return new DrawerAllAppsEmptySearchBinding((LinearLayout) rootView, emptyText, img);
    }
    // Turns the failing id, for example R.id.img, into its resource name for the message, so a
    // missing child is identified by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
