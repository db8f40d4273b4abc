/*
 * Wraps the cluster_apps_icon layout, whose root is an OplusBubbleTextView. The inflate overloads
 * read the layout with the optional parent for sizing only, attach the result by hand when asked,
 * and pass it to bind, which exposes the root as icon after a null check.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.OplusBubbleTextView;
import com.android.launcher3.R;

public final class ClusterAppsIconBinding {
  @NonNull
  private final OplusBubbleTextView rootView;

  @NonNull
  public final OplusBubbleTextView icon;

  private ClusterAppsIconBinding(@NonNull OplusBubbleTextView rootView,
      @NonNull OplusBubbleTextView icon) {
    this.rootView = rootView;
    this.icon = icon;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public OplusBubbleTextView getRootView() {
    return rootView;
  }

  @NonNull
  public static ClusterAppsIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the view is returned unattached, without
    // layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClusterAppsIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflate call so that the returned View is this layout's root,
    // which bind casts to OplusBubbleTextView.
    View root = inflater.inflate(R.layout.cluster_apps_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClusterAppsIconBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // icon and rootView share one instance; no child lookup takes place.
    OplusBubbleTextView icon = (OplusBubbleTextView) rootView;

    return new ClusterAppsIconBinding((OplusBubbleTextView) rootView, icon);
  }
}
