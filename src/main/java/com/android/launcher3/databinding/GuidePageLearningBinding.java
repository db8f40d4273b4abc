/*
 * Inflates or wraps guide_page_learning, whose RelativeLayout root holds a COUIRecyclerView. It
 * returns a binding only once the recycler view has been found, and throws otherwise.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.COUIRecyclerView;

import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class GuidePageLearningBinding {
  private final RelativeLayout rootView;

  /**
   * This is the root view itself; bind assigns it from the cast root rather than by an id lookup,
   * so it is the same object getRoot returns.
   */
  public final RelativeLayout appBarContainer;

  public final COUIRecyclerView recyclerView;

  private GuidePageLearningBinding(RelativeLayout rootView,
      RelativeLayout appBarContainer, COUIRecyclerView recyclerView) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.recyclerView = recyclerView;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static GuidePageLearningBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params during inflation, but the view is added to it only when
   * attachToParent is true. A null parent with that flag set fails at addView.
   */
  public static GuidePageLearningBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_page_learning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GuidePageLearningBinding bind(View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      // No id has been set yet at this point, so a root that is not a RelativeLayout fails with
      // ClassCastException rather than with the missing-view error.
      RelativeLayout appBarContainer = (RelativeLayout) rootView;

      id = R.id.recycler_view;
      COUIRecyclerView recyclerView = (COUIRecyclerView) ViewBindings.findChildViewById(id, rootView);
      if (recyclerView == null) {
        break missingId;
      }

      return new GuidePageLearningBinding((RelativeLayout) rootView, appBarContainer, recyclerView);
    }
    // Only the recycler view can be missing, so the message always names recycler_view, in the
    // resource form package:id/recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
