/*
 * Inflates or wraps guide_page_learning_item, a LinearLayout holding an image and a title. It
 * binds both children by id, so callers get typed references that are never null.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;

import viewbinding.ViewBindings;

public final class GuidePageLearningItemBinding {
  private final LinearLayout rootView;

  public final ImageView image;

  public final TextView title;

  private GuidePageLearningItemBinding(LinearLayout rootView, ImageView image,
      TextView title) {
    this.rootView = rootView;
    this.image = image;
    this.title = title;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static GuidePageLearningItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for layout params during inflation; the view is added to it only when
   * attachToParent is true.
   */
  public static GuidePageLearningItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guide_page_learning_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up image before title, so if both are missing only image is reported. The root is cast
   * to LinearLayout only after both lookups succeed.
   */
  public static GuidePageLearningItemBinding bind(View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = (ImageView) ViewBindings.findChildViewById(id, rootView);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(id, rootView);
      if (title == null) {
        break missingId;
      }

      return new GuidePageLearningItemBinding((LinearLayout) rootView, image, title);
    }
    // getResourceName turns the saved numeric id into a readable name, such as package:id/title,
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
