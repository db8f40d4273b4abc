/*
 * Wraps the dockview_panel layout, whose root is a DockView with no child views bound. The inflate
 * overloads read the layout and pass it to bind, which rejects null and casts the root; the
 * binding then offers the panel only through getRoot and getRootView.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;
import com.oplus.quickstep.dock.DockView;

public final class DockviewPanelBinding {
  @NonNull
  private final DockView rootView;

  private DockviewPanelBinding(@NonNull DockView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public DockView getRootView() {
    return rootView;
  }

  @NonNull
  public static DockviewPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument overload with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DockviewPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept separate so that the returned View is the DockView root itself, which bind
    // casts.
    View root = inflater.inflate(R.layout.dockview_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DockviewPanelBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class fails this cast with ClassCastException.
    return new DockviewPanelBinding((DockView) rootView);
  }
}
