/*
 * Turns the all_apps_search layout into an object with typed fields: two OplusAllAppsRecyclerView
 * lists, the two FrameLayout containers that go with them, and the RelativeLayout root. Both
 * inflate overloads inflate the layout and then call bind, so every instance is built by the same
 * lookup. That lookup either finds all four views or throws, naming the first one it could not
 * find. Instances only hold these references and keep no other state.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.launcher3.R;
import com.android.launcher3.allapps.OplusAllAppsRecyclerView;

import viewbinding.ViewBindings;

public final class AllAppsSearchBinding {
  /**
   * bind casts the view it is given to RelativeLayout, so a layout with any other root type fails
   * with ClassCastException.
   */
  private final RelativeLayout rootView;

  public final OplusAllAppsRecyclerView appsListViewSearch;

  public final OplusAllAppsRecyclerView appsListViewSearchAnimate;

  public final FrameLayout appsListViewSearchAnimateFrame;

  public final FrameLayout appsListViewSearchFrame;

  private AllAppsSearchBinding(RelativeLayout rootView,
      OplusAllAppsRecyclerView appsListViewSearch,
      OplusAllAppsRecyclerView appsListViewSearchAnimate,
      FrameLayout appsListViewSearchAnimateFrame,
      FrameLayout appsListViewSearchFrame) {
    this.rootView = rootView;
    this.appsListViewSearch = appsListViewSearch;
    this.appsListViewSearchAnimate = appsListViewSearchAnimate;
    this.appsListViewSearchAnimateFrame = appsListViewSearchAnimateFrame;
    this.appsListViewSearchFrame = appsListViewSearchFrame;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static AllAppsSearchBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AllAppsSearchBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater gets false even when attaching is asked for. It can still use parent to build
    // layout params, and attaching is done separately below. If attachToParent is true, parent
    // must not be null, or addView throws.
    View root = inflater.inflate(R.layout.all_apps_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AllAppsSearchBinding bind(View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. A break therefore leaves id holding the
    // first view that was not found. For example, if apps_list_view_search_animate is absent, the
    // two frame lookups never run and the exception names that ID.
    missingId: {
      id = R.id.apps_list_view_search;
      OplusAllAppsRecyclerView appsListViewSearch =
          (OplusAllAppsRecyclerView) ViewBindings.findChildViewById(id, rootView);
      if (appsListViewSearch == null) {
        break missingId;
      }

      id = R.id.apps_list_view_search_animate;
      OplusAllAppsRecyclerView appsListViewSearchAnimate =
          (OplusAllAppsRecyclerView) ViewBindings.findChildViewById(id, rootView);
      if (appsListViewSearchAnimate == null) {
        break missingId;
      }

      id = R.id.apps_list_view_search_animate_frame;
      FrameLayout appsListViewSearchAnimateFrame =
          (FrameLayout) ViewBindings.findChildViewById(id, rootView);
      if (appsListViewSearchAnimateFrame == null) {
        break missingId;
      }

      id = R.id.apps_list_view_search_frame;
      FrameLayout appsListViewSearchFrame = (FrameLayout) ViewBindings.findChildViewById(id, rootView);
      if (appsListViewSearchFrame == null) {
        break missingId;
      }

      return new AllAppsSearchBinding((RelativeLayout) rootView, appsListViewSearch,
          appsListViewSearchAnimate, appsListViewSearchAnimateFrame, appsListViewSearchFrame);
    }
    // Reached only through a break. The resource name turns the numeric ID into readable text for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
