/*
 * Inflates or wraps the toggle_bar_main_ui_item layout with a PressFeedbackLinearLayout root and
 * exposes its circular icon and a SelectedAppTextView title. bind resolves the two children in
 * order and throws a NullPointerException carrying the resource name of the first one missing.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher.togglebar.views.PressFeedbackLinearLayout;
import com.android.launcher.togglebar.views.SelectedAppTextView;
import com.android.launcher3.R;

import bindingutils.ViewBindingUtils;

public final class ToggleBarMainUiItemBinding {
  private final PressFeedbackLinearLayout rootView;

  /**
   * Must be the nested PressFeedbackCircleImageView type, or the cast in bind throws a
   * ClassCastException.
   */
  public final PressFeedbackLinearLayout.PressFeedbackCircleImageView itemIcon;

  /**
   * Typed as SelectedAppTextView, unlike the plain TextView title in the foldscreen variant; a
   * plain TextView under R.id.title would fail the cast.
   */
  public final SelectedAppTextView title;

  private ToggleBarMainUiItemBinding(PressFeedbackLinearLayout rootView,
      PressFeedbackLinearLayout.PressFeedbackCircleImageView itemIcon, SelectedAppTextView title) {
    this.rootView = rootView;
    this.itemIcon = itemIcon;
    this.title = title;
  }

  public PressFeedbackLinearLayout getRoot() {
    return rootView;
  }

  public static ToggleBarMainUiItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ToggleBarMainUiItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so a non-null parent only shapes the layout params; addView attaches it
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.toggle_bar_main_ui_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToggleBarMainUiItemBinding bind(View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.item_icon;
      PressFeedbackLinearLayout.PressFeedbackCircleImageView itemIcon =
          (PressFeedbackLinearLayout.PressFeedbackCircleImageView) ViewBindingUtils.findChildViewById(id, rootView);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.title;
      SelectedAppTextView title = (SelectedAppTextView) ViewBindingUtils.findChildViewById(id, rootView);
      if (title == null) {
        break missingId;
      }

      return new ToggleBarMainUiItemBinding((PressFeedbackLinearLayout) rootView, itemIcon, title);
    }
    // id still holds whichever lookup failed; for example it is R.id.title when the icon was found
    // but the title was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
