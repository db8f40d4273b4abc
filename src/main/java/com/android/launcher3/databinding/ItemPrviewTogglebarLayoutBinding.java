/*
 * Wraps the toggle-bar preview layout, whose root view is itself a ToggleBarLayoutItemPreview, so
 * the same object is exposed both as getRoot() and as layoutPreviewItem. Both inflate overloads
 * build the view and pass it to bind, and callers holding an existing view can call bind directly.
 */
package com.android.launcher3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.launcher.togglebar.views.ToggleBarLayoutItemPreview;
import com.android.launcher3.R;

public final class ItemPrviewTogglebarLayoutBinding implements ViewBinding {
  @NonNull
  private final ToggleBarLayoutItemPreview rootView;

  @NonNull
  public final ToggleBarLayoutItemPreview layoutPreviewItem;

  @NonNull
  public static ItemPrviewTogglebarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPrviewTogglebarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added below, so with attachToParent true a null parent
    // makes addView throw.
    View root = inflater.inflate(R.layout.item_prview_togglebar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public ToggleBarLayoutItemPreview getRoot() {
    return rootView;
  }

  private ItemPrviewTogglebarLayoutBinding(@NonNull ToggleBarLayoutItemPreview rootView,
      @NonNull ToggleBarLayoutItemPreview layoutPreviewItem) {
    this.rootView = rootView;
    this.layoutPreviewItem = layoutPreviewItem;
  }

  @NonNull
  public static ItemPrviewTogglebarLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the preview item itself, so no child lookup is made; a root of any other type
    // fails this cast with ClassCastException.
    ToggleBarLayoutItemPreview layoutPreviewItem = (ToggleBarLayoutItemPreview) rootView;

    return new ItemPrviewTogglebarLayoutBinding((ToggleBarLayoutItemPreview) rootView, layoutPreviewItem);
  }
}
