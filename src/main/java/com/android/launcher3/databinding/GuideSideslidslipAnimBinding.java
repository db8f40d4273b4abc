/*
 * Inflates or wraps the guide_sideslidslip_anim layout and holds typed references to its root
 * LinearLayout and its single required animation view. Both inflate overloads end in bind, which
 * looks the child up by id and returns a binding only when it is found; otherwise it throws with
 * the missing id's resource name.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.R;
import com.oplus.anim.EffectiveAnimationView;

import viewutil.ChildViewFinder;

public final class GuideSideslidslipAnimBinding {
  private final LinearLayout rootView;

  /**
   * A required child looked up under R.id.GuideAnimation; bind never constructs a binding with it
   * null.
   */
  public final EffectiveAnimationView GuideAnimation;

  private GuideSideslidslipAnimBinding(LinearLayout rootView,
      EffectiveAnimationView GuideAnimation) {
    this.rootView = rootView;
    this.GuideAnimation = GuideAnimation;
  }

  public View getRoot() {
    return getRootLayout();
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  public static GuideSideslidslipAnimBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater with attachToRoot false so it can supply layout params, and it
   * is added by hand only when attachToParent is true. A true flag with a null parent fails at
   * addView.
   */
  public static GuideSideslidslipAnimBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_sideslidslip_anim, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GuideSideslidslipAnimBinding bind(View rootView) {
    // Every lookup keeps its id so that a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.GuideAnimation;
      EffectiveAnimationView GuideAnimation =
          (EffectiveAnimationView) ChildViewFinder.findChildView(id, rootView);
      if (GuideAnimation == null) {
        break missingId;
      }

      return new GuideSideslidslipAnimBinding((LinearLayout) rootView, GuideAnimation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
