/*
 * Gives typed access to the views of the guide_slidslip_one_page layout: a confirm button, an
 * explanation text, an image and a page title, under a LinearLayout root. Both inflate overloads
 * inflate that layout and hand the root to bind. Callers that already hold the root can call bind
 * directly. bind resolves the four children by id in a fixed order and either returns a holder
 * with all of them set or throws for the first one it cannot find.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.R;

import bindingutils.ViewLookup;

public final class GuideSlidslipOnePageBinding {
  /**
   * getRoot returns this object. It is the same view passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionOk;

  @NonNull
  public final TextView pageGuideExplain;

  @NonNull
  public final ImageView pageGuideView;

  @NonNull
  public final TextView pageTitle;

  private GuideSlidslipOnePageBinding(@NonNull LinearLayout rootView, @NonNull Button actionOk,
      @NonNull TextView pageGuideExplain, @NonNull ImageView pageGuideView,
      @NonNull TextView pageTitle) {
    this.rootView = rootView;
    this.actionOk = actionOk;
    this.pageGuideExplain = pageGuideExplain;
    this.pageGuideView = pageGuideView;
    this.pageTitle = pageTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideSlidslipOnePageBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload is the same as calling the three-argument inflate with a null parent and no
    // attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideSlidslipOnePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent. A requested attach is then done by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.guide_slidslip_one_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideSlidslipOnePageBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Lookups run in this order: action_ok, page_guide_explain, page_guide_view, page_title. Only
    // the first missing one is reported, because the break skips the remaining lookups.
    missingId: {
      id = R.id.action_ok;
      Button actionOk = (Button) ViewLookup.findChildViewById(id, rootView);
      if (actionOk == null) {
        break missingId;
      }

      id = R.id.page_guide_explain;
      TextView pageGuideExplain = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (pageGuideExplain == null) {
        break missingId;
      }

      id = R.id.page_guide_view;
      ImageView pageGuideView = (ImageView) ViewLookup.findChildViewById(id, rootView);
      if (pageGuideView == null) {
        break missingId;
      }

      id = R.id.page_title;
      TextView pageTitle = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (pageTitle == null) {
        break missingId;
      }

      // This line is reached only when all four lookups returned non-null, which keeps the fields'
      // @NonNull promise.
      return new GuideSlidslipOnePageBinding((LinearLayout) rootView, actionOk, pageGuideExplain,
          pageGuideView, pageTitle);
    }
    // Runs only after a break. The resource name comes from the root's resources, so the id must
    // exist in the resource table there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
