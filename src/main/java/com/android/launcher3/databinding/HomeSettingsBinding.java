/*
 * Gives typed access to the views of the home_settings layout: a filter text box and a list
 * container frame, under a LinearLayout root. The inflate overloads inflate that layout and call
 * bind. bind looks up the two children by id and returns the holder, or throws naming the first
 * child it could not find.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

import bindingutils.ViewLookup;

public final class HomeSettingsBinding {
  /**
   * getRoot returns this object. It is the view passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText filterBox;

  @NonNull
  public final FrameLayout listContainer;

  private HomeSettingsBinding(@NonNull LinearLayout rootView, @NonNull EditText filterBox,
      @NonNull FrameLayout listContainer) {
    this.rootView = rootView;
    this.filterBox = filterBox;
    this.listContainer = listContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout's own root comes back. A requested attach then goes
    // through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.home_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeSettingsBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // If filter_box is missing, the lookup for list_container never runs and only filter_box is
    // reported.
    missingId: {
      id = R.id.filter_box;
      EditText filterBox = (EditText) ViewLookup.findChildViewById(id, rootView);
      if (filterBox == null) {
        break missingId;
      }

      // This id comes from the platform's android.R, not the app's R, so the layout must use the
      // platform list_container id. A missing view is then reported under the android package
      // name.
      id = android.R.id.list_container;
      FrameLayout listContainer = (FrameLayout) ViewLookup.findChildViewById(id, rootView);
      if (listContainer == null) {
        break missingId;
      }

      return new HomeSettingsBinding((LinearLayout) rootView, filterBox, listContainer);
    }
    // getResourceName resolves both app and platform ids, so the same error path covers both
    // lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
