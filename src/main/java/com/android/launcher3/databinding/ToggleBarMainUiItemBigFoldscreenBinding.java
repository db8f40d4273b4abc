/*
 * Inflates or wraps the toggle_bar_main_ui_item_big_foldscreen layout, whose root must be a
 * PressFeedbackLinearLayout, and exposes its circular icon child and a plain TextView title. Both
 * inflate overloads end in bind, which resolves the children by ID and throws a
 * NullPointerException naming the first one missing.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher.togglebar.views.PressFeedbackLinearLayout;
import com.android.launcher3.R;

import bindingutils.ViewBindingUtils;

public final class ToggleBarMainUiItemBigFoldscreenBinding {
  private final PressFeedbackLinearLayout rootView;

  /**
   * Typed as the nested PressFeedbackCircleImageView class, so the view under R.id.item_icon must
   * be that class or the cast in bind fails.
   */
  public final PressFeedbackLinearLayout.PressFeedbackCircleImageView itemIcon;

  /**
   * A plain TextView, whereas ToggleBarMainUiItemBinding types the same R.id.title as
   * SelectedAppTextView.
   */
  public final TextView title;

  private ToggleBarMainUiItemBigFoldscreenBinding(PressFeedbackLinearLayout rootView,
      PressFeedbackLinearLayout.PressFeedbackCircleImageView itemIcon, TextView title) {
    this.rootView = rootView;
    this.itemIcon = itemIcon;
    this.title = title;
  }

  public PressFeedbackLinearLayout getRoot() {
    return rootView;
  }

  public static ToggleBarMainUiItemBigFoldscreenBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ToggleBarMainUiItemBigFoldscreenBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; addView attaches when requested.
    View root = inflater.inflate(R.layout.toggle_bar_main_ui_item_big_foldscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToggleBarMainUiItemBigFoldscreenBinding bind(View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Lookups run item_icon, then title; the error reports whichever fails first.
    missingId: {
      id = R.id.item_icon;
      PressFeedbackLinearLayout.PressFeedbackCircleImageView itemIcon =
          (PressFeedbackLinearLayout.PressFeedbackCircleImageView) ViewBindingUtils.findChildViewById(id, rootView);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindingUtils.findChildViewById(id, rootView);
      if (title == null) {
        break missingId;
      }

      // The root is cast only after both children are found.
      return new ToggleBarMainUiItemBigFoldscreenBinding((PressFeedbackLinearLayout) rootView,
          itemIcon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
