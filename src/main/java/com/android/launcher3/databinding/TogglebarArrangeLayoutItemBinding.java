/*
 * Inflates or wraps the togglebar_arrange_layout_item layout, a ConstraintLayout root holding an
 * ImageView and a COUITextView, and exposes the root again as llLayoutItem. inflate routes through
 * bind, which looks up the two children and throws a NullPointerException naming the first ID it
 * cannot find.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.launcher3.R;
import com.garberex.appcompat.textview.COUITextView;

import bindingutils.ViewBindingUtils;

public final class TogglebarArrangeLayoutItemBinding {
  private final ConstraintLayout rootView;

  public final ImageView arrangeImg;

  public final COUITextView arrangeText;

  /**
   * The same ConstraintLayout instance as rootView, set from the root rather than looked up by ID.
   */
  public final ConstraintLayout llLayoutItem;

  private TogglebarArrangeLayoutItemBinding(ConstraintLayout rootView,
      ImageView arrangeImg, COUITextView arrangeText,
      ConstraintLayout llLayoutItem) {
    this.rootView = rootView;
    this.arrangeImg = arrangeImg;
    this.arrangeText = arrangeText;
    this.llLayoutItem = llLayoutItem;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TogglebarArrangeLayoutItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TogglebarArrangeLayoutItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; addView below attaches when attachToParent is true
    // and throws if parent is null.
    View root = inflater.inflate(R.layout.togglebar_arrange_layout_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TogglebarArrangeLayoutItemBinding bind(View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // arrange_img is checked before arrange_text, so when both are missing the error names
    // arrange_img.
    missingId: {
      id = R.id.arrange_img;
      ImageView arrangeImg = (ImageView) ViewBindingUtils.findChildViewById(id, rootView);
      if (arrangeImg == null) {
        break missingId;
      }

      id = R.id.arrange_text;
      COUITextView arrangeText = (COUITextView) ViewBindingUtils.findChildViewById(id, rootView);
      if (arrangeText == null) {
        break missingId;
      }

      // Reached only after both children resolve; a root that is not a ConstraintLayout throws a
      // ClassCastException here.
      ConstraintLayout llLayoutItem = (ConstraintLayout) rootView;

      return new TogglebarArrangeLayoutItemBinding((ConstraintLayout) rootView, arrangeImg,
          arrangeText, llLayoutItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
