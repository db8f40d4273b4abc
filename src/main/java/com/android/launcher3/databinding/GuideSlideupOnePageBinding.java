/*
 * Gives typed access to the views of the guide_slideup_one_page layout: a confirm button, a title
 * text and an image, under a LinearLayout root. Callers either use an inflate overload, which
 * inflates the layout and then calls bind, or pass an already inflated root straight to bind. bind
 * finds each child by id and builds the immutable holder only when all three are present.
 * Otherwise it throws and names the view that is missing.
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

public final class GuideSlideupOnePageBinding {
  /**
   * Also the object that getRoot returns. bind casts the root to LinearLayout only after every
   * lookup has succeeded, so a root of another class fails at that cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionOk;

  @NonNull
  public final TextView pageGuideTitle;

  @NonNull
  public final ImageView pageGuideView;

  private GuideSlideupOnePageBinding(@NonNull LinearLayout rootView, @NonNull Button actionOk,
      @NonNull TextView pageGuideTitle, @NonNull ImageView pageGuideView) {
    this.rootView = rootView;
    this.actionOk = actionOk;
    this.pageGuideTitle = pageGuideTitle;
    this.pageGuideView = pageGuideView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideSlideupOnePageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root receives no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideSlideupOnePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that match it; attaching
    // happens separately below. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.guide_slideup_one_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideSlideupOnePageBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block to the error path with id still set to the failing
    // id. For example, if action_ok is found but page_guide_title is not, the message names
    // page_guide_title.
    missingId: {
      id = R.id.action_ok;
      Button actionOk = (Button) ViewLookup.findChildViewById(id, rootView);
      if (actionOk == null) {
        break missingId;
      }

      id = R.id.page_guide_title;
      TextView pageGuideTitle = (TextView) ViewLookup.findChildViewById(id, rootView);
      if (pageGuideTitle == null) {
        break missingId;
      }

      id = R.id.page_guide_view;
      ImageView pageGuideView = (ImageView) ViewLookup.findChildViewById(id, rootView);
      if (pageGuideView == null) {
        break missingId;
      }

      return new GuideSlideupOnePageBinding((LinearLayout) rootView, actionOk, pageGuideTitle,
          pageGuideView);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
