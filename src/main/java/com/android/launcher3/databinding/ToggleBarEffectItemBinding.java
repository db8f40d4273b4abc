/*
 * Inflates or wraps the toggle_bar_effect_item layout, whose root must be a
 * ToggleBarEffectItemContainer, and exposes its icon ImageView and title TextView. inflate ends in
 * bind, which resolves both children and throws if either is absent.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher.togglebar.views.ToggleBarEffectItemContainer;
import com.android.launcher3.R;

import bindingutils.ViewBindingUtils;

public final class ToggleBarEffectItemBinding {
  private final ToggleBarEffectItemContainer rootView;

  public final ImageView icon;

  public final TextView title;

  private ToggleBarEffectItemBinding(ToggleBarEffectItemContainer rootView,
      ImageView icon, TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
  }

  public ToggleBarEffectItemContainer getRoot() {
    return rootView;
  }

  public static ToggleBarEffectItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ToggleBarEffectItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; a non-null parent only supplies layout
    // params, and addView attaches afterwards when asked.
    View root = inflater.inflate(R.layout.toggle_bar_effect_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToggleBarEffectItemBinding bind(View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // IDs are checked in the order icon, then title, so when both are missing the error names
    // icon.
    missingId: {
      id = R.id.icon;
      ImageView icon = (ImageView) ViewBindingUtils.findChildViewById(id, rootView);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindingUtils.findChildViewById(id, rootView);
      if (title == null) {
        break missingId;
      }

      // The root is cast last, after both children resolve; a root of another type gives a
      // ClassCastException rather than the missing-view error.
      return new ToggleBarEffectItemBinding((ToggleBarEffectItemContainer) rootView, icon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
