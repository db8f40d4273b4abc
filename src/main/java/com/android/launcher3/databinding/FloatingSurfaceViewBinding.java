/*
 * Wraps the floating_surface_view layout, a single FloatingSurfaceView root with no bound
 * children. inflate builds and optionally attaches it, and bind checks it for null and casts it.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.views.FloatingSurfaceView;

public final class FloatingSurfaceViewBinding {
  private final FloatingSurfaceView rootView;

  private FloatingSurfaceViewBinding(FloatingSurfaceView rootView) {
    this.rootView = rootView;
  }

  public FloatingSurfaceView getRoot() {
    return rootView;
  }

  public static FloatingSurfaceViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FloatingSurfaceViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching and adding the view afterwards keeps the parent's layout params
    // while making attachment optional. The one-argument overload passes a null parent, so no
    // parent layout params are applied.
    View root = inflater.inflate(R.layout.floating_surface_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FloatingSurfaceViewBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FloatingSurfaceViewBinding((FloatingSurfaceView) rootView);
  }
}
