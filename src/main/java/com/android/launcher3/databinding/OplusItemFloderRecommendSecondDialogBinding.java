/*
 * Gives typed access to the root LinearLayout and the icon and two text views of the
 * oplus_item_floder_recommend_second_dialog layout. Both inflate overloads end in bind. bind looks
 * the children up by id in a fixed order and builds the binding only if all three exist; otherwise
 * it throws with the name of the first id it could not find.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;

import y2.ChildViewLookup;

public final class OplusItemFloderRecommendSecondDialogBinding {
  private final LinearLayout rootView;

  public final ImageView icRecommend;

  public final TextView tvCurrent;

  public final TextView tvMessage;

  private OplusItemFloderRecommendSecondDialogBinding(LinearLayout rootView,
      ImageView icRecommend, TextView tvCurrent, TextView tvMessage) {
    this.rootView = rootView;
    this.icRecommend = icRecommend;
    this.tvCurrent = tvCurrent;
    this.tvMessage = tvMessage;
  }

  public View getRoot() {
    return getRootView();
  }

  public LinearLayout getRootView() {
    return rootView;
  }

  public static OplusItemFloderRecommendSecondDialogBinding inflate(
      LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OplusItemFloderRecommendSecondDialogBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so parent only supplies layout params. Attaching is done by hand
    // below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.oplus_item_floder_recommend_second_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OplusItemFloderRecommendSecondDialogBinding bind(View rootView) {
    int id;
    // id always holds the id being looked up, so a break leaves it naming the missing view; if
    // tv_current is absent, the message ends in a name of the form package:id/tv_current.
    missingId: {
      id = R.id.ic_recommend;
      ImageView icRecommend = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (icRecommend == null) {
        break missingId;
      }

      id = R.id.tv_current;
      TextView tvCurrent = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (tvCurrent == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (tvMessage == null) {
        break missingId;
      }

      // Requires the layout's root to be a LinearLayout, otherwise the cast throws
      // ClassCastException.
      return new OplusItemFloderRecommendSecondDialogBinding((LinearLayout) rootView, icRecommend,
          tvCurrent, tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
